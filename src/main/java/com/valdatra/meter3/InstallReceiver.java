/*
 * When the install broadcast arrives, it reads the referrer extra and starts a Google Analytics
 * session. It records a /AppInstall page view, dispatches it and stops the session. It then hands
 * the same intent to AarkiInstallReceiver.
 */
package com.valdatra.meter3;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.aarki.AarkiInstallReceiver;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class InstallReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {
    	Log.d("InstallReceiver", "onReceive called");
    	String referrer = intent.getStringExtra("referrer");
    	Log.d("InstallReceiver", "referrer = " + referrer);
    	
    	// google analytics
    	GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
    	
    	
    	tracker.setDebug(true);
    	// The session is started before the referrer and page view are recorded so they belong to
    	// it.
    	tracker.startNewSession("UA-00000000-0",context);
    	
    	// The referrer is set only when the extra is present, and the page view is tracked either
    	// way.
    	if (referrer != null) {
    	   tracker.setReferrer(referrer);
    	}
    	tracker.trackPageView("/AppInstall");
    	tracker.dispatch();
    	tracker.stopSession();
    	
    	Log.d("InstallReceiver", "onReceive exiting");
    	
    	// aarki
    	AarkiInstallReceiver air = new AarkiInstallReceiver();
    	air.onReceive(context, intent);
    }
}
