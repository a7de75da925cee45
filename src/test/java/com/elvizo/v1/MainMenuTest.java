/*
 * Tests the main menu's two toggles, which rewrite loginpass.txt, and its buttons. A button either
 * shows a dialog naming the missing profile, VMA or login, or starts a screen with extras read
 * from the saved files. Each test writes the files it needs through FromMenu and builds a menu;
 * click returns the started intent, or null when none was started.
 */
package com.elvizo.v1;

import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import elvizo.v1.R;

import static com.elvizo.v1.FromMenu.click;
import static com.elvizo.v1.FromMenu.dialogMessage;
import static com.elvizo.v1.FromMenu.menu;
import static com.elvizo.v1.FromMenu.read;
import static com.elvizo.v1.FromMenu.string;
import static com.elvizo.v1.FromMenu.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

	/**
	 * Profile fields in order: sexe, fcr, age, fumeur, surpoids, sportif, fatigue, expert, then
	 * fcm, poids and taille. The ninth field, 179 here, goes out as the fcm extra.
	 */
	private static final String PROFILE = "homme;60;40;normal;normal;normal;normal;normal;179;70;175";
	/**
	 * The fourth VMA field becomes the vma extra, cut to two decimals: 14.117647058823529 gives
	 * 14.11, not the rounded 14.12.
	 */
	private static final String VMA = "10;00:50:00;12.0;14.117647058823529;5:0 min/km;4:15 min/km";

	// Job 6: the voice toggle writes field 2 of loginpass.txt; each live-mode check alternates public
	// and private, unchecking goes back to local; the reopened menu shows what was saved
	@Test
	public void voiceAndLiveModeTogglesWriteLoginpass() throws Exception {
		// The fifth field, 102203, is the objective and stays the same through every toggle below.
		write("loginpass.txt", "alice;alice1;0;0;102203");
		MainActivity main = menu();
		ToggleButton voice = main.findViewById(R.id.toggleButtonVoix);
		ToggleButton live = main.findViewById(R.id.toggleButton2);
		TextView label = main.findViewById(R.id.TextView04);

		voice.performClick();
		assertEquals("alice;alice1;1;0;102203", read("loginpass.txt"));
		// Live mode is field 4: the first check writes 2 (public), unchecking writes 0 (local),
		// and the next check writes 1 (private).
		live.performClick();
		assertEquals("alice;alice1;1;2;102203", read("loginpass.txt"));
		assertEquals(string(R.string.gps_publique), label.getText().toString());
		live.performClick();
		assertEquals("alice;alice1;1;0;102203", read("loginpass.txt"));
		assertEquals(string(R.string.gps_local), label.getText().toString());
		live.performClick();
		assertEquals("alice;alice1;1;1;102203", read("loginpass.txt"));
		assertEquals(string(R.string.gps_prive), label.getText().toString());

		// A new menu reads live 1 back as checked, with the private label.
		MainActivity again = menu();
		assertTrue(((ToggleButton) again.findViewById(R.id.toggleButtonVoix)).isChecked());
		assertTrue(((ToggleButton) again.findViewById(R.id.toggleButton2)).isChecked());
		assertEquals(string(R.string.gps_prive), ((TextView) again.findViewById(R.id.TextView04)).getText().toString());
	}

	// Older loginpass.txt layouts (4 fields, 2 fields) are read, then rewritten with all five
	@Test
	public void shorterLoginpassLinesAreReadAndRewrittenWithFiveFields() throws Exception {
		// Four fields: voice 1 and live 2 are read. The voice click then writes 0 for voice and
		// appends 0 as the fifth field.
		write("loginpass.txt", "bruno;bruno1;1;2");
		MainActivity main = menu();
		assertTrue(((ToggleButton) main.findViewById(R.id.toggleButtonVoix)).isChecked());
		assertEquals(string(R.string.gps_publique), ((TextView) main.findViewById(R.id.TextView04)).getText().toString());
		main.findViewById(R.id.toggleButtonVoix).performClick();
		assertEquals("bruno;bruno1;0;2;0", read("loginpass.txt"));

		// Two fields: voice and live start unchecked, and checking live writes 2 with 0 filled in
		// for voice and the objective.
		write("loginpass.txt", "chloe;chloe1");
		main = menu();
		assertFalse(((ToggleButton) main.findViewById(R.id.toggleButtonVoix)).isChecked());
		main.findViewById(R.id.toggleButton2).performClick();
		assertEquals("chloe;chloe1;0;2;0", read("loginpass.txt"));
	}

	// Job 7: calories needs a profile, then a VMA; with both it opens with the profile's values
	@Test
	public void menuGatesAskForProfileThenVmaThenOpenTheScreen() throws Exception {
		// With nothing saved, null means no screen was started and only the missing-profile dialog
		// appears.
		assertNull(click(menu(), R.id.button_calories));
		assertEquals(string(R.string.err_manque_profile), dialogMessage());

		write("frsprofile.txt", PROFILE);
		assertNull(click(menu(), R.id.button_calories));
		assertEquals(string(R.string.err_manque_vma), dialogMessage());

		write("frsvma.txt", VMA);
		Intent calories = click(menu(), R.id.button_calories);
		assertEquals(CaloriesActivity.class.getName(), calories.getComponent().getClassName());
		assertEquals("60", calories.getStringExtra("fcr"));
		assertEquals("179", calories.getStringExtra("fcm"));
		assertEquals("14.11", calories.getStringExtra("vma"));
		assertEquals("70", calories.getStringExtra("poids"));
		assertEquals("175", calories.getStringExtra("taille"));
	}

	// Without profile, VMA or login, each gated button shows its own dialog and starts nothing
	@Test
	public void everyGatedButtonShowsWhatIsMissing() throws Exception {
		// One menu serves every click, and each check reads the latest dialog's message.
		MainActivity main = menu();
		int[] needProfile = {R.id.button_cardio, R.id.button_vma, R.id.button_coach, R.id.button_fractionner, R.id.button_calories};
		for (int button : needProfile) {
			assertNull(click(main, button));
			assertEquals(string(R.string.err_manque_profile), dialogMessage());
		}
		// Training asks for the VMA even though no profile is saved, unlike the five buttons
		// above.
		assertNull(click(main, R.id.button_entrainement));
		assertEquals(string(R.string.err_manque_vma), dialogMessage());
		for (int button : new int[] {R.id.button_amis, R.id.button_msg}) {
			assertNull(click(main, button));
			assertEquals(string(R.string.login_vide), dialogMessage());
		}
	}

	// With all three saved, every button opens its screen, with the extras its screen reads
	@Test
	public void everyButtonOpensItsScreenWithItsExtras() throws Exception {
		// Here fcm is 180, the ninth field, distinct from the age 35 and fcr 55 checked below.
		write("frsprofile.txt", "femme;55;35;fumeur;normal;sportif;normal;normal;180;60;165");
		write("frsvma.txt", VMA);
		write("loginpass.txt", "alice;alice1;1;0;0");
		MainActivity main = menu();

		Intent profile = click(main, R.id.button_profil);
		assertEquals(ProfileActivity.class.getName(), profile.getComponent().getClassName());
		String[] keys = {"sexe", "fcr", "age", "fumeur", "surpoids", "sportif", "fatigue", "expert", "poids", "taille"};
		String[] values = {"femme", "55", "35", "fumeur", "normal", "sportif", "normal", "normal", "60", "165"};
		for (int i = 0; i < keys.length; i++) {
			// The key is the failure message, so a wrong extra names itself.
			assertEquals(keys[i], values[i], profile.getStringExtra(keys[i]));
		}

		Intent cardio = click(main, R.id.button_cardio);
		assertEquals(CardioActivity.class.getName(), cardio.getComponent().getClassName());
		assertEquals("55", cardio.getStringExtra("fcr"));
		assertEquals("180", cardio.getStringExtra("fcm"));
		// Cardio gets the same 14.11 cut from the VMA line.
		assertEquals("14.11", cardio.getStringExtra("vma"));

		Intent coach = click(main, R.id.button_coach);
		assertEquals(CoachActivity.class.getName(), coach.getComponent().getClassName());
		assertEquals("35", coach.getStringExtra("age"));
		assertEquals("180", coach.getStringExtra("fcm"));

		// Friends and messages take lowercase login and passw extras, while the runs screen below
		// takes LOGIN and PASSW.
		for (int button : new int[] {R.id.button_amis, R.id.button_msg}) {
			Intent friends = click(main, button);
			assertEquals("alice", friends.getStringExtra("login"));
			assertEquals("alice1", friends.getStringExtra("passw"));
		}
		Intent runs = click(main, R.id.button_gps);
		assertEquals(GpxManageActivity.class.getName(), runs.getComponent().getClassName());
		assertEquals("alice", runs.getStringExtra("LOGIN"));
		assertEquals("alice1", runs.getStringExtra("PASSW"));

		// These eight buttons are checked only for the screen they start.
		Object[][] plain = {{R.id.button_vma, VmaActivity.class}, {R.id.button_fractionner, FractionnerActivity.class},
				{R.id.button_entrainement, TrainingActivity.class}, {R.id.button_stat, StatActivity.class},
				{R.id.button_login, LogsiteActivity.class}, {R.id.button_util, UtilisationActivity.class},
				{R.id.button_news, NewsActivity.class}, {R.id.button_cible, CibleActivity.class}};
		for (Object[] button : plain) {
			Intent started = click(main, (Integer) button[0]);
			assertEquals(((Class<?>) button[1]).getName(), started.getComponent().getClassName());
		}
	}
}
