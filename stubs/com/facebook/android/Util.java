/*
 * Stand-in for Util of Facebook's Android SDK: only encodeUrl, which this app calls.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class Util {

	/** The bundle's string values as k=v&k=v, URL-encoded. */
	public static String encodeUrl(Bundle parameters) {
		// A null bundle throws here, whereas the SDK's encodeUrl returns an empty string.
		StringBuilder url = new StringBuilder();
		try {
			for (String key : parameters.keySet()) {
				if (url.length() > 0) {
					url.append('&');
				}
				url.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(parameters.getString(key), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return url.toString();
	}
}
