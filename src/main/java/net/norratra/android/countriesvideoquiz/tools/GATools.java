/*
 * Sends analytics events through EasyTracker under the category user or app, with an optional
 * numeric value.
 */
package net.norratra.android.countriesvideoquiz.tools;

import com.google.analytics.tracking.android.EasyTracker;

/**
 * Google analytics tools
 * 
 */
public class GATools {

	public static void sendUserEvent(final String action, final String label) {
		// Without a value, 0 is sent.
		sendUserEvent(action, label, 0);
	}

	public static void sendUserEvent(final String action, final String label, final long value) {
		EasyTracker.getTracker().sendEvent("user", action, label, value);
	}
	
	public static void sendAppEvent(final String action, final String label) {
		// Uses the same default of 0 as the user variant.
		sendAppEvent(action, label, 0);
	}

	public static void sendAppEvent(final String action, final String label, final long value) {
		EasyTracker.getTracker().sendEvent("app", action, label, value);
	}

}
