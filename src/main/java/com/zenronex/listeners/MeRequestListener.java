/*
 * Logs each callback of an asynchronous Facebook request under the MeRequestListener tag and does
 * nothing more. The response string, the state object and any exception passed in are discarded,
 * so a request using this listener ends with only a debug log line whatever its outcome.
 */
package com.zenronex.listeners;

import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

public class MeRequestListener implements AsyncFacebookRunner.RequestListener {
protected static final String TAG = "MeRequestListener";
	
	 /**
     * Called when a request completes with the given response.
     */
    @Override
    public void onComplete(String response, Object state) {
        Log.d(TAG, "on Complete");
    }


	public void onFacebookError(FacebookError error) {
		Log.d(TAG, "facebookerror");
		
	}
	

	/**
	 * Each failure callback below writes a fixed message; the exception itself is neither logged
	 * nor rethrown.
	 */
	@Override
	public void onIOException(IOException e, Object state) {
		Log.d(TAG, "IO");
		
	}


	@Override
	public void onFileNotFoundException(FileNotFoundException e, Object state) {
		Log.d(TAG, "file not found");
		
	}


	@Override
	public void onMalformedURLException(MalformedURLException e, Object state) {
		Log.d(TAG, "malformed url excpetion");
		
	}


	@Override
	public void onFacebookError(FacebookError e, Object state) {
		Log.d(TAG, "fb error and object");
		
	}
}
