package com.elvizo.v1;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import elvizo.v1.R;

import static com.elvizo.v1.FromMenu.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CibleTest {

	// Job 17: from the main menu (a new user: no loginpass.txt yet), a category button and list
	// taps build the code; OK returns it and saves it in loginpass.txt; reopening shows the choice
	@Test
	public void choiceIsReturnedSavedAndShownAgain() throws Exception {
		Intent toCible = fromMainMenu();
		assertEquals("1", toCible.getStringExtra("origine"));
		CibleActivity cible = open(toCible);
		tap(cible, R.id.listView_cible, 2);              // distance: 4 km
		cible.findViewById(R.id.button2).performClick(); // durations
		tap(cible, R.id.listView_alerte, 3);             // every 10 min
		String choice = cible.getString(R.string.objectif) + " " + cible.getString(R.string.objectif_di3) + "\n"
				+ cible.getString(R.string.objectif_alerte) + " " + cible.getString(R.string.alerte_du4);
		assertEquals(choice, text(cible, R.id.textView_choix));

		cible.findViewById(R.id.button_ok).performClick();
		assertEquals(102203, shadowOf(cible).getResultCode());
		assertTrue(cible.isFinishing());
		assertEquals(";;0;0;102203", read("loginpass.txt"));
		assertEquals(choice, text(open(toCible), R.id.textView_choix));
	}

	// A saved VMA zone comes back as the zone chosen, not always the sprint one
	@Test
	public void vmaZoneIsShownAgain() throws Exception {
		Files.write(file("frsvma.txt").toPath(), "10;00:40:00;4:00;15.0;4:00;4:00".getBytes(StandardCharsets.UTF_8));
		Intent toCible = fromMainMenu();
		assertEquals("1", toCible.getStringExtra("dma"));
		CibleActivity cible = open(toCible);
		cible.findViewById(R.id.button5).performClick();
		tap(cible, R.id.listView_cible, 1); // endurance zone
		String zone = row(cible, 1);
		cible.findViewById(R.id.button_ok).performClick();
		assertEquals(501000, shadowOf(cible).getResultCode());

		assertEquals(cible.getString(R.string.objectif) + " " + zone, text(open(toCible), R.id.textView_choix));
	}

	// A speed objective goes with a speed alert: 301 is forced, another category's alert is refused
	// with a dialog, and a later non-speed objective drops the speed alert
	@Test
	public void speedObjectiveKeepsASpeedAlert() throws Exception {
		CibleActivity cible = open(fromMainMenu());
		cible.findViewById(R.id.button3).performClick();
		tap(cible, R.id.listView_cible, 4); // 10 km/h
		String speed = cible.getString(R.string.objectif) + " " + cible.getString(R.string.objectif_vi5);
		assertEquals(speed + "\n" + cible.getString(R.string.objectif_alerte) + " " + cible.getString(R.string.alerte_vi2),
				text(cible, R.id.textView_choix));

		cible.findViewById(R.id.button_cible).performClick(); // distances
		tap(cible, R.id.listView_alerte, 0);
		assertEquals(cible.getString(R.string.msg_vitesse),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		tap(cible, R.id.listView_cible, 0); // 1 km
		assertEquals(cible.getString(R.string.objectif) + " " + cible.getString(R.string.objectif_di1),
				text(cible, R.id.textView_choix));
		cible.findViewById(R.id.button_ok).performClick();
		assertEquals(100000, shadowOf(cible).getResultCode());
	}

	// Saved states the screen must take: no extras at all; a three-field login line, kept with the
	// defaults added on OK; a saved session position past the sessions listed, dropped on OK
	@Test
	public void shortSavedStatesOpenAndSave() throws Exception {
		open(new Intent(getApplication(), CibleActivity.class));
		Files.write(file("loginpass.txt").toPath(), "alice;alice1;1".getBytes(StandardCharsets.UTF_8));
		Intent toCible = fromMainMenu();
		CibleActivity cible = open(toCible);
		tap(cible, R.id.listView_cible, 0);
		cible.findViewById(R.id.button_ok).performClick();
		assertEquals("alice;alice1;1;0;100000", read("loginpass.txt"));

		Files.write(file("loginpass.txt").toPath(), "alice;alice1;1;0;403203".getBytes(StandardCharsets.UTF_8));
		cible = open(toCible);
		assertEquals(cible.getString(R.string.objectif_alerte) + " " + cible.getString(R.string.alerte_du4),
				text(cible, R.id.textView_choix));
		cible.findViewById(R.id.button_ok).performClick();
		assertEquals("alice;alice1;1;0;203", read("loginpass.txt"));
		assertEquals(203, shadowOf(cible).getResultCode());
	}

	/** The intent the main menu's button_cible starts. */
	private static Intent fromMainMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(getApplication(), MainActivity.class).putExtra("splash", "0")).setup().get();
		main.findViewById(R.id.button_cible).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	private static CibleActivity open(Intent intent) {
		return Robolectric.buildActivity(CibleActivity.class, intent).setup().get();
	}

	private static void tap(CibleActivity cible, int list, int position) {
		shadowOf((ListView) cible.findViewById(list)).performItemClick(position);
	}

	@SuppressWarnings("unchecked")
	private static String row(CibleActivity cible, int position) {
		return ((Map<String, String>) ((ListView) cible.findViewById(R.id.listView_cible))
				.getItemAtPosition(position)).get("lgtext");
	}

	private static File file(String name) {
		return new File(getApplication().getDir("Elvizo", 0), name);
	}

	private static String read(String name) throws IOException {
		return new String(Files.readAllBytes(file(name).toPath()), StandardCharsets.UTF_8);
	}
}
