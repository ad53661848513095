/*
 * Opens the URI as a URL stream, decodes it with BitmapFactory and closes the stream afterwards.
 */
package com.zenronex.network;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

/**
 * Fetches pictures; it blocks, so it is called from background threads.
 */
public class ImageDownloader {

	private static final String TAG = "ImageDownloader";

	/**
	 * Returns the picture at this address, or null when it cannot be fetched or decoded.
	 */
	public Bitmap downloadBitmap(URI uri) {
		try {
			InputStream in = uri.toURL().openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// The stream is closed whether or not decoding succeeds; an IOException from
				// opening or closing is logged, and the caller gets null.
				in.close();
			}
		} catch (IOException e) {
			Log.e(TAG, "could not download " + uri, e);
			return null;
		}
	}
}
