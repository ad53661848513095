/*
 * Downloads the photos chosen when the task is built, one at a time on a background thread, and
 * writes each into a folder named after its album, counting the files written. Progress and the
 * final count come back on the UI thread through onProgressUpdate and onPostExecute, and go to
 * whichever DisplayAlbums is attached at that moment. The fields downloaded and saved hold that
 * state across detach() and attach(). A new attach therefore rebuilds the progress dialog at the
 * same position or, if the work is already over, goes straight to the report.
 */
package com.zenronex;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.zenronex.activities.DisplayAlbums;
import com.zenronex.helpers.AlbumUtils;
import com.zenronex.model.Photo;
import com.zenronex.network.ImageDownloader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves every photo of the checked albums under the device's pictures folder, a folder per
 * album. Like SlideShow's task it outlives a rotation: detach() while the activity is rebuilt,
 * attach() to the new one, which then gets the progress and the result.
 */
public class DownloaderTask extends AsyncTask<Void, Integer, Integer> {

	private static final String TAG = "DownloaderTask";
	private AlbumUtils albumUtils = new AlbumUtils();
	private ImageDownloader imageDownloader = new ImageDownloader();
	private DisplayAlbums activity = null;
	private ProgressDialog progressDialog;
	private int downloaded = 0;
	/** Photos saved, once the task has ended. */
	private Integer saved = null;
	/**
	 * Keeps a second toast from appearing when the result reaches both onPostExecute and a later
	 * attach().
	 */
	private boolean reported = false;

	public DownloaderTask(DisplayAlbums activity) {
		// The selection is taken now, on the UI thread.
		albumUtils.setSelectedPhotos();
		attach(activity);
	}

	public void attach(DisplayAlbums a) {
		activity = a;
		// Once the task has ended no dialog is built; only the pending report is shown, and
		// report() shows its toast at most once.
		if (saved != null) {
			report();
			return;
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(activity.getString(R.string.downloading_photos));
		// The maximum is the size of the selection, so the bar runs from 0 to that size; setting
		// downloaded puts the bar back where it was before a rotation.
		progressDialog.setMax(albumUtils.getSelectedPhotos().size());
		progressDialog.setProgress(downloaded);
		progressDialog.show();
	}

	public void detach() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		activity = null;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int count = 0;
		int done = 0;
		for (Photo photo : albumUtils.getSelectedPhotos()) {
			Bitmap bitmap = imageDownloader.downloadBitmap(photo.getSrc_big());
			if (bitmap != null && save(bitmap, photo)) {
				count++;
			}
			// done counts every photo tried, saved or not, so the bar always reaches its maximum,
			// while count only counts successes: three photos with one failed download end at
			// progress 3 and a result of 2.
			publishProgress(++done);
		}
		return count;
	}

	private boolean save(Bitmap bitmap, Photo photo) {
		File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
				DisplayAlbums.storedObjects.getAlbums().getAlbumById(photo.getFromAid()).getName());
		folder.mkdirs();
		String filename = photo.getFilename();
		// Only a name ending in .png, in any letter case, is written as PNG; every other name,
		// including .jpg or one with no extension, is written as JPEG at quality 90, a setting PNG
		// ignores.
		Bitmap.CompressFormat format = filename.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try {
			OutputStream out = new FileOutputStream(new File(folder, filename));
			try {
				return bitmap.compress(format, 90, out);
			} finally {
				// The stream is closed even when compress throws; a failure to open, write or
				// close lands in the catch below, and the photo just counts as not saved.
				out.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "could not save " + filename, e);
			return false;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		downloaded = values[0];
		// While detached there is no activity, so the dialog is left alone; downloaded still
		// advances, and attach() picks it up.
		if (activity != null) {
			progressDialog.setProgress(downloaded);
		}
	}

	@Override
	protected void onPostExecute(Integer count) {
		saved = count;
		if (activity != null) {
			report();
		}
	}

	/* Shown once, on the activity attached when the task ends or the first one after. */
	private void report() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		if (!reported) {
			reported = true;
			Toast.makeText(activity, activity.getString(R.string.download_finished, saved),
					Toast.LENGTH_LONG).show();
		}
	}
}
