package net.norratra.android.countriesvideoquiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import net.norratra.android.countriesvideoquiz.model.Level;
import net.norratra.android.countriesvideoquiz.model.LocalMemory;
import net.norratra.android.countriesvideoquiz.tools.Alerts;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import parseserver.ParseServer;

public class MainActivityTest extends AppTestCase {

	@Test
	public void startShowsTheLevelsFromTheCsvFiles() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof CountriesVideoQuizApplication);
		// Starting the Application logs a throwable whose message names appID under the
		// Crittercism tag; the first entry there must carry it.
		assertTrue(ShadowLog.getLogsForTag("Crittercism").get(0).throwable.getMessage().contains("appID"));
		MainActivity activity = startMain().get();
		assertEquals(3, ((LinearLayout) activity.findViewById(R.id.levels)).getChildCount());
		for (int i = 0; i < 3; i++) {
			ViewGroup row = levelRow(activity, i);
			assertEquals("Level " + (i + 1), ((TextView) row.findViewById(LevelViewCreator.NAME_VIEW_ID)).getText().toString());
			// An unlocked row is fully opaque and a locked row is drawn at alpha 0.2.
			assertEquals(i == 0 ? 1f : 0.2f, row.getAlpha(), 0.001f);
		}
	}

	@Test
	public void levelRowsShowStateIconOnCyclingBackgroundAndPointsOncePlayed() {
		List<Level> levels = LocalMemory.getUser(RuntimeEnvironment.getApplication()).levels;
		// Level 1 played with points, level 2 unlocked and level 3 still locked give the three row
		// states, which show the tick, play and lock icons in that order.
		levels.get(0).played = 1;
		levels.get(0).questions.get(0).points = 3;
		levels.get(0).questions.get(1).points = 3;
		levels.get(1).locked = false;
		MainActivity activity = startMain().get();
		int[] icons = { R.drawable.tick, R.drawable.play, R.drawable.lock };
		for (int i = 0; i < 3; i++) {
			ImageView icon = levelIcon(activity, i);
			assertEquals(icons[i], resourceOf(icon.getDrawable()));
			assertEquals(Backgrounds.ICON_BACKGROUNDS[i], resourceOf(icon.getBackground()));
		}
		TextView points = (TextView) levelRow(activity, 0).findViewById(LevelViewCreator.POINTS_VIEW_ID);
		// The row sums its questions' points: the two scored questions give 3 + 3 = 6.
		assertEquals("6 points", points.getText().toString());
		// Level 2 was never played, so its points view is gone.
		assertEquals(View.GONE, levelRow(activity, 1).findViewById(LevelViewCreator.POINTS_VIEW_ID).getVisibility());

		LevelViewCreator creator = new LevelViewCreator(activity);
		// The background follows the position passed to createView: position 4 takes entry 4, and
		// position 5 wraps back to entry 0.
		assertEquals(Backgrounds.ICON_BACKGROUNDS[4], resourceOf(((ViewGroup) creator.createView(levels.get(0), 4)).getChildAt(0).getBackground()));
		assertEquals(Backgrounds.ICON_BACKGROUNDS[0], resourceOf(((ViewGroup) creator.createView(levels.get(0), 5)).getChildAt(0).getBackground()));
	}

	@Test
	public void lockedLevelTapShowsLevelLockedAlertThatOkOnlyDismisses() {
		MainActivity activity = startMain().get();
		levelRow(activity, 1).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Level Locked", shadowOf(dialog).getTitle().toString());
		assertEquals("Get min 6 points in previous level to unlock this one", shadowOf(dialog).getMessage().toString());
		// Tapping a locked level starts no activity.
		assertNull(shadowOf(activity).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		// Runs the dismissal posted to the main looper before the checks.
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void errorAlertHasTheErrorTitleAndClosesTheActivityOnOk() {
		MainActivity activity = startMain().get();
		Alerts.showError(activity, "Cannot load the levels");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error", shadowOf(dialog).getTitle().toString());
		assertEquals("Cannot load the levels", shadowOf(dialog).getMessage().toString());
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		idle(0);
		// Unlike the locked-level alert, OK on the error alert finishes the activity.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void appOpenedTimeReachesTheParseServer() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		String url = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA).metaData
				.getString("com.parse.SERVER_URL");
		ParseServer server = new ParseServer(url);
		try {
			// Dates arrive as objects of __type Date with an iso string in UTC with milliseconds;
			// this format parses that string.
			SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
			iso.setTimeZone(TimeZone.getTimeZone("UTC"));
			// The time is taken before the start, so an openedAt stored by this start cannot be
			// earlier than it.
			Date opened = new Date();
			startMain();
			// earlier starts in this process may send their own, older openedAt first
			Date stored = new Date(0);
			// Polls up to 200 rounds of 100 ms (about 20 s). Each round sets stored to the last
			// installation that holds a Date-typed openedAt, and the loop ends once that value is
			// not older than the start.
			for (int i = 0; i < 200 && stored.before(opened); i++) {
				idle(0);
				Thread.sleep(100);
				for (JSONObject installation : server.getObjects("_Installation")) {
					JSONObject openedAt = installation.optJSONObject("openedAt");
					if (openedAt != null && openedAt.getString("__type").equals("Date")) {
						stored = iso.parse(openedAt.getString("iso"));
					}
				}
			}
			assertFalse(stored.before(opened));
		} finally {
			// Stopping in finally releases the port for later tests that open a server at the same
			// address.
			server.stop();
		}
	}
}
