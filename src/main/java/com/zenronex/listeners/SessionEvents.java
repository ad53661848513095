/*
 * Keeps a list of AuthListeners and passes each sign-in result to all of them, in the order they
 * were added. A listener added twice is called twice, and with no listeners a result is simply
 * dropped.
 */
package com.zenronex.listeners;

import java.util.ArrayList;

/**
 * Tells the registered AuthListeners how a Facebook sign-in ended.
 */
public class SessionEvents {

	private ArrayList<AuthListener> authListeners = new ArrayList<AuthListener>();

	public void addAuthListener(AuthListener listener) {
		authListeners.add(listener);
	}

	public void onLoginSuccess() {
		for (AuthListener listener : authListeners) {
			listener.onAuthSucceed();
		}
	}

	public void onLoginError(String error) {
		for (AuthListener listener : authListeners) {
			listener.onAuthFail(error);
		}
	}

	/**
	 * Callback for the end of a sign-in.
	 */
	public interface AuthListener {

		public void onAuthSucceed();

		public void onAuthFail(String error);
	}
}
