/*
 * Shows the settings screen built from the preferences XML resource; by default its values are
 * kept in the application's default shared preferences.
 */
package com.zenronex.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.zenronex.R;

/**
 * Edits the settings that StoredPreferences reads.
 */
public class Preferences extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
