/*
 * Stand-in for the Google Analytics v2 SDK's EasyTracker, which no registry serves: it keeps
 * only the members the app calls and writes each hit to the log instead of sending it.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class EasyTracker {

	static final String TAG = "GAV2";

	private static EasyTracker instance;
	private static Tracker tracker;

	public static EasyTracker getInstance() {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	/**
	 * The tracker exists once a context was set.
	 */
	public static Tracker getTracker() {
		return tracker;
	}

	public void setContext(final Context context) {
		tracker = new Tracker(context.getPackageName());
	}

	public void activityStart(final Activity activity) {
		Log.i(TAG, "activity start: " + activity.getClass().getName());
	}

	public void activityStop(final Activity activity) {
		Log.i(TAG, "activity stop: " + activity.getClass().getName());
	}
}
