/*
 * Shows the quiz levels of the stored user and starts the question screen when an unlocked level
 * is tapped. The list is rebuilt on every resume, so a level's new points appear after it has been
 * played. The started level is kept in levelPlayed so that the rebuild can animate its points in,
 * and then it is cleared. Analytics and Parse events are sent when the app opens, when a level is
 * tapped, and on start and stop.
 */
package net.norratra.android.countriesvideoquiz;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.parse.ParseInstallation;

import java.util.Date;
import java.util.List;

import net.norratra.android.countriesvideoquiz.model.Level;
import net.norratra.android.countriesvideoquiz.model.LocalMemory;
import net.norratra.android.countriesvideoquiz.tools.Alerts;
import net.norratra.android.countriesvideoquiz.tools.GATools;

public class MainActivity extends Activity {

	private static final String TAG = MainActivity.class.getName();
	protected static final int PLAY_LEVEL_REQUEST_CODE = 1;
	
	private LinearLayout levelsContainer;
	/**
	 * level started last by clicking on it, animated when the list is shown again
	 */
	private Level levelPlayed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		levelsContainer = (LinearLayout)findViewById(R.id.levels);
		
		sendAppOpenedEvent();
	}

	private void sendAppOpenedEvent() {
		ParseInstallation installation = ParseInstallation.getCurrentInstallation();
		installation.put("openedAt", new Date());
		installation.saveInBackground();
	}

	@Override
	protected void onResume() {
		super.onResume();
		refreshView();
	}
	
	private void refreshView(){

		// All rows are removed first because onResume runs again after each level; without this
		// the rows would be appended a second time.
		levelsContainer.removeAllViews();
		List<Level> levels = LocalMemory.getUser(this).levels;
		LevelViewCreator levelViewCreator = new LevelViewCreator(this);

		int position = 0;
		for (final Level level : levels) {
			View view = levelViewCreator.createView(level, position++);
			addLevelClickHandler(level, view);

			levelsContainer.addView(view);
			
			// Matches each listed level against the one stored at click time using Level.equals;
			// clearing the field afterwards makes the animation play only once.
			if (level.equals(levelPlayed)) {
				animatePlayedLevel(view);
				// set levelPlayed to null because it was animated
				levelPlayed = null;
			}
		}
	}

	/*
	 hides the points view of the played level, grows the padding below the name
	 to the height of the points view, then fades the points view in
	 */
	private void animatePlayedLevel(final View view) {
		final View nameView = view.findViewById(LevelViewCreator.NAME_VIEW_ID);
		final View pointsView = view.findViewById(LevelViewCreator.POINTS_VIEW_ID);
		// Measures the natural height of the points view with no size limits; that height becomes
		// the padding target, so the row grows by exactly the space the points will take.
		pointsView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);       
		int height = pointsView.getMeasuredHeight();

		pointsView.setVisibility(View.GONE);
		// Animates from the name view's current bottom padding up to the measured height, for
		// example from 0 to 40 px over 500 ms, making the row taller step by step.
		final ValueAnimator animator = ValueAnimator.ofInt(nameView.getPaddingBottom(), height);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				Integer value = (Integer)valueAnimator.getAnimatedValue();
				nameView.setPadding(0, 0, 0, value);
			}
		});
		animator.setDuration(500);
		animator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {
				// At the end the padding is replaced by the real points view of the same height,
				// so the row keeps its size while the points fade in.
				pointsView.setVisibility(View.VISIBLE);
				nameView.setPadding(0, 0, 0, 0);
				Animation fadeIn = AnimationUtils.loadAnimation(MainActivity.this, R.anim.fade_in);
				fadeIn.setDuration(500);
				pointsView.startAnimation(fadeIn);
			}

			@Override
			public void onAnimationCancel(Animator animation) {}
		});

		// The growth starts 100 ms after the list is rebuilt rather than straight away.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				animator.start();	
			}
		}, 100);		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On return from the level screen this runs before onResume, so clearing levelPlayed here
		// for any other request code means the rebuild animates nothing.
		if(requestCode != MainActivity.PLAY_LEVEL_REQUEST_CODE){
			// the result does not come from a played level, nothing to animate
			levelPlayed = null;
		}
	}

	private void addLevelClickHandler(final Level level, View view) {
		view.setOnClickListener(new View.OnClickListener() {					
			@Override
			public void onClick(View view) {

				// A tap on a locked level only logs an event and shows an alert; it never starts
				// the question screen.
				if(level.locked){
					GATools.sendUserEvent("clicked on locked level", level.name);
					Alerts.showError(MainActivity.this, 
							"Get min 6 points in previous level to unlock this one", "Level Locked", false);
				}
				else{					

					GATools.sendUserEvent("clicked on level", level.name);
					// Stored before the screen starts, so the next refreshView can animate this
					// level's row.
					levelPlayed = level;
					// The level is reset and shuffled first, which gives a new question order each
					// time. The extra joins the level name and its first question with '#', so
					// name A and first question B give "A#B". Levels must have at least one
					// question, or get(0) throws.
					level.reset();
					level.randomize();
					Intent myIntent = new Intent(getApplicationContext(), QuestionActivity.class);
					String param = level.name + "#" + level.questions.get(0).title;
					myIntent.putExtra("level#question", param);
					startActivityForResult(myIntent, MainActivity.PLAY_LEVEL_REQUEST_CODE);	
				}
			}
		});		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Analytics activity tracking is started here and stopped in onStop, so the two calls
		// always come in pairs.
		EasyTracker.getInstance().activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}
}
