/*
 * Collects the photos of every checked album from the shared album store in
 * DisplayAlbums.storedObjects. setSelectedPhotos rebuilds the list and getSelectedPhotos returns
 * that same list, so the getter reflects the checks as of the last rebuild only.
 * getTotalSelectedPhotos walks the albums itself and leaves the list untouched.
 */
package com.zenronex.helpers;

import com.zenronex.activities.DisplayAlbums;
import com.zenronex.model.Album;
import com.zenronex.model.Photo;

import java.util.ArrayList;

public class AlbumUtils {

	private ArrayList<Photo> selectedPhotos = new ArrayList<Photo>();
	
	public void setSelectedPhotos() {
		// Clearing first keeps a repeated call from adding the same photos twice.
		selectedPhotos.clear();
	   	for (Album album : DisplayAlbums.storedObjects.getAlbums().getAllAlbums()) {
			if (album.getChecked()) {
				for (Photo photo : album.getPhotosObject().getAllPhotos()) {
			    	selectedPhotos.add(photo);
				}
			}
		}
	}
	
	public ArrayList<Photo> getSelectedPhotos() {
		return selectedPhotos;
	}
	
	public int getTotalSelectedPhotos()
	{
	    int totalPhotos = 0;
    	for (Album album : DisplayAlbums.storedObjects.getAlbums().getAllAlbums()) {
			if (album.getChecked()) {
				for (Photo photo : album.getPhotosObject().getAllPhotos()) {
			    	totalPhotos++;
				}
			}
		}
    	return totalPhotos;
	}
}
