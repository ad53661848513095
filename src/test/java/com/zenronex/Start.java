/*
 * Builds the server from the system properties pictures and port, which default to the current
 * folder and 0, and publishes its address through facebook.server before the activity starts. The
 * activity then loads on its own. The test polls the grid, prints each album's name and whether it
 * is checked, and stops the server.
 */
package com.zenronex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.zenronex.activities.DisplayAlbums;
import com.zenronex.stubs.FacebookServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (see README): serves the folder of pictures named by -Dpictures through the server
 * stand-in, opens DisplayAlbums under Robolectric, the host here, and prints what the album
 * screen shows. The test command does not run it.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		FacebookServer server = new FacebookServer(new File(System.getProperty("pictures", ".")),
				Integer.getInteger("port", 0));
		System.setProperty("facebook.server", server.getAddress());
		GridView grid = (GridView) Robolectric.buildActivity(DisplayAlbums.class).setup().get()
				.findViewById(R.id.PhoneImageGrid);
		// Up to 500 rounds of a 20 ms sleep, each followed by draining the main looper, give about
		// ten seconds for the adapter to appear; a null adapter after that is printed as none
		// loaded rather than failing.
		for (int i = 0; i < 500 && grid.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ListAdapter albums = grid.getAdapter();
		System.out.println("Albums: " + (albums == null ? "none loaded" : albums.getCount()));
		for (int i = 0; albums != null && i < albums.getCount(); i++) {
			// Passing null as convertView makes each cell freshly inflated, so its name and check
			// box show that album alone.
			View cell = albums.getView(i, null, grid);
			System.out.println("  " + ((TextView) cell.findViewById(R.id.albumName)).getText() + ": "
					+ (((CheckBox) cell.findViewById(R.id.itemCheckBox)).isChecked() ? "checked" : "unchecked"));
		}
		server.stop();
	}
}
