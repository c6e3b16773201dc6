/*
 * Shows a modal error dialog with one OK button that can close the calling activity.
 */
package net.norratra.android.countriesvideoquiz.tools;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import net.norratra.android.countriesvideoquiz.R;

/**
 * Alert windows tools
 * 
 */
public class Alerts {

	public static void showError(final Activity activity, final String error) {
		// Uses the error_title string as the title and closes the activity on OK.
		showError(activity, error, activity.getString(R.string.error_title), true);
	}

	public static void showError(final Activity activity,
			final String error, final String title, final boolean finish) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		builder.setMessage(error).setTitle(title)
				.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(final DialogInterface dialog, final int id) {
						// The finish flag is read when OK is tapped, so with false the dialog just
						// closes and the activity stays open.
						if (finish) {
							activity.finish();
						}
					}
				});
		final AlertDialog dialog = builder.create();
		dialog.show();
	}

}
