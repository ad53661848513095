package com.zenronex.model;

import android.util.Log;

import java.util.ArrayList;

/**
 * Keeps the loaded albums in insertion order and offers lookups and bulk check changes by aid.
 * getAllAlbums returns the live list, so a clear or add made through it changes this collection
 * directly.
 */
public class Albums {
	
	private ArrayList<Album> albums = new ArrayList<Album>();
	
	public void addAlbum (Album album) {
		albums.add(album);
	}
	
	public ArrayList<Album> getAllAlbums() {
		return albums;
	}
	
	public int getAlbumsListSize() {
		return albums.size();
	}
	
	public void clearAlbumsList() {
		albums.clear();
	}
	
	/**
	 * Scans the whole list without stopping early; the comparison calls equals on each album's
	 * aid, so it expects albums with non-null ids.
	 */
	public boolean isAlbumIDAlreadyAdded(String id) {
		boolean found = false;
		for (Album album: albums) {
			if (album.getAid().equals(id)) {
				found = true;
			}
		}
		
		return found;
		
	}
	
	public void unCheckAllAlbums()
	{
		for (Album album : albums) {
			album.setUnchecked();
		}
		
	}
	
	public void checkAllAlbums()
	{
		for (Album album : albums) {
			album.setChecked();
		}
	}
	
	/**
	 * Every album whose aid matches is checked and all others unchecked, so with duplicate ids
	 * more than one can remain checked.
	 */
	public void unCheckAllExcept (String aid)
	{
		for (Album album : albums) {
			if (album.getAid().equals(aid)) {
				album.setChecked();
				Log.v("check only", ""+album.getName());
			} else {
				album.setUnchecked();
			}
		}
	}
	
	/**
	 * Returns the last album with a matching aid, or null when none matches.
	 */
	public Album getAlbumById(String albumId) {
		Album albumFound = null;
		for (Album album: albums) {
			if(album.getAid().equals(albumId)) {
				albumFound = album;
			}
		}
		return albumFound;
	}
}
