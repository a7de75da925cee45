/*
 * Drives the profile, cardio-zone and VMA screens under Robolectric, opening each one from the
 * intent the main menu's button produces. It checks the numbers they compute and the
 * semicolon-separated lines they save. The profile tests type values with focus moves, then check
 * the maximum heart rate, the range warnings and clamping, and the eleven-field frsprofile.txt
 * line that OK writes with result code 1. The cardio tests first write frsprofile.txt and
 * frsvma.txt, then read the five zone rows from the list. The VMA tests compute a VMA from
 * distance and time, save it, and check refused or malformed input.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Map;

import elvizo.v1.R;

import static com.elvizo.v1.FromMenu.click;
import static com.elvizo.v1.FromMenu.dialogMessage;
import static com.elvizo.v1.FromMenu.dir;
import static com.elvizo.v1.FromMenu.menu;
import static com.elvizo.v1.FromMenu.read;
import static com.elvizo.v1.FromMenu.string;
import static com.elvizo.v1.FromMenu.text;
import static com.elvizo.v1.FromMenu.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	/** Types text into a field the way a user does: focus it, type, then move on to the next field. */
	private static void enter(Activity screen, int field, String text, int next) {
		EditText edit = screen.findViewById(field);
		edit.requestFocus();
		edit.setText(text);
		// Moving the focus away is the step that makes the screen take the value in; the fcm and
		// range checks read results right after enter without pressing any button, so they depend
		// on it.
		screen.findViewById(next).requestFocus();
	}

	/**
	 * Builds the profile screen from the menu's button_profil intent, so it gets whatever profile
	 * extras that menu passes.
	 */
	private static ProfileActivity openProfile(MainActivity main) {
		return Robolectric.buildActivity(ProfileActivity.class, click(main, R.id.button_profil)).setup().get();
	}

	// Job 10: a man of 40, nothing ticked, gets 179; OK saves the eleven fields and returns 1, and
	// the reopened menu hands the saved profile back to the screen
	@Test
	public void profileComputesMaxHeartRateAndSaves() throws Exception {
		MainActivity main = menu();
		// The request intent is kept so that receiveResult below can answer this same request.
		Intent request = click(main, R.id.button_profil);
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class, request).setup().get();

		enter(profile, R.id.editText_age, "40", R.id.editText_fcr);
		enter(profile, R.id.editText_fcr, "60", R.id.editText_poids);
		enter(profile, R.id.editText_poids, "70", R.id.editText_taille);
		enter(profile, R.id.editText_taille, "175", R.id.editText_age);
		// With age 40, nothing ticked and the default sex, the expected maximum is 179; the test
		// further down shows age 30 gives 186, which is 7 more for 10 years younger.
		assertEquals("179", text(profile, R.id.editText_fcm));

		profile.findViewById(R.id.Button_profile).performClick();
		assertTrue(profile.isFinishing());
		assertEquals(1, shadowOf(profile).getResultCode());
		// The field order is sex, resting rate, age, the five tick states (here all "normal"),
		// maximum, weight and height.
		assertEquals("homme;60;40;normal;normal;normal;normal;normal;179;70;175", read("frsprofile.txt"));

		// Answering the request with code 1 makes the menu start a new copy of itself with splash
		// "0"; that copy is built so that its profile button carries the saved values.
		shadowOf(main).receiveResult(request, 1, null);
		Intent reopened = shadowOf(main).getNextStartedActivity();
		assertEquals("0", reopened.getStringExtra("splash"));
		MainActivity again = Robolectric.buildActivity(MainActivity.class, reopened).setup().get();
		ProfileActivity shown = openProfile(again);
		assertEquals("40", text(shown, R.id.editText_age));
		assertEquals("70", text(shown, R.id.editText_poids));
		assertEquals("179", text(shown, R.id.editText_fcm));
	}

	// Job 10, OK tapped while the last field typed still has the focus: its value is taken in
	@Test
	public void okTakesInTheFocusedField() throws Exception {
		ProfileActivity profile = openProfile(menu());
		enter(profile, R.id.editText_age, "40", R.id.editText_poids);
		enter(profile, R.id.editText_poids, "70", R.id.editText_taille);
		enter(profile, R.id.editText_taille, "175", R.id.editText_fcr);
		((EditText) profile.findViewById(R.id.editText_fcr)).setText("60");
		profile.findViewById(R.id.Button_profile).performClick();
		assertEquals("homme;60;40;normal;normal;normal;normal;normal;179;70;175", read("frsprofile.txt"));
	}

	// OK tapped while a changed age or weight still has the focus: it is saved, with the new age's maximum
	@Test
	public void okTakesInTheFocusedAgeOrWeight() throws Exception {
		// A saved profile is written first, so the field changed here is the only difference in
		// the expected line.
		write("frsprofile.txt", "homme;60;40;normal;normal;normal;normal;normal;179;70;175");
		ProfileActivity profile = openProfile(menu());
		EditText age = profile.findViewById(R.id.editText_age);
		age.requestFocus();
		age.setText("30");
		profile.findViewById(R.id.Button_profile).performClick();
		// Changing the age from 40 to 30 changes both the third field and the maximum, from 179 to
		// 186.
		assertEquals("homme;60;30;normal;normal;normal;normal;normal;186;70;175", read("frsprofile.txt"));

		// A fresh menu is opened so the screen starts from the line saved just above, with age 30
		// and maximum 186.
		profile = openProfile(menu());
		EditText weight = profile.findViewById(R.id.editText_poids);
		weight.requestFocus();
		weight.setText("80");
		profile.findViewById(R.id.Button_profile).performClick();
		assertEquals("homme;60;30;normal;normal;normal;normal;normal;186;80;175", read("frsprofile.txt"));
	}

	// Opened without the profile extras: empty fields (not "null") that take typing, and a man
	@Test
	public void openedWithoutExtrasTheFieldsAreEmpty() throws Exception {
		// Built with no intent, so none of the profile extras arrive; the age field must read ""
		// rather than "null".
		ProfileActivity profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
		assertEquals("", text(profile, R.id.editText_age));
		enter(profile, R.id.editText_age, "40", R.id.editText_fcr);
		enter(profile, R.id.editText_fcr, "60", R.id.editText_poids);
		// The expected 179 matches the man-of-40 case, so the sex defaults to man.
		assertEquals("179", text(profile, R.id.editText_fcm));
	}

	// Sex and each tick move the maximum; OK without age and resting rate refuses to save
	@Test
	public void maxHeartRateFollowsSexAndTicksAndOkNeedsAgeAndRestingRate() throws Exception {
		ProfileActivity profile = openProfile(menu());
		// With nothing typed, OK must show profile_incomplet, keep the screen open and write no
		// file.
		profile.findViewById(R.id.Button_profile).performClick();
		assertEquals(string(R.string.profile_incomplet), dialogMessage());
		assertFalse(profile.isFinishing());
		assertFalse(new File(dir(), "frsprofile.txt").exists());

		enter(profile, R.id.editText_fcr, "60", R.id.editText_age);
		enter(profile, R.id.editText_age, "40", R.id.editText_poids);
		// radio_w1 together with the smoker tick gives 175, against 179 for the plain man of 40.
		profile.findViewById(R.id.radio_w1).performClick();
		profile.findViewById(R.id.checkBox_fumeur).performClick();
		assertEquals("175", text(profile, R.id.editText_fcm));
		// Going back to radio_w0, unticking smoker and ticking sportif and expert gives 186.
		profile.findViewById(R.id.radio_w0).performClick();
		profile.findViewById(R.id.checkBox_fumeur).performClick();
		profile.findViewById(R.id.checkBox_sportif).performClick();
		profile.findViewById(R.id.checkBox_expert).performClick();
		assertEquals("186", text(profile, R.id.editText_fcm));
		// Adding overweight and tiredness on top of sportif and expert lowers the maximum to 181.
		profile.findViewById(R.id.checkBox_surpoids).performClick();
		profile.findViewById(R.id.checkBox_fatigue).performClick();
		assertEquals("181", text(profile, R.id.editText_fcm));
	}

	// An age outside 18-50 is only warned about; weight and height outside their ranges are clamped
	@Test
	public void outOfRangeValuesAreWarnedOrClamped() throws Exception {
		ProfileActivity profile = openProfile(menu());
		enter(profile, R.id.editText_fcr, "60", R.id.editText_age);
		// An age outside 18-50 only raises a dialog; 55 stays in the field as typed.
		enter(profile, R.id.editText_age, "16", R.id.editText_poids);
		assertEquals(string(R.string.explique_age_moins), dialogMessage());
		enter(profile, R.id.editText_age, "55", R.id.editText_poids);
		assertEquals(string(R.string.explique_age_plus), dialogMessage());
		assertEquals("55", text(profile, R.id.editText_age));

		// A weight of 150 is cut to 110 and ticks overweight; 20 is raised to 30 and unticks it.
		enter(profile, R.id.editText_poids, "150", R.id.editText_taille);
		assertEquals(string(R.string.explique_poids_plus), dialogMessage());
		assertEquals("110", text(profile, R.id.editText_poids));
		assertTrue(((CheckBox) profile.findViewById(R.id.checkBox_surpoids)).isChecked());
		enter(profile, R.id.editText_poids, "20", R.id.editText_taille);
		assertEquals("30", text(profile, R.id.editText_poids));
		assertFalse(((CheckBox) profile.findViewById(R.id.checkBox_surpoids)).isChecked());

		// A height of 250 is cut to 230 with a dialog; 100 is raised to 120, and no dialog is
		// checked for that case.
		enter(profile, R.id.editText_taille, "250", R.id.editText_age);
		assertEquals(string(R.string.explique_taille_plus), dialogMessage());
		assertEquals("230", text(profile, R.id.editText_taille));
		enter(profile, R.id.editText_taille, "100", R.id.editText_age);
		assertEquals("120", text(profile, R.id.editText_taille));
	}

	// Job 11: fcr 60, fcm 180, VMA 14 give five zones, top row 174 to 180 bpm and 12.18 to 14.0 km/h;
	// tapping a zone explains it
	@Test
	public void cardioShowsFiveZonesAndExplainsATappedOne() throws Exception {
		// The saved maximum is 180, not the 179 a man of 40 would get, and the zones are expected
		// to use 180.
		write("frsprofile.txt", "homme;60;40;normal;normal;normal;normal;normal;180;70;175");
		// The fourth field, 14, not the 15.0, appears as the top speed 14.0 of row 0.
		write("frsvma.txt", "10;00:40:00;15.0;14;4:0 min/km;4:17 min/km");
		CardioActivity cardio = Robolectric.buildActivity(CardioActivity.class, click(menu(), R.id.button_cardio)).setup().get();
		ListView zones = cardio.findViewById(R.id.listView_coach);

		assertEquals(5, zones.getAdapter().getCount());
		// The expected values match these sums: 174 = 60 + 0.95 × (180 − 60) and 12.18 = 0.87 ×
		// 14; for row 4, 108 = 60 + 0.40 × 120, 138 = 60 + 0.65 × 120, 4.9 = 0.35 × 14 and 8.4 =
		// 0.6 × 14.
		assertEquals("174 \u00e0 180bpm. 12.18 \u00e0 14.0km/h", row(zones, 0).get("pvma"));
		assertEquals("108 \u00e0 138bpm. 4.9 \u00e0 8.4km/h", row(zones, 4).get("pvma"));

		// Tapping row 0 opens a dialog titled m_sprint; startsWith allows more text after
		// cardio_sprint_msg.
		shadowOf(zones).performItemClick(0);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(string(R.string.m_sprint), shadowOf(dialog).getTitle().toString());
		assertTrue(dialogMessage().startsWith(string(R.string.cardio_sprint_msg)));
	}

	// Without a saved VMA every zone says the VMA is missing instead of a speed range
	@Test
	public void cardioWithoutVmaSaysSoInEveryZone() throws Exception {
		write("frsprofile.txt", "homme;60;40;normal;normal;normal;normal;normal;180;70;175");
		CardioActivity cardio = Robolectric.buildActivity(CardioActivity.class, click(menu(), R.id.button_cardio)).setup().get();
		ListView zones = cardio.findViewById(R.id.listView_coach);
		for (int i = 0; i < 5; i++) {
			// Each of the five rows keeps its bpm range and shows manque_vma in place of the speed
			// range.
			assertTrue(row(zones, i).get("pvma").endsWith("bpm. " + string(R.string.manque_vma)));
		}
	}

	/**
	 * Adapter rows are maps keyed by column, with "pvma" holding the row text; an item that is not
	 * a Map fails this cast with ClassCastException.
	 */
	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView list, int position) {
		return (Map<String, String>) list.getItemAtPosition(position);
	}

	// Job 12: 10 km in 00:50:00 gives 14.11 km/h; OK writes frsvma.txt and returns 1
	@Test
	public void vmaFromDistanceAndTimeIsSaved() throws Exception {
		write("frsprofile.txt", "homme;60;40;normal;normal;normal;normal;normal;179;70;175");
		VmaActivity vma = Robolectric.buildActivity(VmaActivity.class, click(menu(), R.id.button_vma)).setup().get();
		((EditText) vma.findViewById(R.id.editText_distance)).setText("10");
		((EditText) vma.findViewById(R.id.editText_min)).setText("00:50:00");
		vma.findViewById(R.id.button_calcul).performClick();
		// 10 km in 50 minutes is an average of 12.0 km/h, shown in textView_allure, while
		// textView_vma shows 14.11.
		assertEquals("14.11 " + string(R.string.kmh), text(vma, R.id.textView_vma));
		assertEquals("12.0 " + string(R.string.kmh), text(vma, R.id.textView_allure));

		// Button_vma saves and closes the screen; button_calcul only computes.
		vma.findViewById(R.id.Button_vma).performClick();
		assertEquals(1, shadowOf(vma).getResultCode());
		assertTrue(vma.isFinishing());
		String[] saved = read("frsvma.txt").split(";");
		assertEquals(6, saved.length);
		assertEquals("10", saved[0]);
		assertEquals("00:50:00", saved[1]);
		// Only the first five characters of the fourth field are compared, so the saved value may
		// carry more digits.
		assertEquals("14.11", saved[3].substring(0, 5));
		// A fresh menu hands the cardio screen exactly "14.11" as its vma extra.
		assertEquals("14.11", click(menu(), R.id.button_cardio).getStringExtra("vma"));
	}

	// Empty fields, a zero distance, a badly typed time and OK before any result are refused;
	// seconds over 60 carry
	@Test
	public void vmaRefusesIncompleteInputAndNormalisesTheTime() throws Exception {
		write("frsprofile.txt", "homme;60;40;normal;normal;normal;normal;normal;179;70;175");
		VmaActivity vma = Robolectric.buildActivity(VmaActivity.class, click(menu(), R.id.button_vma)).setup().get();
		EditText distance = vma.findViewById(R.id.editText_distance);
		EditText time = vma.findViewById(R.id.editText_min);
		View calcul = vma.findViewById(R.id.button_calcul);

		distance.setText("10");
		calcul.performClick();
		// A distance without a time is refused with err_dis_et_chr.
		assertEquals(string(R.string.err_dis_et_chr), dialogMessage());
		// OK before any computed result shows vma_incomplete and leaves the screen open.
		vma.findViewById(R.id.Button_vma).performClick();
		assertEquals(string(R.string.vma_incomplete), dialogMessage());
		assertFalse(vma.isFinishing());
		// "50:00" has no hours part and is refused with format_chrono, leaving the result empty.
		time.setText("50:00");
		calcul.performClick();
		assertEquals(string(R.string.format_chrono), dialogMessage());
		assertEquals("", text(vma, R.id.textView_vma));
		// A zero distance also leaves the VMA empty; no dialog text is checked for this case.
		distance.setText("0");
		time.setText("00:50:00");
		calcul.performClick();
		assertEquals("", text(vma, R.id.textView_vma));

		distance.setText("10");
		// The 75 seconds carry over, so 42 min 75 s becomes 43 min 15 s and is written back into
		// the time field.
		time.setText("00:42:75");
		calcul.performClick();
		assertEquals("00:43:15", time.getText().toString());
	}
}
