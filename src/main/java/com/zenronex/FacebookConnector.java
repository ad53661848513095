/*
 * Loads a stored access token and its expiry into a Facebook client when built. login() then
 * either reuses that session or runs the authorization dialog, storing the new token and expiry on
 * success. Each outcome (success, an error message or "cancelled") goes to SessionEvents on the UI
 * thread through tellListeners. logout() ends the session and clears the stored preferences.
 */
package com.zenronex;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.zenronex.listeners.SessionEvents;

/**
 * Signs in to Facebook and keeps the session in the application's preferences, so that a later
 * start uses it again until it expires or the user logs out.
 */
public class FacebookConnector {

	private static final String SESSION = "facebook-session";
	private static final String TOKEN = "access_token";
	private static final String EXPIRES = "expires_in";

	private Facebook facebook;
	private Activity activity;
	private Context context;
	private String[] permissions;
	private SessionEvents sessionEvents;

	public FacebookConnector(String appId, Activity activity, Context context, String[] permissions,
			SessionEvents sessionEvents) {
		this.facebook = new Facebook(appId);
		this.activity = activity;
		this.context = context;
		this.permissions = permissions;
		this.sessionEvents = sessionEvents;
		SharedPreferences session = getSession();
		// When nothing is stored, the token is null and the expiry 0; both are in place before
		// login() checks whether the session is valid.
		facebook.setAccessToken(session.getString(TOKEN, null));
		facebook.setAccessExpires(session.getLong(EXPIRES, 0));
	}

	public Facebook getFacebook() {
		return facebook;
	}

	/**
	 * Reports success at once when the restored session is still valid, else signs in.
	 */
	public void login() {
		if (facebook.isSessionValid()) {
			tellListeners(null);
			return;
		}
		facebook.authorize(activity, permissions, new Facebook.DialogListener() {
			@Override
			public void onComplete(Bundle values) {
				// The token and expiry are stored only on success, which is what lets a
				// FacebookConnector built on a later start skip the dialog.
				getSession().edit().putString(TOKEN, facebook.getAccessToken())
						.putLong(EXPIRES, facebook.getAccessExpires()).commit();
				tellListeners(null);
			}

			@Override
			public void onFacebookError(FacebookError error) {
				tellListeners(error.getMessage());
			}

			@Override
			public void onCancel() {
				// A cancel is passed on as an error with the message "cancelled", so listeners see
				// it through onAuthFail like any other failure.
				tellListeners("cancelled");
			}
		});
	}

	/**
	 * Ends the session and forgets the saved one, so the next start signs in anew.
	 */
	public void logout() {
		facebook.logout(context);
		// Clearing the preferences matters as much as the logout call: otherwise the constructor
		// would load the old token again on the next start.
		getSession().edit().clear().commit();
	}

	private SharedPreferences getSession() {
		return context.getSharedPreferences(SESSION, Context.MODE_PRIVATE);
	}

	/* The listeners touch the UI, so they are told on the UI thread; error is null on success. */
	private void tellListeners(final String error) {
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (error == null) {
					sessionEvents.onLoginSuccess();
				} else {
					sessionEvents.onLoginError(error);
				}
			}
		});
	}
}
