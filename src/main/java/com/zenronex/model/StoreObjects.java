/*
 * Loads the user's albums and then their photos through two asynchronous FQL queries and keeps the
 * results in one Albums collection. storeAlbumsList parses the album rows, gives each a thumbnail
 * URI and checks it. storePhotosForEachAlbum attaches each photo row to the album whose aid
 * matches. Photos can only be attached to albums already stored, so the album load has to finish
 * before the photo load is started. Each load reports completion to its listener whether it
 * succeeds or fails.
 */
package com.zenronex.model;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;
import com.zenronex.listeners.LoadAlbumListListener;
import com.zenronex.listeners.LoadPhotosListListener;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreObjects {

	private Facebook mFb;
	private Activity mActivity;
	private String[] mPermissions;
	/**
	 * Static and replaced by a new runner at the start of each load.
	 */
	private static AsyncFacebookRunner mAsyncRunner;
	private Albums albums = new Albums();
	/**
	 * Ends with a slash so an object id can be appended directly. The system property
	 * facebook.server, when set, points it at another server (the stand-in in stubs/).
	 */
	private static String URL_GRAPH_API = System.getProperty("facebook.server", "https://graph.facebook.com/");
	private static final String TAG = "StoreObjects";
	
	 
	
	/**
	 * Keeps the activity, Facebook session and permissions; setFromActivity can later swap the
	 * activity.
	 */
	public StoreObjects(Activity activity, Facebook fb, String[] permissions) {
		Log.d("", "init loading objects");
		mActivity = activity;
        mFb = fb;
        mPermissions = permissions;
	}
	
	public void setFromActivity(Activity activity) {
		mActivity = activity;
	}


    /**
     * Runs asynchronously: the call returns at once and the album list changes only when the
     * response arrives, after which the listener is told.
     */
    public void storeAlbumsList (final LoadAlbumListListener listener) {
    	// Initialize the Async Runner with the Facebook object
        mAsyncRunner = new AsyncFacebookRunner(mFb);
        
        // The selected columns map one to one onto the Album constructor; photo_count is kept as
        // the count string.
        String query = "SELECT aid,photo_count,cover_object_id,name,cover_pid,object_id FROM album WHERE owner = me()";
        Log.v("query", query);
        Bundle params = new Bundle();
        params.putString("method", "fql.query");
        params.putString("query", query);
        mAsyncRunner.request(params, new AsyncFacebookRunner.RequestListener() {
            @Override
            public void onComplete(String response, Object state) {
        	    // Clears the live list first, so a reload replaces the previous albums rather than
        	    // appending to them.
        	    albums.getAllAlbums().clear();
        		Log.d(TAG, "on complete");
            	try {
        			JSONArray json = new JSONArray(response);
        			Log.v(TAG, "number of albums: "+json.length());
        			for (int i = 0; i < json.length(); i++) {
        			    JSONObject jsonAlbum = json.getJSONObject(i);
        			    // getString throws JSONException when a column is missing, which ends the
        			    // loop; albums added before that row remain.
        			    Album album = new Album(jsonAlbum.getString("aid"), 
        			    						jsonAlbum.getString("photo_count"),
        			    						jsonAlbum.getString("name"),
        			    						jsonAlbum.getString("cover_object_id"),
        			    						jsonAlbum.getString("cover_pid"),
        			    						jsonAlbum.getString("object_id"));
        			    // The thumbnail URI is computed for every row, including rows whose aid is
        			    // skipped just below.
        			    storeThumbnailsURI(album);
        			    // A repeated aid is dropped, so the first row wins; each stored album
        			    // starts checked, so all are selected by default.
        			    if (!albums.isAlbumIDAlreadyAdded(jsonAlbum.getString("aid"))) {
        			    	album.setChecked();
        				    albums.addAlbum(album);
        			    }	
        			}
        	    	Log.v("StoreObject", "Store album completed");
        		} catch (JSONException e) {
        			e.printStackTrace();
        		}
        	    // Also after a parse error, as for the photos, so that the caller stops waiting.
        	    listener.onLoadAlbumListCompleted();
            	Log.v("TAG ALBUMS1", albums.getAllAlbums().toString());
            }

            // A failed request ends the loading too.
            @Override
            public void onIOException(IOException e, Object state) {
            	listener.onLoadAlbumListCompleted();
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e,
                    Object state) {
            	listener.onLoadAlbumListCompleted();
            }

            @Override
            public void onMalformedURLException(MalformedURLException e,
                    Object state) {
            	listener.onLoadAlbumListCompleted();
            }

            @Override
            public void onFacebookError(FacebookError e, Object state) {
            	listener.onLoadAlbumListCompleted();
            }
        });

    }
    
    /**
     * Existing photos are not cleared, so each call adds the returned rows to the albums again.
     */
    public void storePhotosForEachAlbum(final LoadPhotosListListener listenerPhotosList) {
		mAsyncRunner = new AsyncFacebookRunner(mFb);
        String query = "SELECT pid, aid, src_big, link, caption, object_id FROM photo WHERE aid IN (SELECT aid FROM album WHERE owner = me())";
        Log.v("query", query);
        Bundle params = new Bundle();
        params.putString("method", "fql.query");
        params.putString("query", query);
        mAsyncRunner.request(params, new AsyncFacebookRunner.RequestListener() {
            @Override
            public void onComplete(String response, Object state) {
        	    try {
        			JSONArray json = new JSONArray(response);
        			Log.v("TAG", json.toString());
        			for (int i = 0; i < json.length(); i++) {
        			    JSONObject jsonPhoto = json.getJSONObject(i);
        			    // A src_big value that is not a valid URI throws URISyntaxException and
        			    // ends the loop; photos attached before that row stay.
        			    Photo photo = new Photo(new URI(jsonPhoto.getString("src_big")),
							    				jsonPhoto.getString("pid"),
							    				jsonPhoto.getString("object_id"),
							    				jsonPhoto.getString("caption"),
							    				jsonPhoto.getString("aid")
							    				
							    				);
        			    // Looks up the album by aid with a linear scan of the stored list.
        			    Album album = albums.getAlbumById(jsonPhoto.getString("aid"));
        			    // None when the album list failed or was cut short.
        			    if (album != null) {
			    			album.getPhotosObject().addPhoto(photo);
        			    }
        			}
        		} catch (JSONException e) {
        			e.printStackTrace();
        		} catch (URISyntaxException e) {
					e.printStackTrace();
				}
        	    // Runs after a successful parse and also after either caught parse error.
        	    listenerPhotosList.onComplete();
        	}

            // A failed request ends the loading too.
            @Override
            public void onIOException(IOException e, Object state) {
            	listenerPhotosList.onComplete();
            }

            @Override
            public void onFileNotFoundException(FileNotFoundException e, Object state) {
            	listenerPhotosList.onComplete();
            }

            @Override
            public void onMalformedURLException(MalformedURLException e, Object state) {
            	listenerPhotosList.onComplete();
            }

            @Override
            public void onFacebookError(FacebookError e, Object state) {
            	listenerPhotosList.onComplete();
            }
        });
    }

    
    /**
     * Builds the Graph picture address from the album's object id plus the encoded access token,
     * e.g. object id 123 gives the base URL followed by "123/picture?access_token=" and the token.
     * When the URI cannot be parsed, the album's thumbnail is left unchanged.
     */
    public void storeThumbnailsURI (Album album) {
    	URI uri;
    	Bundle parameters = new Bundle();
		parameters.putString("access_token", mFb.getAccessToken());
		try {
			uri = new URI (URL_GRAPH_API+album.getObjectID()+"/picture"+"?"+Util.encodeUrl(parameters));
			album.setThumbnailUri(uri);
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns the live collection that the album selection helpers read and change.
     */
    public Albums getAlbums() {
    	return albums;
    }
    
}
