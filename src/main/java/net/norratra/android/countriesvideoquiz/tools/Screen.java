package net.norratra.android.countriesvideoquiz.tools;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen tools
 * 
 */
public class Screen {

	/**
	 * Width of the default display in pixels
	 */
	public static int getScreenWidth(final Activity activity) {
		final DisplayMetrics metrics = new DisplayMetrics();
		// getMetrics fills the passed object in place; the width follows the current orientation.
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics.widthPixels;
	}
}
