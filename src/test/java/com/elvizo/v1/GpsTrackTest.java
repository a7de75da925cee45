package com.elvizo.v1;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import elvizo.v1.R;

import static com.elvizo.v1.FromMenu.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GpsTrackTest {

	private static final String FTP_GPX = "target/stubs/ftp/public_html/tracker.example/gpx/";
	private static final int BEIGE = Color.parseColor("#FFE4B8");

	/** Sounds asked for, in order (raw resource ids). */
	private final List<ShadowMediaPlayer> players = new ArrayList<>();
	private LocationManager locations;

	@Before
	public void setUp() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		locations = (LocationManager) getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setLocationEnabled(true);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
	}

	// Job 20: toggle on, fixes tens of metres apart, toggle off: distance, duration, average and
	// instant speed on screen, a trkpt per fix, the run saved on the SD card with its summary
	@Test
	public void runFromFixesIsShownAndSaved() throws Exception {
		GpsTrackActivity run = start("0");
		ToggleButton toggle = run.findViewById(R.id.toggleButton1);
		toggle.performClick();
		Location a = at(48.8500), b = at(48.8505), c = at(48.8508), d = at(48.8510);
		int t0 = fix(run, a);
		nextSecond();
		int t1 = fix(run, b);
		nextSecond();
		int t2 = fix(run, c);

		double distance = (double) a.distanceTo(b) + (double) b.distanceTo(c);
		assertEquals((int) distance + "m", text(run, R.id.latitude));
		assertEquals(String.format("00:00:%02d", t2 - t0), text(run, R.id.longitude));
		assertEquals(kmh(distance * 3600 / (t2 - t0) / 1000), text(run, R.id.altitude));
		// instant speed over the last leg only (c - b), not since the start
		assertEquals(kmh(b.distanceTo(c) * 3600d / (t2 - t1) / 1000), text(run, R.id.alinstant));
		fix(run, d); // same second as c: no time to divide by
		assertEquals("0 Km/h", text(run, R.id.alinstant));

		toggle.performClick();
		assertEquals(4, count(read(new File(run.getDir("Elvizo", 0), "current_RS.gpx")), "<trkpt"));
		File[] saved = new File(Environment.getExternalStorageDirectory(), "Elvizo").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName(), saved[0].getName().matches("\\d{8}_RS_\\d{6}\\.gpx"));
		String summary = Files.readAllLines(saved[0].toPath()).get(9);
		assertTrue(summary, summary.contains(run.getString(R.string.gps_distance) + ": " + text(run, R.id.latitude)
				+ " " + run.getString(R.string.gps_duree_f) + ": " + text(run, R.id.longitude)));
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith(saved[0].getName()));
	}

	// Job 20, calories: the mean heart rate lies between resting and max (60 and 190: 140), so an
	// hour at VMA 15 and 70 kg is 556 kcal; with no VMA (empty) the fixes are tracked at 0 kcal
	@Test
	public void caloriesTakeRestingAndMaxHeartRate() {
		assertEquals(556, start("0").calculKiloCal(3600));
		GpsTrackActivity run = screen("0", "").setup().get();
		run.<ToggleButton>findViewById(R.id.toggleButton1).performClick();
		fix(run, at(48.8500));
		fix(run, at(48.8505));
		assertEquals((int) at(48.8500).distanceTo(at(48.8505)) + "m", text(run, R.id.latitude));
		assertEquals("0 " + run.getString(R.string.kcal), run.s_calories);
	}

	// Job 20: back from Cible or another app, onStart runs again; the screen lock is still freed at destroy
	@Test
	public void screenLockIsFreedAfterReturns() {
		ActivityController<GpsTrackActivity> screen = screen("0", "15").setup();
		screen.pause().stop().restart().start().resume();
		screen.pause().stop().destroy();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	// Job 20, GPS off: toast, the toggle goes back off, nothing tracked
	@Test
	public void gpsOffLeavesToggleOff() {
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		GpsTrackActivity run = start("0");
		ToggleButton toggle = run.findViewById(R.id.toggleButton1);
		toggle.performClick();
		assertFalse(toggle.isChecked());
		assertEquals(run.getString(R.string.source_disabled), ShadowToast.getTextOfLatestToast());
		assertEquals(run.getString(R.string.no_tracking_gps), text(run, R.id.textView_tracking));
	}

	// Job 21: objective and alert chosen in Cible are announced, then spoken when reached (voice on)
	@Test
	public void objectiveAndAlertFromCibleAreSpoken() throws Exception {
		loginpass("bruno;bruno1;1;0;0");
		GpsTrackActivity run = start("0");
		run.onInit(TextToSpeech.SUCCESS);
		run.findViewById(R.id.button_cible).performClick();
		ShadowActivity.IntentForResult toCible = shadowOf(run).getNextStartedActivityForResult();
		assertEquals("0", toCible.intent.getStringExtra("origine"));
		CibleActivity cible = Robolectric.buildActivity(CibleActivity.class, toCible.intent).setup().get();
		shadowOf((ListView) cible.findViewById(R.id.listView_cible)).performItemClick(0);  // 1 km
		shadowOf((ListView) cible.findViewById(R.id.listView_alerte)).performItemClick(0); // every 100 m
		cible.findViewById(R.id.button_ok).performClick();
		assertEquals(100100, shadowOf(cible).getResultCode());
		assertEquals("bruno;bruno1;1;0;0", read(new File(run.getDir("Elvizo", 0), "loginpass.txt")));

		shadowOf(run).receiveResult(toCible.intent, shadowOf(cible).getResultCode(), null);
		assertEquals(run.getString(R.string.objectif_di1), text(run, R.id.textView_objectif));
		assertEquals(run.getString(R.string.alerte_di1), text(run, R.id.textView_alerte));
		String announce = shadowOf(run.ttobj).getLastSpokenText();
		assertTrue(announce, announce.contains(run.getString(R.string.objectif_di1))
				&& announce.contains(run.getString(R.string.alerte_di1)));

		run.<ToggleButton>findViewById(R.id.toggleButton1).performClick();
		fix(run, at(48.8500));
		fix(run, at(48.8514)); // about 155 m: first alert
		String alert = shadowOf(run.ttobj).getLastSpokenText();
		assertTrue(alert, alert.startsWith(run.getString(R.string.svoc_parcour) + "    " + text(run, R.id.latitude)));
		fix(run, at(48.8600)); // past 1 km: objective reached
		String reached = run.getString(R.string.svoc_objectif) + " " + run.getString(R.string.svoc_termine);
		assertTrue(shadowOf(run.ttobj).getSpokenTextList().stream().anyMatch(s -> s.startsWith(reached)));
	}

	// Job 21, voice off and the code saved in loginpass: labels shown, raw sounds played instead
	@Test
	public void savedObjectiveWithVoiceOffPlaysSounds() {
		loginpass("bruno;bruno1;0;0;100100");
		GpsTrackActivity run = start("0");
		assertTrue(run.findViewById(R.id.textView_objectif).isShown());
		assertEquals(run.getString(R.string.objectif_di1), text(run, R.id.textView_objectif));
		assertEquals(run.getString(R.string.alerte_di1), text(run, R.id.textView_alerte));

		run.<ToggleButton>findViewById(R.id.toggleButton1).performClick();
		fix(run, at(48.8500));
		fix(run, at(48.8514));
		fix(run, at(48.8600));
		assertEquals(Arrays.asList(R.raw.yes, R.raw.come_on, R.raw.alerte, R.raw.objectif, R.raw.alerte), played());
	}

	// Job 21, speed objective 10 km/h held between two fixes: announced ("yes" with voice off)
	@Test
	public void heldTargetSpeedIsAnnounced() throws Exception {
		loginpass("bruno;bruno1;0;0;304000");
		GpsTrackActivity run = start("0");
		assertEquals(run.getString(R.string.objectif_vi5), text(run, R.id.textView_objectif));
		run.<ToggleButton>findViewById(R.id.toggleButton1).performClick();
		Location a = at(48.8500);
		int t0 = fix(run, a);
		nextSecond();
		double degreePerMetre = 0.001 / a.distanceTo(at(48.8510));
		fix(run, at(48.8500 + 10 / 3.6 * (second() - t0) * degreePerMetre));
		assertEquals("10 Km/h", text(run, R.id.alinstant));
		assertEquals(Arrays.asList(R.raw.yes, R.raw.come_on, R.raw.yes), played());
	}

	// Job 22: an interval objective (4xx) runs warm-up, fast and recovery phases on chronometer2
	@Test
	public void intervalObjectiveRunsItsPhases() {
		loginpass("bruno;bruno1;0;0;402000"); // Sitting Speed: 00:40 warm-up, 00:30 fast, 00:30 slow
		GpsTrackActivity run = start("0");
		Chronometer phase = run.findViewById(R.id.chronometer2);
		onScreen(run.findViewById(R.id.chronometer1), phase);
		assertEquals("Sitting Speed", text(run, R.id.textView_objectif));
		assertTrue(phase.isShown());

		run.<ToggleButton>findViewById(R.id.toggleButton1).performClick();
		fix(run, at(48.8500));
		assertEquals(BEIGE, background(phase));
		players.clear();
		idle(41);
		assertEquals(Color.RED, background(phase));
		assertEquals(Color.WHITE, phase.getCurrentTextColor());
		idle(31);
		assertEquals(BEIGE, background(phase));
		assertEquals(Color.BLACK, phase.getCurrentTextColor());
		idle(31);
		assertEquals(Color.RED, background(phase));
		assertEquals(Arrays.asList(R.raw.come_on, R.raw.nice_work, R.raw.come_on), played());
	}

	// Job 23: private live run: log in, live.gpx uploaded on each fix to R<id>/lv, deleted at stop
	@Test
	public void privateLiveRunIsUploadedThenDeleted() throws Exception {
		Stubs.awaitReady();
		loginpass("david;david1;0;1;0");
		GpsTrackActivity run = start("0");
		assertEquals(run.getString(R.string.gps_prive), text(run, R.id.textView1));
		ToggleButton toggle = run.findViewById(R.id.toggleButton1);
		toggle.performClick();
		File live = new File(FTP_GPX + "R4/lv/live.gpx");
		fix(run, at(48.8500));
		assertEquals(1, count(read(live), "<trkpt"));
		fix(run, at(48.8505));
		assertEquals(2, count(read(live), "<trkpt"));
		assertTrue(read(live).endsWith("</gpx>"));

		toggle.performClick();
		assertFalse(live.exists());
	}

	// Job 23, public: the live file is tv/R<id>, and that one is deleted at stop
	@Test
	public void publicLiveRunIsUploadedThenDeleted() throws Exception {
		Stubs.awaitReady();
		loginpass("emma;emma1;0;2;0");
		GpsTrackActivity run = start("0");
		assertEquals(run.getString(R.string.gps_publique), text(run, R.id.textView1));
		ToggleButton toggle = run.findViewById(R.id.toggleButton1);
		toggle.performClick();
		fix(run, at(48.8500));
		File live = new File(FTP_GPX + "tv/R5");
		assertEquals(1, count(read(live), "<trkpt"));
		assertFalse(new File(FTP_GPX + "R5/lv/live.gpx").exists());

		toggle.performClick();
		assertFalse(live.exists());
	}

	// Job 24: messages accepted: a friend's unread message is spoken and marked read; the run's
	// start and stop reach the server (the friend link shows run, then ami again)
	@Test
	public void friendMessageIsSpokenDuringRun() throws Exception {
		Stubs.awaitReady();
		String alice = "login=alice&motdepasse=alice1", bruno = "login=bruno&motdepasse=bruno1";
		// seeded friends; made friends again in case another test changed their link
		post("request_insertamis", alice + "&values=" + URLEncoder.encode("2;request;2024-05-01 09:00:00;0;Bruno Lefevre", "UTF-8"));
		post("request_acceptamis", bruno + "&values=" + URLEncoder.encode("1;2;2024-05-01 09:05:00", "UTF-8"));
		post("request_acceptamis", alice + "&values=" + URLEncoder.encode("2;1;2024-05-01 09:05:00", "UTF-8"));
		// the run reads the oldest unread message: mark those left by other tests read first
		for (String unread; (unread = post("request_getmsgrun", bruno)).startsWith("1"); ) {
			post("request_updatemsgrun", bruno + "&values=" + unread.split(";")[2]);
		}
		String text = "Courage Bruno " + System.nanoTime();
		assertEquals("1", post("request_insertmsg", alice + "&values="
				+ URLEncoder.encode("2;" + text + ";2024-05-01 10:00:00;Bruno Lefevre ", "UTF-8")));

		loginpass("bruno;bruno1;0;0;0");
		GpsTrackActivity run = start("1");
		AlertDialog accept = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(run.getString(R.string.accept_message), shadowOf(accept).getMessage().toString());
		accept.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		ToggleButton toggle = run.findViewById(R.id.toggleButton1);
		toggle.performClick();
		assertEquals("run", linkStatus(bruno));

		fix(run, at(48.8500));
		assertTrue(shadowOf(run.ttobj).getSpokenTextList()
				.contains(run.getString(R.string.message_de) + " Alice Martin " + text));
		assertEquals("0", post("request_getmsgrun", bruno));

		toggle.performClick();
		assertEquals("ami", linkStatus(bruno));
	}

	// Job 25: button_music says so when no player is installed, else opens the player
	@Test
	public void musicButtonOpensPlayer() throws Exception {
		GpsTrackActivity run = start("0");
		run.findViewById(R.id.button_music).performClick();
		assertEquals("I didn't find your Music Player...", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(run).getNextStartedActivity());

		ShadowPackageManager packages = shadowOf(getApplication().getPackageManager());
		ComponentName player = new ComponentName("com.android.music", "com.android.music.MusicBrowserActivity");
		packages.addActivityIfNotPresent(player);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(player, launcher);
		run.findViewById(R.id.button_music).performClick();
		assertEquals(player, shadowOf(run).getNextStartedActivity().getComponent());
	}

	/** Opened the way SplashscreenActivity's button1 does, with profile values. */
	private static GpsTrackActivity start(String net) {
		return screen(net, "15").setup().get();
	}

	/** The same with this VMA, not yet created. */
	private static ActivityController<GpsTrackActivity> screen(String net, String vma) {
		Intent intent = new Intent(getApplication(), GpsTrackActivity.class)
				.putExtra("fcr", "60").putExtra("fcm", "190").putExtra("vma", vma)
				.putExtra("poids", "70").putExtra("net", net);
		return Robolectric.buildActivity(GpsTrackActivity.class, intent);
	}

	private static void loginpass(String line) {
		try {
			Files.write(new File(getApplication().getDir("Elvizo", 0), "loginpass.txt").toPath(),
					line.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A fix on the meridian of the start, at this latitude. */
	private static Location at(double latitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(2.35);
		fix.setAltitude(35);
		return fix;
	}

	/** Gives the fix to the run; returns the second of the day it was given at. */
	private static int fix(GpsTrackActivity run, Location fix) {
		int now = second();
		run.onLocationChanged(fix);
		return now;
	}

	/** The second of the day on the wall clock. */
	private static int second() {
		Calendar now = Calendar.getInstance();
		return now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
	}

	/** The run's durations come from the wall clock: wait just past its next second. */
	private static void nextSecond() throws InterruptedException {
		Thread.sleep(1020 - System.currentTimeMillis() % 1000);
	}

	/** Robolectric keeps the window hidden; chronometers only tick on a shown window. */
	static void onScreen(View... views) {
		for (View view : views) {
			view.dispatchWindowVisibilityChanged(View.VISIBLE);
		}
	}

	static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private List<Integer> played() {
		List<Integer> ids = new ArrayList<>();
		for (ShadowMediaPlayer player : players) {
			ids.add(player.getSourceResId());
		}
		return ids;
	}

	private static String kmh(double speed) {
		return new DecimalFormat("0.#").format(speed) + " Km/h";
	}

	private static int background(Chronometer chronometer) {
		return ((ColorDrawable) chronometer.getBackground()).getColor();
	}

	private static String read(File file) throws IOException {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim();
	}

	private static int count(String text, String part) {
		return text.split(part, -1).length - 1;
	}

	/** Status of the alice-bruno link in the caller's friends list. */
	private static String linkStatus(String caller) throws IOException {
		for (String record : post("request_searchamis", caller).split("_!!_")) {
			String[] fields = record.split(";");
			if (fields.length > 2 && (fields[0] + fields[1]).matches("12|21")) {
				return fields[2];
			}
		}
		return "";
	}

	private static String post(String request, String form) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(
				"https://app.example/requestcenter/" + request + ".php").openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
	}
}
