/*
 * Drives DisplayAlbums under Robolectric against the albums Served provides. It covers sign-in and
 * grid content, the saved session, check boxes, the options and context menus, the preferences
 * screen and exit, plus failed loading and a rotation during loading. The helpers start the
 * activity and wait for the grid's adapter, read albums through the static
 * DisplayAlbums.storedObjects, and fake a long press by calling onContextItemSelected directly.
 * State is shared through statics and the facebook.server property, so every test that changes the
 * address sets it back.
 */
package com.zenronex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.CheckBoxPreference;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenronex.R;
import com.zenronex.Served;
import com.zenronex.model.Album;
import com.zenronex.model.StoreObjects;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisplayAlbumsTest {

	@Before
	public void serve() throws Exception {
		Served.start();
	}

	/** Starts the app as its launcher does and waits until the grid shows the albums. */
	static DisplayAlbums start() throws Exception {
		// setup() takes the activity through creation to a resumed, visible state, as a launch
		// would; loading then goes on elsewhere, and loaded() waits for it.
		return loaded(Robolectric.buildActivity(DisplayAlbums.class).setup().get());
	}

	static DisplayAlbums loaded(final DisplayAlbums activity) throws Exception {
		// A non-null adapter is taken as the end of loading, whether it worked or not: the failure
		// test below expects an empty adapter rather than none.
		Served.until(() -> grid(activity).getAdapter() != null);
		return activity;
	}

	static GridView grid(DisplayAlbums activity) {
		return (GridView) activity.findViewById(R.id.PhoneImageGrid);
	}

	static Album album(int position) {
		// Reads the shared model directly, so it sees whatever the most recently started activity
		// loaded.
		return DisplayAlbums.storedObjects.getAlbums().getAllAlbums().get(position);
	}

	/** Chooses an item of the context menu of the album at this position. */
	static void longPress(DisplayAlbums activity, int position, int item) {
		// The menu info carries only the position and id, with a null view, so the handler has
		// nothing else to go on.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, position);
		activity.onContextItemSelected(new RoboMenuItem(item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
	}

	@Test
	public void signInShowsEachAlbumWithItsCoverNameAndCheck() throws Exception {
		DisplayAlbums activity = start();
		// A successful sign-in shows up as the logged_message toast.
		assertEquals(activity.getString(R.string.logged_message), ShadowToast.getTextOfLatestToast());
		final GridView grid = grid(activity);
		assertEquals(3, grid.getAdapter().getCount());
		// The album's count is held as a string: "3" for Holidays' three pictures.
		assertEquals("3", album(0).getCount());
		assertEquals(2, album(1).getPhotosObject().getAllPhotos().size());
		String[] names = { "Holidays", "Party" };
		for (int i = 0; i < 2; i++) {
			final int position = i;
			// Covers load on their own threads, so each one is awaited before its cell is checked.
			Served.until(() -> cover(grid, position) != null);
			View cell = grid.getAdapter().getView(i, null, grid);
			assertEquals(names[i], ((TextView) cell.findViewById(R.id.albumName)).getText().toString());
			// Every album starts out checked after sign-in.
			assertTrue(((CheckBox) cell.findViewById(R.id.itemCheckBox)).isChecked());
			// the cover is the album's first picture: 31 or 41 pixels wide
			assertEquals(31 + 10 * i, cover(grid, i).getWidth());
		}
	}

	static Bitmap cover(GridView grid, int position) {
		View cell = grid.getAdapter().getView(position, null, grid);
		return ((BitmapDrawable) ((ImageView) cell.findViewById(R.id.albumCover)).getDrawable()).getBitmap();
	}

	@Test
	public void savedSessionIsUsedAgainUntilLogout() throws Exception {
		DisplayAlbums first = start();
		// The test reads the query of a cover address as the session token. An equal query after a
		// second start shows the saved session was reused, and a different one after logout shows
		// a fresh sign-in.
		String token = album(0).getThumbnailUri().getQuery();
		start();
		assertEquals(token, album(0).getThumbnailUri().getQuery());
		shadowOf(first).clickMenuItem(R.id.logout);
		start();
		assertNotEquals(token, album(0).getThumbnailUri().getQuery());
	}

	@Test
	public void tappedCheckBoxUnchecksItsAlbum() throws Exception {
		GridView grid = grid(start());
		((CheckBox) grid.getAdapter().getView(1, null, grid).findViewById(R.id.itemCheckBox)).performClick();
		assertTrue(album(0).getChecked());
		assertFalse(album(1).getChecked());
	}

	@Test
	public void menuShowsBuyProAndSwapsSelectNoneWithSelectAll() throws Exception {
		DisplayAlbums activity = start();
		// The same RoboMenu is kept and checked again after each click, since select_none and
		// select_all_albums are expected to swap visibility on it.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		assertTrue(menu.findItem(R.id.buy_pro).isVisible());
		assertFalse(menu.findItem(R.id.select_all_albums).isVisible());
		shadowOf(activity).clickMenuItem(R.id.select_none);
		assertFalse(album(0).getChecked() || album(1).getChecked());
		assertFalse(menu.findItem(R.id.select_none).isVisible());
		assertTrue(menu.findItem(R.id.select_all_albums).isVisible());
		shadowOf(activity).clickMenuItem(R.id.select_all_albums);
		assertTrue(album(0).getChecked() && album(1).getChecked());
		assertTrue(menu.findItem(R.id.select_none).isVisible());
	}

	@Test
	public void contextMenuSelectsOnlyThisAlbum() throws Exception {
		DisplayAlbums activity = start();
		// SELECT_ONLY_THIS_ALBUM on position 1 leaves Party checked and unchecks every other
		// album.
		longPress(activity, 1, DisplayAlbums.SELECT_ONLY_THIS_ALBUM);
		assertFalse(album(0).getChecked());
		assertTrue(album(1).getChecked());
	}

	@Test
	public void buyProOpensTheMarketPage() throws Exception {
		DisplayAlbums activity = start();
		shadowOf(activity).clickMenuItem(R.id.buy_pro);
		// Robolectric records the started intent instead of launching it, so its action and data
		// can be checked.
		Intent market = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.slideshow", market.getDataString());
	}

	@Test
	public void preferencesScreenEditsWhatStoredPreferencesReads() throws Exception {
		DisplayAlbums activity = start();
		shadowOf(activity).clickMenuItem(R.id.preferences);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// The recorded intent is used to build the Preferences activity, whose screen holds eight
		// preferences.
		Preferences preferences = Robolectric.buildActivity(Preferences.class, intent).setup().get();
		assertEquals(8, preferences.getPreferenceScreen().getPreferenceCount());
		((CheckBoxPreference) preferences.findPreference("autostart")).setChecked(true);
		assertTrue(DisplayAlbums.storedPreferences.getAutoStart());
	}

	@Test
	public void exitClosesTheApp() throws Exception {
		DisplayAlbums activity = start();
		shadowOf(activity).clickMenuItem(R.id.exit);
		assertTrue(activity.isFinishing());
	}

	/** Points the album and photo requests at this address. */
	static void requestsTo(String address) {
		new StoreObjects(null, null, null); // covers keep the served address, read when the class loads
		System.setProperty("facebook.server", address);
	}

	@Test
	public void failedLoadingEndsWithAnEmptyGrid() throws Exception {
		String served = System.getProperty("facebook.server");
		// Binding a socket and closing it at once gives a loopback port with nothing listening, so
		// connections to it are refused.
		ServerSocket closed = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		closed.close();
		// no server, then a picture where a list is expected
		for (String address : new String[] { "http://127.0.0.1:" + closed.getLocalPort() + "/",
				served + "photos/0/beach.png?" }) {
			requestsTo(address);
			try {
				assertEquals(0, grid(start()).getAdapter().getCount());
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			} finally {
				requestsTo(served);
			}
		}
	}

	@Test
	public void rotationWhileLoadingClosesTheLoadingDialog() throws Exception {
		String served = System.getProperty("facebook.server");
		// This socket stays open but never accepts, so requests to it hang and loading cannot
		// finish before the rotation.
		ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		requestsTo("http://127.0.0.1:" + silent.getLocalPort() + "/");
		ActivityController<DisplayAlbums> controller = Robolectric.buildActivity(DisplayAlbums.class).setup();
		Dialog loading = ShadowDialog.getLatestDialog();
		DisplayAlbums before = controller.get();
		// The rotation must close the first activity's loading dialog; afterwards both the old and
		// the new activity are expected to get an adapter.
		controller.recreate();
		requestsTo(served);
		silent.close();
		assertFalse(loading.isShowing());
		loaded(before);
		loaded(controller.get());
	}
}
