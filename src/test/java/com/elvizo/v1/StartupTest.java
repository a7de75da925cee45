package com.elvizo.v1;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import elvizo.v1.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

/** Splash quick run, main start-up (login, version and news over FTP), tips update, news. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	private static final String PROFILE = "0;60;35;0;0;1;0;1;185;70;175"; // expert 1, fcm 185
	private static final File FTP = new File("target/stubs/ftp/public_html/site.example/stockconseil");

	@Before
	public void stubs() throws Exception {
		Stubs.awaitReady();
	}

	// Job 2: the server accepts the login; the run screen gets fcr, fcm, the saved VMA, weight, net 1
	@Test
	public void quickRunChecksLoginAndPassesProfile() throws Exception {
		FromMenu.write("frsprofile.txt", PROFILE);
		FromMenu.write("frsvma.txt", "10;00:36:00;16.66;16.6666667;3:36;3:36");
		FromMenu.write("loginpass.txt", "emma;emma1;1;0;0");
		Intent run = quickRun();

		assertEquals(GpsTrackActivity.class.getName(), run.getComponent().getClassName());
		assertEquals("60", run.getStringExtra("fcr"));
		assertEquals("185", run.getStringExtra("fcm"));
		assertEquals("16.66", run.getStringExtra("vma"));
		assertEquals("70", run.getStringExtra("poids"));
		assertEquals("1", run.getStringExtra("net"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// Job 2, refused login and no VMA saved: "no network" dialog, the run starts with net 0 and VMA 0
	@Test
	public void quickRunRefusedLoginWarnsNoNetwork() throws Exception {
		FromMenu.write("loginpass.txt", "emma;mauvais;1;0;0");
		Intent run = quickRun();

		assertEquals(getApplication().getString(R.string.pas_de_reseau), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertEquals("0", run.getStringExtra("net"));
		assertEquals("0", run.getStringExtra("vma"));
	}

	// Job 4: login banner, news downloaded, old version kept while the update prompt asks; news OK opens News
	@Test
	public void startupFetchesNewsAndVersionThenNewsDialogOpensNews() throws Exception {
		FromMenu.write("loginpass.txt", "emma;emma1;0;0;0");
		FromMenu.write("frsprofile.txt", PROFILE);
		FromMenu.write("rsfichevers.txt", "1.0;01/08/2014");
		MainActivity main = startMain("1");

		assertEquals(main.getString(R.string.ehome) + " emma", ((TextView) main.findViewById(R.id.textView12)).getText().toString());
		assertArrayEquals(Files.readAllBytes(new File(FTP, "rsnews-en.txt").toPath()), Files.readAllBytes(local("rsnews-en.txt").toPath()));
		assertEquals("1.0;01/08/2014", read("rsfichevers.txt"));
		assertEquals(main.getString(R.string.mise_a_jour_question), message(ShadowAlertDialog.getLatestAlertDialog()));

		dialog(main.getString(R.string.nouvelles_news)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(NewsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	// Job 4, accepting the start-up update prompt downloads the tips and restarts with splash 2
	@Test
	public void startupUpdatePromptDownloadsTips() throws Exception {
		FromMenu.write("frsprofile.txt", PROFILE);
		FromMenu.write("rsfichevers.txt", "1.0;01/08/2014");
		MainActivity main = startMain("1");

		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertArrayEquals(Files.readAllBytes(new File(FTP, "rsconseil-en.txt").toPath()), Files.readAllBytes(local("rsconseil-en.txt").toPath()));
		assertEquals(lastLine(new File(FTP, "rsfichevers.txt")), read("rsfichevers.txt"));
		assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("splash"));
	}

	// Job 4, without login nor profile and news already read: only the login alert, no news, no update prompt
	@Test
	public void startupWithoutLoginNorProfileOnlyAsksForLogin() throws Exception {
		Files.copy(new File(FTP, "rsnews-en.txt").toPath(), local("rsnews-en.txt").toPath());
		MainActivity main = startMain("1");

		assertEquals(1, ShadowDialog.getShownDialogs().size());
		assertEquals(main.getString(R.string.login_gps_alerte), message(ShadowAlertDialog.getLatestAlertDialog()));
		assertFalse(((TextView) main.findViewById(R.id.textView12)).getText().toString().startsWith(main.getString(R.string.ehome)));
	}

	// Job 4, news file missing on the server: the failed download is reported, not taken for done
	@Test
	public void missingNewsFileIsReported() throws Exception {
		File news = new File(FTP, "rsnews-en.txt");
		File away = new File(FTP, "rsnews-en.away");
		assertTrue(news.renameTo(away));
		try {
			startMain("1");
			dialog("ElviZo file copy down");
		} finally {
			away.renameTo(news);
		}
	}

	// Job 5: button_maj downloads rsconseil-en.txt, writes the new version, restarts with "update finished"
	@Test
	public void updateButtonDownloadsTipsAndRestarts() throws Exception {
		MainActivity main = startMain("1");
		main.findViewById(R.id.button_maj).performClick();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.mise_a_jour_question), message(question));
		question.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();

		assertArrayEquals(Files.readAllBytes(new File(FTP, "rsconseil-en.txt").toPath()), Files.readAllBytes(local("rsconseil-en.txt").toPath()));
		assertEquals(lastLine(new File(FTP, "rsfichevers.txt")), read("rsfichevers.txt"));
		assertTrue(main.isFinishing());
		Intent restart = shadowOf(main).getNextStartedActivity();
		assertEquals("2", restart.getStringExtra("splash"));
		Robolectric.buildActivity(MainActivity.class, restart).setup();
		assertTrue(dialog(main.getString(R.string.mise_a_jour_termine)).isShowing());
	}

	// Job 8: button_news opens News, which shows the date and text of the downloaded news
	@Test
	public void newsShowsDownloadedNews() throws Exception {
		MainActivity main = startMain("1");
		main.findViewById(R.id.button_news).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, intent).setup().get();

		String[] expected = lastLine(new File(FTP, "rsnews-en.txt")).split(";");
		assertEquals(expected[0], ((TextView) news.findViewById(R.id.textView_date)).getText().toString());
		assertEquals(expected[1], ((TextView) news.findViewById(R.id.textView_news)).getText().toString());
	}

	// Job 8, a news line with a date and no text: News opens with the date and an empty text
	@Test
	public void newsLineWithoutTextShowsTheDate() throws Exception {
		FromMenu.write("rsnews-en.txt", "01/09/2014\n");
		NewsActivity news = Robolectric.buildActivity(NewsActivity.class, FromMenu.click(FromMenu.menu(), R.id.button_news)).setup().get();

		assertEquals("01/09/2014", ((TextView) news.findViewById(R.id.textView_date)).getText().toString());
		assertEquals("", ((TextView) news.findViewById(R.id.textView_news)).getText().toString());
	}

	private static Intent quickRun() {
		SplashscreenActivity splash = Robolectric.buildActivity(SplashscreenActivity.class).setup().get();
		splash.findViewById(R.id.button1).performClick();
		return shadowOf(splash).getNextStartedActivity();
	}

	// the main menu as Splashscreen's button2 starts it
	private static MainActivity startMain(String splash) {
		Intent intent = new Intent(getApplication(), MainActivity.class).putExtra("splash", splash);
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	private static AlertDialog dialog(String message) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && message.equals(message((AlertDialog) d))) {
				return (AlertDialog) d;
			}
		}
		throw new AssertionError("no dialog: " + message);
	}

	private static String message(AlertDialog dialog) {
		return String.valueOf(shadowOf(dialog).getMessage());
	}

	private static File local(String name) {
		return new File(FromMenu.dir(), name);
	}

	private static String read(String name) throws Exception {
		return lastLine(local(name));
	}

	private static String lastLine(File file) throws Exception {
		String last = "";
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.ISO_8859_1)) {
			last = line;
		}
		return last;
	}
}
