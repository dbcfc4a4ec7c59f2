/*
 * Application subclass carrying a static counter, iAdCount, starting at zero.
 */
package com.valdatra.meter3;

import android.app.Application;

public class App extends Application
{
	public static int iAdCount = 0;

	@Override
	public void onCreate()
	{
			super.onCreate();
	}
}
