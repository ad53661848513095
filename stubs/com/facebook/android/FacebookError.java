/*
 * Stand-in for FacebookError of Facebook's Android SDK: an error answered by the server.
 */
package com.facebook.android;

/**
 * Holds only a message, not the SDK's error type and code.
 */
public class FacebookError extends RuntimeException {

	public FacebookError(String message) {
		super(message);
	}
}
