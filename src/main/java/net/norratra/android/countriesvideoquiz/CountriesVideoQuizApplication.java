/*
 * Sets up analytics tracking, crash reporting and the Parse installation once per process start,
 * before any activity needs them.
 */
package net.norratra.android.countriesvideoquiz;

import android.app.Application;

import com.crittercism.app.Crittercism;
import com.google.analytics.tracking.android.EasyTracker;
import com.parse.Parse;
import com.parse.ParseInstallation;

public class CountriesVideoQuizApplication extends Application {
	
	public static final boolean DEBUG = BuildConfig.DEBUG;
	
	@Override
	public void onCreate(){
		super.onCreate();
		
		// initializing google analytics
		EasyTracker.getInstance().setContext(this);
		
		Crittercism.initialize(getApplicationContext(), "YOUR_CRITTERCISM_APP_ID");
		
		// initializing parse.com
	    Parse.initialize(this, "YOUR_PARSE_APPLICATION_ID", "YOUR_PARSE_CLIENT_KEY");
		// The installation is saved asynchronously; MainActivity later adds an openedAt field to
		// this same current installation and saves it again.
		ParseInstallation currentInstallation = ParseInstallation.getCurrentInstallation();
		currentInstallation.saveInBackground();
	}
}
