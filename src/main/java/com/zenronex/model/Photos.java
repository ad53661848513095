/*
 * Holds a list of Photo objects; getAllPhotos returns that list itself, so changes made through it
 * show up here.
 */
package com.zenronex.model;

import java.util.ArrayList;

/**
 * The photos of one album, in the order they were added.
 */
public class Photos {
	
	private ArrayList<Photo> photos = new ArrayList<Photo>();
	
	public void addPhoto (Photo photo) {
		photos.add(photo);
	}
	
	public ArrayList<Photo> getAllPhotos() {
		return photos;
	}
}
