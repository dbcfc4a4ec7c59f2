package com.aarki;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Stand-in for the Aarki ad network's install receiver, which is not rebuilt here: it only logs
 * the intent it is handed.
 */
public class AarkiInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("AarkiInstallReceiver", "onReceive " + intent + " referrer=" + intent.getStringExtra("referrer"));
	}
}
