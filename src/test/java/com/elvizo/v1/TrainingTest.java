/*
 * Drives the training-plan screen through Robolectric the way a user would, starting from the menu
 * with a VMA record already written. It then checks the plan file rsent.txt that the screen saves
 * and the calendar screen the menu opens when training returns result code 1. Last, it checks the
 * calendar-edit intents that screen starts. openTraining has to run before calendarAfterTraining,
 * because the second replays the result into the main activity and request stored by the first.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

	/**
	 * Clicks the view times times, so zero means no click at all; the plan-length test relies on
	 * this to keep the default length on its first pass.
	 */
	private static void tap(Activity screen, int id, int times) {
		for (int i = 0; i < times; i++) {
			screen.findViewById(id).performClick();
		}
	}

	/**
	 * Set by openTraining and read by calendarAfterTraining, so both belong to the most recently
	 * opened menu.
	 */
	private MainActivity main;
	private Intent request;

	/** The training screen as the menu opens it, once a VMA is saved (the plan needs one). */
	private TrainingActivity openTraining() throws Exception {
		write("frsvma.txt", "10;00:50:00;12.0;14.117647058823529;5:0 min/km;4:15 min/km");
		main = menu();
		request = click(main, R.id.button_entrainement);
		// setup() takes the activity through create, start and resume, so its views exist before
		// any tap.
		return Robolectric.buildActivity(TrainingActivity.class, request).setup().get();
	}

	/** Training returned 1: the menu opens the calendar screen. */
	private CalendarTrainingActivity calendarAfterTraining() {
		// Hands result code 1, with no data, back to the menu as the answer to its stored request;
		// the menu's next started activity is then expected to be the calendar screen.
		shadowOf(main).receiveResult(request, 1, null);
		Intent calendar = shadowOf(main).getNextStartedActivity();
		return Robolectric.buildActivity(CalendarTrainingActivity.class, calendar).setup().get();
	}

	// Job 15: 2 months, 3 sessions on Tuesday, Thursday and Saturday: rsent.txt holds the three
	// sessions with their day codes, the calendar screen shows each on its weekday and adds each to
	// the calendar as a weekly event 9 times on that day
	@Test
	public void weeklyPlanIsSavedShownAndAddedToTheCalendar() throws Exception {
		TrainingActivity training = openTraining();
		// One tap moves the length from "1 mois" to "2 mois", and two taps on s_plus move the
		// sessions from one to three.
		tap(training, R.id.imageButton_e_plus, 1);
		tap(training, R.id.imageButton_s_plus, 2);
		assertEquals(string(R.string.deux_mois), text(training, R.id.textView_ent));
		assertEquals(string(R.string.trois_fois), text(training, R.id.textView_min));
		tap(training, R.id.checkBox_ma, 1);
		tap(training, R.id.checkBox_je, 1);
		tap(training, R.id.checkBox_sa, 1);
		tap(training, R.id.radio1, 1);
		tap(training, R.id.button_ok, 1);
		assertTrue(training.isFinishing());
		assertEquals(1, shadowOf(training).getResultCode());

		// One line per checked day in weekday order (Tuesday, Thursday, Saturday), each holding
		// length;day code;description.
		String[] sessions = read("rsent.txt").split("\n");
		assertEquals(3, sessions.length);
		String[] days = {"Ma", "J", "S"};
		for (int i = 0; i < 3; i++) {
			String[] fields = sessions[i].split(";");
			assertEquals("2 mois", fields[0]);
			assertEquals(days[i], fields[1]);
			assertTrue(fields[2], fields[2].startsWith("ElviZo: "));
		}

		CalendarTrainingActivity calendar = calendarAfterTraining();
		// The description saved in rsent.txt must appear unchanged on the screen, after the
		// session number and the weekday.
		String description = sessions[0].split(";")[2];
		assertEquals(string(R.string.seance) + "1 " + string(R.string.le) + " " + string(R.string.mardi) + " " + description,
				text(calendar, R.id.textView_seance1));
		assertTrue(text(calendar, R.id.textView_seance3).contains(" " + string(R.string.samedi) + " "));

		tap(calendar, R.id.button_calendrier, 1);
		String[] byDay = {"TU", "TH", "SA"};
		for (int i = 2; i >= 0; i--) { // the last one started comes first
			Intent event = shadowOf(calendar).getNextStartedActivity();
			assertEquals(Intent.ACTION_EDIT, event.getAction());
			assertEquals("vnd.android.cursor.item/event", event.getType());
			// COUNT=9 is the number of weeks for "2 mois", the same figure the plan-length test
			// expects.
			assertEquals("FREQ=WEEKLY;COUNT=9;WKST=SU;BYDAY=" + byDay[i], event.getStringExtra("rrule"));
			assertEquals(sessions[i].split(";")[2], event.getStringExtra("description"));
		}
		// Exactly three intents were started, one per session.
		assertNull(shadowOf(calendar).getNextStartedActivity());
	}

	// Fewer checked days than sessions is refused; a check beyond the count is undone, and lowering
	// the count clears the days
	@Test
	public void checkedDaysMustMatchTheSessions() throws Exception {
		TrainingActivity training = openTraining();
		tap(training, R.id.imageButton_s_plus, 1);
		tap(training, R.id.checkBox_lu, 1);
		tap(training, R.id.button_ok, 1);
		// With two sessions but only Monday checked, OK shows the error, keeps the screen open and
		// writes no rsent.txt.
		assertEquals(string(R.string.err_jour_ent), dialogMessage());
		assertFalse(training.isFinishing());
		assertFalse(new File(dir(), "rsent.txt").exists());

		tap(training, R.id.checkBox_me, 1);
		tap(training, R.id.checkBox_ve, 1);
		// Monday and Wednesday already fill the two sessions, so the check on Friday is reverted.
		assertFalse(((CheckBox) training.findViewById(R.id.checkBox_ve)).isChecked());
		tap(training, R.id.imageButton_s_moins, 1);
		assertEquals(string(R.string.une_fois), text(training, R.id.textView_min));
		assertFalse(((CheckBox) training.findViewById(R.id.checkBox_lu)).isChecked());
		assertFalse(((CheckBox) training.findViewById(R.id.checkBox_me)).isChecked());
	}

	// Each plan length offered (1, 2, 3, 6 months, 1 year) repeats the event its number of weeks
	@Test
	public void eachPlanLengthGivesItsNumberOfWeeks() throws Exception {
		String[] lengths = {"1 mois", "2 mois", "3 mois", "6 mois", "1 an"};
		// Paired by index with lengths: for example, "1 mois" gives 5 weekly events and "1 an"
		// gives 52.
		String[] counts = {"5", "9", "13", "26", "52"};
		for (int i = 0; i < lengths.length; i++) {
			// Each pass opens a fresh menu and training screen, which replaces main and request
			// for calendarAfterTraining.
			TrainingActivity training = openTraining();
			// Tapping i times steps through the lengths; i = 0 leaves the default "1 mois".
			tap(training, R.id.imageButton_e_plus, i);
			assertEquals(lengths[i], text(training, R.id.textView_ent));
			// The default is one session, so Sunday alone passes the day check and gives BYDAY=SU.
			tap(training, R.id.checkBox_di, 1);
			tap(training, R.id.button_ok, 1);

			CalendarTrainingActivity calendar = calendarAfterTraining();
			tap(calendar, R.id.button_calendrier, 1);
			assertEquals("FREQ=WEEKLY;COUNT=" + counts[i] + ";WKST=SU;BYDAY=SU",
					shadowOf(calendar).getNextStartedActivity().getStringExtra("rrule"));
		}
	}
}
