/*
 * Tests the account screen opened from the main menu. The saved login pre-fills the form, the test
 * button checks the password against the server, and the save button rewrites loginpass.txt and
 * closes the screen. The last test feeds the screen's result back to the menu to show the menu
 * restarting with the new login.
 */
package com.elvizo.v1;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import elvizo.v1.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogsiteTest {

	// Job 9: the saved login fills the form; a wrong password fails, the right one greets the user by
	// name; saving keeps the voice, live and objective fields of loginpass.txt
	@Test
	public void testsLoginThenSavesIt() throws Exception {
		Stubs.awaitReady();
		// Saves a wrong password with voice 1, live 2 and objective 102203; the save must leave
		// these fields unchanged.
		FromMenu.write("loginpass.txt", "emma;mauvais;1;2;102203");
		LogsiteActivity logsite = openFromMain();
		EditText pass = logsite.findViewById(R.id.editText_pass);
		assertEquals("emma", ((EditText) logsite.findViewById(R.id.editText_login)).getText().toString());

		logsite.findViewById(R.id.button_test).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(logsite.getString(R.string.login_echec)));

		pass.setText("emma1");
		logsite.findViewById(R.id.button_test).performClick();
		// Emma Girard is the name seeded for emma, as in Links.NAMES.
		assertTrue(ShadowToast.getTextOfLatestToast().contains(logsite.getString(R.string.login_welcome) + " Emma Girard"));

		logsite.findViewById(R.id.button_enregistrer).performClick();
		// Only the password changed: emma1 replaced mauvais.
		assertEquals("emma;emma1;1;2;102203", Files.readString(loginpass().toPath()));
		assertTrue(logsite.isFinishing());
	}

	// Job 9, empty password: both buttons answer with the login_erreur dialog, nothing is sent or saved
	@Test
	public void emptyPasswordIsRefused() throws Exception {
		// No loginpass.txt is written here, so the form starts without a saved login and only the
		// login field is filled.
		LogsiteActivity logsite = openFromMain();
		((EditText) logsite.findViewById(R.id.editText_login)).setText("emma");

		logsite.findViewById(R.id.button_test).performClick();
		assertEquals(logsite.getString(R.string.login_erreur), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Resetting dialogs makes the next assertion see the save button's dialog, not the one
		// left by the test button.
		ShadowAlertDialog.reset();
		logsite.findViewById(R.id.button_enregistrer).performClick();
		assertEquals(logsite.getString(R.string.login_erreur), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(loginpass().exists());
		assertFalse(logsite.isFinishing());
	}

	// Job 9 back in the menu: after Enregistrer, the menu restarts itself and writes the new login
	@Test
	public void menuTakesInTheSavedLogin() throws Exception {
		FromMenu.write("loginpass.txt", "alice;alice1;0;0;0");
		MainActivity main = FromMenu.menu();
		Intent intent = FromMenu.click(main, R.id.button_login);
		LogsiteActivity logsite = Robolectric.buildActivity(LogsiteActivity.class, intent).setup().get();
		((EditText) logsite.findViewById(R.id.editText_login)).setText("emma");
		((EditText) logsite.findViewById(R.id.editText_pass)).setText("emma1");
		logsite.findViewById(R.id.button_enregistrer).performClick();

		// Hands the account screen's result code to the menu as its activity result, with no data
		// intent.
		shadowOf(main).receiveResult(intent, shadowOf(logsite).getResultCode(), null);
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals("0", restart.getStringExtra("splash"));
		MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
		// Clicking the voice toggle makes the restarted menu write its login line. It holds emma's
		// login and password with alice's old 0;0;0 fields, except voice, which is now 1; this
		// shows the menu read the saved login.
		again.findViewById(R.id.toggleButtonVoix).performClick();
		assertEquals("emma;emma1;1;0;0", FromMenu.read("loginpass.txt"));
	}

	// the main menu's Compte button opens Logsite
	private static LogsiteActivity openFromMain() {
		Intent intent = FromMenu.click(FromMenu.menu(), R.id.button_login);
		return Robolectric.buildActivity(LogsiteActivity.class, intent).setup().get();
	}

	private static File loginpass() {
		return new File(FromMenu.dir(), "loginpass.txt");
	}
}
