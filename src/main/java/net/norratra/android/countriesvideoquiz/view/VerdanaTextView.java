/*
 * A TextView whose every constructor applies the shared cached Verdana typeface right after the
 * parent constructor, so views created in code or inflated from layouts get the same font.
 */
package net.norratra.android.countriesvideoquiz.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class VerdanaTextView extends TextView {

	public VerdanaTextView(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
		updateTypeface(context);
	}

	public VerdanaTextView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		updateTypeface(context);
	}

	public VerdanaTextView(final Context context) {
		super(context);
		updateTypeface(context);
	}

	private void updateTypeface(final Context context) {
		this.setTypeface(FontInterface.getVerdana(context));
	}
}
