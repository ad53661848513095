/*
 * Stand-in for the Facebook class of Facebook's Android SDK (its sign-in service can't be had
 * here). Only the members this app calls. authorize() signs in at once, on the caller's thread,
 * with a new token and an expiry; no dialog and no server are involved.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {

	/** Where the server stand-in runs: "http://host:port/", read by StoreObjects too. */
	static final String SERVER_PROPERTY = "facebook.server";
	private static final long SESSION_LENGTH = 60L * 24 * 60 * 60 * 1000;

	private String accessToken = null;
	private long accessExpires = 0;

	/**
	 * The app ID is ignored and a null one is accepted, whereas the SDK's constructor throws
	 * IllegalArgumentException for null.
	 */
	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return accessToken != null && (accessExpires == 0 || System.currentTimeMillis() < accessExpires);
	}

	public String getAccessToken() {
		return accessToken;
	}

	public long getAccessExpires() {
		return accessExpires;
	}

	public void setAccessToken(String token) {
		accessToken = token;
	}

	public void setAccessExpires(long time) {
		accessExpires = time;
	}

	public void authorize(Activity activity, String[] permissions, DialogListener listener) {
		accessToken = UUID.randomUUID().toString();
		accessExpires = System.currentTimeMillis() + SESSION_LENGTH;
		listener.onComplete(new Bundle());
	}

	/** authorize() starts no activity, so there is no result to take. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public void logout(Context context) {
		accessToken = null;
		accessExpires = 0;
	}

	public interface DialogListener {

		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onCancel();
	}
}
