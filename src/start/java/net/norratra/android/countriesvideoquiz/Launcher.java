package net.norratra.android.countriesvideoquiz;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import parseserver.ParseServer;

/**
 * Starts the game with Robolectric as its host: the Parse server stand-in at the manifest's
 * setting, then the Application and the launcher activity. Prints each level row and writes a
 * screenshot of the level list to target/level-list.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class Launcher {

	@Test
	public void start() throws Exception {
		ParseServer server = null;
		NodeList metaData = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File("AndroidManifest.xml"))
				.getElementsByTagName("meta-data");
		for (int i = 0; i < metaData.getLength(); i++) {
			Element setting = (Element) metaData.item(i);
			// The parser is not namespace-aware by default, so the attributes are looked up by
			// their literal android: prefixed names.
			if (setting.getAttribute("android:name").equals("com.parse.SERVER_URL")) {
				server = new ParseServer(setting.getAttribute("android:value"));
			}
		}
		// the Application is created with the first activity
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// lets Parse's saves reach the stand-in
		for (int i = 0; i < 30; i++) {
			// Idling runs the work posted to the main thread, and the sleep gives the SDK's own
			// threads real time: 30 rounds of 100 ms, about 3 s.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		ViewGroup levels = (ViewGroup) activity.findViewById(R.id.levels);
		for (int i = 0; i < levels.getChildCount(); i++) {
			View row = levels.getChildAt(i);
			// Rows are searched by the ids LevelViewCreator gives its views, not by layout ids.
			TextView name = (TextView) row.findViewById(LevelViewCreator.NAME_VIEW_ID);
			TextView points = (TextView) row.findViewById(LevelViewCreator.POINTS_VIEW_ID);
			// Points are printed only when their view is visible, and a row drawn with alpha below
			// 1 is reported as locked, since locked rows are drawn at 0.2.
			System.out.println("Level row: " + name.getText()
					+ (points.getVisibility() == View.VISIBLE ? ", " + points.getText() : "")
					+ (row.getAlpha() < 1 ? " (locked)" : ""));
		}
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's current size, which the activity has after setup().
		Bitmap screenshot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(screenshot));
		File file = new File("target/level-list.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 has no effect.
		screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot of the level list: " + file.getAbsolutePath());
		server.stop();
	}
}
