package com.zenronex.model;

import android.graphics.Bitmap;

/**
 * Pairs a bitmap with the photo and album it belongs to, fixed at construction and exposed only
 * through getters.
 */
public class BitmapInformation {
	private Bitmap bitmap;
	private Photo photo;
	private Album album;
	
	public BitmapInformation(Bitmap bitmap, Photo photo, Album album)
	{
		this.photo = photo;
		this.bitmap = bitmap;
		this.album = album;
	}
	
	public Bitmap getBitmap() {
		return bitmap;
	}
	
	public Photo getPhoto() {
		return photo;
	}
	
	public Album getAlbum() {
		return album;
	}
}
