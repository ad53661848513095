/*
 * Stand-in for AsyncFacebookRunner of Facebook's Android SDK. request() sends the REST call that
 * the bundle's "method" names, with the other parameters and the session's access_token, to the
 * server named by the system property facebook.server (see com.zenronex.stubs.FacebookServer),
 * on a background thread, and hands the answer or the failure to the listener.
 */
package com.facebook.android;

import android.os.Bundle;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {

	private Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}

	public void request(final Bundle parameters, final RequestListener listener) {
		new Thread() {
			public void run() {
				Bundle params = new Bundle(parameters);
				String method = params.getString("method");
				params.remove("method");
				params.putString("access_token", facebook.getAccessToken());
				try {
					URL url = new URL(System.getProperty(Facebook.SERVER_PROPERTY, "https://graph.facebook.com/")
							+ "method/" + method + "?" + Util.encodeUrl(params));
					String response = read(url.openStream());
					// Unlike the SDK's AsyncFacebookRunner, which hands every answer to onComplete
					// and leaves spotting errors to the listener, this stub sends an answer
					// holding error_code to onFacebookError, and does the same for an object
					// answer that fails to parse.
					if (response.startsWith("{") && new JSONObject(response).has("error_code")) {
						listener.onFacebookError(new FacebookError(new JSONObject(response).getString("error_msg")), null);
					} else {
						listener.onComplete(response, null);
					}
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e, null);
				} catch (MalformedURLException e) {
					listener.onMalformedURLException(e, null);
				} catch (IOException e) {
					listener.onIOException(e, null);
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.getMessage()), null);
				}
			}
		}.start();
	}

	private static String read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}

	public interface RequestListener {

		public void onComplete(String response, Object state);

		public void onIOException(IOException e, Object state);

		public void onFileNotFoundException(FileNotFoundException e, Object state);

		public void onMalformedURLException(MalformedURLException e, Object state);

		public void onFacebookError(FacebookError e, Object state);
	}
}
