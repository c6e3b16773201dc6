/*
 * Loads Verdana from assets on first request and caches it statically, so later calls ignore the
 * context passed.
 */
package net.norratra.android.countriesvideoquiz.view;

import android.content.Context;
import android.graphics.Typeface;

public class FontInterface {

	private static Typeface verdana;

	/**
	 * Get Verdana font
	 * 
	 * @return font
	 */
	public static Typeface getVerdana(final Context context) {

		if (verdana == null) {
			verdana = Typeface.createFromAsset(context.getAssets(),
					"fonts/verdana.ttf");
		}

		return verdana;
	}
}
