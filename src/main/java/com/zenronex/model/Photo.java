package com.zenronex.model;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Holds one photo's large-image URI, ids, caption and the aid of its album, all set once in the
 * constructor.
 */
public class Photo {

	
	private URI src_big;
	private String filename;
	private String pid;
	private String object_id;
	private String caption;
	private String fromAid;
	
	public Photo(URI _src_big, String _pid, String _object_id, String _caption, String _fromAid) {
		src_big = _src_big;
		pid = _pid;
		object_id = _object_id;
		caption = _caption;
		fromAid = _fromAid;
	}
	public String getFilename() {
		File f = null;
		try {
			f = new File(""+src_big.parseServerAuthority());  
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		filename = f.getName();
		return filename;	
	}
	
	public URI getSrc_big() {
		return src_big;
	}
	
	public String getPid() {
		return pid;
	}
	
	public String getObject_id() {
		return object_id;
	}
	
	public String getCaption() {
		return caption;
	}
	
	public String getFromAid() {
		return fromAid;
	}
}
