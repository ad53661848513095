package com.zenronex.listeners;

/**
 * Passed to StoreObjects.storePhotosForEachAlbum, which calls it after attaching photos to albums.
 */
public interface LoadPhotosListListener {
	
	/**
     * Called when the photo lists have been loaded.
     */
    public void onComplete();
}
