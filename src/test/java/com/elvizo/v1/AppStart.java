/*
 * Drives the app's launcher activity and then the main menu under Robolectric, and saves a PNG of
 * each screen. start waits for Stubs, resolves the launcher class from the package's launch
 * intent, clicks button2 on the splash and builds MainActivity from the intent that click started.
 * screenshot renders each window into a bitmap.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.RuntimeEnvironment.getApplication;

/**
 * The start: does the host's part (what the launcher does) under Robolectric, with the stand-ins
 * of stubs/ running, and saves a screenshot of the first screen and of the main menu.
 * Run with: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		Stubs.awaitReady();
		Intent launch = getApplication().getPackageManager().getLaunchIntentForPackage(getApplication().getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().visible().get();
		screenshot(splash, "splashscreen.png");

		splash.findViewById(elvizo.v1.R.id.button2).performClick();
		// Robolectric records started intents instead of launching them; this takes the one the
		// splash sent, with its extras.
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		Activity menu = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
		screenshot(menu, "main.png");
	}

	private static void screenshot(Activity activity, String name) throws Exception {
		// Runs queued main-thread work so layout and pending drawing are done before the view is
		// drawn into the bitmap.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory; mkdirs creates target/screens when
		// needed.
		File out = new File("target/screens", name);
		out.getParentFile().mkdirs();
		try (FileOutputStream stream = new FileOutputStream(out)) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		}
		System.out.println("screenshot: " + out.getAbsolutePath());
	}
}
