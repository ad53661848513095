package com.zenronex.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads the slideshow settings from the application's default SharedPreferences on every call,
 * with nothing cached, and returns a fixed default when a key is unset. The transition time and
 * cache size are kept as strings ("5000" and "3" by default), so callers must parse them.
 * getLoopImages returns a boxed Boolean, while the other flags return primitive booleans.
 */
public class StoredPreferences {	

	 private Context context;
	 
	 public StoredPreferences(Context context)
	 {
		this.context = context;
	 }
	 
	 /**
	  * Uses the context passed in rather than the field; every getter passes the stored context.
	  */
	 private SharedPreferences getPrefs(Context context)
	 {
		 return(PreferenceManager.getDefaultSharedPreferences(context));
	 }
	  
	 public boolean getDisplayMenu()
	 {
		 return getPrefs(context).getBoolean("display_menu_on_start", true);
	 }
	 
	 public boolean getRandomImageCheckbox()
	 {
		 return getPrefs(context).getBoolean("random_images", true);
	 }
	 
	 public String getEffect()
	 {
		 return getPrefs(context).getString("effect", "Fading");
	 }
	 
	 public String getTransitionTime()
	 {
		 return getPrefs(context).getString("transition_time", "5000");
	 }
	 
	 public Boolean getLoopImages()
	 {
		return getPrefs(context).getBoolean("loop_if_finished", false);
	 }
	 
	 public boolean getBrightness()
	 {
		 return getPrefs(context).getBoolean("full_brightness", false);
	 }
	 
	 public String getMaximumImageCache()
	 {
		 return getPrefs(context).getString("maximum_image_cache", "3");
	 }
	 
	 public boolean getAutoStart()
	 {
		 return getPrefs(context).getBoolean("autostart", false);
	 }
}
