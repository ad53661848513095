package com.zenronex.listeners;

import android.graphics.Bitmap;

import java.net.MalformedURLException;

/**
 * Callback for request with media images.
 */
public interface FbRequestListener {
	
	/**
     * Called when a request completes with the given bitmap.
     */
    public void onComplete(Bitmap myBitmap);


    /**
     * Called when the request URL is malformed.
     */
    public void onMalformedURLException(MalformedURLException e);

    /**
     * Called when the request fails for a reason other than a malformed URL.
     */
    public void onException(Exception e);
}
