/*
 * Drives the recorded-runs screen and the usage screen through Robolectric, always opening them
 * from the main menu as a user would. Before each test a GPX run is written to the external
 * storage folder that the runs screen lists, with its summary in the track name. The tests save a
 * login in loginpass.txt and act on the first row through its long-press context menu. A send is
 * checked on disk, where the uploaded copy must match the local file byte for byte.
 */
package com.elvizo.v1;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import elvizo.v1.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Recorded runs (GpxManage) and the usage screen (Utilisation), both opened from the main menu. */
@RunWith(RobolectricTestRunner.class)
public class GpxManageTest {

	private static final String RUN = "20140915_RS_083000.gpx";
	private static final String SUMMARY = "Distance: 5km 200m Temps: 00:31:12 Vitesse: 10,0 Km/h Calories: 364";
	/**
	 * Folder where an upload lands, with one subfolder per user: R5 for emma and R4 for david,
	 * matching their positions in Links.LOGINS.
	 */
	private static final File SITE = new File("target/stubs/ftp/public_html/tracker.example/gpx");

	private File run;

	@Before
	public void recordedRun() throws Exception {
		Stubs.awaitReady();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		run = new File(Environment.getExternalStorageDirectory(), "Elvizo/" + RUN);
		// Creates the Elvizo folder when it is missing; mkdirs does nothing if it already exists.
		run.getParentFile().mkdirs();
		// as GpsTrackActivity writes it at stop: line 10 = start and summary (padded to 100), line 11 = time
		String header = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<gpx\n  version=\"1.1\"\n  creator=\"ElviZo - http://www.tracker.example\"\n"
				+ "  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n  xmlns=\"http://www.topografix.com/GPX/1/1\"\n"
				+ "  xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"\n"
				+ "  xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\">\n<trk>\n";
		// The track name holds a prefix, the date and time, then the summary left-aligned and
		// padded with spaces to 100 characters by %-100s. The row checked below shows only the
		// date, time and unpadded summary, so the screen reformats this line.
		Files.writeString(run.toPath(), header
				+ "  <name><![CDATA[Running starter 15/09/2014 - 08:30:00 - " + String.format("%-100s", SUMMARY) + "]]></name>\n"
				+ "  <time>2014-09-15T08:30:00Z</time>\n<trkseg>\n"
				+ "<trkpt lat=\"48.8566\" lon=\"2.3522\"><ele>35</ele><time>T08:30:04Z</time></trkpt>\n</trkseg>\n</trk>\n</gpx>\n");
	}

	// Job 31: the run is listed with its date and summary; Info shows it, Envoyer sends it to the site
	// folder of the user, Supprimer deletes it and the list is left empty
	@Test
	public void listsInfoSendsAndDeletesRun() throws Exception {
		// emma with password emma1 is accepted by the server, so the send entry is offered and the
		// upload goes through.
		FromMenu.write("loginpass.txt", "emma;emma1;0;0;0");
		GpxManageActivity gpx = openFromMain();
		ListView list = gpx.findViewById(R.id.listView_gpx);
		assertEquals("15/09/2014 08:30:00 - " + SUMMARY, rowText(list, R.id.fcm));
		assertEquals(RUN, rowText(list, R.id.pvma));

		// With a login, the first row's menu has three entries: Info, the send entry and
		// Supprimer. The next test shows only two when the login is empty.
		assertEquals(3, longPress(list).size());
		choose(list, gpx.getString(R.string.info));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains(SUMMARY));

		File sent = new File(SITE, "R5/" + RUN);
		// Any copy left by an earlier run is removed, so the byte comparison below proves that
		// this send wrote it.
		sent.delete();
		choose(list, gpx.getString(R.string.envoisite));
		assertEquals(gpx.getString(R.string.gps_envoi_reussi), ShadowToast.getTextOfLatestToast());
		assertArrayEquals(Files.readAllBytes(run.toPath()), Files.readAllBytes(sent.toPath()));

		choose(list, gpx.getString(R.string.supprimer));
		assertEquals(gpx.getString(R.string.suppression_faite), ShadowToast.getTextOfLatestToast());
		assertFalse(run.exists());
		// Once the run is deleted, the first row shows the aucune_course text instead of a run.
		assertEquals(gpx.getString(R.string.aucune_course), rowText(list, R.id.fcm));
	}

	// Job 31, refused login: login_echec and nothing sent; without a login the menu has no send entry
	@Test
	public void sendNeedsAcceptedLogin() throws Exception {
		FromMenu.write("loginpass.txt", "david;mauvais;0;0;0");
		GpxManageActivity gpx = openFromMain();
		ListView list = gpx.findViewById(R.id.listView_gpx);
		choose(list, gpx.getString(R.string.envoisite));
		assertEquals(gpx.getString(R.string.login_echec), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(SITE, "R4/" + RUN).exists());

		// Builds the screen directly with empty LOGIN and PASSW extras, the keys the menu uses, to
		// see the context menu without a login.
		Intent noLogin = new Intent(getApplication(), GpxManageActivity.class).putExtra("LOGIN", "").putExtra("PASSW", "");
		ListView list2 = Robolectric.buildActivity(GpxManageActivity.class, noLogin).setup().get().findViewById(R.id.listView_gpx);
		assertEquals(List.of(gpx.getString(R.string.info), gpx.getString(R.string.supprimer)), longPress(list2));
	}

	// Job 31, refused copy: the FTP server refuses the STOR (a folder holds the file's name), so the
	// error is shown and no success toast
	@Test
	public void refusedUploadIsNotReportedAsSent() throws Exception {
		FromMenu.write("loginpass.txt", "emma;emma1;0;0;0");
		File blocked = new File(SITE, "R5/" + RUN);
		blocked.delete();
		// mkdirs makes an empty folder, which the delete in finally can remove so that later sends
		// to R5 are not blocked.
		blocked.mkdirs();
		try {
			GpxManageActivity gpx = openFromMain();
			choose(gpx.findViewById(R.id.listView_gpx), gpx.getString(R.string.envoisite));
			assertEquals("00003: ElviZo file copy down", FromMenu.dialogMessage());
			// No toast of any kind was shown in this test, not just no success toast.
			assertNull(ShadowToast.getTextOfLatestToast());
		} finally {
			blocked.delete();
		}
	}

	// Job 32: the main menu's Mode d'emploi opens the usage text, which names every menu button
	@Test
	public void usageTextNamesEveryMenuButton() throws Exception {
		MainActivity main = FromMenu.menu();
		main.findViewById(R.id.button_util).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(UtilisationActivity.class.getName(), intent.getComponent().getClassName());
		UtilisationActivity util = Robolectric.buildActivity(UtilisationActivity.class, intent).setup().get();

		String text = ((TextView) util.findViewById(R.id.textView_utilisation)).getText().toString();
		// Lists all sixteen menu buttons. Each label is read from the menu itself, so renaming a
		// button also requires renaming it in the usage text.
		int[] buttons = { R.id.button_profil, R.id.button_cardio, R.id.button_vma, R.id.button_coach, R.id.button_gps,
				R.id.button_fractionner, R.id.button_calories, R.id.button_entrainement, R.id.button_stat, R.id.button_login,
				R.id.button_maj, R.id.button_util, R.id.button_news, R.id.button_cible, R.id.button_amis, R.id.button_msg };
		for (int id : buttons) {
			String label = ((TextView) main.findViewById(id)).getText().toString();
			// The label is the failure message, naming the first button that the usage text leaves
			// out.
			assertTrue(label, text.contains(label));
		}
	}

	// the main menu's Mes parcours button opens GpxManage with the saved login
	private static GpxManageActivity openFromMain() {
		// The intent the menu starts carries the saved login as LOGIN and PASSW extras, so the
		// screen is built from that intent.
		MainActivity main = FromMenu.menu();
		main.findViewById(R.id.button_gps).performClick();
		return Robolectric.buildActivity(GpxManageActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	private static String rowText(ListView list, int id) {
		// Idling the main looper lets the list lay out its rows before child 0 is read.
		ShadowLooper.idleMainLooper();
		return ((TextView) list.getChildAt(0).findViewById(id)).getText().toString();
	}

	// long press on the first row: the context menu's entries
	private static List<String> longPress(ListView list) {
		ShadowLooper.idleMainLooper();
		list.getChildAt(0).performLongClick();
		ListAdapter items = ShadowAlertDialog.getLatestAlertDialog().getListView().getAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < items.getCount(); i++) {
			titles.add(items.getItem(i).toString());
		}
		return titles;
	}

	private static void choose(ListView list, String entry) {
		// Each choice opens a fresh context menu by long press, then clicks the entry at the index
		// of its title.
		int index = longPress(list).indexOf(entry);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		// Idles after the click so the action's toast, dialog or list refresh is in place before
		// the caller checks it.
		ShadowLooper.idleMainLooper();
	}

}
