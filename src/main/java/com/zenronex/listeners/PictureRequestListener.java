/*
 * Implements the bitmap request callback by logging each outcome under its own tag. The delivered
 * bitmap and any exception are discarded, so nothing is stored or shown.
 */
package com.zenronex.listeners;

import android.graphics.Bitmap;
import android.util.Log;

import java.net.MalformedURLException;

public class PictureRequestListener implements FbRequestListener {
protected static final String TAG = "PictureRequestListener";
	
	 /**
     * Called when a request completes with the given bitmap.
     */
    @Override
    public void onComplete(Bitmap bitmap) {
        Log.d(TAG, "on Complete");
    }

	@Override
	public void onException(Exception e) {
		Log.d(TAG, "on onException");
		
	}

	@Override
	public void onMalformedURLException(MalformedURLException uri) {
		Log.d(TAG, "on onMalformedURLException");
		
	}

}
