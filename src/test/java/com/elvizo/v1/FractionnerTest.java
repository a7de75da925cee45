/*
 * Robolectric tests of the interval-training screen and the screen that adds, edits or deletes its
 * programmes. Programmes live one per line in split.txt in the app's Elvizo directory, which the
 * helpers read back as ISO-8859-1. A test either runs a chosen programme, advancing the main
 * looper by whole seconds to move through its phases, or long-presses a row and picks an item from
 * the context menu. That choice gives the FractManage intent, which the test builds and confirms,
 * then checks the file and the result code 1. The sounds played are recorded through
 * ShadowMediaPlayer's create listener.
 */
package com.elvizo.v1;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import elvizo.v1.R;

import static com.elvizo.v1.FromMenu.text;
import static com.elvizo.v1.GpsTrackTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FractionnerTest {

	/**
	 * The background expected behind the phase label during the preparation and rest phases; the
	 * work phase is red.
	 */
	private static final int BEIGE = Color.parseColor("#FFE4B8");
	/**
	 * The split.txt line of the second default programme, as sent in the "info_split" extra. Going
	 * by the inputs in addChecksTimesAndDeleteDropsTheRow, the last two fields are the session
	 * count and the preparation time, and each P block holds work time, rest time and repeat
	 * count.
	 */
	private static final String CARDIO = "2;Sitting Cardio;P1;01:00;01:00;3;00:06:00;P2;02:00;02:00;2;00:08:00;2;01:00";

	/**
	 * An instance field, so each test starts with an empty list. Entries are added in creation
	 * order, one per player the screen creates.
	 */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();

	@Before
	public void setUp() {
		// Gives every data source empty media info, so the shadow players accept the raw sounds
		// the screen sets.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	// Job 18: the three default programmes are listed (and written to split.txt); the chosen one
	// runs preparation, work and rest with their labels, colours and sounds through to the end
	@Test
	public void programmeRunsItsPhasesToTheEnd() throws Exception {
		FractionnerActivity fract = open();
		ListView list = fract.findViewById(R.id.listView1);
		assertEquals(3, list.getCount());
		assertEquals("Sitting Speed", row(list, 2).get("pvma"));
		// Three lines in split.txt show that the defaults were written out, not only listed.
		assertEquals(3, split().size());
		shadowOf(list).performItemClick(2); // 00:40 preparation, 10 x 00:30/00:30, 5 x 00:40/00:30
		assertEquals("Sitting Speed", text(fract, R.id.textView_global));

		TextView phase = fract.findViewById(R.id.textView_fract);
		ToggleButton toggle = fract.findViewById(R.id.toggleButton1);
		// Without this the chronometers do not tick, and the phases below would never change.
		GpsTrackTest.onScreen(fract.findViewById(R.id.chronometer1), fract.findViewById(R.id.chronometer2));
		toggle.performClick();
		assertEquals(fract.getString(R.string.preparation), phase.getText().toString());
		assertEquals(BEIGE, background(phase));
		// 41 seconds is the 40-second preparation plus one second to cross into work; each 31
		// below is a 30-second phase plus one.
		idle(41);
		assertEquals(fract.getString(R.string.travail), phase.getText().toString());
		assertEquals(Color.RED, background(phase));
		assertEquals(Color.WHITE, phase.getCurrentTextColor());
		idle(31);
		assertEquals(fract.getString(R.string.repos), phase.getText().toString());
		assertEquals(BEIGE, background(phase));
		idle(31);
		assertEquals(fract.getString(R.string.travail), phase.getText().toString());
		// yes at the start, come_on for each work phase, nice_work for the rest.
		assertEquals(Arrays.asList(R.raw.yes, R.raw.come_on, R.raw.nice_work, R.raw.come_on), played());

		// The whole programme lasts 40 + 10 × (30 + 30) + 5 × (40 + 30) = 990 seconds, so 1000
		// seconds reaches the end.
		idle(1000);
		assertEquals(fract.getString(R.string.termine), phase.getText().toString());
		assertFalse(toggle.isChecked());
		List<Integer> played = played();
		assertEquals(R.raw.yes, (int) played.get(played.size() - 1));
	}

	// Job 18, a programme must be chosen first; with voice on (loginpass) the phases are spoken
	@Test
	public void choiceFirstThenSpokenPhases() throws Exception {
		// The third field set to 1 turns voice on, as the spoken text and the empty player list
		// below show.
		Files.write(new File(getApplication().getDir("Elvizo", 0), "loginpass.txt").toPath(), "bruno;bruno1;1;0;0".getBytes());
		FractionnerActivity fract = open();
		ToggleButton toggle = fract.findViewById(R.id.toggleButton1);
		toggle.performClick();
		// Starting before a programme is chosen leaves the toggle off and shows the choix_seance
		// dialog.
		assertFalse(toggle.isChecked());
		assertEquals(fract.getString(R.string.choix_seance),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Row 1 is Sitting Cardio, whose preparation is 01:00. The 61 seconds below pass its end,
		// and the speech then says that the warm-up is over and to speed up.
		shadowOf((ListView) fract.findViewById(R.id.listView1)).performItemClick(1);
		GpsTrackTest.onScreen(fract.findViewById(R.id.chronometer1), fract.findViewById(R.id.chronometer2));
		toggle.performClick();
		idle(61);
		assertEquals(fract.getString(R.string.svoc_echauffement) + " " + fract.getString(R.string.svoc_termine) + " "
				+ fract.getString(R.string.svoc_accelerer), shadowOf(fract.ttobj).getLastSpokenText());
		// With voice on, no media player is created at all.
		assertTrue(players.isEmpty());
	}

	// Job 19: the long-press menu's edit opens FractManage with the row; OK rewrites that line of
	// split.txt (an accented title kept as typed), and the list reloads with it
	@Test
	public void editRewritesTheProgrammeAndListReloads() throws Exception {
		FractionnerActivity fract = open();
		// Opens the context menu on row 1 and picks edit, which gives the intent started for a
		// result.
		ShadowActivity.IntentForResult toManage = menu(fract, 1, R.string.editer);
		assertEquals(CARDIO, toManage.intent.getStringExtra("info_split"));
		FractManageActivity manage = Robolectric.buildActivity(FractManageActivity.class, toManage.intent).setup().get();
		assertEquals("Sitting Cardio", field(manage, R.id.editText_titre).getText().toString());
		field(manage, R.id.editText_titre).setText("Cardio l\u00e9ger");
		field(manage, R.id.editText_tts1).setText("01:30");
		manage.findViewById(R.id.Button_fract).performClick();
		assertEquals(1, shadowOf(manage).getResultCode());
		// split() reads the file as Latin-1, so the é typed in the title comes back as typed. The
		// edited work time is the fourth field.
		assertEquals("2;Cardio l\u00e9ger;P1;01:30;01:00;3;00:00:00;P2;02:00;02:00;2;00:00:00;2;01:00", split().get(1));

		// Passing result 1 back makes the screen start a new copy of itself. That copy is built
		// from the next started intent to see the reloaded list.
		shadowOf(fract).receiveResult(toManage.intent, 1, null);
		Intent reload = shadowOf(fract).getNextStartedActivity();
		ListView list = Robolectric.buildActivity(FractionnerActivity.class, reload).setup().get().findViewById(R.id.listView1);
		assertEquals("Cardio l\u00e9ger", row(list, 1).get("pvma"));
	}

	// Job 19: add checks its times (erreur_saisie, file unchanged) then appends; delete drops the row
	@Test
	public void addChecksTimesAndDeleteDropsTheRow() throws Exception {
		FractionnerActivity fract = open();
		FractManageActivity add = Robolectric.buildActivity(FractManageActivity.class,
				menu(fract, 0, R.string.ajouter).intent).setup().get();
		field(add, R.id.editText_titre).setText("Court");
		field(add, R.id.editText_prepa).setText("00:20");
		field(add, R.id.editText_seance).setText("1");
		field(add, R.id.editText_fos1).setText("4");
		field(add, R.id.editText_tts1).setText("00:30");
		// "0:30" has a one-digit minute and is refused with erreur_saisie; the file stays at three
		// lines.
		field(add, R.id.editText_trs1).setText("0:30");
		add.findViewById(R.id.Button_fract).performClick();
		assertEquals(add.getString(R.string.erreur_saisie),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(3, split().size());
		field(add, R.id.editText_trs1).setText("00:30");
		add.findViewById(R.id.Button_fract).performClick();
		assertEquals(1, shadowOf(add).getResultCode());
		// The new programme is appended as the fourth line, with the fields in the order described
		// at CARDIO.
		assertEquals("4;Court;P1;00:30;00:30;4;00:00:00;1;00:20", split().get(3));

		FractManageActivity delete = Robolectric.buildActivity(FractManageActivity.class,
				menu(open(), 1, R.string.supprimer).intent).setup().get();
		// In delete mode the fields are disabled, and OK alone removes the row.
		assertFalse(field(delete, R.id.editText_titre).isEnabled());
		delete.findViewById(R.id.Button_fract).performClick();
		assertEquals(1, shadowOf(delete).getResultCode());
		assertEquals(3, split().size());
		assertFalse(split().contains(CARDIO));
	}

	// Stopped in the work phase, a new start runs the preparation again before the work
	@Test
	public void restartBeginsWithThePreparation() throws Exception {
		FractionnerActivity fract = open();
		shadowOf((ListView) fract.findViewById(R.id.listView1)).performItemClick(2); // 00:40 preparation, 00:30 work
		GpsTrackTest.onScreen(fract.findViewById(R.id.chronometer1), fract.findViewById(R.id.chronometer2));
		ToggleButton toggle = fract.findViewById(R.id.toggleButton1);
		toggle.performClick();
		// 51 seconds is the 40-second preparation plus 11 seconds into the work phase.
		idle(51);
		toggle.performClick();
		toggle.performClick();
		// 31 seconds after the restart, the 40-second preparation is still running.
		idle(31);
		assertEquals(fract.getString(R.string.preparation), text(fract, R.id.textView_fract));
		// Ten more seconds make 41, past the preparation.
		idle(10);
		assertEquals(fract.getString(R.string.travail), text(fract, R.id.textView_fract));
	}

	// The screen lock taken at each start is free once the screen is destroyed
	@Test
	public void screenLockIsFreedAtDestroy() {
		ActivityController<FractionnerActivity> screen = Robolectric.buildActivity(FractionnerActivity.class,
				new Intent(getApplication(), FractionnerActivity.class)).setup();
		// Stopping and restarting runs onStart a second time, which takes the wake lock again
		// before destroy.
		screen.pause().stop().restart().start().resume();
		// getLatestWakeLock is the most recently created lock.
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		screen.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	// With split.txt emptied after the list was shown, add and delete work on the listed defaults
	@Test
	public void addAndDeleteWithAnEmptyFile() throws Exception {
		FractionnerActivity fract = open();
		Intent add = menu(fract, 0, R.string.ajouter).intent;
		Intent delete = menu(fract, 1, R.string.supprimer).intent;
		// Both intents were taken while the defaults were listed, and the file is emptied only
		// after that. Even so, the add below writes four lines: the three defaults and the new
		// one.
		Files.write(splitFile().toPath(), new byte[0]);
		FractManageActivity manage = Robolectric.buildActivity(FractManageActivity.class, add).setup().get();
		field(manage, R.id.editText_titre).setText("Court");
		field(manage, R.id.editText_prepa).setText("00:20");
		field(manage, R.id.editText_seance).setText("1");
		field(manage, R.id.editText_fos1).setText("4");
		field(manage, R.id.editText_tts1).setText("00:30");
		field(manage, R.id.editText_trs1).setText("00:30");
		manage.findViewById(R.id.Button_fract).performClick();
		assertEquals(4, split().size());
		assertEquals("4;Court;P1;00:30;00:30;4;00:00:00;1;00:20", split().get(3));

		Files.write(splitFile().toPath(), new byte[0]);
		// With the file emptied again, the delete leaves the two other defaults.
		Robolectric.buildActivity(FractManageActivity.class, delete).setup().get().findViewById(R.id.Button_fract).performClick();
		assertEquals(2, split().size());
		assertFalse(split().contains(CARDIO));
	}

	/** Opened as the main menu's button_fractionner does: no extras. */
	private static FractionnerActivity open() {
		return Robolectric.buildActivity(FractionnerActivity.class,
				new Intent(getApplication(), FractionnerActivity.class)).setup().get();
	}

	/** Long-presses a row and picks an item of the context menu; returns the screen it starts. */
	private static ShadowActivity.IntentForResult menu(FractionnerActivity fract, int position, int item) {
		ListView list = fract.findViewById(R.id.listView1);
		// the window is hidden under Robolectric, so the list is laid out by hand to get its rows
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		// getChildAt needs the manual layout above; without it there are no child rows and this
		// returns null.
		list.getChildAt(position).performLongClick();
		// Runs the posted work so the context menu dialog is shown before it is read.
		ShadowLooper.idleMainLooper();
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		List<String> items = new ArrayList<>();
		for (int i = 0; i < menu.getListView().getCount(); i++) {
			items.add(menu.getListView().getItemAtPosition(i).toString());
		}
		// Finds the item by its label. If the label is missing, indexOf gives -1.
		shadowOf(menu).clickOnItem(items.indexOf(fract.getString(item)));
		ShadowLooper.idleMainLooper();
		// Null when the chosen item started no screen for a result.
		return shadowOf(fract).getNextStartedActivityForResult();
	}

	private List<Integer> played() {
		List<Integer> ids = new ArrayList<>();
		for (ShadowMediaPlayer player : players) {
			ids.add(player.getSourceResId());
		}
		return ids;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, String> row(ListView list, int position) {
		// Each row is a map. Its "pvma" key holds the programme title.
		return (Map<String, String>) list.getItemAtPosition(position);
	}

	private static List<String> split() throws Exception {
		// Latin-1 maps each stored byte to one character, so an accented title compares equal to
		// the Java string.
		return Files.readAllLines(splitFile().toPath(), StandardCharsets.ISO_8859_1);
	}

	private static File splitFile() {
		return new File(getApplication().getDir("Elvizo", 0), "split.txt");
	}

	private static EditText field(FractManageActivity manage, int id) {
		return manage.findViewById(id);
	}

	private static int background(TextView view) {
		// Assumes the phase view's background is a plain ColorDrawable; any other drawable would
		// throw ClassCastException here.
		return ((ColorDrawable) view.getBackground()).getColor();
	}
}
