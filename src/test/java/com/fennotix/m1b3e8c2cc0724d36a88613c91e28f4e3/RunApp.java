package com.fennotix.m1b3e8c2cc0724d36a88613c91e28f4e3;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.Map;
import java.util.TreeMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts MainActivity as the launcher does, under Robolectric (Android's stand-in on these machines), and
 * prints the log, the URL that Cordova's WebView loaded and the default SharedPreferences. Its inputs, each
 * optional, are system properties: installer (the installing store's package name), push (the com.parse.Data
 * extra of the launching Intent) and prefs (default SharedPreferences entries set before the launch, as
 * key=value,key=value). Surefire's default includes leave it out of the test run; -Dtest=RunApp starts it.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	public void run() {
		// Sends android.util.Log output to standard output so it shows in the run.
		ShadowLog.stream = System.out;
		Context app = RuntimeEnvironment.getApplication();
		String installer = System.getProperty("installer");
		if (installer != null) {
			app.getPackageManager().setInstallerPackageName(app.getPackageName(), installer);
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		SharedPreferences.Editor editor = prefs.edit();
		// Unset, the property splits to one empty entry, which the check below skips.
		for (String entry : System.getProperty("prefs", "").split(",")) {
			int equals = entry.indexOf('=');
			// Only the first '=' splits, so "a=b=c" stores a as "b=c"; entries with no '=' or an
			// empty key are skipped.
			if (equals > 0) {
				editor.putString(entry.substring(0, equals), entry.substring(equals + 1));
			}
		}
		// Committed before the launch so the activity reads these values.
		editor.commit();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		String push = System.getProperty("push");
		if (push != null) {
			intent.putExtra("com.parse.Data", push);
		}

		MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();

		ViewGroup content = activity.findViewById(android.R.id.content);
		System.out.println("loaded URL: " + shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl());
		// Copied into a TreeMap so the preferences print in key order.
		for (Map.Entry<String, ?> entry : new TreeMap<>(prefs.getAll()).entrySet()) {
			System.out.println("preference " + entry.getKey() + "=" + entry.getValue());
		}
	}
}
