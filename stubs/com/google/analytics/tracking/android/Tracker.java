/*
 * Stand-in for the Google Analytics v2 SDK's Tracker: each event is written to the log.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

public class Tracker {

	private final String appName;

	Tracker(final String appName) {
		this.appName = appName;
	}

	public void sendEvent(final String category, final String action, final String label, final Long value) {
		Log.i(EasyTracker.TAG, "event " + appName + ": " + category + " / " + action + " / " + label + " / " + value);
	}
}
