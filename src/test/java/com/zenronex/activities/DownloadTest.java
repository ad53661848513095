/*
 * Checks what DownloaderTask leaves on external storage after DisplayAlbums starts it from the
 * options or context menu: which album folders appear, which files each holds, and the widths of
 * the saved pictures, which tell the photos apart. The end of a download is observed through the
 * download_finished toast with the expected count, waited for with Served.until. An empty
 * selection and a rotation in mid-download are covered too.
 */
package com.zenronex.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.os.Environment;
import android.widget.GridView;

import com.zenronex.R;
import com.zenronex.Served;

import java.io.File;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** DownloaderTask, run from DisplayAlbums' menus. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

	@Before
	public void serve() throws Exception {
		Served.start();
	}

	static File album(String name) {
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), name);
	}

	static void untilToast(final String text) throws Exception {
		Served.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Each picture saved in the album's folder, with its width. */
	static void assertSaved(String album, String[] files, int firstWidth) {
		// File.list() has no set order, so the names are sorted before comparison; after sorting,
		// widths rise by one per file, because Served gives consecutive photos consecutive widths.
		String[] saved = album(album).list();
		Arrays.sort(saved);
		assertArrayEquals(files, saved);
		for (int i = 0; i < files.length; i++) {
			assertEquals(firstWidth + i, BitmapFactory.decodeFile(new File(album(album), files[i]).getPath()).getWidth());
		}
	}

	@Test
	public void downloadSavesEveryCheckedPhotoInAFolderPerAlbum() throws Exception {
		DisplayAlbums activity = DisplayAlbumsTest.start();
		shadowOf(activity).clickMenuItem(R.id.download_album);
		// 30 is 3 + 2 + 25, every photo of all three albums, since all are checked after sign-in.
		untilToast(activity.getString(R.string.download_finished, 30));
		assertSaved("Holidays", new String[] { "beach.png", "sea.png", "sun.png" }, 31);
		// The space in "my friends" appears as %20 in the saved name, because save() uses the
		// photo's file name as it comes.
		assertSaved("Party", new String[] { "cake.png", "my%20friends.png" }, 41);
		assertEquals(25, album("Week").list().length);
	}

	@Test
	public void contextMenuDownloadSavesOnlyThatAlbum() throws Exception {
		DisplayAlbums activity = DisplayAlbumsTest.start();
		DisplayAlbumsTest.longPress(activity, 1, DisplayAlbums.DOWNLOAD_WHOLE_ALBUM);
		untilToast(activity.getString(R.string.download_finished, 2));
		assertSaved("Party", new String[] { "cake.png", "my%20friends.png" }, 41);
		// The other albums get no folder, because save() creates a folder only when it writes a
		// photo into it.
		assertFalse(album("Holidays").exists() || album("Week").exists());
	}

	@Test
	public void nothingCheckedSavesNothing() throws Exception {
		DisplayAlbums activity = DisplayAlbumsTest.start();
		shadowOf(activity).clickMenuItem(R.id.select_none);
		shadowOf(activity).clickMenuItem(R.id.download_album);
		// With nothing checked the menu shows no_photo_to_display, and nothing is written.
		assertEquals(activity.getString(R.string.no_photo_to_display), ShadowToast.getTextOfLatestToast());
		assertFalse(album("Holidays").exists() || album("Party").exists() || album("Week").exists());
	}

	@Test
	public void downloadGoesOnThroughARotation() throws Exception {
		ActivityController<DisplayAlbums> controller = Robolectric.buildActivity(DisplayAlbums.class).setup();
		DisplayAlbumsTest.loaded(controller.get());
		shadowOf(controller.get()).clickMenuItem(R.id.download_album);
		DisplayAlbums before = controller.get();
		controller.recreate();
		DisplayAlbums after = controller.get();
		// recreate() gives a new activity object while the task keeps running.
		assertFalse(before == after);
		// The latest toast is still logged_message; no download_finished toast has replaced it
		// yet.
		assertEquals(before.getString(R.string.logged_message), ShadowToast.getTextOfLatestToast());
		GridView grid = DisplayAlbumsTest.grid(after);
		// Cells must now be inflated with the new activity, not the destroyed one.
		assertSame(after, grid.getAdapter().getView(0, null, grid).getContext());
		// The final toast still arrives after the rotation, with the full count of 30.
		untilToast(before.getString(R.string.download_finished, 30));
		assertSaved("Holidays", new String[] { "beach.png", "sea.png", "sun.png" }, 31);
		assertEquals(25, album("Week").list().length);
		shadowOf(after).clickMenuItem(R.id.logout);
		// Logout is expected to empty the facebook-session preferences that FacebookConnector
		// wrote at sign-in.
		assertTrue(after.getSharedPreferences("facebook-session", 0).getAll().isEmpty());
	}
}
