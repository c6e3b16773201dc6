/*
 * Plays the first level's question screen under Robolectric. MainActivity is started and its first
 * row tapped, and the QuestionActivity built from the started intent is driven through its
 * lifecycle. The video view's shadow stands in for playback: tests set its duration, fire its
 * prepared and completion listeners, seek it, and advance the main looper's clock with idle to
 * reach the game's timed steps. The video starts 2 s after prepare, and the next question comes 3
 * s after an answer. Fields hold the controllers and views of the current run, so each test calls
 * playFirstLevel first. Level data is read through LocalMemory's cached user, which the screen
 * itself updates.
 */
package net.norratra.android.countriesvideoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.util.List;

import net.norratra.android.countriesvideoquiz.model.Level;
import net.norratra.android.countriesvideoquiz.model.LocalMemory;
import net.norratra.android.countriesvideoquiz.model.Question;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class QuestionActivityTest extends AppTestCase {

	/**
	 * Kept so tests can pause and stop MainActivity and later restart it around the question
	 * screen.
	 */
	private ActivityController<MainActivity> mainController;
	private MainActivity main;
	private ActivityController<QuestionActivity> controller;
	private QuestionActivity activity;
	private VideoView video;

	/**
	 * Taps the first level; the video lasts the given time (0: the host's default, no progress).
	 */
	private void playFirstLevel(int videoMillis) {
		mainController = startMain();
		main = mainController.get();
		// Only create() runs here, so the duration can be set on the video view before the rest of
		// the lifecycle runs.
		controller = tapLevel(main, 0).create();
		// MainActivity is paused and stopped as Android does when another activity covers it.
		mainController.pause().stop();
		activity = controller.get();
		video = (VideoView) activity.findViewById(R.id.question_video);
		shadowOf(video).setDuration(videoMillis);
		controller.start().postCreate(null).resume().visible();
	}

	/**
	 * The host prepares the player; the game starts it 2 s later.
	 */
	private void prepareVideo() {
		// The listener is called with a null player.
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		idle(2000);
	}

	private List<Question> questions() {
		return LocalMemory.getUser(activity).levels.get(0).questions;
	}

	private void tapVideo() {
		long now = SystemClock.uptimeMillis();
		// Only a down event is sent, and the screen reacts to it without an up event.
		video.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private int imageOf(Question question) {
		// The image is the drawable named question_ plus the video file name; getIdentifier gives
		// 0 if there is none.
		return activity.getResources().getIdentifier("question_" + question.videoFile, "drawable", activity.getPackageName());
	}

	private int shownImage() {
		return resourceOf(((ImageView) activity.findViewById(R.id.question_image)).getDrawable());
	}

	private void answer(String title) {
		prepareVideo();
		answerView(activity, title).performClick();
	}

	/**
	 * The first answer that is not the title, or null if every answer equals it.
	 */
	private String wrongTitle(Question question) {
		for (String answer : question.possibleAnswers) {
			if (!answer.equals(question.title)) {
				return answer;
			}
		}
		return null;
	}

	@Test
	public void tapOnUnlockedLevelOpensItsFirstQuestion() {
		// Even with 3 points stored on the fourth question, the screen opens on the first one and
		// shows 0 points.
		LocalMemory.getUser(RuntimeEnvironment.getApplication()).levels.get(0).questions.get(3).points = 3;
		playFirstLevel(0);
		idle(1000);
		Question first = questions().get(0);
		assertEquals("Level 1", ((TextView) activity.findViewById(R.id.level_name)).getText().toString());
		assertEquals("0", ((TextView) activity.findViewById(R.id.points)).getText().toString());
		assertEquals(imageOf(first), shownImage());
		assertEquals("android.resource://net.norratra.android.countriesvideoquiz/"
				+ activity.getResources().getIdentifier(first.videoFile, "raw", activity.getPackageName()),
				shadowOf(video).getVideoURIString());
		ViewGroup answers = (ViewGroup) activity.findViewById(R.id.answers);
		// The six answers sit in three rows of two.
		assertEquals(3, answers.getChildCount());
		for (String title : first.possibleAnswers) {
			TextView answer = answerView(activity, title);
			assertEquals(View.VISIBLE, answer.getVisibility());
			assertEquals(2, ((ViewGroup) answer.getParent()).getChildCount());
		}
	}

	@Test
	public void videoStartsTwoSecondsAfterPreparedAndTapsPauseAndResumeIt() {
		playFirstLevel(0);
		View pauseInfo = activity.findViewById(R.id.pause_info);
		View pauseButton = activity.findViewById(R.id.pause);
		String title = questions().get(0).title;
		tapVideo();
		// A tap and an answer before the video starts have no effect: no answer is recorded and
		// nothing plays.
		answerView(activity, title).performClick();
		shadowOf(video).getOnPreparedListener().onPrepared(null);
		// At 1.9 s after prepare the video still waits; it starts at the 2 s mark.
		idle(1900);
		assertFalse(video.isPlaying());
		assertNull(questions().get(0).choosenAnswer);
		assertEquals(View.GONE, pauseInfo.getVisibility());

		idle(100);
		assertTrue(video.isPlaying());
		// The pause hint shows while the video plays, until the user has paused once.
		assertEquals(View.VISIBLE, pauseInfo.getVisibility());
		tapVideo();
		assertFalse(video.isPlaying());
		assertEquals(View.VISIBLE, pauseButton.getVisibility());
		assertEquals(View.GONE, pauseInfo.getVisibility());
		pauseButton.performClick();
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, pauseButton.getVisibility());

		// After completion, a tap plays the video again instead of pausing it.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		tapVideo();
		assertTrue(video.isPlaying());

		// the user has paused once: the next question shows no hint
		answerView(activity, title).performClick();
		idle(3000);
		prepareVideo();
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, pauseInfo.getVisibility());
	}

	/**
	 * Waits for the points timer, which ticks on its own thread, to show the given points and bar.
	 */
	private void awaitPointsToEarn(String points, int bar) throws InterruptedException {
		TextView pointsToEarn = (TextView) activity.findViewById(R.id.points_to_earn);
		ProgressBar progressBar = (ProgressBar) activity.findViewById(R.id.progressBar);
		// The timer posts from its own thread, so each try sleeps in real time and then idles to
		// run the posted updates: up to 100 tries of 20 ms.
		for (int wait = 0; wait < 100 && !(points.equals(pointsToEarn.getText().toString()) && bar == progressBar.getProgress()); wait++) {
			Thread.sleep(20);
			idle(0);
		}
		assertEquals(points, pointsToEarn.getText().toString());
		assertEquals(bar, progressBar.getProgress());
	}

	@Test
	public void pointsToEarnDropAtFortyAndSeventyPercentWhileTheBarFillsPerStep() throws Exception {
		playFirstLevel(10000);
		prepareVideo();
		// Positions sit on both sides of the 40% and 70% marks of the 10 s video (4000 and 7000
		// ms), and the bar is half full in the middle of a step, at 2000 and 5500 ms.
		int[] positions = { 2000, 3999, 4000, 5500, 6999, 7000 };
		String[] expectedPoints = { "+3", "+3", "+2", "+2", "+2", "+1" };
		int[] expectedBar = { 50, 100, 100, 50, 100, 100 };
		for (int i = 0; i < positions.length; i++) {
			video.seekTo(positions[i]);
			awaitPointsToEarn(expectedPoints[i], expectedBar[i]);
		}
		// the last step stops the updates
		video.seekTo(0);
		// Seeking back to 0 after the last step still shows +1 and a full bar, because the updates
		// have stopped.
		Thread.sleep(100);
		idle(0);
		awaitPointsToEarn("+1", 100);

		// on the next question, past the last step the bar stays full
		answerView(activity, questions().get(0).title).performClick();
		idle(3000);
		// 9000 ms is past the 70% mark.
		video.seekTo(9000);
		awaitPointsToEarn("+1", 100);
	}

	@Test
	public void answersEarnPointsColourTheChoiceAndMoveOnUntilTheListShowsThePoints() {
		playFirstLevel(10000);
		Vibrator vibrator = (Vibrator) activity.getSystemService(android.content.Context.VIBRATOR_SERVICE);
		Question first = questions().get(0);
		answer(first.title);
		// A correct answer before 40% gives 3 points, a toast, a green background and a vibration
		// whose first on-duration, pattern entry 1, is 300 ms.
		assertEquals("+3 points", ShadowToast.getTextOfLatestToast());
		assertEquals(3, first.points);
		assertEquals("3", ((TextView) activity.findViewById(R.id.points)).getText().toString());
		assertEquals(300, shadowOf(vibrator).getPattern()[1]);
		assertEquals(R.drawable.green_button_bg, resourceOf(answerView(activity, first.title).getBackground()));

		// The image changes at the 3 s mark only: at 2.9 s it still shows the first question.
		idle(2900);
		assertEquals(imageOf(first), shownImage());
		idle(100);
		Question second = questions().get(1);
		assertEquals(imageOf(second), shownImage());
		// Points set beforehand are reset to 0 by a wrong answer, which vibrates for 150 ms, turns
		// the choice red and shows the right answer green.
		second.points = 2;
		String wrong = wrongTitle(second);
		answer(wrong);
		assertEquals(0, second.points);
		assertEquals(150, shadowOf(vibrator).getPattern()[1]);
		assertEquals(R.drawable.red_button_bg, resourceOf(answerView(activity, wrong).getBackground()));
		assertEquals(R.drawable.green_button_bg, resourceOf(answerView(activity, second.title).getBackground()));

		for (int i = 2; i < 4; i++) {
			idle(3000);
			answer(wrongTitle(questions().get(i)));
		}
		// After the fourth answer, the screen closes 3 s later.
		assertFalse(activity.isFinishing());
		idle(3000);
		assertTrue(activity.isFinishing());

		controller.pause();
		// Hands the result to MainActivity as Android would on return.
		shadowOf(main).receiveResult(activity.getIntent(), android.app.Activity.RESULT_CANCELED, null);
		mainController.restart().resume();
		View pointsView = levelRow(main, 0).findViewById(LevelViewCreator.POINTS_VIEW_ID);
		// The points appear on the row only 1 s after MainActivity resumes.
		assertEquals(View.GONE, pointsView.getVisibility());
		idle(1000);
		assertEquals(View.VISIBLE, pointsView.getVisibility());
		// Only the first answer was right, so the level has 3 points.
		assertEquals("3 points", ((TextView) pointsView).getText().toString());
	}

	@Test
	public void sixPointsPassTheLevelAndUnlockOnlyTheNextOne() {
		playFirstLevel(10000);
		List<Level> levels = LocalMemory.getUser(activity).levels;
		// Answering at 0, 5000 and 8000 ms gives 3 + 2 + 1 = 6 points. Level 2 stays locked before
		// each answer and unlocks only after the third.
		int[] positions = { 0, 5000, 8000 };
		for (int i = 0; i < positions.length; i++) {
			assertTrue(levels.get(1).locked);
			video.seekTo(positions[i]);
			answer(questions().get(i).title);
			idle(3000);
		}
		assertEquals(6, levels.get(0).countPoints());
		assertFalse(levels.get(1).locked);
		assertTrue(levels.get(2).locked);

		controller.pause();
		mainController.restart().resume();
		assertEquals(R.drawable.tick, resourceOf(levelIcon(main, 0).getDrawable()));
		assertEquals(R.drawable.play, resourceOf(levelIcon(main, 1).getDrawable()));
		assertEquals(R.drawable.lock, resourceOf(levelIcon(main, 2).getDrawable()));
	}

	@Test
	public void leavingSavesTheUserThatTheNextStartLoadsUntilCleared() throws Exception {
		playFirstLevel(10000);
		answer(questions().get(0).title);
		controller.pause();
		// Pausing the question screen writes the user to userV3.data in the app's files directory.
		assertTrue(new File(activity.getFilesDir(), "userV3.data").exists());

		// Dropping the cached user makes the next start read that file.
		dropCachedUser();
		MainActivity restarted = startMain().get();
		assertEquals("3 points", ((TextView) levelRow(restarted, 0).findViewById(LevelViewCreator.POINTS_VIEW_ID)).getText().toString());

		// clear deletes the file, so the next load builds the levels again with no points.
		LocalMemory.clear(activity);
		assertFalse(new File(activity.getFilesDir(), "userV3.data").exists());
		dropCachedUser();
		assertEquals(0, LocalMemory.getUser(activity).levels.get(0).countPoints());
	}

	@Test
	public void eachBackControlClosesTheQuestionScreen() {
		// Each control is checked on a fresh run of the level.
		for (int id : new int[] { R.id.back, R.id.back_image_1, R.id.back_image_2 }) {
			playFirstLevel(0);
			activity.findViewById(id).performClick();
			assertTrue(activity.isFinishing());
		}
	}

	@Test
	public void eventsAndActivityStartsAndStopsReachTheAnalytics() {
		playFirstLevel(10000);
		answer(questions().get(0).title);
		controller.pause().stop();
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAV2")) {
			log.append(item.msg).append('\n');
		}
		String pkg = "net.norratra.android.countriesvideoquiz";
		// Activity starts and stops come from EasyTracker, and events come from Tracker as
		// category / action / label / value. The level click carries value 0 and the level start
		// value 1.
		for (String hit : new String[] { "activity start: " + pkg + ".MainActivity", "user / clicked on level / Level 1 / 0",
				"activity start: " + pkg + ".QuestionActivity", "app / level started / Level 1 / 1",
				"app / video started / " + questions().get(0).title,
				"user / clicked on correct answer / " + questions().get(0).title + " / 3", "activity stop: " + pkg + ".QuestionActivity" }) {
			assertTrue(hit, log.toString().contains(hit));
		}
	}
}
