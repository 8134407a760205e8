/*
 * Asks the Android connectivity service for the active network and reports whether it is
 * connected, logging the result.
 */
package com.garnovo.yqp.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class HttpAgent {
	private static final String TAG = "HttpAgent";
	private static final int DEFAULT_MAX_CONNECTIONS = 10;
	private static final int DEFAULT_SOCKET_TIMEOUT = 30 * 1000;
	private static final int DEFAULT_SOCKET_BUFFER_SIZE = 8192;
	private static int timeout = DEFAULT_SOCKET_TIMEOUT;

	public static boolean hasNetwork(Context context) {
		boolean connected = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network returns false and logs "unavailable"; a network that exists but is
		// not connected also returns false, with nothing logged.
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			if (networkInfo.isConnected()) {
				connected = true;
				Log.i(TAG, "Network connected");
			}
		} else {
			Log.i(TAG, "Network unavailable");
		}
		return connected;
	}
}
