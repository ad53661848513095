/*
 * Drives SlideShow, opened from DisplayAlbums' menus, and tracks what it shows by reading the
 * width of the bitmap in its main ImageView, since each served photo has its own width.
 * Preferences written before the app starts set the order, the time per photo and the effect.
 * touch() sends MotionEvents for taps and swipes. The tests cover the free version's limit, a
 * single album, looping, pause and resume, swiping, full brightness and a rotation.
 */
package com.zenronex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.zenronex.R;
import com.zenronex.Served;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SlideShowTest {

	@Before
	public void serve() throws Exception {
		Served.start();
	}

	/** Sets the random order off, the time a photo shows and the effect, then starts the app. */
	static DisplayAlbums start(String transitionTime, String effect) throws Exception {
		// With random_images off the order is fixed, so widths can be compared as a list;
		// transition_time is stored as a string of milliseconds.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("random_images", false).putString("transition_time", transitionTime)
				.putString("effect", effect).commit();
		return DisplayAlbumsTest.start();
	}

	/** Opens the slide show from the menu. */
	static SlideShow slideShow(String transitionTime, String effect) throws Exception {
		DisplayAlbums activity = start(transitionTime, effect);
		shadowOf(activity).clickMenuItem(R.id.start_slideshow);
		return slideShow(activity);
	}

	static SlideShow slideShow(DisplayAlbums activity) {
		// The intent DisplayAlbums started is used to build the SlideShow, as a real launch would.
		return Robolectric.buildActivity(SlideShow.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** The width of the photo on screen, 0 for none. */
	static int shown(SlideShow show) {
		BitmapDrawable photo = (BitmapDrawable) ((ImageView) show.findViewById(R.id.fb_main_image)).getDrawable();
		// 0 for no photo cannot clash with a real one, since every served photo is at least 31
		// wide.
		return photo == null ? 0 : photo.getBitmap().getWidth();
	}

	/** The widths of the photos shown, in turn, until the slide show ends. */
	static List<Integer> showUntilFinished(final SlideShow show) throws Exception {
		final List<Integer> widths = new ArrayList<Integer>();
		Served.until(() -> {
			// A width is added only when it differs from the last one, so each photo appears once
			// however many looper tasks it stays on screen.
			if (shown(show) != 0 && (widths.isEmpty() || widths.get(widths.size() - 1) != shown(show))) {
				widths.add(shown(show));
			}
			return show.isFinishing();
		});
		return widths;
	}

	static void touch(View screen, float... xs) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xs.length; i++) {
			// The first x becomes ACTION_DOWN, the last ACTION_UP and any in between ACTION_MOVE,
			// 20 ms apart at y 100; two equal xs make a tap, falling xs a leftward swipe.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			screen.dispatchTouchEvent(MotionEvent.obtain(down, down + 20 * i, action, xs[i], 100, 0));
		}
	}

	@Test
	public void freeVersionShowsTheFirst24CheckedPhotosInOrder() throws Exception {
		SlideShow show = slideShow("50", "Fading");
		// 24 photos: Holidays' three and Party's two, then Week's first 19, widths 51 to 69, since
		// 5 + 19 = 24.
		List<Integer> expected = new ArrayList<Integer>(Arrays.asList(31, 32, 33, 41, 42));
		for (int width = 51; expected.size() < 24; width++) {
			expected.add(width);
		}
		assertEquals(expected, showUntilFinished(show));
		// After the last allowed photo the show finishes with the free-version toast.
		assertEquals(show.getString(R.string.slideshow_finished_free_version), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contextMenuSlideShowShowsOnlyThatAlbum() throws Exception {
		DisplayAlbums activity = start("50", "Fading");
		DisplayAlbumsTest.longPress(activity, 1, DisplayAlbums.START_SLIDESHOW_ON_THIS_ALBUM);
		// Only Party's two photos, 41 and 42 wide, are shown.
		assertEquals(Arrays.asList(41, 42), showUntilFinished(slideShow(activity)));
	}

	@Test
	public void loopStartsTheShowAgain() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("loop_if_finished", true).commit();
		DisplayAlbums activity = start("50", "Fading");
		DisplayAlbumsTest.longPress(activity, 1, DisplayAlbums.START_SLIDESHOW_ON_THIS_ALBUM);
		final SlideShow show = slideShow(activity);
		final List<Integer> widths = new ArrayList<Integer>();
		Served.until(() -> {
			// Unlike showUntilFinished this also records 0, so the blank start comes first; blank,
			// 41, 42, then 41 again shows the show went back to the first photo.
			if (widths.isEmpty() || widths.get(widths.size() - 1) != shown(show)) {
				widths.add(shown(show));
			}
			return widths.size() == 4;
		});
		assertEquals(Arrays.asList(0, 41, 42, 41), widths);
		// Back ends the looping show so that it does not keep running after the test.
		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void tapPausesAndResumesAtFullBrightness() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("full_brightness", true).commit();
		final SlideShow show = slideShow("300", "Scaling");
		// full_brightness sets the window's brightness to 1, the highest value.
		assertEquals(1F, show.getWindow().getAttributes().screenBrightness, 0);
		Served.until(() -> shown(show) == 31);
		View screen = show.findViewById(R.id.main_layout_slideshow);
		// Two events at the same x, 20 ms apart, make a tap, which pauses the show.
		touch(screen, 100, 100);
		assertEquals(show.getString(R.string.slideshow_paused), ShadowToast.getTextOfLatestToast());
		long end = System.currentTimeMillis() + 1000;
		// One second of running the looper is far beyond the 300 ms per photo, so an unchanged
		// width shows the pause held.
		Served.until(() -> System.currentTimeMillis() > end);
		assertEquals(31, shown(show));
		touch(screen, 100, 100);
		assertEquals(show.getString(R.string.slideshow_resumed), ShadowToast.getTextOfLatestToast());
		Served.until(() -> shown(show) == 32);
		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(show.isFinishing());
	}

	@Test
	public void swipeShowsTheNextPhotoAtOnce() throws Exception {
		final SlideShow show = slideShow("60000", "Sliding");
		Served.until(() -> shown(show) == 31);
		// The finger moves from x 400 to 100, a swipe left, which advances at once; with 60000 ms
		// per photo the timer cannot cause the change within the ten-second wait.
		touch(show.findViewById(R.id.main_layout_slideshow), 400, 250, 100);
		Served.until(() -> shown(show) == 32);
		show.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(show.isFinishing());
	}

	@Test
	public void showGoesOnOnTheNewScreenAfterARotation() throws Exception {
		DisplayAlbums activity = start("300", "Fading");
		DisplayAlbumsTest.longPress(activity, 0, DisplayAlbums.START_SLIDESHOW_ON_THIS_ALBUM);
		final ActivityController<SlideShow> controller = Robolectric.buildActivity(SlideShow.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		Served.until(() -> shown(controller.get()) == 31);
		// The rotation comes while photo 31 is on screen; the new activity must go on to photo 32
		// rather than start over, and pause and resume must work on it.
		controller.recreate();
		final SlideShow show = controller.get();
		Served.until(() -> shown(show) == 32);
		View screen = show.findViewById(R.id.main_layout_slideshow);
		touch(screen, 100, 100);
		assertEquals(show.getString(R.string.slideshow_paused), ShadowToast.getTextOfLatestToast());
		touch(screen, 100, 100);
		assertEquals(show.getString(R.string.slideshow_resumed), ShadowToast.getTextOfLatestToast());
		// Holidays has three photos, so once resumed the show ends by itself.
		Served.until(() -> show.isFinishing());
	}
}
