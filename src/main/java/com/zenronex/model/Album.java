package com.zenronex.model;

import java.net.URI;

/**
 * Holds one album's identifiers, name and photo count as strings, as the album query returns them.
 * It also carries a thumbnail URI, a checked flag and its own Photos collection. The constructor
 * leaves the thumbnail null and the flag false until setThumbnailUri and setChecked run; the
 * collection starts empty and is filled as photos are matched to this album.
 */
public class Album {
	
	private String aid;
	private String count;
	private String name;
	private String cover_object_id;
	private URI thumbnail_uri;
	private String cover_pid;
	private String object_id;
	/**
	 * Selection flag; photo gathering includes this album's photos only while it is true.
	 */
	private boolean checked;
	private Photos photos = new Photos();
	
	public Album(String _aid, String _count, String _name, String _cover_object_id,String _cover_pid, String _object_id) {
		aid = _aid;
		count = _count;
		name = _name;
		cover_object_id = _cover_object_id;
		cover_pid = _cover_pid;
		object_id = _object_id;
	}
	
	public String getAid() {
		return aid;
	}
	
	public String getCount() {
		return count;
	}
	
	public String getName() {
		return name;
	}
	
	public URI getThumbnailUri() {
		return thumbnail_uri;
	}
	
	public String getCoverObjectId() {
		return cover_object_id;
	}
	
	public String getCoverPid() {
		return cover_pid;
	}
	
	public String getObjectID() {
		return object_id;
	}
	
	public void setThumbnailUri (URI uri) {
		thumbnail_uri = uri;
	}
	
	public void setChecked() {
		checked = true;
	}
	
	public void setUnchecked() {
		checked = false;
	}
	
	public boolean getChecked() {
		return checked;	
	}
	
	public Photos getPhotosObject() {
		return photos;
	}
}
