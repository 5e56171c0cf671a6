/*
 * Asks the system ConnectivityManager whether the active network is connected right now. The
 * context is kept and the service is looked up on every call, so each answer reflects the current
 * state.
 */
package com.example.sytetro;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network. Callers show their "no connection" dialog when
 * it has none.
 */
public class ConnectionDetector {

	private Context _context;

	public ConnectionDetector(Context context) {
		this._context = context;
	}

	/**
	 * True when the active network is connected. No active network, or no connectivity service,
	 * counts as offline.
	 */
	public boolean isConnectingToInternet() {
		ConnectivityManager connectivity = (ConnectivityManager) _context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity != null) {
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected()) {
				return true;
			}
		}
		return false;
	}
}
