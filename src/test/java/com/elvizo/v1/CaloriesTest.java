/*
 * Checks the calories and stat screens against files placed where the app reads them. writeRun
 * builds a GPX run file whose track name carries the summary the app parses. openCalories writes
 * the profile and VMA files, then opens CaloriesActivity with the intent the main menu's calories
 * button starts. FromMenu's helpers supply the menu, clicks, strings and view texts. The tests
 * then compare shown texts, colours and dialog messages with worked values.
 */
package com.elvizo.v1;

import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import elvizo.v1.R;

import static com.elvizo.v1.FromMenu.click;
import static com.elvizo.v1.FromMenu.dialogMessage;
import static com.elvizo.v1.FromMenu.dir;
import static com.elvizo.v1.FromMenu.menu;
import static com.elvizo.v1.FromMenu.string;
import static com.elvizo.v1.FromMenu.text;
import static com.elvizo.v1.FromMenu.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;

@RunWith(RobolectricTestRunner.class)
public class CaloriesTest {

	/**
	 * A run as GpsTrackActivity leaves it (EcritureGPX header, then MajFichierFinal's line 10: the
	 * run summary "Distance: ... Temps: hh:mm:ss Vitesse: ... Calories: ..." padded to 100).
	 */
	private static void writeRun(File file, String distance, String time) throws Exception {
		// Labels come from the app's own string resources, so the summary matches whatever locale
		// the test runs in.
		String recap = string(R.string.gps_distance) + ": " + distance + " " + string(R.string.gps_duree_f) + ": " + time
				+ " " + string(R.string.gps_allure) + ": 10.4 Km/h " + string(R.string.calories) + ": 300 kcal";
		// This only pads; a summary already longer than 100 characters stays as it is.
		while (recap.length() < 100) {
			recap = recap + " ";
		}
		String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx\n  version=\"1.1\"\n"
				+ "  creator=\"ElviZo - http://www.tracker.example\"\n"
				+ "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n"
				+ "  xmlns=\"http://www.topografix.com/GPX/1/1\"\n"
				+ "  xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"\n"
				+ "  xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\">\n<trk>\n"
				+ "  <name><![CDATA[Running starter 05/03/2024 - 07:30:00 - " + recap + "]]></name>\n"
				+ "  <time>2024-03-05T07:30:00Z</time>\n<trkseg>\n"
				+ "<trkpt lat=\"48.85\" lon=\"2.35\"><ele>35</ele><time>2024-03-05T07:30:00Z</time></trkpt>\n"
				+ "</trkseg>\n</trk>\n</gpx>\n";
		file.getParentFile().mkdirs();
		// Parent folders are created first so the write works in a fresh storage directory.
		Files.write(file.toPath(), gpx.getBytes(StandardCharsets.UTF_8));
	}

	private static CaloriesActivity openCalories(String weight, String height) throws Exception {
		// Weight and height are the last two fields, the only ones the tests vary.
		write("frsprofile.txt", "homme;60;40;normal;normal;normal;normal;normal;179;" + weight + ";" + height);
		write("frsvma.txt", "12;01:00:00;12.0;12;5:0 min/km;5:0 min/km");
		// Opening through the menu's click intent means the extras come from the two files just
		// written, as in the app.
		return Robolectric.buildActivity(CaloriesActivity.class, click(menu(), R.id.button_calories)).setup().get();
	}

	// Job 13: for 60 minutes 387 kcal, 8.6 g fat, 77.4 g carbs and BMI 22.4; plus and minus step the
	// duration down to 45 min, and the last run recorded by GpsTrack (live_RS) is the last step
	@Test
	public void caloriesForADurationStepsAndTheLastRun() throws Exception {
		// This last recorded run of 30:15 is what the final plus step selects.
		writeRun(new File(dir(), "live_RS"), "5km 250m", "00:30:15");
		CaloriesActivity calories = openCalories("65", "170");
		String facile = " " + string(R.string.de_course) + " " + string(R.string.m_facile);

		// 65 / 1.70² = 22.49, shown as 22.4, so the display cuts off rather than rounds.
		assertEquals("387 " + string(R.string.kcal), text(calories, R.id.textView_calories));
		assertEquals(string(R.string.conso_lipide) + " 8.6g", text(calories, R.id.textView_lipide));
		assertEquals(string(R.string.conso_glucide) + " 77.4g", text(calories, R.id.textView_glucide));
		assertEquals("22.4 " + string(R.string.normal), text(calories, R.id.textView_imc));
		assertEquals(Color.BLUE, ((TextView) calories.findViewById(R.id.textView_imc)).getCurrentTextColor());

		// imageButton2 adds 15 minutes: 60 to 75, and 387 × 75 / 60 = 483.75, shown as 484.
		calories.findViewById(R.id.imageButton2).performClick();
		assertEquals("1" + string(R.string.heure) + " 15" + string(R.string.min) + facile, text(calories, R.id.textView_duree));
		assertEquals("484 " + string(R.string.kcal), text(calories, R.id.textView_calories));
		// Three minus steps go 75, 60, 45; 387 × 45 / 60 = 290.25, shown as 290.
		for (int i = 0; i < 3; i++) {
			calories.findViewById(R.id.imageButton1).performClick();
		}
		assertEquals("45" + string(R.string.min) + facile, text(calories, R.id.textView_duree));
		assertEquals("290 " + string(R.string.kcal), text(calories, R.id.textView_calories));

		// From 45, eight plus steps reach 180 minutes and the ninth moves to the last run; 387 ×
		// 30.25 / 60 ≈ 195.1, shown as 195.
		for (int i = 0; i < 9; i++) {
			calories.findViewById(R.id.imageButton2).performClick();
		}
		String last = text(calories, R.id.textView_duree);
		assertTrue(last, last.startsWith(string(R.string.derniere_course) + " 07:30:00 - "));
		assertTrue(last, last.contains(string(R.string.gps_distance) + ": 5km 250m " + string(R.string.gps_duree_f) + ": 00:30:15"));
		assertEquals("195 " + string(R.string.kcal), text(calories, R.id.textView_calories));
	}

	// Without a recorded run the longest step is 3 hours; the BMI colour follows its level
	@Test
	public void stepsStopAtThreeHoursWithoutARunAndBmiLevelsHaveTheirColours() throws Exception {
		CaloriesActivity calories = openCalories("85", "170");
		// Eight 15-minute steps from 60 reach 180; with no live_RS file there is no further step.
		for (int i = 0; i < 8; i++) {
			calories.findViewById(R.id.imageButton2).performClick();
		}
		assertEquals("3" + string(R.string.heure) + " " + string(R.string.de_course) + " " + string(R.string.m_facile),
				text(calories, R.id.textView_duree));
		// 85 / 1.70² = 29.41, shown as 29.4; later 50 / 1.80² = 15.43, shown as 15.4.
		assertEquals("29.4 " + string(R.string.lege_surpoids), text(calories, R.id.textView_imc));
		assertEquals(Color.MAGENTA, ((TextView) calories.findViewById(R.id.textView_imc)).getCurrentTextColor());

		calories = openCalories("50", "180");
		assertEquals("15.4 " + string(R.string.famine), text(calories, R.id.textView_imc));
		assertEquals(Color.RED, ((TextView) calories.findViewById(R.id.textView_imc)).getCurrentTextColor());
	}

	// A profile saved without weight and height (ProfileActivity writes "?") falls back to 65 kg, 170 cm
	@Test
	public void unknownWeightAndHeightUseTheDefaults() throws Exception {
		CaloriesActivity calories = openCalories("?", "?");
		assertEquals("387 " + string(R.string.kcal), text(calories, R.id.textView_calories));
		assertEquals("22.4 " + string(R.string.normal), text(calories, R.id.textView_imc));
	}

	// A resting rate and a VMA sent empty are told in a dialog and counted as 0
	@Test
	public void emptyRestingRateAndVmaAreToldAndCountedAsZero() throws Exception {
		// The extras are set directly, bypassing the menu and its files, so that fcr and vma can
		// be sent empty.
		Intent intent = new Intent(getApplication(), CaloriesActivity.class).putExtra("fcr", "").putExtra("fcm", "179")
				.putExtra("vma", "").putExtra("poids", "65").putExtra("taille", "170");
		CaloriesActivity calories = Robolectric.buildActivity(CaloriesActivity.class, intent).setup().get();
		assertEquals(string(R.string.vma_incomplete), dialogMessage());
		assertEquals("0 " + string(R.string.kcal), text(calories, R.id.textView_calories));
	}

	// Job 16: totals of distance and time over the runs in <external storage>/Elvizo
	@Test
	public void statAddsUpTheRecordedRuns() throws Exception {
		// The state must be mounted, or StatActivity reads no files.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File runs = new File(Environment.getExternalStorageDirectory(), "Elvizo");
		writeRun(new File(runs, "20240305_RS_073000.gpx"), "5km 250m", "00:30:15");
		writeRun(new File(runs, "20240307_RS_181500.gpx"), "800m", "01:05:50");

		StatActivity stat = Robolectric.buildActivity(StatActivity.class, click(menu(), R.id.button_stat)).setup().get();
		// 5250 m + 800 m = 6050 m, shown as "6km 50m"; 00:30:15 + 01:05:50 = 1:36:05.
		assertEquals("6km 50m", text(stat, R.id.textkm));
		assertEquals("1 " + string(R.string.heure) + " 36 " + string(R.string.min) + " 5 " + string(R.string.sec),
				text(stat, R.id.texttime));
	}

	// A file whose line 10 gives a distance but no time is left out of the totals
	@Test
	public void statLeavesOutAFileWithoutTheRunTime() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File runs = new File(Environment.getExternalStorageDirectory(), "Elvizo");
		writeRun(new File(runs, "20240305_RS_073000.gpx"), "5km 250m", "00:30:15");
		Files.write(new File(runs, "autre.gpx").toPath(),
				"1\n2\n3\n4\n5\n6\n7\n8\n9\n<name>Distance: 3km</name>\n".getBytes(StandardCharsets.UTF_8));

		StatActivity stat = Robolectric.buildActivity(StatActivity.class, click(menu(), R.id.button_stat)).setup().get();
		assertEquals("5km 250m", text(stat, R.id.textkm));
	}

	// A read-only card is told in words, and nothing is counted
	@Test
	public void statOnAReadOnlyCardSaysSo() throws Exception {
		// With read-only storage the file is written but not totalled: the dialog names the state
		// and the distance stays "0m".
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		writeRun(new File(new File(Environment.getExternalStorageDirectory(), "Elvizo"), "20240305_RS_073000.gpx"), "5km 250m", "00:30:15");

		StatActivity stat = Robolectric.buildActivity(StatActivity.class, click(menu(), R.id.button_stat)).setup().get();
		assertEquals("Etat: " + string(R.string.cartesd_dispo) + " " + string(R.string.cartesd_lecture_seule), dialogMessage());
		assertEquals("0m", text(stat, R.id.textkm));
	}
}
