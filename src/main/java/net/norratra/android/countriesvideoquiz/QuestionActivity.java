/*
 * Plays a level's quiz questions one after another as video clips, lets the user pick an answer,
 * and scores the answer by how far the clip had played. onCreate finds the level and question
 * named in a "level#question" extra among the user's levels from LocalMemory. onResume runs
 * updateViews, which resets the answers and loads the clip; the clip starts two seconds after it
 * is prepared, and only then are the touch and answer listeners attached. A Timer polls the
 * playback position on the UI thread to show the points still on offer and a stepped progress bar.
 * fireAnswer records the points, stops the timer and moves on after three seconds; onPause saves
 * the user.
 */
package net.norratra.android.countriesvideoquiz;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.IOException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.norratra.android.countriesvideoquiz.model.Level;
import net.norratra.android.countriesvideoquiz.model.LocalMemory;
import net.norratra.android.countriesvideoquiz.model.Question;
import net.norratra.android.countriesvideoquiz.model.User;
import net.norratra.android.countriesvideoquiz.tools.GATools;

public class QuestionActivity extends Activity {

	private static final String TAG = QuestionActivity.class.getName();

	private static final int TIMER_UPDATE_FREQUENCY = 200;

	/**
	 * Fractions of the clip where the reward drops: before 0.4 it is minimum plus 2, before 0.7
	 * minimum plus 1, after that the minimum.
	 */
	private static final float[] PROGRESS_STEPS = { 0.4f, 0.7f };

	private VideoView videoView;

	private ImageView questionImage;

	private Level level;

	private Question question;

	private boolean videoFinished;

	/**
	 * Set in onPause and cleared in onResume; the delayed advance after an answer checks it.
	 */
	private boolean activityPaused;

	private AnswersView answersView;

	private ProgressBar progressBar;
	private TextView pointsToEarnView;
	private Timer timer;
	private View pauseInfo;
	private ImageView pauseButton;
	/**
	 * Once true, timer ticks already queued no longer overwrite the points shown, so the awarded
	 * value stays visible.
	 */
	private boolean questionAnswered;
	private TextView mPointsView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_question);
		videoView = (VideoView) findViewById(R.id.question_video);
		questionImage = (ImageView) findViewById(R.id.question_image);
		pauseButton = (ImageView) findViewById(R.id.pause);
		pauseInfo = findViewById(R.id.pause_info);
		mPointsView = (TextView) findViewById(R.id.points);
		pointsToEarnView = (TextView) findViewById(R.id.points_to_earn);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		OnClickListener onClickFinish = new OnClickListener() {
			public void onClick(View v) {
				QuestionActivity.this.finish();
			}
		};
		findViewById(R.id.back).setOnClickListener(onClickFinish);
		findViewById(R.id.back_image_1).setOnClickListener(onClickFinish);
		findViewById(R.id.back_image_2).setOnClickListener(onClickFinish);

		answersView = new AnswersView(this, (LinearLayout) findViewById(R.id.answers));

		Bundle extras = getIntent().getExtras();
		// The extra must hold the level name and question title joined by '#'. A missing extra or
		// missing separator throws here, and a title that itself contains '#' is cut at that
		// character.
		String[] params = extras.getString("level#question").split("#");
		String levelName = params[0];
		String questionTitle = params[1];
		// If no level matches, level stays null and the next loop throws; if no title matches,
		// question stays null and updateViews fails later.
		for (Level l : LocalMemory.getUser(this).levels) {
			if (l.name.equals(levelName)) {
				level = l;
				break;
			}
		}

		for (Question q : level.questions) {
			if (q.title.equals(questionTitle)) {
				question = q;
				break;
			}
		}

		TextView levelNameView = (TextView) findViewById(R.id.level_name);
		levelNameView.setText(level.name);
	}

	/**
	 * Runs on every resume and for each next question. The white background covers the video
	 * surface until 50 ms after playback starts, and the answer animation is posted 200 ms after
	 * the buttons load.
	 */
	private void updateViews() {
		videoView.setBackgroundColor(getResources().getColor(R.color.white));
		pauseButton.setVisibility(View.GONE);
		questionAnswered = false;
		updatePointsView();
		setupListeners();
		updateQuestionImage();
		answersView.clear();
		answersView.setQuestion(question);
		answersView.loadViews();
		new Handler().postDelayed(new Runnable() {
			public void run() {
				answersView.showAnimation();
			}
		}, 200);
		playVideo();
	}

	private void updateQuestionImage() {
		// The drawable is named "question_" plus the clip name; getIdentifier returns 0 when no
		// such drawable exists.
		int imageResId = getResources().getIdentifier("question_" + question.videoFile, "drawable", getPackageName());
		questionImage.setImageResource(imageResId);
	}

	protected void fireAnswer(String answer) {
		// Both listeners are removed first, so a second tap cannot answer the same question again.
		answersView.setOnAnswerClickListener(null);
		videoView.setOnTouchListener(null);
		question.choosenAnswer = answer;

		if (answer.equals(question.title)) {
			fireAnswerCorrect();
		} else {
			fireAnswerWrong(answer);
		}
		questionAnswered = true;
		stopCurrentTimer();
		pauseInfo.setVisibility(View.GONE);
		videoView.pause();
		videoView.setBackgroundColor(getResources().getColor(R.color.white));
		showQuestionImage();
		showChoosenAnswer();
		updateLevelLocks();

		// After three seconds the next question is shown only if the activity is still in front;
		// otherwise onResume reloads the current question through updateViews.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				if (!activityPaused) {
					showNextQuestion();
				}
			}
		}, 3000);
	}

	/**
	 * Unlocks each level after the first whose previous level is passed, and never relocks any.
	 * With levels A, B and C where only A is passed, B is unlocked and C keeps its current state.
	 */
	private void updateLevelLocks() {
		List<Level> levels = LocalMemory.getUser(this).levels;
		for (int i = 0; i < levels.size(); i++) {
			if (i == 0)
				continue;
			Level level = levels.get(i);
			Level prevLevel = levels.get(i - 1);
			if (prevLevel.passed()) {
				level.locked = false;
			}
		}
	}

	protected void showNextQuestion() {
		int currentPos = level.questions.indexOf(question);
		int nextPos = currentPos + 1;
		// Answering the last question sends a "level finished" event and closes the screen.
		if (nextPos >= level.questions.size()) {
			GATools.sendAppEvent("level finished", level.name);
			finish();
		} else {
			question = level.questions.get(nextPos);
			updateViews();
		}
	}

	private void showChoosenAnswer() {
		answersView.setCorrectAnswer(question.title);
		// The wrong-answer mark is added only when the chosen answer differs from the title.
		if (!question.choosenAnswer.equals(question.title)) {
			answersView.setWrongAnswer(question.choosenAnswer);
		}
	}

	private void updatePointsView() {
		mPointsView.setText(String.valueOf(level.countPoints()));
	}

	private void setupListeners() {
		pauseButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				playOrPause();
			}
		});

		// After completion, videoFinished makes playOrPause ignore clicks; answers stay open.
		videoView.setOnCompletionListener(new OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				GATools.sendAppEvent("video finished", question.title);
				pauseInfo.setVisibility(View.GONE);
				videoFinished = true;
			}
		});
	}

	/**
	 * Reached from the pause button and from touches on the video, and does nothing once the clip
	 * has ended.
	 */
	protected void playOrPause() {
		if (!videoFinished) {
			if (videoView.isPlaying()) {
				GATools.sendUserEvent("pause clicked", "");
				pauseVideo();
			} else {
				GATools.sendUserEvent("play clicked", "");
				pauseButton.setVisibility(View.GONE);
				videoView.start();
			}
		}
	}

	private void pauseVideo() {
		videoView.pause();
		pauseInfo.setVisibility(View.GONE);
		pauseButton.setVisibility(View.VISIBLE);
		// Remembers that the user has paused once, so showPauseInfo stops showing the hint on
		// later clips.
		PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("hasPausedVideo", true).apply();
	}

	private void playVideo() {
		videoView.setVisibility(View.VISIBLE);
		videoFinished = false;
		// The clip is the raw resource named by videoFile, addressed through an android.resource
		// URI built from its id.
		int resID = getResources().getIdentifier(question.videoFile, "raw", getPackageName());
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + resID));
		videoView.setMediaController(null);
		videoView.requestFocus();
		videoView.setOnPreparedListener(new OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				delayVideoStart();
			}
		});
		// The points countdown starts here, while the clip is still being prepared.
		startPointToEarnUpdater();
	}

	protected void delayVideoStart() {
		// Playback begins two seconds after preparation; answer and video-touch listeners are
		// attached only then, so nothing can be answered during the wait.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				GATools.sendAppEvent("video started", question.title);
				videoView.start();
				videoView.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Clearing the background 50 ms after start reveals the playing video.
						videoView.setBackgroundColor(getResources().getColor(android.R.color.transparent));
					}
				}, 50);

				addVideoClickListener();
				addAnswersClickListener();
				showPauseInfo();
			}
		}, 2000);
	}

	protected void addAnswersClickListener() {
		answersView.setOnAnswerClickListener(new AnswersView.OnAnswerClickListener() {
			@Override
			public void onAnswerClick(String answer) {
				fireAnswer(answer);
			}
		});
	}

	protected void showPauseInfo() {
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		if (!preferences.getBoolean("hasPausedVideo", false)) {
			pauseInfo.setVisibility(View.VISIBLE);
		}
	}

	protected void addVideoClickListener() {
		videoView.setOnTouchListener(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				playOrPause();
				return false;
			}
		});
	}

	protected void saveUser() {
		try {
			LocalMemory.saveUser(this);
		} catch (IOException e) {
			Log.e(TAG, "Cannot save user", e);
		}
	}

	private void stopCurrentTimer() {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}

	private void startPointToEarnUpdater() {
		stopCurrentTimer();

		timer = new Timer();
		// Timer tasks run on the timer's own thread, so each tick posts the view update to the UI
		// thread. The period is integer division: 200 / 40 = 5 ms.
		timer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if (!questionAnswered) {
							updatePointsToEarn();
						}
					}
				});
			}
		}, 0, TIMER_UPDATE_FREQUENCY / 40);
	}

	protected void updatePointsToEarn() {
		int pointsToEarn = calculatePointsToEarn();
		pointsToEarnView.setText("+" + pointsToEarn);
		updateProgressBar();

		// The minimum is reached once progress is at or past 0.7, and after that the value no
		// longer changes, so polling stops.
		if (pointsToEarn == User.QUESTION_MIN_POINTS_REWARD) {
			stopCurrentTimer();
		}
	}

	// The bar fills up once per points step and stays full after the last one
	private void updateProgressBar() {
		int maxProgressBar = progressBar.getMax();
		float videoProgress = calculateProgress();
		int progress;
		// With a maximum of 100, progress 0.2 gives 0.2 / 0.4 * 100 = 50, progress 0.55 gives
		// (0.15 / 0.3) * 100 = 50, and anything past 0.7 keeps the bar full.
		if (videoProgress <= PROGRESS_STEPS[0]) {
			progress = Math.round((videoProgress / PROGRESS_STEPS[0]) * maxProgressBar);
		} else if (videoProgress <= PROGRESS_STEPS[1]) {
			float max = PROGRESS_STEPS[1] - PROGRESS_STEPS[0];
			progress = Math.round(((videoProgress - PROGRESS_STEPS[0]) / max) * maxProgressBar);
		} else {
			progress = progressBar.getMax();
		}
		progressBar.setProgress(progress);
	}

	private float calculateProgress() {
		final int currentPosition = videoView.getCurrentPosition();
		final int duration = videoView.getDuration();
		// The cast makes the division fractional, so 3000 of 10000 ms gives 0.3 instead of 0.
		return (float) currentPosition / duration;
	}

	protected int calculatePointsToEarn() {
		int pointsToEarn = User.QUESTION_MIN_POINTS_REWARD;
		float progress = calculateProgress();

		// At 0.3 this returns minimum plus 2, at 0.5 minimum plus 1, and at 0.8 the minimum.
		// Exactly 0.4 already earns only plus 1.
		if (progress < PROGRESS_STEPS[0]) {
			pointsToEarn += 2;
		} else if (progress < PROGRESS_STEPS[1]) {
			pointsToEarn += 1;
		}
		return pointsToEarn;
	}

	@Override
	public void onStop() {
		// Cancelling the timer stops ticks while the screen is not visible.
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
		super.onStop();
		EasyTracker.getInstance().activityStop(this);
	}

	protected void fireAnswerWrong(String answer) {
		GATools.sendUserEvent("clicked on wrong answer", answer, 0);
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// The pattern waits 0 ms, vibrates 150 ms, pauses 75 ms and vibrates 150 ms; -1 means it
		// does not repeat.
		v.vibrate(new long[] { 0, 150, 75, 150 }, -1);
		// A wrong answer scores zero for this question.
		question.points = 0;
	}

	private void showQuestionImage() {
		pauseButton.setVisibility(View.GONE);
		videoView.setVisibility(View.INVISIBLE);
	}

	protected void fireAnswerCorrect() {
		Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		v.vibrate(new long[] { 0, 300 }, -1);

		// Points come from the playback position at the moment of the tap, for example "+1 point"
		// near the end or "+3 points" early when the minimum is 1.
		int points = calculatePointsToEarn();
		String text = "+" + points + " point";
		if (points > 1) {
			text += "s";
		}
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
		GATools.sendUserEvent("clicked on correct answer", question.title, points);
		question.points = points;
		updatePointsView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityPaused = false;
		// Every resume reloads the current question and restarts its clip from the beginning.
		updateViews();
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityPaused = true;
		// Saves the user, including points and unlocked levels, on every pause; a failed save is
		// only logged.
		saveUser();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Incremented on every onStart, so returning to this screen from the background counts as
		// another play.
		level.played++;
		EasyTracker.getInstance().activityStart(this);
		GATools.sendAppEvent("level started", level.name, level.played);
	}

}
