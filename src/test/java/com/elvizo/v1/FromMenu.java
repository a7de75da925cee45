package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main menu as the app reopens it (extra splash "0": no FTP), over the app_Elvizo files a test
 * writes first; a click on one of its buttons gives the intent it starts.
 */
final class FromMenu {

	private FromMenu() {
	}

	static File dir() {
		return getApplication().getDir("Elvizo", 0);
	}

	static void write(String name, String text) throws Exception {
		Files.write(new File(dir(), name).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
	}

	static String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(dir(), name).toPath()), StandardCharsets.ISO_8859_1);
	}

	static MainActivity menu() {
		Intent intent = new Intent(getApplication(), MainActivity.class).putExtra("splash", "0");
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	/** Clicks the menu button and returns the intent it started, or null when it started none. */
	static Intent click(MainActivity menu, int button) {
		menu.findViewById(button).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	static String dialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : shadowOf(dialog).getMessage().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	static String string(int id) {
		return getApplication().getString(id);
	}
}
