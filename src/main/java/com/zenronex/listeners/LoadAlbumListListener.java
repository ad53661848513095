package com.zenronex.listeners;

/**
 * Passed to StoreObjects.storeAlbumsList, which calls it once the albums are stored.
 */
public interface LoadAlbumListListener {
	
	/**
     * Called when the album list has been loaded.
     */
    public void onLoadAlbumListCompleted();
}
