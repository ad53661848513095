package com.zenronex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenronex.R;
import com.zenronex.helpers.AlbumUtils;
import com.zenronex.network.ImageDownloader;

import java.util.LinkedList;
import java.util.Queue;
import java.util.Random;

public class SlideShow extends Activity {

	/** DEBUG TAG **/
	public static final String TAG = "SlideShow";

	/** Constants **/
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	private static final int MAXIMUM_IMAGE_TO_DISPLAY = 24;

	/** Private Variables **/
	private int cachedIndex = 0;
	private int displayIndex = 0;
	private Animation animation;
	private ImageView imageView;
	private ImageDownloader imageDownloader = new ImageDownloader();
	private Random randomNumber = new Random();
	private GestureDetector gestureDetector;
	private RelativeLayout mainSlideShowScreen;
	private AlbumUtils albumUtils = new AlbumUtils();
	/**
	 * parseLong and parseInt throw NumberFormatException if the stored preference is not numeric.
	 */
	private long transitionTime = Long.parseLong(DisplayAlbums.storedPreferences.getTransitionTime());
	private int maxImageCached = Integer.parseInt(DisplayAlbums.storedPreferences.getMaximumImageCache());
	private boolean isPaused = false;
	private StartSlideShowTask startSlideShowTask;
	private QueueManagement queueManagement;

	/**
	 * Keeps the running slide show task across configuration changes
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		// Detaching drops the task's reference to the old activity. onCreate attaches the new
		// instance to the same task.
		startSlideShowTask.detach();
		LastConfiguration lastConfiguration = new LastConfiguration();
		lastConfiguration.setAsyncTask(startSlideShowTask);
		return lastConfiguration;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diaporama_screen);
		setFullBrightness();
		imageView = (ImageView) findViewById(R.id.fb_main_image);
		mainSlideShowScreen = (RelativeLayout) findViewById(R.id.main_layout_slideshow);

		Log.v("transition time", "time " + transitionTime);
		Log.v("max image cached", "time " + maxImageCached);
		Log.v("is paid", "IS_PAID " + DisplayAlbums.IS_PAID);

		if (getLastNonConfigurationInstance() != null) {
			Log.v(TAG, "getLastNonConfigurationInstance");
			LastConfiguration savedObj = (LastConfiguration) getLastNonConfigurationInstance();
			startSlideShowTask = savedObj.getAsyncTask();
			startSlideShowTask.attach(this);
		} else {
			queueManagement = new QueueManagement();
			DisplayAlbums.storedObjects.setFromActivity(this);
			albumUtils.setSelectedPhotos();
			setMaxImagesCache();
			startSlideShowTask = new StartSlideShowTask(this);
			startSlideShowTask.execute(new String[] {});
		}

		gestureDetector = new GestureDetector(new GestureListener(startSlideShowTask));
		mainSlideShowScreen.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				return true;
			}
		});

	}

	/**
	 * The maximum cached images can be equal to the total photos in case the
	 * total photos are less than the maximum cached images
	 */
	private void setMaxImagesCache() {
		// Capping the cache at the photo count lets the queue reach its limit, which is what
		// releases the first wait. For example, a limit of 30 with 12 selected photos becomes 12.
		// With no photos the limit becomes 0, so the queue counts as full at once.
		int totalPhotos = albumUtils.getTotalSelectedPhotos();
		Log.v("total photos", "total phoos" + totalPhotos);
		if (totalPhotos < maxImageCached) {
			maxImageCached = totalPhotos;
		}
	}

	/**
	 * Manage keyboard event on Android devices updates. Detect when the "back"
	 * button is clicked and get back to the collection of albums
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean b = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Log.v("onkeydown", "onKeyDown pressed");
			// Cancelling ends the display loop, also mid-wait; the queue loop stops on its flag.
			startSlideShowTask.cancel(true);
			startSlideShowTask.setContinueQueuing(false);
			startSlideShowTask.setContinueDisplay(false);
			finish();
		} else {
			b = super.onKeyDown(keyCode, event);
		}
		return b;
	}

	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * class gesture who manage the swipe event for configuring the slide show
	 */
	public class GestureListener extends GestureDetector.SimpleOnGestureListener
			implements GestureDetector.OnGestureListener {

		private StartSlideShowTask startSlideShowTask = null;

		GestureListener(StartSlideShowTask startSlideShowTask) {
			this.startSlideShowTask = startSlideShowTask;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

			try {
				// A fling counts as a swipe only with vertical drift up to 250 px, horizontal
				// travel over 120 px and horizontal speed over 200 px/s. Any exception, such as a
				// null thread before doInBackground runs, is swallowed and the fling is ignored.
				if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
					return false;

				// right to left swipe
				if (e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE
						&& Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

					// Display the next image only if there is another image
					// available to display
					if (albumUtils.getTotalSelectedPhotos() != displayIndex) {
						// The notify must hold the same monitor that displayAndWait waits on.
						synchronized (startSlideShowTask.getAsyncThread()) {
							startSlideShowTask.resumeThread();
							startSlideShowTask.getAsyncThread().notify();
						}
					}
					Log.v("GestureListener", "right to left swipe detected");
				}
			} catch (Exception e) {
			}
			return false;
		}

		/**
		 * Pause & resume the slideshow
		 * 
		 */
		@Override
		public boolean onSingleTapUp(MotionEvent arg0) {

			Log.v(TAG, "on clicked");

			if (!startSlideShowTask.isPaused()) {
				Log.v(TAG, "thread was running");
				Toast.makeText(SlideShow.this, R.string.slideshow_paused, Toast.LENGTH_SHORT).show();
				startSlideShowTask.pauseThread();
			} else {
				Toast.makeText(SlideShow.this, R.string.slideshow_resumed, Toast.LENGTH_SHORT)
						.show();
				startSlideShowTask.resumeThread();
			}
			return false;
		}

		@Override
		public boolean onDown(MotionEvent arg0) {
			return false;
		}

		@Override
		public void onLongPress(MotionEvent arg0) {
		}

		@Override
		public boolean onScroll(MotionEvent arg0, MotionEvent arg1, float arg2, float arg3) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent arg0) {
		}

	}

	/**
	 * Simple class holding the running slide show task across configuration
	 * changes
	 * 
	 */
	private class LastConfiguration {

		private StartSlideShowTask startSlideShowTask;

		public void setAsyncTask(StartSlideShowTask asyncTask) {
			startSlideShowTask = asyncTask;
		}

		public StartSlideShowTask getAsyncTask() {
			return startSlideShowTask;
		}
	}

	/**
	 * 
	 * Display the image on the UI thread and manage the image transition
	 * effect
	 * 
	 * @param bitmap
	 */
	private void displayImage(final Bitmap bitmap) {
		// Called from background threads, so the view is touched only on the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Log.v("DoInBackground", "display bitmap" + bitmap);
				imageView.setImageBitmap(bitmap);
				Log.v("effect", "" + DisplayAlbums.storedPreferences.getEffect());
				// For any other effect name, the previously loaded animation is reused.
				if (DisplayAlbums.storedPreferences.getEffect().equals("Fading"))
					animation = AnimationUtils.loadAnimation(SlideShow.this, R.anim.fadein);
				else if (DisplayAlbums.storedPreferences.getEffect().equals("Sliding"))
					animation = AnimationUtils.loadAnimation(SlideShow.this, R.anim.slide_right);
				else if (DisplayAlbums.storedPreferences.getEffect().equals("Scaling"))
					animation = AnimationUtils.loadAnimation(SlideShow.this, R.anim.scale);
				imageView.startAnimation(animation);
			}
		});
	}

	/**
	 * Sets the window to full brightness when the option is enabled
	 */
	private void setFullBrightness() {
		if (DisplayAlbums.storedPreferences.getBrightness()) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
			getWindow().setAttributes(layoutParams);
		}
	}

	private class QueueManagement {

		private Queue<Bitmap> queue = new LinkedList<Bitmap>();

		private synchronized int getQueueSize() {
			return queue.size();
		}

		private synchronized Bitmap queuePoll() {
			return queue.poll();
		}

		private synchronized Bitmap queuePeek() {
			return queue.peek();
		}

		private synchronized void queueAdd(Bitmap bitmap) {
			queue.add(bitmap);
		}

		private synchronized boolean isEmptyQueue() {
			return queue.isEmpty();
		}

	}

	private class StartSlideShowTask extends AsyncTask<String, Integer, Integer> {

		private static final String TAG = "StartSlideShowTask";
		private ProgressDialog progressDialogHandler;
		private volatile boolean continueQueuing = true;
		private boolean continueDisplay = true;
		private volatile Thread asyncTaskThread;
		private Thread queueMngtThread = null;
		private SlideShow slideShowActivity = null;

		StartSlideShowTask(SlideShow activity) {
			attach(activity);
		}

		void attach(SlideShow a) {
			Log.v(TAG, "attach new SlideShowTask");
			slideShowActivity = a;
			// The task keeps the show's state in the activity that started it; after a rotation
			// it shows the photos on the new activity's view.
			imageView = a.imageView;
		}

		void detach() {
			slideShowActivity = null;
		}

		/**
		 * Pauses the slide show by setting the paused flag
		 */
		public void pauseThread() {
			try {
				Log.v(TAG, "before pause thread state:" + asyncTaskThread.getState());
				isPaused = true;
				Runnable r = new Runnable() {
					@Override
					public void run() {
						synchronized (asyncTaskThread) {
							try {
								asyncTaskThread.wait();
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				};
			} finally {
				Log.v(TAG, "after pause thread state:" + asyncTaskThread.getState());
			}
		}

		/**
		 * Resumes the slide show by clearing the paused flag
		 * 
		 * @see StartSlideShowTask.pauseThread
		 */
		public void resumeThread() {
			isPaused = false;

			Runnable r = new Runnable() {
				public void run() {
					synchronized (asyncTaskThread) {
						asyncTaskThread.notify();
					}
				}
			};
		}

		public boolean isPaused() {
			return isPaused;
		}

		public Thread getAsyncThread() {
			return this.asyncTaskThread;
		}

		/**
		 * Monitoring the queue system.
		 * 
		 * Starts a thread that downloads images into the queue while it is not
		 * full and the slide show is not paused; otherwise it dismisses the
		 * progress dialog and wakes the display thread if it is waiting.
		 */
		private void initQueueManagementThread() {
			queueMngtThread = new Thread() {
				public void run() {
					while (continueQueuing) {
						// Nothing is queued until doInBackground has stored its thread, because
						// the notify and wait calls below synchronize on that thread.
						if (asyncTaskThread != null) {
							
							/**
							 * If the queue is not full and the slide show is
							 * not paused
							 */
							if (queueManagement.getQueueSize() < maxImageCached && !isPaused) {

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										updateCachingProgressDialog();
									}
								});

								addImageIntoQueue();

							} else {
								// This branch runs once the queue holds maxImageCached images or
								// the show is paused. It notifies only a thread in WAITING state,
								// which releases the initial wait in doInBackground or cuts a
								// transition wait short.
								synchronized (asyncTaskThread) {
									if (asyncTaskThread.getState() == Thread.State.WAITING) {
										progressDialogHandler.dismiss();
										asyncTaskThread.notify();
									}
								}
							}

							// pause the queue system
							try {
								synchronized (queueMngtThread) {
									// Throttles the queue thread to one check per 200 ms.
									Thread.sleep(200);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}
			};
			queueMngtThread.start();
		}

		private void updateCachingProgressDialog() {
			// Shows progress as queued over limit, for example "(3/12)" after three downloads.
			progressDialogHandler.setMessage(slideShowActivity
					.getString(R.string.caching_photos)
					+ " ("
					+ queueManagement.getQueueSize()
					+ "/"
					+ maxImageCached
					+ ")");

		}

		private void addImageIntoQueue() {
			// cachedIndex counts downloads even in random mode, so random mode also queues exactly
			// the number of selected photos, possibly with repeats. Reaching the total ends the
			// queue thread's loop.
			if (albumUtils.getTotalSelectedPhotos() > cachedIndex) {

				// If the random option is set, select a random image
				if (DisplayAlbums.storedPreferences.getRandomImageCheckbox()) {
					queueManagement.queueAdd(imageDownloader.downloadBitmap(albumUtils
							.getSelectedPhotos()
							.get(randomNumber.nextInt(albumUtils.getTotalSelectedPhotos()))
							.getSrc_big()));
				} else {
					queueManagement.queueAdd(imageDownloader.downloadBitmap(albumUtils
							.getSelectedPhotos().get(cachedIndex).getSrc_big()));
				}
				cachedIndex++;
			} else {
				setContinueQueuing(false);
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialogHandler = new ProgressDialog(slideShowActivity);
			progressDialogHandler.setMessage(slideShowActivity
					.getString(R.string.caching_photos));
			progressDialogHandler.show();
			initQueueManagementThread();
		}

		@Override
		protected Integer doInBackground(String... params) {

			asyncTaskThread = Thread.currentThread();

			synchronized (asyncTaskThread) {
				try {
					// The display thread blocks here until the queue thread sees a full queue,
					// dismisses the progress dialog and notifies it, so no image is shown before
					// maxImageCached bitmaps are cached.
					asyncTaskThread.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// setContinueDisplay looks at displayIndex after the previous image, so the loop stops
			// once every selected photo, or 24 in the free version, has been shown, or on Back.
			while (continueDisplay && !isCancelled()) {
				setContinueDisplay(); 
				displayAndWait();
			}
			// The queue thread stops with the show, also when the free version's cap ends it.
			setContinueQueuing(false);
			return displayIndex;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
		}

		@Override
		protected void onPostExecute(Integer integer) {
			Log.d(TAG, "finished");
			// Runs on the UI thread after the display loop ends. With the loop option on, the
			// whole show starts again from the first photo.
			if (DisplayAlbums.storedPreferences.getLoopImages()) {
				restartSlideShowTask();
			} else {
				if (DisplayAlbums.IS_PAID) {
					Toast.makeText(slideShowActivity, R.string.slideshow_finished,
							Toast.LENGTH_LONG).show();
				} else {
					Toast.makeText(slideShowActivity,
							R.string.slideshow_finished_free_version, Toast.LENGTH_LONG)
							.show();
				}

				slideShowActivity.finish();
			}
		}

		/**
		 * 
		 * display the local queue
		 * 
		 */
		public void displayAndWait() {
			synchronized (asyncTaskThread) {
				// While paused, nothing is displayed and no transition wait happens.
				if (!isPaused) {
					Log.v(TAG, "stage:" + asyncTaskThread.getState());

					if (!queueManagement.isEmptyQueue()) {
						displayImage(queueManagement.queuePoll());
						// displayIndex advances only when an image was actually taken from the
						// queue.
						displayIndex++;
					}
					try {
						// transitionTime is in milliseconds. A right-to-left fling or a queue
						// notify ends this wait early, which moves to the next image.
						asyncTaskThread.wait(transitionTime);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * Get back at the top of the images
		 * 
		 */
		private void restartSlideShowTask() {
			// Both indices must be reset so the new task queues and displays from the start.
			displayIndex = 0;
			cachedIndex = 0;
			startSlideShowTask = new StartSlideShowTask(slideShowActivity);
			slideShowActivity.startSlideShowTask = startSlideShowTask;
			startSlideShowTask.execute(new String[] {});
		}

		/**
		 * 
		 * Manage the display when the application is in the free version
		 * 
		 */
		private void setContinueDisplay() {
			// Without IS_PAID, the show also stops when displayIndex reaches
			// MAXIMUM_IMAGE_TO_DISPLAY. With 40 photos, only 24 are shown.
			if (!DisplayAlbums.IS_PAID) {
				if (albumUtils.getTotalSelectedPhotos() != displayIndex
						&& displayIndex != MAXIMUM_IMAGE_TO_DISPLAY) {
					setContinueDisplay(true);
				} else {
					setContinueDisplay(false);
				}
			} else {
				if (albumUtils.getTotalSelectedPhotos() == displayIndex) {
					setContinueDisplay(false);
				} else {
					setContinueDisplay(true);
				}
			}
		}

		private void setContinueDisplay(boolean b) {
			this.continueDisplay = b;
		}

		private void setContinueQueuing(boolean b) {
			this.continueQueuing = b;
		}
	}
}
