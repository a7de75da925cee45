/*
 * Builds the splash screen under Robolectric and checks that it shows button1 and puts an AdView
 * first in pubLayout2. It then presses button2 and builds the main menu from the intent that press
 * starts, checking that the menu's profile button is shown.
 */
package com.elvizo.v1;

import android.content.Intent;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import elvizo.v1.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SplashscreenTest {

	// Jobs 1 and 3: the splash screen opens with its buttons and the ad, button2 opens the main menu
	@Test
	public void opensThenStartsMainMenu() throws Exception {
		Stubs.awaitReady();
		SplashscreenActivity splash = Robolectric.setupActivity(SplashscreenActivity.class);
		Button home = splash.findViewById(R.id.button2);
		assertTrue(splash.findViewById(R.id.button1).isShown());
		assertTrue(((LinearLayout) splash.findViewById(R.id.pubLayout2)).getChildAt(0) instanceof AdView);

		home.performClick();
		Intent intent = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
		// Coming from the splash screen, the menu gets splash "1", whereas the profile tests see
		// "0" when the menu restarts itself.
		assertEquals("1", intent.getStringExtra("splash"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		assertTrue(main.findViewById(R.id.button_profil).isShown());
	}
}
