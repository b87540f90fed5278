/*
 * Robolectric tests that start MainActivity and check the URL its WebView loaded and what it wrote
 * to default SharedPreferences. Before each launch a test sets the installer package, an Intent
 * extra, os.name, preferences or files. place() writes files under FILES and records the topmost
 * path it created, and removePlacedFiles() deletes those paths after the test. prefs() and
 * loadedUrl() read back the results.
 */
package com.fennotix.m1b3e8c2cc0724d36a88613c91e28f4e3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static final String PACKAGE = "com.fennotix.m1b3e8c2cc0724d36a88613c91e28f4e3";
	private static final String LAUNCH_URL = "file:///android_asset/www/index.html";
	/**
	 * The downloaded-version test expects the loaded URL to point under this same folder.
	 */
	private static final File FILES = new File("/data/data/" + PACKAGE + "/files");

	/** The topmost file or folder that each placed file created, removed after the test. */
	private final List<Path> placed = new ArrayList<>();

	@After
	public void removePlacedFiles() throws IOException {
		// Each entry is the topmost path that place() created, so deleting it removes everything
		// beneath it.
		for (Path top : placed) {
			if (!Files.exists(top)) {
				continue; // removed by the app, or inside a folder removed before
			}
			try (Stream<Path> paths = Files.walk(top)) {
				// Reverse order puts children before parents, so each folder is empty by the time
				// it is deleted. For example, www_3/js/app.js goes first, then www_3/js, then
				// www_3.
				paths.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		}
	}

	private void place(String path, String content) throws IOException {
		File file = new File(FILES, path);
		File top = file;
		// The loop climbs until the parent exists. For www_3/js/app.js in an empty files folder,
		// top ends at www_3.
		while (!top.getParentFile().exists()) {
			top = top.getParentFile();
		}
		// A path that already existed is not recorded, so cleanup removes only what this test
		// created.
		if (!top.exists()) {
			placed.add(top.toPath());
		}
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static MainActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static String loadedUrl(MainActivity activity) {
		ViewGroup content = activity.findViewById(android.R.id.content);
		// The cast assumes the WebView is the first child of the content view.
		return shadowOf((WebView) content.getChildAt(0)).getLastLoadedUrl();
	}

	@Test
	public void startLoadsLaunchUrlAndRecordsGoogleForSideloadedInstall() {
		MainActivity activity = launch(new Intent());

		assertEquals(LAUNCH_URL, loadedUrl(activity));
		assertEquals("google", prefs().getString("currentAppStore", null));
		assertFalse(prefs().contains("redirectOnPushNotifications"));
	}

	@Test
	public void amazonInstallerOrQnxRecordsAmazon() {
		Context app = RuntimeEnvironment.getApplication();
		app.getPackageManager().setInstallerPackageName(PACKAGE, "com.amazon.venezia");
		launch(new Intent());
		assertEquals("amazon", prefs().getString("currentAppStore", null));

		app.getPackageManager().setInstallerPackageName(PACKAGE, "com.android.vending");
		String osName = System.getProperty("os.name");
		// A QNX os.name must record amazon even when the installer is the Play Store.
		System.setProperty("os.name", "qnx");
		try {
			launch(new Intent());
		} finally {
			// Restoring os.name in finally keeps qnx out of later tests, even if the launch
			// throws.
			System.setProperty("os.name", osName);
		}
		assertEquals("amazon", prefs().getString("currentAppStore", null));
	}

	@Test
	public void pushExtraRecordsRedirect() {
		launch(new Intent().putExtra("com.parse.Data", "{\"alert\":\"hello\"}"));

		assertEquals("true", prefs().getString("redirectOnPushNotifications", null));
	}

	@Test
	public void downloadedVersionIsLoadedAndReplacedFolderRemoved() throws IOException {
		place("lastVersion.json", "{\"last_update\":{\"www_folder\":\"www_7\"}}");
		place("www_3/js/app.js", "app();");
		place("www_3/index.html", "<p>old</p>");
		// commit() stores the value before the launch reads it.
		prefs().edit().putString("versionFolderToDelete", "3").commit();

		MainActivity activity = launch(new Intent());

		assertEquals("file:///data/data/" + PACKAGE + "/files/www_7/index.html", loadedUrl(activity));
		assertFalse(new File(FILES, "www_3").exists());
	}

	@Test
	public void badVersionFileFallsBackToLaunchUrl() throws IOException {
		// Truncated JSON that cannot be parsed.
		place("lastVersion.json", "{\"last_update\":");

		assertEquals(LAUNCH_URL, loadedUrl(launch(new Intent())));
	}
}
