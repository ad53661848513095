/*
 * Logs into Facebook, loads the album list and then every album's photo list into public static
 * state, and shows the albums in a grid with menus for selection, slideshow and download. onCreate
 * either restores the adapter and running download task kept across a configuration change, or
 * registers an auth listener and calls login(). On success, onAfterLoggedInAction fetches albums,
 * then photos, and builds the adapter on the UI thread. Selection changes edit the album list held
 * by storedObjects and then call notifyDataSetChanged so the grid redraws. The Select All/None
 * helpers need onCreateOptionsMenu to have stored the menu first.
 */
package com.zenronex.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.facebook.android.Facebook;
import com.zenronex.DownloaderTask;
import com.zenronex.FacebookConnector;
import com.zenronex.ImageAdapter;
import com.zenronex.R;
import com.zenronex.helpers.AlbumUtils;
import com.zenronex.listeners.LoadAlbumListListener;
import com.zenronex.listeners.LoadPhotosListListener;
import com.zenronex.listeners.SessionEvents;
import com.zenronex.model.StoreObjects;
import com.zenronex.model.StoredPreferences;

public class DisplayAlbums extends Activity {
	
	/**
	 * Overwritten in onCreate from a string resource, so true only holds until the first activity
	 * is created.
	 */
	public static boolean IS_PAID = true;
	
	/**
	 * Stays null until onAfterLoggedInAction runs; the selection and context-menu handlers
	 * dereference it, so they rely on loading having started.
	 */
	public static StoreObjects storedObjects = null;
	public static StoredPreferences storedPreferences;
	
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Assigned from the connector only after a successful login.
	 */
	private static Facebook mFacebook;
	private GridView imageGrid;
	private ImageAdapter _adapter;
	private SessionEvents sessionEvents = new SessionEvents();
	private AlbumUtils albumUtils = new AlbumUtils();
	private ProgressDialog progressDialogHandler;
	/**
	 * Same object as this, kept so the anonymous listeners below can reach the activity, since
	 * inside them this means the listener.
	 */
	private Activity displayAlbumActivity = null;
	private static final String TAG = "displayAlbums";
	/**
	 * Captured in onCreateOptionsMenu; setSelectAllVisible and setSelectNoneVisible read it.
	 */
	private Menu displayAlbumMenu;
	private DownloaderTask downloaderTask;
	private FacebookConnector facebookConnector;
	/**
	 * Passed both to FacebookConnector and to StoreObjects so login and album loading use the same
	 * list.
	 */
	private String [] permissions = new String[] {"user_photos", "user_photo_video_tags"};
	
	/**
	 * Menu.FIRST-based ids, one per context item; onContextItemSelected switches on them.
	 */
	protected static final int START_SLIDESHOW_ON_THIS_ALBUM = Menu.FIRST;
	protected static final int DOWNLOAD_WHOLE_ALBUM = Menu.FIRST + 1;
	protected static final int SELECT_ONLY_THIS_ALBUM = Menu.FIRST + 2;
	
	/**
	 * Called when orientation changes
	 * 
	 * @see android.app.Activity#onRetainNonConfigurationInstance()
	 */
	@Override
	public Object onRetainNonConfigurationInstance() {
		Log.v(TAG, "onRetain called");
		Log.v(TAG, "onRetain called" + downloaderTask);
		// Without a download in progress nothing is kept, so the new instance gets null and
		// performs a full login and reload.
		if(downloaderTask != null){
			// Detached here and reattached to the new instance in onCreate through attach(this).
			downloaderTask.detach();
			Log.v(TAG, "onRetain called" + downloaderTask);
			LastConfiguration lc = new LastConfiguration(_adapter);
			lc.setDownloaderTask(downloaderTask);
			return lc;
		} else {
			return null;
		}
	}
	
	/**
	 * Persistent data saved across orientation
	 * 
	 */
	private static class LastConfiguration {
		public ImageAdapter adapter;
		public DownloaderTask downloaderTask; 
		
		public LastConfiguration(ImageAdapter adapter){
			this.adapter = adapter;
		}
		
		public void setDownloaderTask(DownloaderTask downloaderTask) {
			this.downloaderTask = downloaderTask;
		}
		
		public DownloaderTask getDownloaderTask() {
			return downloaderTask;
		}
		
	}
	
    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // parseBoolean gives true only for "true" in any letter case; any other resource text
        // makes this a free build.
        IS_PAID = Boolean.parseBoolean(getString(R.string.paid));
        
        setContentView(R.layout.galleryitem);
        Log.d(TAG, "on create");
        // The layout contains an item checkbox that this screen does not use.
        findViewById(R.id.itemCheckBox).setVisibility(View.GONE);
        imageGrid = (GridView) findViewById(R.id.PhoneImageGrid);
        displayAlbumActivity = this;
        // Returns whatever onRetainNonConfigurationInstance handed back before the restart, or
        // null on a fresh start.
        LastConfiguration lastConfiguration = (LastConfiguration)getLastNonConfigurationInstance(); 
        
        // Long-pressing a grid cell opens the menu built in onCreateContextMenu.
        registerForContextMenu(imageGrid);
        
        storedPreferences =  new StoredPreferences(getApplicationContext());
        // Also after a rotation, so that Log out works there.
        facebookConnector = new FacebookConnector(APP_ID, displayAlbumActivity, getApplicationContext(), permissions, sessionEvents );

        if(lastConfiguration != null){
            _adapter = lastConfiguration.adapter;
            // Cells and covers now go to this activity, not to the destroyed one.
            _adapter.setActivity(this);
            imageGrid.setAdapter(_adapter);
            Log.v(TAG, "downloaderTask : " + (lastConfiguration.getDownloaderTask()));
            if (lastConfiguration.getDownloaderTask() != null) {
	            downloaderTask = lastConfiguration.getDownloaderTask();
	            Log.v("displayalbum", "displayalbum " + this);
	            downloaderTask.attach(this);
            }
            
        } else {
    		Log.d("session valid? : ", facebookConnector.getFacebook().isSessionValid() + "" );
    		Log.d("expires: ", facebookConnector.getFacebook().getAccessExpires() + "" );
    		Log.d("token: ", (facebookConnector.getFacebook().getAccessToken() != null) + "" );
    		SessionEvents.AuthListener listener = new SessionEvents.AuthListener() {
    			@Override
    			public void onAuthSucceed() {
    				Toast.makeText(displayAlbumActivity, R.string.logged_message, Toast.LENGTH_SHORT).show();
    				onAfterLoggedInAction();
    			}

                @Override
    			public void onAuthFail(String error) {
    				Toast.makeText(displayAlbumActivity, R.string.login_failed, Toast.LENGTH_LONG).show();
    			}
    		};
    		// Registered before login() so a successful login leads on to loading the albums.
    		sessionEvents.addAuthListener(listener);
			Log.v("login", "login");
    		facebookConnector.login();
        }
       
        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// A loading dialog still open goes with its activity, e.g. on a rotation.
    	if (progressDialogHandler != null) {
    		progressDialogHandler.dismiss();
    	}
    }

    private void setCustomMenu() {
    	
		
	}

	/**
     * On successful login from facebook. 
     */
    private void onAfterLoggedInAction() {
    	Log.v("onAfterLoggedInAction ", "onAfterLoggedInAction");

    	// getting the facebook object from the facebook connector
		mFacebook = facebookConnector.getFacebook(); 
    	// Loading is chained: the album list first, and only when it completes the photos for each
    	// album, all before the grid is filled.
    	storedObjects = new StoreObjects(displayAlbumActivity, mFacebook, permissions );
	    progressDialogHandler = new ProgressDialog(displayAlbumActivity);
    	progressDialogHandler.setMessage(getString(R.string.loading_albums_list));
    	progressDialogHandler.show();
	   	storedObjects.storeAlbumsList(new LoadAlbumListListener() {
	    		@Override
	    		public void onLoadAlbumListCompleted() {
	    			storedObjects.storePhotosForEachAlbum(new LoadPhotosListListener() {
						@Override
						public void onComplete() {
							progressDialogHandler.dismiss();
							
							// The grid and adapter are touched through runOnUiThread because this
							// completion callback may arrive off the UI thread.
							runOnUiThread(new Runnable(){  
								  public void run(){   
									_adapter = new ImageAdapter(displayAlbumActivity, storedObjects.getAlbums());
									imageGrid.setAdapter(_adapter);
									// Auto-start wins over showing the menu; only when it is off
									// is the display-menu preference checked.
									if(storedPreferences.getAutoStart()){
										startSlideShow(); 
									} else if(storedPreferences.getDisplayMenu()) {
										displayAlbumActivity.openOptionsMenu();
									}
								  }
							}); 
				        	
						}
	    			});
	    		}
	    });
	   
	   
	   
    	
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
    		ContextMenu.ContextMenuInfo menuInfo) {
    	menu.add(0, START_SLIDESHOW_ON_THIS_ALBUM , 0, R.string.context_menu_slideshow);
    	menu.add(0, DOWNLOAD_WHOLE_ALBUM , 0, R.string.context_menu_download_album);
    	menu.add(0, SELECT_ONLY_THIS_ALBUM, 0, R.string.context_menu_select_only_this_album);
    }
    
    /**
     * info.position is the grid cell that was long-pressed and is used as an index into the album
     * list, so grid order must match list order.
     */
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

        switch (item.getItemId()) {
        case START_SLIDESHOW_ON_THIS_ALBUM:
        	selectThisAlbumOnly(info);
        	startSlideShow();
            return true;
        case DOWNLOAD_WHOLE_ALBUM:
        	selectThisAlbumOnly(info);
        	startDownloadingImages();
        	return true;
        case SELECT_ONLY_THIS_ALBUM:
        	selectThisAlbumOnly(info);
            return true;
        }
        // Unknown ids are also reported as handled rather than passed to the superclass.
        return true;
    }
    
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
            final Intent data) {
    	Log.v("displayAlbums", "onActivityResult");
        // Hands the result of the login screen back to the Facebook object so it can finish the
        // authorization started by login().
        facebookConnector.getFacebook().authorizeCallback(requestCode, resultCode, data);
    }
    
    
    /* Creates the menu items */
    public boolean onCreateOptionsMenu(Menu menu) {
    	displayAlbumMenu = menu;
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);
        // Only the free build changes the buy item; the paid build leaves it as the menu resource
        // defines it.
        if(!IS_PAID) {
        	menu.findItem(R.id.buy_pro).setVisible(true);
        }
        return true;
    }

    /* Handles item selections */
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.start_slideshow) {
            startSlideShow();
        } else if (item.getItemId() == R.id.download_album) {
        	startDownloadingImages();
        } else if (item.getItemId() == R.id.logout) {
        	facebookConnector.logout();
        } else if (item.getItemId() == R.id.select_none) {
        	selectNone();
        } else if (item.getItemId() == R.id.select_all_albums) {
        	selectAll();
        } else if (item.getItemId() == R.id.exit) {
        	finish();
        } else if (item.getItemId() == R.id.preferences) {
        	startActivity(new Intent(this, Preferences.class));
        } else if (item.getItemId() == R.id.buy_pro) {
        	Intent marketIntent = new Intent (Intent.ACTION_VIEW);
        	marketIntent.setData(Uri.parse("market://details?id=com.slideshow"));
        	startActivity(marketIntent);
        }else {
        	// Any id not listed above goes to the superclass; every listed one returns true.
        	return super.onOptionsItemSelected(item);
        }
        return true;
    }
    
    /* Deselects all albums */
    private void selectNone() {
    	// Swaps the two menu items so only the opposite action is offered next.
    	setSelectNoneVisible(false);
		setSelectAllVisible(true);
    	storedObjects.getAlbums().unCheckAllAlbums(); 
    	_adapter.notifyDataSetChanged();
	}

    /* select all albums */
	private void selectAll() {
		setSelectNoneVisible(true);
		setSelectAllVisible(false);
		storedObjects.getAlbums().checkAllAlbums();
		_adapter.notifyDataSetChanged();
	}
    
	/* Show or hide the Select All menu item */
    private void setSelectAllVisible(boolean visibility) {
		MenuItem item = displayAlbumMenu.findItem(R.id.select_all_albums );
		item.setVisible(visibility);
	}
    
    /* Show or hide the Select None menu item */
	private void setSelectNoneVisible(boolean visibility) {
		MenuItem item = displayAlbumMenu.findItem(R.id.select_none );
		item.setVisible(visibility);
	}
	
    
    /* Starts the slideshow */
	public void startSlideShow() {
		Intent i = new Intent(this, SlideShow.class);
		startActivity(i);
	}
	
	/* Makes the album list to have only one album selected */
	public void selectThisAlbumOnly(AdapterView.AdapterContextMenuInfo info) {
		// For example, a long-press on the third cell gives position 2; that album's aid is read
		// and every other album is unchecked.
		String aid = storedObjects.getAlbums().getAllAlbums().get(info.position).getAid();
        storedObjects.getAlbums().unCheckAllExcept(aid);
        _adapter.notifyDataSetChanged();
	}
	
    private void startDownloadingImages() {
    	// Works out the selected photos first; the task starts only when the count is positive,
    	// and is kept in the field so a rotation can retain it.
    	albumUtils.setSelectedPhotos();
        if(albumUtils.getTotalSelectedPhotos() > 0) {
        	Log.v("startDownloading", "startdownloadingimages");
        	downloaderTask = new DownloaderTask(this);
        	Log.v("displayAlbums", "assign downloadertask");
        	downloaderTask.execute();
        } else {
        	noPhotoToDisplayToaster();
        }
	}
	
	/**
	 * Shown when no album selection yields any photo.
	 */
	private void noPhotoToDisplayToaster() {
		Toast.makeText(displayAlbumActivity, R.string.no_photo_to_display, Toast.LENGTH_LONG).show();
	}
    	
    
}
