package net.norratra.android.countriesvideoquiz;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;

import net.norratra.android.countriesvideoquiz.model.LocalMemory;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Each test starts as a new process would: the user cached by LocalMemory is dropped.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	@Before
	public void dropCachedUser() throws Exception {
		// The field is reached by reflection, so a rename in LocalMemory fails every test here.
		Field user = LocalMemory.class.getDeclaredField("user");
		user.setAccessible(true);
		// A static field takes no instance. The null value clears the cached user.
		user.set(null, null);
	}

	/**
	 * The resource a drawable was loaded from.
	 */
	protected static int resourceOf(Drawable drawable) {
		return shadowOf(drawable).getCreatedFromResId();
	}

	protected static void idle(long millis) {
		// Runs the main-looper tasks due within the given time by moving the fake clock forward. A
		// value of 0 runs only the tasks already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	protected static ViewGroup levelRow(MainActivity main, int position) {
		return (ViewGroup) ((LinearLayout) main.findViewById(R.id.levels)).getChildAt(position);
	}

	protected static ImageView levelIcon(MainActivity main, int position) {
		// The icon is expected to be the row's first child.
		return (ImageView) levelRow(main, position).getChildAt(0);
	}

	/**
	 * Taps the level row as a user would and starts the question screen that the tap asks for.
	 */
	protected static ActivityController<QuestionActivity> tapLevel(MainActivity main, int position) {
		levelRow(main, position).performClick();
		// The click only asks for the start, and Robolectric records the intent. The controller
		// comes back not yet created, so the caller drives its lifecycle.
		Intent intent = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(QuestionActivity.class, intent);
	}

	/**
	 * The answer view showing the given title, or null.
	 */
	protected static TextView answerView(QuestionActivity activity, String title) {
		ViewGroup answers = (ViewGroup) activity.findViewById(R.id.answers);
		for (int row = 0; row < answers.getChildCount(); row++) {
			ViewGroup rowView = (ViewGroup) answers.getChildAt(row);
			for (int i = 0; i < rowView.getChildCount(); i++) {
				TextView answer = (TextView) rowView.getChildAt(i);
				// Answers are shown upper-cased, so the title is upper-cased with the default
				// locale before comparing.
				if (answer.getText().toString().equals(title.toUpperCase())) {
					return answer;
				}
			}
		}
		return null;
	}

	protected static ActivityController<MainActivity> startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup();
	}
}
