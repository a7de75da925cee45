/*
 * Runs a GPS running session on one Android screen: a toggle starts location updates, each
 * position is appended as a track point to a private GPX file, and cumulative distance, time,
 * speed and estimated calories are shown and checked against an optional objective and alert. The
 * objective and alert come either from a target screen or from a code in a saved settings file.
 * Feedback is spoken through text to speech or played as short sounds, and the music stream is
 * muted while speech plays. An optional interval mode drives two chronometers through preparation,
 * fast and recovery phases taken from a parsed session line. With stored credentials the track can
 * be uploaded live over FTPS, small POST requests report start and stop and fetch messages to read
 * aloud, and stopping closes the GPX, writes a copy with a summary in its name element and copies
 * it to external storage.
 */
package com.elvizo.v1;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Color;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.ftp.FTPReply;

import elvizo.v1.R;

/**
 * The activity is at once the click handler for its two buttons, the location listener that
 * receives positions and the text-to-speech init listener. Almost all state lives in the
 * package-visible fields below and is shared between the location callback, the chronometer tick
 * and the network helpers they call.
 */
@SuppressLint({ "SimpleDateFormat", "DefaultLocale" })
@SuppressWarnings("deprecation")
public class GpsTrackActivity extends Activity implements OnClickListener,
		LocationListener, TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener {
	// Intent extra keys shared with the screen that starts this one and with the target screen
	// opened from the objective button; every value arrives as a string and is parsed where it is
	// used.
	String EXTRA_VMA = "vma";
	String EXTRA_FCR = "fcr";
	String EXTRA_FCM = "fcm";
	String EXTRA_POI = "poids";
	String EXTRA_ORI = "origine";
	String EXTRA_RES = "net";
	String sval_poids = "";
	
	private String TAG = "Oups";
	// Guards the one-time reading of the saved credentials file; it is set right after the read in
	// onCreate, so that block runs once per activity instance.
	boolean first_test_login = false;
	boolean avec_login = false;
	String login = "";
	String password = "";
	String sval_loginpass = "";
	// Fields of the last line of loginpass.txt split on ';': login, password, voice flag ('1'
	// turns spoken mode on), GPS mode ('1' live private, '2' live public, anything else local) and
	// an objective/alert code. Lines of two to five fields are accepted.
	String[] login_et_pass = { "", "" };
	String la_latitude = "";
	String la_longitude = "";
	String la_altitude = "";
	String datetime1 = "";
	String datetime2 = "";
	String nom_fichier_gpx = "";
	String year_yyyy = "";
	String month_mm = "";
	String day_dd = "";
	String hour_hh = "";
	String minute_mm = "";
	String second_ss = "";
	// gps_actif is true from startTracking to stopTracking; gps_pass1 stays true until the first
	// position of a run has written the GPX header; gps_live and gps_public come from the saved
	// mode and choose whether and where positions are uploaded.
	boolean gps_actif = false;
	boolean gps_pass1 = true;
	boolean gps_live = false;
	boolean gps_public = false;
	boolean gps_public_pass = false;
	// Completion flags for the three GPX stages: header written at the first position, at least
	// one point written, footer written on stop. stopTracking saves and announces the run only
	// when all three are set, which requires at least one position.
	boolean controlEtape1 = false;
	boolean controlEtape2 = false;
	boolean controlEtape3 = false;
	// Menu labels; onCreate replaces these defaults with localized strings.
	String[] monMenuItems = { "Envoyer sur le Site", "Envoyer sur CarteSD", "Ignorer" };
	String[] monMenuItems0 = { "Envoyer sur CarteSD", "Ignorer" };
	File dir = null;
	// file_write is the working GPX (current_RS.gpx) that positions are appended to; file_live
	// (live_RS) is rebuilt from it by MajFichierFinal with a summary in the name element, and it
	// is the file uploaded and copied to external storage.
	File file_write = null;
	File file_live = null;
	// Endpoints of the last segment; all four stay null until the first position, and
	// CalculDistance adds nothing while any is null.
	Double start_latitude = null;
	Double start_longitude = null;
	Double end_latitude = null;
	Double end_longitude = null;
	// distance is the running total in metres and distance_instant the metres between the last two
	// positions; allure and allure_instant are the matching speeds in km/h computed in
	// afficherLocation.
	Double distance = 0.0d;
	Double distance_instant = 0.0d;
	Double allure = 0.0d;
	Double allure_instant = 0.0d;
	// Wall-clock hour, minute and second of the first position (deb_), the previous one (prv_) and
	// the current one (cur_); CalculDuree turns each triple into seconds since midnight to derive
	// durations.
	int deb_h = 0;
	int deb_m = 0;
	int deb_s = 0;
	int prv_h = 0;
	int prv_m = 0;
	int prv_s = 0;
	int cur_h = 0;
	int cur_m = 0;
	int cur_s = 0;
	// duree is seconds since the first position and duree_instant seconds since the previous one,
	// both set by CalculDuree.
	int duree = 0;
	int duree_instant = 0;
	int calories = 0;
	String duree_aff = "";
	String s_allure = "";
	String s_distance = "";
	String s_calories = "";
	String s_duree = "";
	String voc_allure_instant = "";
	// Formats speeds with at most one decimal, so 10.0 gives "10" and 10.26 gives "10.3";
	// executeObjectif also compares speeds through this format.
	NumberFormat nf = new DecimalFormat("0.#");
	Location previous_location;
	Location location;
	LocationManager lManager;
	private ToggleButton toggle;
	private Button bt_cible, bt_music;
	private AudioManager audioFlux;
	boolean gps_ok = false;
	private MediaPlayer mPlayer = null;
	protected PowerManager.WakeLock vWakeLock;
	// Speed bands in km/h derived in onCreate as fixed shares of the VMA extra; they stay null
	// when the VMA extra is empty.
	Double vma_debut;
	Double vma_facile;
	Double vma_fitness;
	Double vma_cardio;
	Double vma_vitesse;
	Double vma_sprint;
	// Thresholds for the heart icon in Vma mode: below vma_rose green, from vma_rose up to
	// vma_rouge pink, at or above vma_rouge red.
	Double vma_rose = 0.0d;
	Double vma_rouge = 0.0d;
	// True only when the VMA extra is non-empty; it gates the heart icon and makes calculKiloCal
	// use the VMA instead of 0.
	boolean vma_dispo = false;
	ImageView coeur;
	String sval_vma = "";
	String sval_fcr = "";
	String sval_fcm = "";
	boolean controle_login = false;
	String s_recap = "";
	String dirUti = "";
	ImageView im_objectif, im_alerte;
	TextView tv_objectif, tv_alerte;
	String[] reponseDecoupe;
	// Active objective kind set by traiteObjectifAlerte: "Distance", "Duree", "Vitesse",
	// "Fractionner", "Vma", "Calories" or empty; executeObjectif and the first-position code
	// branch on these exact strings.
	String objectifActif = "";
	Double valueObjectifDistance = 0.0d;
	Double valueObjectifVitesse = 0.0d;
	int valueObjectifDuree = 0;
	int valueObjectifCalories = 0;
	Chronometer chrono_seance, chrono_fract;
	Double valueAlerteDistance = 0.0d;
	Double valueAlerteVitesse = 0.0d;
	int valueAlerteDuree = 0;
	int valueAlerteCalories = 0;
	String alerteActif = "";
	// Next threshold at which a repeating alert fires; executeAlerte raises it by the matching
	// valueAlerte step after each announcement, so a 500 m alert speaks past 500, 1000, 1500 m and
	// so on.
	Double repetAlerteDistance = 0.0d;
	Double repetAlerteVitesse = 0.0d;
	int repetAlerteDuree = 0;
	int repetAlerteCalories = 0;
	// One-shot latches so the distance, duration and calorie objectives are announced once per
	// run; startTracking sets them back to true.
	boolean lancerObjectifDistance = true;
	boolean lancerObjectifDuree = true;
	boolean lancerObjectifCalories = true;

	// Lower and upper speed limits in km/h of the chosen VMA zone, loaded by codes 500 to 504 in
	// traiteObjectifAlerte.
	Double valueAlerteVma_bas = 0d;
	Double valueAlerteVma_haut = 0d;

	// Fields of the interval session in use, from splitting its line on ';'.
	String[] seance_split;
	// Interval sessions, one per line. onCreate replaces this array with the lines of split.txt
	// or, when that file gives no lines, with these same three entries. The first entry splits
	// into 19 fields (three sessions), the other two into 14 (two sessions).
	String[] table_listsplit = {
			"1;Sitting Resistance;P1;05:00;03:00;2;00:16:00;P2;00:30;00:40;5;00:05:50;P3;05:00;03:00;2;00:16:00;2;00:30",
			"2;Sitting Cardio;P1;01:00;01:00;3;00:06:00;P2;02:00;02:00;2;00:08:00;2;01:00",
			"3;Sitting Speed;P1;00:30;00:30;10;00:10:00;P2;00:40;00:30;5;00:05:50;1;00:40" };

	String titre_seance = "";
	int objectifSeance;
	boolean choix_seance = false;
	int nb_split = 0;
	// Interval phase: 0 preparation, 1 fast, 2 recovery; the chronometer tick moves 0 to 1 to 2,
	// then from 2 back to 1 or to 0.
	int sequence = 0;
	// Milliseconds of the session chronometer already used by finished phases; subtracting it from
	// the chronometer's elapsed time gives the time spent in the current phase.
	long precduree = 0;
	// Fast (tt) and recovery (tr) phase lengths in milliseconds for up to three sessions;
	// session_tt and session_tr hold the values of the session in progress.
	long session1_tt = 0, session1_tr = 0, session2_tt = 0, session2_tr = 0,
			session3_tt = 0, session3_tr = 0, session_tt = 0, session_tr = 0;
	// compt_seance counts repetitions of the whole set up to total_seance, compt_session the
	// session in progress up to total_session, and compt_split the fast/recovery pair within that
	// session.
	int total_seance = 0, compt_seance = 0, total_session = 0, compt_session = 0,
			compt_split = 0;
	// Number of fast/recovery pairs in each session, and in the session in progress.
	long session1_total_split = 0, session2_total_split = 0,
			session3_total_split = 0, session_total_split = 0;
	// Length of the preparation phase in milliseconds; chargeFractionner replaces it with the last
	// field of the session line.
	long duree_preparation = 4000;
	// Name of the file last written to external storage, shown in the end-of-run toast.
	String fichier_cible = "";

	// modeParole chooses speech over short sounds for every announcement; onCreate sets it from
	// voixDefault, which only the saved settings can turn on.
	boolean modeParole = false;
	boolean voixDefault = false;
	TextToSpeech ttobj; // text to speech
	String toSpeak = "";
	String sval_codeobjectifalerte = "0";
	Calendar rightNow;

	// Music stream volume restored after speech; captured in onCreate and again at each
	// startTracking.
	int currentMusicVolume = 0;
	// "1" when the starting screen reported network access; only then are the message prompt and
	// the start/stop reports used.
	String reseau_dispo = "0";

	// pass_msg marks that a message poll has already happened in this instance, and cur_msg_ holds
	// the wall-clock time of the last poll for the 20-second spacing in annonceMessage.
	boolean pass_msg = false;
	int cur_msg_s, cur_msg_m, cur_msg_h;
	boolean accept_message = false;
	String message_a_dire = "";

	// Start date of the run as zero-padded strings, set in startTracking, and the start time of
	// the first position as zero-padded strings used in the summary name line.
	String deb_dd = "", deb_mm = "", deb_yyyy = "";
	String s_deb_s, s_deb_m, s_deb_h;

	// Reads the profile extras, derives the VMA bands, loads the interval sessions and the saved
	// settings, then wires the views, the GPS toggle and the interval chronometer. The saved
	// settings are applied before modeParole is decided, so the voice flag is known when it is.
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.activity_gps_track);

		// Necessaire pour les requêtes réseau synchrones
		RequetesSynchrones();

		// Get the message from the intent
		Intent intent = getIntent();
		sval_vma = intent.getStringExtra(EXTRA_VMA);
		sval_fcr = "" + intent.getStringExtra(EXTRA_FCR);
		sval_fcm = "" + intent.getStringExtra(EXTRA_FCM);
		sval_poids = "" + intent.getStringExtra(EXTRA_POI);
		reseau_dispo = "" + intent.getStringExtra(EXTRA_RES);

		// The fallbacks of 65 resting heart rate, 180 maximum heart rate and 65 weight apply only
		// when the value is the empty string.
		if (sval_fcr.equals("")) {
			sval_fcr = "65";
		}
		if (sval_fcm.equals("")) {
			sval_fcm = "180";
		}
		if (sval_poids.equals("")) {
			sval_poids = "65";
		}

		// The screen-dim wake lock is created here but acquired in onStart, so it is held whenever
		// the screen is started.
		PowerManager pm = (PowerManager) this
				.getSystemService(Context.POWER_SERVICE);
		vWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, this.getClass().getName());
		// un seul verrou, même si onStart est rappelé : libéré en onDestroy
		vWakeLock.setReferenceCounted(false);

		// gestion vma et fréquence cardiaque
		if (!sval_vma.equals("")) {
			// Each band is a fixed share of the VMA: with 15 km/h, debut 5.25, facile 9, fitness
			// 10.5, cardio 11.85, vitesse 13.05 and sprint 15; rouge equals vitesse and rose
			// equals fitness.
			Double nval_vma = Double.parseDouble(sval_vma);
			vma_debut = nval_vma * 35d / 100d;
			vma_facile = nval_vma * 60d / 100d;
			vma_fitness = nval_vma * 70d / 100d;
			vma_cardio = nval_vma * 79d / 100d;
			vma_vitesse = nval_vma * 87d / 100d;
			vma_sprint = nval_vma * 100d / 100d;
			vma_rouge = nval_vma * 87d / 100d;
			vma_rose = nval_vma * 70d / 100d;
			vma_dispo = true;
		} else {
			vma_dispo = false;
		}
		// lecture du fichier des courses fractionnées
		String fileName = "split.txt";
		// The session file is read twice, once to count lines so the array can be sized and once
		// to fill it; a missing or empty file gives a count of 0 and the three built-in sessions.
		nb_split = CompteurFract(fileName);
		if (nb_split > 0) {
			table_listsplit = new String[nb_split];
			LectureFract(fileName);
		} else {
			nb_split = 3;
			table_listsplit = new String[nb_split];
			table_listsplit[0] = "1;Sitting Resistance;P1;05:00;03:00;2;00:16:00;P2;00:30;00:40;5;00:05:50;P3;05:00;03:00;2;00:16:00;2;00:30";
			table_listsplit[1] = "2;Sitting Cardio;P1;01:00;01:00;3;00:06:00;P2;02:00;02:00;2;00:08:00;2;01:00";
			table_listsplit[2] = "3;Sitting Speed;P1;00:30;00:30;10;00:10:00;P2;00:40;00:30;5;00:05:50;1;00:40";

		}
		chrono_seance = (Chronometer) findViewById(R.id.chronometer1);
		chrono_fract = (Chronometer) findViewById(R.id.chronometer2);
		coeur = (ImageView) findViewById(R.id.imageView1);
		bt_cible = (Button) findViewById(R.id.button_cible);
		bt_cible.setOnClickListener(this);
		bt_music = (Button) findViewById(R.id.button_music);
		bt_music.setOnClickListener(this);
		im_objectif = (ImageView) findViewById(R.id.imageView_objectif);
		im_alerte = (ImageView) findViewById(R.id.imageView_alerte);
		tv_objectif = (TextView) findViewById(R.id.textView_objectif);
		tv_alerte = (TextView) findViewById(R.id.textView_alerte);

		// Labels are taken from localized resources, replacing the field defaults.
		monMenuItems[0] = getString(R.string.envoisite);
		monMenuItems[1] = getString(R.string.envoicartesd);
		monMenuItems[2] = getString(R.string.ignorer);
		monMenuItems0[0] = getString(R.string.envoicartesd);
		monMenuItems0[1] = getString(R.string.ignorer);

		audioFlux = (AudioManager) getSystemService(Context.AUDIO_SERVICE); // initialisation
																			// TTS
		ttobj = new TextToSpeech(this, this);
		// Saved so that audioMusiqueSetVolume(1) can bring the music back after speech has muted
		// it.
		currentMusicVolume = audioFlux.getStreamVolume(AudioManager.STREAM_MUSIC);

		// initialisation des fichiers gpx sur le smartphone
		dir = this.getDir("Elvizo", Context.MODE_PRIVATE);

		// Both GPX files live in the app-private Elvizo directory; the working name is fixed, so
		// each run's header overwrites the previous working file.
		nom_fichier_gpx = "current_RS.gpx";
		file_write = new File(dir.getAbsolutePath() + File.separator
				+ nom_fichier_gpx);
		file_live = new File(dir.getAbsolutePath() + File.separator
				+ "live_RS");
		// INITIALISATION
		if (!first_test_login) {
			// récupére le fichier login pass
			sval_loginpass = "" + LectureFichier(dir, "loginpass.txt");
			// Only a non-empty line that is not the text null is split; otherwise avec_login stays
			// false and the screen keeps its local defaults.
			if ((!sval_loginpass.equals("")) & (sval_loginpass.length() != 0)
					& (!sval_loginpass.equals(null))
					& (!sval_loginpass.equals("null"))) {
				login_et_pass = sval_loginpass.split(";");
				// Five fields: login, password, voice flag, GPS mode and an objective/alert code,
				// which is applied at once as if it had come back from the target screen.
				if (login_et_pass.length == 5) {
					login = "" + login_et_pass[0];
					password = "" + login_et_pass[1];
					avec_login = true; // le mot de passe doit exister avec le
										// code
					// voix
					if (login_et_pass[2].equals("1")) {
						voixDefault = true; // voix du téléphone par défaut
					}
					// gps en mode privé -> 1 / public -> 2
					gps_live = false;
					gps_public = false;
					((TextView) findViewById(R.id.textView1))
							.setText(getString(R.string.gps_local));

					// Mode '1' uploads the live track to the user's private folder and '2' to the
					// shared public folder; any other value keeps the local label set just above.
					if (login_et_pass[3].equals("1")) {
						gps_live = true;
						gps_public = false;
						((TextView) findViewById(R.id.textView1))
								.setText(getString(R.string.gps_prive));
					}
					if (login_et_pass[3].equals("2")) {
						gps_live = true;
						gps_public = true;
						((TextView) findViewById(R.id.textView1))
								.setText(getString(R.string.gps_publique));
					}
					// The fifth field must be numeric for Integer.parseInt; traiteObjectifAlerte
					// needs the objective and alert views that were looked up earlier in this
					// method.
					sval_codeobjectifalerte = "" + login_et_pass[4];
					int codeOA = Integer.parseInt(sval_codeobjectifalerte);
					traiteObjectifAlerte(codeOA); // traite l'objectif ici
				}
				// Four fields: the same as above without the objective/alert code.
				if (login_et_pass.length == 4) {
					login = "" + login_et_pass[0];
					password = "" + login_et_pass[1];
					avec_login = true; // le mot de passe doit exister avec le
										// code
					// voix
					if (login_et_pass[2].equals("1")) {
						voixDefault = true; // voix du téléphone par défaut
					}
					// gps en mode privé -> 1 / public -> 2
					gps_live = false;
					gps_public = false;
					((TextView) findViewById(R.id.textView1))
							.setText(getString(R.string.gps_local));

					if (login_et_pass[3].equals("1")) {
						gps_live = true;
						gps_public = false;
						((TextView) findViewById(R.id.textView1))
								.setText(getString(R.string.gps_prive));
					}
					if (login_et_pass[3].equals("2")) {
						gps_live = true;
						gps_public = true;
						((TextView) findViewById(R.id.textView1))
								.setText(getString(R.string.gps_publique));
					}
				}
				// Three fields give credentials and the voice flag, two give credentials only;
				// gps_live then keeps its false default, so the run stays local.
				if (login_et_pass.length == 3) {
					login = "" + login_et_pass[0];
					password = login_et_pass[1];
					avec_login = true;
					if (login_et_pass[2].equals("1")) {
						voixDefault = true; // voix du téléphone par défaut
					}
				}
				if (login_et_pass.length == 2) {
					login = "" + login_et_pass[0];
					password = login_et_pass[1];
					avec_login = true;
				}
			}
			if (login.equals("") || (login.length() == 0)
					|| (login.equals(null)) || (login.equals("null"))) {
			}
			if (password.equals("") || (password.length() == 0)
					|| (password.equals(null)) || (password.equals("null"))) {
			}
			// Set after the read so this block is not repeated for this instance.
			first_test_login = true;
			// demande l'autorisation de recevoir des messages
			if (reseau_dispo.equals("1")) {
				// The message prompt appears only when the starting screen reported a network;
				// otherwise accept_message stays false and annonceMessage is not called.
				confirmationMessage();
			}
		}
		toggle = (ToggleButton) findViewById(R.id.toggleButton1);

		lManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// gps_actif is still false here, so this zeroes the four readouts and shows the
		// not-tracking label.
		reinitialisationEcran();

		toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					// Tracking starts only if the GPS provider is enabled; otherwise the toggle is
					// switched back off.
					if (lManager
							.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
						gps_ok = true;
						startTracking();
					} else {
						gps_ok = false;
						Toast.makeText(GpsTrackActivity.this,
								R.string.source_disabled, Toast.LENGTH_SHORT)
								.show();
						// Unchecking here calls this listener again with isChecked false; gps_ok
						// is false at that point, so stopTracking is skipped.
						toggle.setChecked(false);
					}
				} else {
					if (gps_ok) {
						stopTracking();
					}
				}
			}
		});

		// mode voix selon le choix enregistré
		modeParole = true;
		// Spoken mode is on only when the saved voice flag was '1'; otherwise short sound files
		// are played.
		if (!voixDefault) {
			modeParole = false;
		}
		// Interval driver called on each chronometer tick: it measures the current phase against
		// its limit and, when the limit is passed, announces the next phase, recolours and
		// restarts the split chronometer, and advances sequence and the session counters.
		chrono_seance.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
					public void onChronometerTick(Chronometer chrono) {
						boolean temps_atteint = false;
						// Time in the current phase is the session chronometer's elapsed time
						// minus all finished phases: with a 60000 ms preparation, precduree 0 and
						// 61000 ms elapsed, timerTmp is 61000 and the preparation ends.
						long timerTmp = SystemClock.elapsedRealtime()
								- chrono.getBase() - precduree;
						// phase en cours -> 0 échauffement / 1 rapide /
						// 2 récupération
						if ((sequence == 0) && (timerTmp > duree_preparation)) {
							temps_atteint = true;
						} else if ((sequence == 1)
								&& (timerTmp > session_tt)) {
							temps_atteint = true;
						} else if ((sequence == 2)
								&& (timerTmp > session_tr)) {
							temps_atteint = true;
						}

						// A phase ends on the first tick past its limit; adding the whole timerTmp
						// to precduree carries that overrun into the zero of the next phase.
						if (temps_atteint) {
							if (sequence == 0) { // premiere phase
								if (modeParole) {
									toSpeak = getString(R.string.svoc_echauffement)
											+ " "
											+ getString(R.string.svoc_termine)
											+ " "
											+ getString(R.string.svoc_accelerer);
									parlerRun(toSpeak);
								} else {
									playSound(R.raw.come_on);
								}
								// Preparation over: the split chronometer restarts from zero in
								// red for the first fast phase.
								precduree = precduree + timerTmp; // preparation
																	// sur premiere
																	// session
								chrono_fract.setBackgroundColor(Color.RED);
								chrono_fract.setTextColor(Color.WHITE);
								sequence = sequence + 1;
								chrono_fract.stop();
								chrono_fract
										.setBase(SystemClock.elapsedRealtime());
								chrono_fract.setText("00:00");
								chrono_fract.start();
							} else if (sequence == 1) { // deuxieme phase
								if (modeParole) {
									toSpeak = getString(R.string.svoc_ralentir);
									parlerRun(toSpeak);
								} else {
									playSound(R.raw.nice_work);
								}
								// Fast phase over: the split chronometer restarts in the light
								// colour for recovery.
								precduree = precduree + timerTmp; // temps de
																	// cumul
																	// session en
																	// cours
								chrono_fract.setBackgroundColor(Color
										.parseColor("#FFE4B8"));
								chrono_fract.setTextColor(Color.BLACK);
								sequence = sequence + 1;
								chrono_fract.stop();
								chrono_fract
										.setBase(SystemClock.elapsedRealtime());
								chrono_fract.setText("00:00");
								chrono_fract.start();
							} else if (sequence == 2) { // troisieme phase

								// Recovery over: one fast/recovery pair is done, so the pair
								// counter moves on and the code decides whether the session, then
								// the whole set, is finished.
								precduree = precduree + timerTmp;
								compt_split = compt_split + 1;
								// When the pairs of the current session are used up, compt_session
								// 2 or 3 loads that session's lengths and pair count; a value past
								// total_session is handled just below.
								if (compt_split > session_total_split) { // tests
																			// saut
																			// de
																			// session
									compt_session = compt_session + 1;
									if (compt_session <= total_session) {
										if (compt_session == 2) {
											session_tt = session2_tt;
											session_tr = session2_tr;
											session_total_split = session2_total_split;
											compt_split = 1;
										} else if (compt_session == 3) {
											session_tt = session3_tt;
											session_tr = session3_tr;
											session_total_split = session3_total_split;
											compt_split = 1;
										}
									}
								}
								// All sessions done: a new repetition of the set starts from
								// session 1 with a new preparation, or, once compt_seance passes
								// total_seance, both chronometers stop. With the two-session
								// Sitting Cardio line, after session 2 compt_session becomes 3 and
								// compt_seance goes from 1 to 2, which does not exceed 2, so the
								// set runs again.
								if (compt_session > total_session) { // tests
																		// saut
																		// de
																		// séance
									compt_seance = compt_seance + 1;
									compt_session = 1;
									compt_split = 1;
									if (compt_seance > total_seance) { // calcul
																		// fin
																		// de
																		// séance
										chrono_fract
												.setBackgroundColor(Color
														.parseColor("#FFE4B8"));
										chrono_fract.setTextColor(Color.BLACK);
										if (modeParole) {
											toSpeak = getString(R.string.svoc_seance)
													+ getString(R.string.svoc_termine);
											parlerRun(toSpeak);
										} else {
											playSound(R.raw.yes);
										}
										chrono_fract.stop();
										chrono_seance.stop();
										sequence = 0;
										chrono_fract.setText("00:00");
									} else { // fin de session
										chrono_fract
												.setBackgroundColor(Color
														.parseColor("#FFE4B8"));
										chrono_fract.setTextColor(Color.BLACK);
										if (modeParole) {
											toSpeak = getString(R.string.svoc_session)
													+ getString(R.string.svoc_termine);
											parlerRun(toSpeak);
										} else {
											playSound(R.raw.yes);
										}
										// Session 1 values are reloaded with sequence 0, so the
										// next phase is a preparation of duree_preparation
										// milliseconds.
										session_tt = session1_tt;
										session_tr = session1_tr;
										session_total_split = session1_total_split;
										sequence = 0;
										chrono_fract.stop();
										chrono_fract
												.setBase(SystemClock
														.elapsedRealtime());
										chrono_fract.setText("00:00");
										chrono_fract.start();
									}
								} else if (compt_seance > total_seance) { // fin
																			// de
																			// séance
									chrono_fract
											.setBackgroundColor(Color
													.parseColor("#FFE4B8"));
									chrono_fract.setTextColor(Color.BLACK);
									if (modeParole) {
										toSpeak = getString(R.string.svoc_ralentir);
										parlerRun(toSpeak);
									} else {
										playSound(R.raw.nice_work);
									}
									chrono_fract.stop();
									chrono_seance.stop();
									sequence = 0;
								} else { // suite dans la session (phase
											// récupération)
									if (modeParole) {
										// Still inside the session: the next fast phase starts, so
										// sequence goes back from 2 to 1 and the split chronometer
										// restarts in red.
										toSpeak = getString(R.string.svoc_accelerer);
										parlerRun(toSpeak);
									} else {
										playSound(R.raw.come_on);
									}
									chrono_fract
											.setBackgroundColor(Color.RED);
									chrono_fract
											.setTextColor(Color.WHITE);
									sequence = sequence - 1;
									chrono_fract.stop();
									chrono_fract
											.setBase(SystemClock
													.elapsedRealtime());
									chrono_fract.setText("00:00");
									chrono_fract.start();
								}
							}
						}
					}
				});
	} // fin oncreate

	// *************
	// Event click button
	@Override
	public void onClick(View v) {
		// The objective button opens CibleActivity with request code 1 and the profile values, and
		// its result code comes back through onActivityResult; dma tells that screen whether a VMA
		// is available.
		if (v.getId() == R.id.button_cible) {
			Intent intent = new Intent(this, CibleActivity.class);
			intent.putExtra("dma", vma_dispo ? "1" : "0");
			intent.putExtra(EXTRA_FCR, sval_fcr);
			intent.putExtra(EXTRA_FCM, sval_fcm);
			intent.putExtra(EXTRA_VMA, sval_vma);
			intent.putExtra(EXTRA_ORI, "0");
			startActivityForResult(intent, 1);
		}
		if (v.getId() == R.id.button_music) {
			LancerMusicPlayer();
		}

	}

	// *************
	// callback music -> sur le player TTS
	@Override
	public void onUtteranceCompleted(String uttId) {
		// Restores the music volume once the utterance tagged endMessage by parlerRun finishes.
		if ("endMessage".equals(uttId)) {
			audioMusiqueSetVolume(1);
		}
	}

	// ****************
	// DEBUT GERER LE GPS
	private void reinitialisationEcran() {
		((TextView) findViewById(R.id.latitude)).setText("0.0");
		((TextView) findViewById(R.id.longitude)).setText("0.0");
		((TextView) findViewById(R.id.altitude)).setText("0.0");
		((TextView) findViewById(R.id.alinstant)).setText("0.0");
		// Labels the tracking state as waiting for the first position, tracking or stopped; while
		// waiting in spoken mode the waiting text is also spoken.
		if (gps_actif) {
			if (gps_pass1) {
				((TextView) findViewById(R.id.textView_tracking))
						.setText(R.string.gps_synchro);
				if (modeParole) {
					toSpeak = getString(R.string.gps_synchro) + ".";
					parlerRun(toSpeak);
				}
			} else {
				((TextView) findViewById(R.id.textView_tracking))
						.setText(R.string.tracking_gps);
			}
		} else {
			((TextView) findViewById(R.id.textView_tracking))
					.setText(R.string.no_tracking_gps);
		}
	}

	// ****************
	// demarrer le tracé du gps
	private void startTracking() {
		// Resets per-run state before asking for updates; the sound plays only in sound mode, and
		// the spoken start comes with the first position.
		if (!modeParole) {
			playSound(R.raw.yes);
		}
		// A fresh reading, so speech during this run restores the level set just before it.
		currentMusicVolume = audioFlux
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		// gps_pass1 true makes the next position write a new GPX header; controle_login false
		// makes the next upload log in again.
		gps_actif = true;
		gps_pass1 = true;
		controlEtape1 = false;
		controlEtape2 = false;
		controlEtape3 = false;
		controle_login = false;
		distance = 0.0d;
		reinitialisationEcran();
		lancerObjectifDistance = true;
		lancerObjectifDuree = true;
		lancerObjectifCalories = true;

		// Updates are requested from the provider that getBestProvider picks among enabled ones
		// for fine accuracy, altitude, bearing and medium power, at most every 4000 ms or 4 m.
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(true);
		criteria.setCostAllowed(true);
		criteria.setPowerRequirement(Criteria.POWER_MEDIUM);
		// mise à jour toutes les 4s ou tous les 4m
		lManager.requestLocationUpdates(lManager.getBestProvider(criteria,
				true), 4000L, 4.0f, this);
		// The run date is kept as zero-padded strings: day 5 of Calendar month index 2 gives "05"
		// and "03", because Calendar months start at 0.
		rightNow = Calendar.getInstance();
		deb_dd = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH));
		if (deb_dd.length() == 1) {
			deb_dd = "0" + deb_dd;
		}
		deb_mm = Integer.toString(rightNow.get(Calendar.MONTH) + 1);
		if (deb_mm.length() == 1) {
			deb_mm = "0" + deb_mm;
		}
		deb_yyyy = Integer.toString(rightNow.get(Calendar.YEAR));
		// The start report is sent only when the starting screen reported a network; myrun builds
		// its timestamp from the deb_ fields.
		if (reseau_dispo.equals("1")) {
			myrun("start");
		}
	}

	// ****************
	// stop tracking gps
	private void stopTracking() {
		// Message polling stops with the run; confirmationMessage is shown only from onCreate, so
		// it is not offered again in this instance.
		accept_message = false;
		if (objectifActif.equals("Fractionner")) {
			stopFractionner();
		}
		gps_actif = false;
		((TextView) findViewById(R.id.textView_tracking))
				.setText(R.string.no_tracking_gps);
		// Updates stop before the footer is written; a point appended after the footer would fall
		// outside the track element.
		lManager.removeUpdates(this);
		controlEtape3 = true;
		EcritureGPX(3, "", "", "", "", "");
		// The run is saved and announced only if the header and at least one point were written;
		// otherwise the footer alone was appended and the flags are left as they are.
		if (controlEtape1 & controlEtape2 & controlEtape3) {
			if (modeParole) {
				toSpeak = getString(R.string.svoc_termine) + " "
						+ getString(R.string.svoc_felicitation);
				parlerRun(toSpeak);
			} else {
				playSound(R.raw.nice_work);
			}
			coeur.setVisibility(View.INVISIBLE);
			// With credentials and live upload, the run is copied to external storage and the live
			// file on the server is deleted whether or not that copy happened; in the other cases
			// only the external copy is made, and only when external storage is writable.
			if (avec_login) {
				if (gps_live) {
					if (checkExternalMedia()) {
						MajFichierFinal(false);
						copyToSDFile();
					}
					if (gps_public) {
						SupprimerFichierURL(dirUti, true);
					} else {
						SupprimerFichierURL(dirUti, false);
					}
				} else if (checkExternalMedia()) {
					MajFichierFinal(false);
					copyToSDFile();
				}
			} else if (checkExternalMedia()) {
				MajFichierFinal(false);
				copyToSDFile();
			}
			Toast.makeText(
					GpsTrackActivity.this,
					getString(R.string.termine) + "\n"
							+ getString(R.string.enregistrer) + ": "
							+ fichier_cible, Toast.LENGTH_LONG).show();
			// Cleared so the next run must again write a header and a point before it is saved.
			controlEtape1 = false;
			controlEtape2 = false;
			controlEtape3 = false;
		}

		// The stop report carries the current date and time, unlike the start report.
		if (reseau_dispo.equals("1")) {
			myrun("stop");
		}
	}

	// ****************
	// affichage des données du gps à l'écran
	private void afficherLocation() {

		// Distance must be updated before it is formatted; previous_location still holds the prior
		// position here because onLocationChanged replaces it only after this method returns.
		CalculDistance();
		s_distance = "";
		if (distance < 1000d) {
			int m_dd = distance.intValue();
			String dd = Integer.toString(m_dd);
			s_distance = dd + "m";
		} else {
			// Distances of 1000 m or more are split by digits: 12345 becomes "12" and "345", shown
			// as 12km 345m, and 1005 shows as 1km 005m.
			int m_dd = distance.intValue();
			String d_di = Integer.toString(m_dd);
			String d_km = d_di.substring(0, d_di.length() - 3);
			String d_mm = d_di.substring(d_di.length() - 3);
			s_distance = d_km + "km " + d_mm + "m";
		}
		((TextView) findViewById(R.id.latitude)).setText(s_distance); // affiche
																		// c'est
																		// distance
		CalculDuree();
		String seconde_aff;
		String seconde_voc;
		String minute_aff;
		String minute_voc = "0";
		String heure_aff;
		String heure_voc = "0";
		// duree is split into hours, minutes and seconds for the HH:MM:SS display and, separately,
		// into unpadded values for speech: 3725 s shows 01:02:05 and gives 1, 2 and 5 for speech.
		if (duree < 60) {
			seconde_aff = Integer.toString(duree);
			seconde_voc = "" + seconde_aff;
			if (seconde_aff.length() == 1) {
				seconde_aff = "0" + seconde_aff;
			}
			duree_aff = "00:00:" + seconde_aff;
		} else {
			if (duree < 3600) {
				int minute = duree / 60;
				minute_aff = Integer.toString(minute);
				minute_voc = "" + minute_aff;
				if (minute_aff.length() == 1) {
					minute_aff = "0" + minute_aff;
				}
				int seconde = duree - minute * 60;
				seconde_aff = Integer.toString(seconde);
				seconde_voc = "" + seconde_aff;
				if (seconde_aff.length() == 1) {
					seconde_aff = "0" + seconde_aff;
				}
				duree_aff = "00:" + minute_aff + ":" + seconde_aff;
			} else {
				int heure = duree / 3600;
				heure_aff = Integer.toString(heure);
				heure_voc = "" + heure_aff;
				if (heure_aff.length() == 1) {
					heure_aff = "0" + heure_aff;
				}
				int minute = (duree - heure * 3600) / 60;
				minute_aff = Integer.toString(minute);
				minute_voc = "" + minute_aff;
				if (minute_aff.length() == 1) {
					minute_aff = "0" + minute_aff;
				}
				int seconde = duree - heure * 3600 - minute * 60;
				seconde_aff = Integer.toString(seconde);
				seconde_voc = "" + seconde_aff;
				if (seconde_aff.length() == 1) {
					seconde_aff = "0" + seconde_aff;
				}
				duree_aff = heure_aff + ":" + minute_aff + ":" + seconde_aff;
			}
		}
		((TextView) findViewById(R.id.longitude)).setText(duree_aff); // affiche
																		// c'est
																		// durée
		if (modeParole) {
			// In speech the value 1 becomes a word from resources, and a zero hour or zero minute
			// part is left out, so 75 s is spoken as the one-word minute form followed by 15
			// seconds.
			if (seconde_voc.equals("1")) {
				seconde_voc = getString(R.string.svoc_une);
			}
			if (minute_voc.equals("1")) {
				minute_voc = getString(R.string.svoc_une);
			}
			if (heure_voc.equals("1")) {
				heure_voc = getString(R.string.svoc_une);
			}
			if (heure_voc.equals("0")) {
				if (minute_voc.equals("0")) {
					s_duree = seconde_voc + " " + getString(R.string.svoc_seconde);
				} else {
					s_duree = minute_voc + " " + getString(R.string.svoc_minute)
							+ " " + seconde_voc + " "
							+ getString(R.string.svoc_seconde);
				}
			} else {
				if (minute_voc.equals("0")) {
					if (seconde_voc.equals("0")) {
						s_duree = heure_voc + " " + getString(R.string.svoc_heure);
					} else {
						s_duree = heure_voc + " " + getString(R.string.svoc_heure)
								+ " " + seconde_voc + " "
								+ getString(R.string.svoc_seconde);
					}
				} else {
					s_duree = heure_voc + " " + getString(R.string.svoc_heure) + " "
							+ minute_voc + " " + getString(R.string.svoc_minute) + " "
							+ seconde_voc + " " + getString(R.string.svoc_seconde);
				}
			}
		}
		// vitesse en km/h = distance(m) * 3600 / durée(s) / 1000
		// attention si duree = 0
		if (duree == 0) {
			allure = 0d;
		} else {
			// Average speed in km/h: 2500 m over 900 s gives 2500 × 3600 / 900 / 1000 = 10; a zero
			// duration yields 0 instead of an infinite value.
			allure = distance * 3600 / duree / 1000;
		}
		s_allure = nf.format(allure) + " Km/h";
		((TextView) findViewById(R.id.altitude)).setText(s_allure); // affiche c'est
																	// allure
		// attention si duree_instant = 0
		if (duree_instant == 0) {
			allure_instant = 0d;
		} else {
			// Speed over the last segment: 20 m in 4 s gives 20 × 3600 / 4 / 1000 = 18 km/h; a
			// negative duree_instant would give a negative speed, which is clamped to 0.
			allure_instant = distance_instant * 3600 / duree_instant / 1000;
			if (allure_instant < 0d) {
				allure_instant = 0d;
			}
		}
		String s_allure_instant = nf.format(allure_instant) + " Km/h";
		((TextView) findViewById(R.id.alinstant)).setText(s_allure_instant); // affiche
																				// c'est
																				// allure
																				// instantanée
		if (modeParole) {
			voc_allure_instant = "" + s_allure_instant;
		}
		// calories
		calories = calculKiloCal(duree);
		// calculKiloCal returns whole kilocalories for the elapsed time; the text is reused by the
		// summary line and the spoken calorie messages.
		String consoCal = Integer.toString(calories);
		s_calories = consoCal + " " + getString(R.string.kcal);
		// monitoring du rythme des battements
		if (vma_dispo) {
			// The heart colour follows average speed against the VMA thresholds, and only while
			// the Vma objective is active: with a VMA of 15, 11 km/h is pink.
			if (objectifActif.equals("Vma")) {
				if (allure < vma_rose) {
					coeur.setImageResource(R.drawable.coeur_vert_32);
				} else if (allure >= vma_rose & allure < vma_rouge) {
					coeur.setImageResource(R.drawable.coeur_rose_32);
				} else if (allure >= vma_rouge) {
					coeur.setImageResource(R.drawable.coeur_rouge_32);
				}
			}
		}

		// execution de l'objectif éventuel
		// monitoring objectif
		executeObjectif(distance, allure_instant, duree, calories);
		// monitoring alerte
		executeAlerte(distance, allure_instant, duree, calories);
		//lance msg si possible
		if (accept_message) {
			// Objectives and alerts are checked with the instantaneous speed but total distance,
			// duration and calories; messages are polled only after the user accepted them, and a
			// fetched message is spoken once and then cleared.
			annonceMessage();
			// parler si besoin
			if (!message_a_dire.equals("")) {
				parlerRun(message_a_dire);
				message_a_dire = "";
			}
		}
	}

	// ****************
	// lecture des données du gps
	@Override
	public void onLocationChanged(Location location) {

		// *************
		// Get current date and time
		rightNow = Calendar.getInstance();
		// The timestamp fields for the GPX come from the device clock when the position is
		// received, zero-padded to two digits, not from the location's own time.
		second_ss = Integer.toString(rightNow.get(Calendar.SECOND));
		if (second_ss.length() == 1) { // ajout d'un zero devant si valeur
										// inférieur à 10
			second_ss = "0" + second_ss;
		}
		minute_mm = Integer.toString(rightNow.get(Calendar.MINUTE));
		if (minute_mm.length() == 1) {
			minute_mm = "0" + minute_mm;
		}
		hour_hh = Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY));
		if (hour_hh.length() == 1) {
			hour_hh = "0" + hour_hh;
		}
		day_dd = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH));
		if (day_dd.length() == 1) {
			day_dd = "0" + day_dd;
		}
		month_mm = Integer.toString(rightNow.get(Calendar.MONTH) + 1);
		if (month_mm.length() == 1) {
			month_mm = "0" + month_mm;
		}
		year_yyyy = Integer.toString(rightNow.get(Calendar.YEAR));

		// *************
		// latitude et longitude ramenées à 17 caractères
		this.location = location;
		// Coordinates are kept as text of exactly 17 characters: longer strings are cut and
		// shorter ones get trailing zeros, so "45.1234" (7 characters) becomes
		// "45.12340000000000"; strings under 3 characters are left as they are.
		la_latitude = location.getLatitude() + "";
		la_longitude = location.getLongitude() + "";
		la_altitude = location.getAltitude() + "";
		if (la_latitude.length() > 17) {
			la_latitude = la_latitude.substring(0, 17);
		} else {
			switch (la_latitude.length()) {
			case 17:
				break;
			case 16:
				la_latitude += "0";
				break;
			case 15:
				la_latitude += "00";
				break;
			case 14:
				la_latitude += "000";
				break;
			case 13:
				la_latitude += "0000";
				break;
			case 12:
				la_latitude += "00000";
				break;
			case 11:
				la_latitude += "000000";
				break;
			case 10:
				la_latitude += "0000000";
				break;
			case 9:
				la_latitude += "00000000";
				break;
			case 8:
				la_latitude += "000000000";
				break;
			case 7:
				la_latitude += "0000000000";
				break;
			case 6:
				la_latitude += "00000000000";
				break;
			case 5:
				la_latitude += "000000000000";
				break;
			case 4:
				la_latitude += "0000000000000";
				break;
			case 3:
				la_latitude += "00000000000000";
				break;
			}
		}

		// Longitude follows the same 17-character rule as latitude.
		if (la_longitude.length() > 17) {
			la_longitude = la_longitude.substring(0, 17);
		} else {
			switch (la_longitude.length()) {
			case 17:
				break;
			case 16:
				la_longitude += "0";
				break;
			case 15:
				la_longitude += "00";
				break;
			case 14:
				la_longitude += "000";
				break;
			case 13:
				la_longitude += "0000";
				break;
			case 12:
				la_longitude += "00000";
				break;
			case 11:
				la_longitude += "000000";
				break;
			case 10:
				la_longitude += "0000000";
				break;
			case 9:
				la_longitude += "00000000";
				break;
			case 8:
				la_longitude += "000000000";
				break;
			case 7:
				la_longitude += "0000000000";
				break;
			case 6:
				la_longitude += "00000000000";
				break;
			case 5:
				la_longitude += "000000000000";
				break;
			case 4:
				la_longitude += "0000000000000";
				break;
			case 3:
				la_longitude += "00000000000000";
				break;
			}
		}

		// *************
		// réduit la taille de l'altitude à 6ch
		if (la_altitude.length() > 6) {
			// Altitude text is cut to 6 characters and left-padded with zeros when it has 2 to 5:
			// "35.0" becomes "0035.0" and "123.4567" becomes "123.45".
			la_altitude = la_altitude.substring(0, 6);
		}
		// *************
		// ajoute des 0 devant pour atteindre 6ch
		if (la_altitude.length() == 5) {
			la_altitude = "0" + la_altitude;
		}
		if (la_altitude.length() == 4) {
			la_altitude = "00" + la_altitude;
		}
		if (la_altitude.length() == 3) {
			la_altitude = "000" + la_altitude;
		}
		if (la_altitude.length() == 2) {
			la_altitude = "0000" + la_altitude;
		}

		// *************
		// étape pour le premier tracé
		if (gps_pass1) {
			// First position of the run: announces the start, shows the green heart in Vma mode,
			// and anchors position and time so the first segment measures zero metres and zero
			// seconds.
			if (modeParole) {
				toSpeak = getString(R.string.svoc_commencer_course);
				parlerRun(toSpeak);
			} else {
				playSound(R.raw.come_on);
			}
			if (vma_dispo) {
				if (objectifActif.equals("Vma")) {
					coeur.setImageResource(R.drawable.coeur_vert_32);
					coeur.setVisibility(View.VISIBLE);
				}
			}
			previous_location = location;
			start_latitude = location.getLatitude();
			start_longitude = location.getLongitude();
			end_latitude = start_latitude;
			end_longitude = start_longitude;

			// les secondes au départ du premier passage
			deb_s = rightNow.get(Calendar.SECOND); // start
			// The start time is kept as numbers for duration arithmetic and as zero-padded text
			// for the summary line written by MajFichierFinal.
			deb_m = rightNow.get(Calendar.MINUTE);
			deb_h = rightNow.get(Calendar.HOUR_OF_DAY);
			s_deb_s = Integer.toString(deb_s);
			if (s_deb_s.length() == 1) { // ajout d'un zero devant si valeur
											// inférieur à 10
				s_deb_s = "0" + s_deb_s;
			}
			s_deb_m = Integer.toString(deb_m);
			if (s_deb_m.length() == 1) {
				s_deb_m = "0" + s_deb_m;
			}
			s_deb_h = Integer.toString(deb_h);
			if (s_deb_h.length() == 1) {
				s_deb_h = "0" + s_deb_h;
			}
			prv_s = deb_s;
			prv_m = deb_m;
			prv_h = deb_h;
			cur_s = deb_s;
			cur_m = deb_m;
			cur_h = deb_h;
		} else {
			// déplace le point de départ vers le point final cumul distance à
			// chaque passage
			start_latitude = end_latitude;
			// Later positions slide the segment: the old end becomes the start and the new
			// position the end, and the current time moves into prv_ before cur_ is refreshed.
			start_longitude = end_longitude;
			end_latitude = location.getLatitude();
			end_longitude = location.getLongitude();
			prv_s = cur_s;
			prv_m = cur_m;
			prv_h = cur_h;
			cur_s = rightNow.get(Calendar.SECOND);
			cur_m = rightNow.get(Calendar.MINUTE);
			cur_h = rightNow.get(Calendar.HOUR_OF_DAY);
		}

		// *************
		// si premier passage
		if (gps_pass1 & objectifActif.equals("Fractionner")) {
			// Loading must come before starting: chargeFractionner sets the session lengths and
			// startFractionner then sets the counters to 1 and starts both chronometers from zero.
			chargeFractionner(objectifSeance);
			startFractionner();
		}

		// si premier passage
		if (gps_pass1) {
			nom_fichier_gpx = "current_RS.gpx";
			// The name element carries the first position's date and time in day/month/year order
			// and the time element carries them in year-month-day order; LectureFichierRecap later
			// reads both lines by character position.
			datetime1 = "  <name><![CDATA[Running starter " + day_dd + "/"
					+ month_mm + "/" + year_yyyy + " - " + hour_hh + ":" + minute_mm
					+ ":" + second_ss + "]]></name>";
			datetime2 = "  <time>" + year_yyyy + "-" + month_mm + "-" + day_dd + "T"
					+ hour_hh + ":" + minute_mm + ":" + second_ss + "Z</time>";
			// The header is written once per run because gps_pass1 is cleared right after it.
			controlEtape1 = true;
			EcritureGPX(1, "", "", "", datetime1, datetime2);
			gps_pass1 = false;
			((TextView) findViewById(R.id.textView_tracking))
					.setText(R.string.tracking_gps);
		}

		// appel pour l'affichage
		afficherLocation();

		// Replaced only after afficherLocation so that CalculDistance measured from the prior
		// position.
		previous_location = location;
		controlEtape2 = true;
		datetime1 = "T" + hour_hh + ":" + minute_mm + ":" + second_ss + "Z";
		// Every position, including the first, appends one track point after the header, timed
		// with the same clock fields.
		EcritureGPX(2, la_latitude, la_longitude, la_altitude, datetime1, "");
		// With credentials and live mode, each position triggers a synchronous upload of the whole
		// current track.
		if (gps_live & avec_login)
			EnvoiGpsToWeb(false, login, password);
	}

	// Provider callbacks only show a toast; tracking itself is left unchanged.
	@Override
	public void onProviderDisabled(String provider) {
		Toast.makeText(this, getString(R.string.source_disabled) + " " + provider,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onProviderEnabled(String provider) {
		Toast.makeText(this, getString(R.string.source_enabled) + " " + provider,
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		// The provider status constant is mapped to its name and inserted, with the provider name,
		// into a format string from resources.
		String newStatus = "";
		switch (status) {
		case LocationProvider.OUT_OF_SERVICE:
			newStatus = "OUT_OF_SERVICE";
			break;
		case LocationProvider.TEMPORARILY_UNAVAILABLE:
			newStatus = "TEMPORARILY_UNAVAILABLE";
			break;
		case LocationProvider.AVAILABLE:
			newStatus = "AVAILABLE";
			break;
		}
		String msg = String.format(
				getString(R.string.provider_disabled), provider,
				newStatus);
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	// ****************
	// Calcul de la distance cumulé
	protected void CalculDistance() {
		// Adds the straight-line distance in metres between the previous and current location as
		// computed by Location.distanceTo; before the first position the coordinates are null and
		// nothing is added.
		if (start_latitude != null & start_longitude != null
				& end_latitude != null & end_longitude != null) {
			distance_instant = (double) previous_location.distanceTo(location);
			distance = distance + distance_instant;
		}
	}

	// ****************
	// calcul de la durée cumulé
	protected void CalculDuree() {
		// Durations come from wall-clock times converted to seconds since midnight: a first
		// position at 10:59:50 is 39590, a current one at 11:01:05 is 39665, so duree is 75.
		int total_sec_prv = prv_h * 3600 + prv_m * 60 + prv_s;
		int total_sec_deb = deb_h * 3600 + deb_m * 60 + deb_s;
		int total_sec_cur = cur_h * 3600 + cur_m * 60 + cur_s;
		duree = total_sec_cur - total_sec_deb;
		// The gap since the previous position, used for the instantaneous speed.
		duree_instant = total_sec_cur - total_sec_prv;
	}
		// estimation des kilocalories à partir du poids, de la durée, de la vma
		// et de la fréquence cardiaque
		protected int calculKiloCal(int duree) {
			
		    // Estimates kilocalories from minutes, weight, VMA and an average heart rate taken as
		    // the mean of resting and maximum plus 15. With 1800 s, weight 70, VMA 15, resting 65
		    // and maximum 180, the average is 137.5 and 0.0000992 × 30 × 70 × 15 × (137.5 − 0.85 ×
		    // 65) = 0.0000992 × 30 × 70 × 15 × 82.25 ≈ 257.01.
		    Double duree_minute = duree / 60d;
		    
			double val_fcr = Double.parseDouble(sval_fcr);
			double val_fcmoy = (Double.parseDouble(sval_fcr) +Double.parseDouble(sval_fcm)) / 2+15d;
			// sans vma (chaîne vide), pas d'estimation : 0 kcal
			double val_vma = vma_dispo ? Double.parseDouble(sval_vma) : 0d;
			double val_poids = Double.parseDouble(sval_poids);
			
		    double val_kiloCal = (0.0000992d * duree_minute) * (val_poids) * val_vma * (val_fcmoy  - (0.85d * val_fcr)); 
		    
		    // The cast truncates toward zero, so 257.01 gives 257; without a VMA the product is 0.
		    int val_Cal = (int) val_kiloCal;

			return val_Cal;
		}

	// ****************
	// connexion au site (request_log) : renvoie la réponse du serveur
	// (aussi utilisée par GpxManageActivity)
	static String ConnexionLogin(String mUsername, String mPassword)
			throws IOException {
		// Create data variable for sent values to server

		String parameters = "login=" + MsgActivity.encodeParam(mUsername) + "&motdepasse="
				+ MsgActivity.encodeParam(mPassword);
		// Posts the URL-encoded login and password as a form and returns the raw reply;
		// EnvoiGpsToWeb treats a reply starting with '1' as success.
		return EnvoiRequete("https://tracker.example/requestcenter/request_log.php", parameters);
	}

	// ****************
	// les requêtes réseau de l'appli sont synchrones (fil principal) : politique
	// permissive, posée par chaque écran qui en envoie
	static void RequetesSynchrones() {
		// The permit-all policy is applied on SDK levels above 9, so the HTTP and FTP calls this
		// screen makes from the main thread are not rejected by the thread policy.
		if (android.os.Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	// ****************
	// requête POST au site : renvoie la réponse du serveur
	// (aussi utilisée par HistoMsgActivity)
	static String EnvoiRequete(String adresse, String parameters)
			throws IOException {
		// Sends parameters as an application/x-www-form-urlencoded POST body and returns the reply
		// with a newline after each line; an empty reply gives an empty string, and a network
		// error propagates as IOException.
		URL url = new URL(adresse);

		HttpURLConnection connection = (HttpURLConnection) url
				.openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestMethod("POST");

			OutputStreamWriter request = new OutputStreamWriter(
					connection.getOutputStream());
			request.write(parameters);
			request.flush();
			request.close();
			InputStreamReader isr = new InputStreamReader(
					connection.getInputStream());

			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			isr.close();
			reader.close();
			return sb.toString();
		} finally {
			connection.disconnect(); // aussi quand la requête échoue
		}
	}

	// ****************
	// connexion au site et envoi du fichier gpx
	protected void EnvoiGpsToWeb(boolean envoi_final, String mUsername,
			String mPassword) {
		// Logs in once per run: controle_login is set even when the login fails, so a failed login
		// is not retried on later positions of the same run.
		if (controle_login == false) {
			String response = "";
			try {
				// A network error shows a dialog and leaves the reply empty, which skips the
				// parsing below.
				response = ConnexionLogin(mUsername, mPassword);
			} catch (IOException e) {
				ErreurDialog(getString(R.string.err_connexion), " login network");
			}

			// A reply starting with '1' is split on _!!_, and its second part names the user's
			// server folder after an R prefix.
			if (!(response.length() <= 0)) {
				if (response.substring(0, 1).equals("1")) {
					reponseDecoupe = response.split("_!!_");
				}
			}
			controle_login = true;
		}
		// Uploads happen only once a login has succeeded, in this run or an earlier one of this
		// instance.
		if (!(reponseDecoupe == null)) {
			dirUti = "R" + reponseDecoupe[1];
			if (gps_live) {
				// During the run MajFichierFinal(true) writes a closed copy of the track to
				// live_RS, so the server receives complete GPX; public mode stores it in the
				// shared folder under the user's folder name, private mode as live.gpx in the
				// user's own live folder.
				if (envoi_final == false) {
					MajFichierFinal(true);
					if (gps_public) {
						EcrireFichierURL("live_RS", dirUti, dirUti, true);
					} else {
						EcrireFichierURL("live_RS", "live.gpx", dirUti, true);
					}
				} else {
					// Final upload: the copy is named from the time in rightNow, stored in the
					// user's folder, and the live copy is then deleted from the server.
					MajFichierFinal(false); // creer le fichier final initial sur
											// carte
					// alimentation avec date et heure pour enregistrement
					String second_ss = Integer.toString(rightNow
							.get(Calendar.SECOND));
					if (second_ss.length() == 1) { // ajout d'un zero devant si
													// valeur
						// inférieur à 10
						second_ss = "0" + second_ss;
					}
					String minute_mm = Integer.toString(rightNow
							.get(Calendar.MINUTE));
					if (minute_mm.length() == 1) {
						minute_mm = "0" + minute_mm;
					}
					String hour_hh = Integer.toString(rightNow
							.get(Calendar.HOUR_OF_DAY));
					if (hour_hh.length() == 1) {
						hour_hh = "0" + hour_hh;
					}
					String day_dd = Integer
							.toString(rightNow.get(Calendar.DAY_OF_MONTH));
					if (day_dd.length() == 1) {
						day_dd = "0" + day_dd;
					}
					String month_mm = Integer.toString(rightNow
							.get(Calendar.MONTH) + 1);
					if (month_mm.length() == 1) {
						month_mm = "0" + month_mm;
					}
					String year_yyyy = Integer
							.toString(rightNow.get(Calendar.YEAR));
					// The name is date, _RS_ and time with two digits each: hour 9, minute 7 and
					// second 3 give the suffix _RS_090703.gpx.
					String fichier_cible = (year_yyyy + month_mm + day_dd
							+ "_RS_" + hour_hh + minute_mm + second_ss + ".gpx");
					EcrireFichierURL("live_RS", fichier_cible, dirUti, false);
					if (gps_live) {
						if (gps_public) {
							SupprimerFichierURL(dirUti, true);
						} else {
							SupprimerFichierURL(dirUti, false);
						}
					}
				}
			} else {
				// Without live mode the track is uploaded under a timestamped name into the user's
				// folder.
				MajFichierFinal(false); // creer le fichier final initial sur
										// carte
				// alimentation avec date et heure pour enregistrement
				String second_ss = Integer.toString(rightNow
						.get(Calendar.SECOND));
				if (second_ss.length() == 1) { // ajout d'un zero devant si
												// valeur
					// inférieur à 10
					second_ss = "0" + second_ss;
				}
				String minute_mm = Integer.toString(rightNow
						.get(Calendar.MINUTE));
				if (minute_mm.length() == 1) {
					minute_mm = "0" + minute_mm;
				}
				String hour_hh = Integer.toString(rightNow
						.get(Calendar.HOUR_OF_DAY));
				if (hour_hh.length() == 1) {
					hour_hh = "0" + hour_hh;
				}
				String day_dd = Integer.toString(rightNow
						.get(Calendar.DAY_OF_MONTH));
				if (day_dd.length() == 1) {
					day_dd = "0" + day_dd;
				}
				String month_mm = Integer.toString(rightNow.get(Calendar.MONTH) + 1);
				if (month_mm.length() == 1) {
					month_mm = "0" + month_mm;
				}
				String year_yyyy = Integer.toString(rightNow.get(Calendar.YEAR));
				String fichier_cible = (year_yyyy + month_mm + day_dd + "_RS_"
						+ hour_hh + minute_mm + second_ss + ".gpx");
				EcrireFichierURL("live_RS", fichier_cible, dirUti, false);
			}
			if (envoi_final) {
				Toast.makeText(this, R.string.gps_envoi_reussi, Toast.LENGTH_SHORT)
						.show();
			}
		} else if (envoi_final) {
			// A final upload without a successful login falls back to a copy on external storage.
			Toast.makeText(this, R.string.login_echec, Toast.LENGTH_SHORT).show();
			// options de transfert en local
			if (checkExternalMedia()) { // initialisation des données sur la
										// carte
										// sdcard
				MajFichierFinal(false);
				copyToSDFile();
			}
		}
	}

	// *****************
	// envoi d'un fichier sur le serveur ftp
	public void EcrireFichierURL(String FileName_local, String FileName_destination,
			String repertoire_utilisateur, boolean is_live) {
		// Builds the full path of a file in the private Elvizo directory; an empty local name is
		// passed on empty, and EnvoiFichierFTP then stores nothing.
		String localFile1 = "";
		if (!FileName_local.equals("")) { // si pas de chemin, il n'a pas de
											// fichier à rapatrier
			localFile1 = dir.getAbsolutePath() + File.separator + FileName_local;
		}
		EnvoiFichierFTP(this, localFile1, FileName_destination,
				repertoire_utilisateur, is_live, gps_public);
	}

	// *****************
	// client FTP chiffré (AUTH TLS), certificat et nom d'hôte vérifiés avec les
	// certificats du système (aussi utilisé par MainActivity)
	static FTPSClient ClientFTPS() {
		// Uploads and deletes both build their client here, so connection settings change in one
		// place.
		FTPSClient client = new FTPSClient();
		client.setTrustManager(null);
		client.setEndpointCheckingEnabled(true);
		return client;
	}

	// *****************
	// envoi FTP du fichier localFile1 (chemin complet) dans le répertoire
	// utilisateur (aussi utilisé par GpxManageActivity) ; vrai si le fichier est copié
	static boolean EnvoiFichierFTP(Activity activite, String localFile1,
			String FileName_destination, String repertoire_utilisateur,
			boolean is_live, boolean gps_public) {

		// paramètres de connexion FTP
		String USERNAME = "FTP_USERNAME";
		String PASSWORD = "FTP_PASSWORD";
		String HOSTNAME = "ftp.tracker.example";
		int PORT_FTP = 21;

		// Connects, logs in with the fixed account, sets data protection, then picks the folder:
		// the shared tv folder for public live uploads, the user's lv subfolder for private live
		// uploads, and the user's folder otherwise.
		FTPSClient client = ClientFTPS();
		boolean envoye = false;

		try {
			client.connect(HOSTNAME, PORT_FTP);
			if (client.login(USERNAME, PASSWORD)) {
				// The reply code is read right after login and checked only after the folder
				// changes; a non-positive code shows a dialog but does not stop the transfer.
				int replycode = client.getReplyCode();
				// PBSZ 0 is sent before PROT, as the protection commands require.
				client.execPBSZ(0);
				client.execPROT("P"); // transferts chiffrés eux aussi

				// "repertoire_destination"
				String repertoire_destination = "/public_html/tracker.example/gpx";
				client.changeWorkingDirectory(repertoire_destination);
				// Creates the user's folder on first use; the result is ignored, so an existing
				// folder is not treated as an error.
				client.makeDirectory(repertoire_utilisateur);

				// "repertoire_utilisateur"
				String chgdir = repertoire_destination + "/"
						+ repertoire_utilisateur;
				// Public live uploads go to the shared tv folder instead of the user's folder, and
				// the file name, which is the user's folder name, keeps users apart there.
				if (is_live & gps_public)
					chgdir = repertoire_destination + "/" + "tv";
				client.changeWorkingDirectory(chgdir);
				if (is_live & !gps_public) {
					client.makeDirectory("lv");
					chgdir = repertoire_destination + "/" + repertoire_utilisateur
							+ "/" + "lv";
					client.changeWorkingDirectory(chgdir);
				}

				if (!FTPReply.isPositiveCompletion(replycode)) {
					System.out.println("Server Down");
					ErreurDialog(activite, "ElviZo server down", "00002");
				}

				// si chemin, il a un fichier à envoyer provenant du
				// téléphone/tablette
				if (!localFile1.equals("")) {
					// A missing local file raises FileNotFoundException, an IOException, and ends
					// in the error dialog below.
					BufferedInputStream fis = new BufferedInputStream(
							new FileInputStream(localFile1));

					// Write to ftp
					client.setFileType(FTP.BINARY_FILE_TYPE);
					// Binary type and passive mode are set before storeFile, and the local stream
					// is closed once storeFile returns.
					client.enterLocalPassiveMode();
					envoye = client.storeFile(FileName_destination, fis);

					if (!envoye) {
						System.out.println("File copy Down");
						ErreurDialog(activite, "ElviZo file copy down", "00003");
					}
					fis.close();
				}
				// logout the user, returned true if logout successfully
				client.logout();
				// Logout and disconnect run only after a successful login without an exception;
				// the catch reports the last reply code seen by the client.
				client.disconnect();

				System.out.println("Fichier envoyé.");
			} else {
				System.out.println("Connexion impossible au Serveur");
				ErreurDialog(activite, "ElviZo server failed", "00001");
			}
		} catch (IOException e) {
			e.printStackTrace();
			ErreurDialog(activite, activite.getString(R.string.err_connexion), "00000_"
					+ client.getReplyCode());
		}
		// False unless storeFile reported success.
		return envoye;
	}

	// *****************
	// supprimer un fichier sur le serveur distant
	public void SupprimerFichierURL(String FileName_destination, boolean isPublic) {

		// paramètres de connexion FTP
		String USERNAME = "FTP_USERNAME";
		String PASSWORD = "FTP_PASSWORD";
		String HOSTNAME = "ftp.tracker.example";
		int PORT_FTP = 21;
		// Deletes the live file from the server: in public mode the file named after the user's
		// folder in the shared tv folder, in private mode live.gpx in the user's lv folder,
		// matching the names EnvoiGpsToWeb uploads.
		FTPSClient client = ClientFTPS();

		try {
			client.connect(HOSTNAME, PORT_FTP);
			if (client.login(USERNAME, PASSWORD)) {
				client.getReplyCode();
				String repertoire_destination;
				if (isPublic) {
					repertoire_destination = "/public_html/tracker.example/gpx/tv";
				} else {
					repertoire_destination = "/public_html/tracker.example/gpx/"
							+ FileName_destination + "/lv";
					// In private mode the argument is the folder name, so it is used in the path
					// before the file name is replaced.
					FileName_destination = "live.gpx";
				}

				client.changeWorkingDirectory(repertoire_destination);
				client.deleteFile(FileName_destination);
				// logout the user, returned true if logout successfully
				client.logout();
				client.disconnect();

				System.out.println("Fichier envoyé.");
			} else {
				System.out.println("Connexion impossible au Serveur");
				ErreurDialog("ElviZo server failed", "00001");
			}
		} catch (IOException ioe) {
			ioe.printStackTrace();
			ErreurDialog(getString(R.string.err_connexion), "00000_"
					+ client.getReplyCode());
		}
	}

	// *****************
	// renvoie la dernière ligne du fichier
	private String LectureFichier(File dir, String fichier) {
		String ligne;
		String chaine_lu = "";
		// Returns the last line of the file, or an empty string if the file is empty or cannot be
		// opened, since FileNotFoundException is an IOException and is caught.
		File nfile_read = new File(dir.getAbsolutePath() + File.separator
				+ fichier);
		BufferedReader file_read;

		try {
			file_read = new BufferedReader(new InputStreamReader(
					new FileInputStream(nfile_read)));
			ligne = file_read.readLine();
			if (ligne != null) {
				chaine_lu = ligne + "";
			}
			// Each line read overwrites the previous one, so only the final non-null line remains.
			while (ligne != null) {
				ligne = file_read.readLine();
				if (ligne != null) {
					chaine_lu = ligne + "";
				}
			}
			file_read.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return chaine_lu;
	}

	// *****************
	private void MajFichierFinal(boolean is_live) {
		// lecture du fichier terminé
		String ligne;
		String chaine_lu;
		BufferedWriter writer_q = null;
		BufferedReader file_read;
		// Copies the working GPX into live_RS line by line, replacing the tenth line, the name
		// element written by the header, with a name holding the start time and a summary of
		// distance, duration, speed and calories. nb_lg numbers the lines read in the loop from 2.
		// With is_live true the closing tags are added, since the working file has no footer
		// during a run.
		Long nb_lg = (long) 2;

		try {
			file_read = new BufferedReader(new InputStreamReader(
					new FileInputStream(file_write)));
			ligne = file_read.readLine();
			// première ligne si valide
			if (ligne != null) {
				chaine_lu = ligne + "";
				// createNewFile does nothing when the working file exists; the writer targets
				// live_RS, which FileOutputStream truncates.
				file_write.createNewFile();
				writer_q = new BufferedWriter(new OutputStreamWriter(
						new FileOutputStream(file_live)));
				writer_q.write(chaine_lu + "\n");

			}
			do {
				ligne = file_read.readLine();
				// si lecture OK
				if (ligne != null) {
					chaine_lu = ligne + "";
					// recopie de chaque ligne
					if (nb_lg == 10) {
						// The summary is padded with spaces to at least 100 characters, which
						// keeps the name line long enough for the fixed substring(46, 145) in
						// LectureFichierRecap.
						s_recap = getString(R.string.gps_distance) + ": "
								+ s_distance + " "
								+ getString(R.string.gps_duree_f) + ": " + duree_aff
								+ " " + getString(R.string.gps_allure) + ": "
								+ s_allure + " " + getString(R.string.calories) + ": "
								+ s_calories;
						do {
							s_recap = s_recap + " ";
						} while (s_recap.length() < 100);
						chaine_lu = "  <name><![CDATA[Running starter " + day_dd + "/"
								+ month_mm + "/" + year_yyyy + " - " + s_deb_h + ":"
								+ s_deb_m + ":" + s_deb_s + " - " + s_recap
								+ "]]></name>";
					}
					writer_q.write(chaine_lu + "\n");

					nb_lg = nb_lg + 1;
				}
			} while (ligne != null);
			if (writer_q != null) {
				try {
					// Live copies need the closing tags here; a final copy is made after
					// stopTracking has written them to the working file.
					if (is_live) {
						writer_q.write("</trkseg>\n");
						writer_q.write("</trk>\n");
						writer_q.write("</gpx>\n");
					}
					writer_q.close();
				} catch (IOException e1) {
					e1.printStackTrace();
					ErreurDialog("File close error", "000012");
				}
				writer_q = null;
			}
			file_read.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// ****************
	// Ecriture du fichier gpx essentiel
	// 1 = initialisation / 2 = déroulement / 3 = fin
	private void EcritureGPX(int etape, String latitude, String longitude,
			String altitude, String date_time1_gpx, String date_time2_gpx) {
		// Writes the working GPX in three stages: 1 truncates the file and writes the XML
		// declaration, the gpx element, track start, name and time lines and segment start; 2
		// appends one trkpt; 3 appends the closing tags. The header always has the same number of
		// lines, which the line-counting readers depend on.
		BufferedWriter writer_q = null;
		try {
			switch (etape) {
			case 1:
				try {
					// Without the append flag the stream starts the file over, so a new run
					// replaces the previous track.
					file_write.createNewFile();
					writer_q = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(file_write)));
					writer_q.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
					writer_q.write("<gpx\n");
					writer_q.write("  version=\"1.1\"\n");
					writer_q
							.write("  creator=\"ElviZo - http://www.tracker.example\"\n");
					writer_q
							.write("  xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
					writer_q
							.write("  xmlns=\"http://www.topografix.com/GPX/1/1\"\n");
					writer_q
							.write("  xsi:schemaLocation=\"http://www.topografix.com/GPX/1/1 http://www.topografix.com/GPX/1/1/gpx.xsd\"\n");
					writer_q
							.write("  xmlns:gpxtpx=\"http://www.garmin.com/xmlschemas/TrackPointExtension/v1\">\n");
					writer_q.write("<trk>\n");
					writer_q.write(date_time1_gpx + "\n");
					writer_q.write(date_time2_gpx + "\n");
					writer_q.write("<trkseg>\n");
				} catch (Exception e) {
					e.printStackTrace();
					ErreurDialog("File write error", "000011");
				}
				break;
			case 2:
				try {
					// Each point is one line with lat, lon, ele and time; the writer is opened and
					// closed per point, so each position is on disk before the next one arrives.
					writer_q = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(file_write, true)));
					writer_q.write("<trkpt lat=\"" + latitude + "\" lon=\"" + longitude
							+ "\"><ele>" + altitude + "</ele><time>" + date_time1_gpx
							+ "</time></trkpt>\n");

				} catch (Exception e) {
					e.printStackTrace();
					ErreurDialog("File write error", "000011");
				}
				break;
			case 3:
				try {
					writer_q = new BufferedWriter(new OutputStreamWriter(
							new FileOutputStream(file_write, true)));
					writer_q.write("</trkseg>\n");
					writer_q.write("</trk>\n");
					writer_q.write("</gpx>\n");
				} catch (Exception e) {
					e.printStackTrace();
					ErreurDialog("File write error", "000011");
				}
			}
		} finally {
			// The writer is closed in finally for every stage, and a close error gets its own
			// dialog code.
			if (writer_q != null) {
				try {
					writer_q.close();
				} catch (IOException e) {
					e.printStackTrace();
					ErreurDialog("File close error", "000012");
				}
				writer_q = null;
			}
		}
	}

	// ****************
	// contrôle de la disponibilité de la carte sécurité
	private boolean checkExternalMedia() {
		// Returns true only when external storage is mounted read-write; in any other state it
		// shows a dialog about availability and write access and returns false, since both flags
		// are cleared before returning.
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		String msg_cartesd_dispo = "";
		String msg_cartesd_lecture = "";
		AlertDialog.Builder adb;

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// Read and Write mExternalStorageAvailable an mExternalStorageWriteable
			// Access granted
			mExternalStorageAvailable = mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// Read only
			mExternalStorageAvailable = true;
			mExternalStorageWriteable = false;
		} else {
			// Access denied
			mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		if (!mExternalStorageWriteable) {
			if (mExternalStorageAvailable) {
				msg_cartesd_dispo = msg_cartesd_dispo + getString(R.string.cartesd_dispo);
			} else {
				msg_cartesd_dispo = msg_cartesd_dispo + getString(R.string.cartesd_indispo);
			}
			if (mExternalStorageWriteable) {
				msg_cartesd_lecture = "" + msg_cartesd_lecture;
			} else {
				msg_cartesd_lecture = msg_cartesd_lecture
						+ getString(R.string.cartesd_lecture_seule);
			}
			mExternalStorageAvailable = false;
			mExternalStorageWriteable = false;
			adb = new AlertDialog.Builder(this);
			adb.setIcon(android.R.drawable.ic_dialog_alert);
			adb.setTitle(R.string.controle);
			adb.setMessage("Etat: " + msg_cartesd_dispo + " "
					+ msg_cartesd_lecture);
			adb.setPositiveButton("OK", null);
			adb.show();
		}
		return mExternalStorageAvailable;
	}

	// ****************
	// copie du fichier gpx sur la carte SD
	private void copyToSDFile() {
		boolean save_faccp = false, save_faccq = false, save_faccl = false;
		// Copies live_RS to an Elvizo folder on external storage under a name built from rightNow,
		// the time of the last position or of startTracking if none came; fichier_cible keeps that
		// name for the toast.
		File sdcard = Environment.getExternalStorageDirectory();

		// Only need to call this get a new file directory
		File copiedStoragePath = new File(sdcard.getAbsolutePath() + File.separator
				+ "Elvizo");
		// mkdirs leaves an existing folder as it is.
		copiedStoragePath.mkdirs();
		boolean f_pret = false;

		// c'est le fichier live_RS mis à jour avec le résumé
		File nfile_read = file_live;

		// analyse date et heure et lance la recopie
		String second_ss = Integer.toString(rightNow.get(Calendar.SECOND));
		if (second_ss.length() == 1) { // ajout d'un zero devant si valeur
										// inférieur à 10
			second_ss = "0" + second_ss;
		}
		String minute_mm = Integer.toString(rightNow.get(Calendar.MINUTE));
		if (minute_mm.length() == 1) {
			minute_mm = "0" + minute_mm;
		}
		String hour_hh = Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY));
		if (hour_hh.length() == 1) {
			hour_hh = "0" + hour_hh;
		}
		String day_dd = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH));
		if (day_dd.length() == 1) {
			day_dd = "0" + day_dd;
		}
		String month_mm = Integer.toString(rightNow.get(Calendar.MONTH) + 1);
		if (month_mm.length() == 1) {
			month_mm = "0" + month_mm;
		}
		String year_yyyy = Integer.toString(rightNow.get(Calendar.YEAR));
		fichier_cible = (year_yyyy + month_mm + day_dd + "_RS_" + hour_hh + minute_mm
				+ second_ss + ".gpx");

		File copiedFileStoragePath = new File(sdcard.getAbsolutePath()
				+ File.separator + "Elvizo" + File.separator + fichier_cible);
		try {
			// createNewFile makes an empty target, or does nothing if a file with the same name
			// exists; the copy then overwrites it.
			copiedFileStoragePath.createNewFile();
			f_pret = true;
		} catch (IOException e) {
			e.printStackTrace();
			ErreurDialog("Echec CarteSD : " + sdcard.getAbsolutePath()
					+ File.separator + "Elvizo" + File.separator
					+ fichier_cible + " to /sdcard", "000024");
		}
		if (f_pret) {
			try {
				BufferedInputStream bis = new BufferedInputStream(
						new FileInputStream(nfile_read));
				OutputStream out = new BufferedOutputStream(new FileOutputStream(
						copiedFileStoragePath));

				// The copy runs in 8192-byte chunks until read returns -1; errors during it are
				// only printed.
				byte[] buf = new byte[8192];
				int len;
				while ((len = bis.read(buf, 0, buf.length)) > 0) {
					out.write(buf, 0, len);
				}
				out.close();
				bis.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
			save_faccl = true;
		}
		// fin d'enregistrement sur la carte sécurité
		if (save_faccp & save_faccq & save_faccl) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setTitle(R.string.info);
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setMessage(R.string.termine);
			adb.setPositiveButton("OK", null);
			adb.show();
		}
	}

	// *******************************
	// recupère les informations essentielles du fichier produit
	// (utilisée par GpxManageActivity)
	static String LectureFichierRecap(Context context, File dir, String fichier) {
		String ligne, chaine_lu;
		String detail_course = "";
		// Builds a one-line summary of a saved GPX for another screen: it reads up to the eleventh
		// line, takes the start time and summary from the name line and the date from the time
		// line, and returns "dd/mm/yyyy hh:mm:ss - summary", or an empty string if the file has
		// fewer lines or cannot be read.
		File nfile_read = new File(dir.getAbsolutePath() + File.separator
				+ fichier);
		BufferedReader file_read;
		Long nb_lg = (long) 2;
		String ch_duree = "";
		String v_duree = "";
		double v_hh, v_mm, v_ss;
		String la_hh, la_mm, la_ss;
		String chaineTemp = "";
		String[] tab_duree;

		try {
			file_read = new BufferedReader(new InputStreamReader(
					new FileInputStream(nfile_read)));
			ligne = file_read.readLine();
			if (ligne != null) {
				chaine_lu = ligne + "";
			}
			do {
				ligne = file_read.readLine();
				if (ligne != null) {
					chaine_lu = ligne + "";

					if (nb_lg == 10) {
						// Splitting on the localized duration label leaves ": HH:MM:SS ..." in the
						// second part, so characters 2–3, 5–6 and 8–9 are hours, minutes and
						// seconds.
						tab_duree = chaine_lu.split(context.getString(R.string.gps_duree_f));
						if (tab_duree.length > 1) {
							ch_duree = tab_duree[1];
							la_hh = ch_duree.substring(2, 4);
							la_mm = ch_duree.substring(5, 7);
							la_ss = ch_duree.substring(8, 10);
							v_hh = Double.parseDouble(la_hh);
							v_mm = Double.parseDouble(la_mm);
							v_ss = Double.parseDouble(la_ss);
							// Time in minutes with seconds as hundredths: 01:02:05 gives 62.05.
							v_duree = ((60d * v_hh) + v_mm + v_ss / 100d) + "";
							// Positions 46 to 144 begin at the start time, after the fixed text
							// and the day/month/year of the name line; the 100-character padding
							// written by MajFichierFinal keeps this in range.
							chaineTemp = chaine_lu.substring(46, 145);
							chaineTemp = chaineTemp.trim();
						}
					}
					if (nb_lg == 11) {
						// The time line starts with two spaces and <time>, so characters 8–11 are
						// the year, 13–14 the month and 16–17 the day, reordered as dd/mm/yyyy.
						chaine_lu = chaine_lu.substring(16, 18) + "/"
								+ chaine_lu.substring(13, 15) + "/"
								+ chaine_lu.substring(8, 12) + " " + chaineTemp;

						detail_course = chaine_lu;
					}
					nb_lg = nb_lg + 1;
				}
			} while (ligne != null && nb_lg < 12);
			file_read.close();

		} catch (IOException e) {
			e.printStackTrace();
		}
		return detail_course;
	}

	// ****************
	// routine de dialog erreur
	private void ErreurDialog(String Message, String Err_num) {
		// Passes this activity to the static dialog helper.
		ErreurDialog(this, Message, Err_num);
	}

	// Shows a warning dialog titled from resources with "code: message"; being static, it serves
	// the static helpers and other screens with their own activity.
	static void ErreurDialog(Activity activite, String Message, String Err_num) {
		AlertDialog.Builder adb = new AlertDialog.Builder(activite);
		adb.setIcon(android.R.drawable.stat_sys_warning);
		adb.setTitle(R.string.titre_erreurdialog);
		adb.setMessage(Err_num + ": " + Message);
		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		adb.show();
	}

	// ****************
	// **MONITORING DES OBJECTIFS
	private void executeObjectif(Double v_distance, Double v_vitesse, int v_duree,

	int v_calories) {
		// on vérifie si un des objectifs est actif et si oui on le monitor
		String s_calories;

		// Checks the active objective against the latest values and announces it in speech or
		// sound; distance, duration and calorie objectives fire once per run through their
		// latches, while speed and Vma checks can fire on every position.
		s_calories = Integer.toString(calories);

		// Fires when distance strictly exceeds the target, e.g. at the first position past 4000 m
		// for code 102.
		if (objectifActif.equals("Distance")
				&& v_distance > valueObjectifDistance && lancerObjectifDistance) {
			if (modeParole) {
				toSpeak = getString(R.string.svoc_objectif) + " "
						+ getString(R.string.svoc_termine);
				toSpeak = toSpeak + getString(R.string.svoc_parcour) + " " + s_distance
						+ " " + getString(R.string.svoc_pendant) + " " + s_duree + " "
						+ getString(R.string.svoc_a) + " " + s_allure;
				parlerRun(toSpeak);
			} else {
				playSound(R.raw.objectif);
			}
			lancerObjectifDistance = false;
		}
		// Duration target in seconds, e.g. 600 for code 201, compared with seconds since the first
		// position.
		if (objectifActif.equals("Duree") && v_duree > valueObjectifDuree
				&& lancerObjectifDuree) {
			if (modeParole) {
				toSpeak = getString(R.string.svoc_objectif) + " "
						+ getString(R.string.svoc_termine);
				toSpeak = toSpeak + getString(R.string.svoc_parcour) + " " + s_distance
						+ " " + getString(R.string.svoc_pendant) + " " + s_duree + " "
						+ getString(R.string.svoc_a) + " " + s_allure;
				parlerRun(toSpeak);
			} else {
				playSound(R.raw.objectif);
			}
			lancerObjectifDuree = false;
		}
		// vitesse égale à l'objectif à la précision affichée (0,1 km/h)
		if (objectifActif.equals("Vitesse")
				&& nf.format(v_vitesse).equals(nf.format(valueObjectifVitesse))) {
			if (modeParole) {
				toSpeak = getString(R.string.svoc_objectif) + " "
						+ getString(R.string.svoc_vitesseparfaite) + " "
						+ voc_allure_instant;
				parlerRun(toSpeak);
			} else {
				playSound(R.raw.yes);
			}
		}
		if (objectifActif.equals("Fractionner")) {

		}
		// Vma mode speaks or signals on every position whose instantaneous speed is outside the
		// chosen zone: below the lower limit asks to speed up, above the upper limit to slow down.
		if (objectifActif.equals("Vma")) {
			if (v_vitesse < valueAlerteVma_bas) {
				if (modeParole) {
					toSpeak = voc_allure_instant + " "
							+ getString(R.string.svoc_ilfautaccelerer);
					parlerRun(toSpeak);
				} else {
					playSound(R.raw.alerte);
				}
			}
			if (v_vitesse > valueAlerteVma_haut) {
				if (modeParole) {
					toSpeak = voc_allure_instant + " "
							+ getString(R.string.svoc_ilfautralentir);
					parlerRun(toSpeak);
				} else {
					playSound(R.raw.houla);
				}
			}
		}
		// Calories are announced once past the target, e.g. 100 kcal for code 601, with a longer
		// spoken summary that includes the calorie count.
		if (objectifActif.equals("Calories")
				&& v_calories > valueObjectifCalories && lancerObjectifCalories) {
			if (modeParole) {
				toSpeak = getString(R.string.svoc_objectif) + " "
						+ getString(R.string.svoc_termine);
				toSpeak = toSpeak + getString(R.string.svoc_parcour) + "    "
						+ s_distance + "  " + getString(R.string.svoc_pendant)
						+ "    " + s_duree + "  " + getString(R.string.svoc_a)
						+ "    " + s_allure + "  " + getString(R.string.svoc_et) + " "
						+ getString(R.string.svoc_consome) + "    " + s_calories + "  "
						+ getString(R.string.svoc_calorie);
				parlerRun(toSpeak);
			} else {
				playSound(R.raw.objectif);
			}
			lancerObjectifCalories = false;
		}
	}

	// ****************
	// **MONITORING DES ALERTES
	private void executeAlerte(Double v_distance, Double v_vitesse, int v_duree,
			int v_calories) {
		// on vérifie si une des alertes est active et si oui on la monitor
		String s_calories;

		// Distance, duration and calorie alerts fire each time their moving threshold is passed
		// and then move it one step further; the speed alert compares the instantaneous speed with
		// the speed objective plus or minus the chosen margin.
		s_calories = Integer.toString(calories);

		if (alerteActif.equals("Distance") && v_distance > repetAlerteDistance) {
			if (modeParole) {
				toSpeak = getString(R.string.svoc_parcour) + "    " + s_distance
						+ "  " + getString(R.string.svoc_pendant) + "    " + s_duree
						+ "  " + getString(R.string.svoc_a) + "    " + s_allure;
				parlerRun(toSpeak);
			} else {
				playSound(R.raw.alerte);
			}
			repetAlerteDistance = repetAlerteDistance + valueAlerteDistance;
		}
		// With a 300 s step repetAlerteDuree starts at 300, so the alert fires at the first
		// position past 300 s, then past 600 s, 900 s and so on.
		if (alerteActif.equals("Duree") && v_duree > repetAlerteDuree) {
			if (modeParole) {
				toSpeak = getString(R.string.svoc_parcour) + "    " + s_distance
						+ "  " + getString(R.string.svoc_pendant) + "    " + s_duree
						+ "  " + getString(R.string.svoc_a) + "    " + s_allure;
				parlerRun(toSpeak);
			} else {
				playSound(R.raw.alerte);
			}
			repetAlerteDuree = repetAlerteDuree + valueAlerteDuree;
		}
		if (alerteActif.equals("Vitesse")) {
			// With a 10 km/h objective and a 1 km/h margin, below 9 asks to speed up and above 11
			// asks to slow down.
			if (v_vitesse < valueObjectifVitesse - valueAlerteVitesse) {
				if (modeParole) {
					toSpeak = voc_allure_instant + "   "
							+ getString(R.string.svoc_ilfautaccelerer);
					parlerRun(toSpeak);
				} else {
					playSound(R.raw.alerte);
				}
			}
			if (v_vitesse > valueObjectifVitesse + valueAlerteVitesse) {
				if (modeParole) {
					toSpeak = voc_allure_instant + "   "
							+ getString(R.string.svoc_ilfautralentir);
					parlerRun(toSpeak);
				} else {
					playSound(R.raw.houla);
				}
			}
		}
		if (alerteActif.equals("Calories") && v_calories > repetAlerteCalories) {
			if (modeParole) {
				toSpeak = getString(R.string.svoc_parcour) + "    " + s_distance
						+ "  " + getString(R.string.svoc_pendant) + "    " + s_duree
						+ "  " + getString(R.string.svoc_a) + "    " + s_allure + "  "
						+ getString(R.string.svoc_et) + "  "
						+ getString(R.string.svoc_consome) + "    " + s_calories + "  "
						+ getString(R.string.svoc_calorie);
				parlerRun(toSpeak);
			} else {
				playSound(R.raw.alerte);
			}
			repetAlerteCalories = repetAlerteCalories + valueAlerteCalories;
		}
	}

	// *****************
	// recupère le code alerte / objectif de l'activité cible
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both kinds are cleared here and again in traiteObjectifAlerte; request code 1 is the
		// target screen, and any other request code leaves them empty.
		objectifActif = "";
		alerteActif = "";
		switch (requestCode) {
		case 1:
			traiteObjectifAlerte(resultCode);
			break;
		}
	}

	// *****************
	// calcul du nombre d'item split
	private int CompteurFract(String fileName) {
		// Counts the lines of a file in the private Elvizo directory; returns 0 if it is empty or
		// cannot be opened.
		File dir = this.getDir("Elvizo", Context.MODE_PRIVATE);
		File nfile_read = new File(dir.getAbsolutePath() + File.separator + fileName);

		String ligne;
		BufferedReader file_read;
		int nolig = 0; // on place le premier enregistrement 0
		try {
			file_read = new BufferedReader(new InputStreamReader(
					new FileInputStream(nfile_read)));
			ligne = file_read.readLine();
			if (ligne != null) {
				nolig = nolig + 1;
			}
			do {
				ligne = file_read.readLine();
				if (ligne != null) {
					nolig = nolig + 1;
				}
			} while (ligne != null);
			file_read.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return nolig;
	}

	// ****************
	// lecture des items split et creation des différents arrays
	private void LectureFract(String fileName) {
		// Fills table_listsplit, sized by CompteurFract, with the file's lines read as ISO-8859-1;
		// the file must keep the same number of lines between the two reads for the indexes to
		// stay inside the array.
		File dir = this.getDir("Elvizo", Context.MODE_PRIVATE);
		File nfile_read = new File(dir.getAbsolutePath() + File.separator + fileName);

		String ligne;
		BufferedReader file_read;
		int nolig = 0; // on place le premier enregistrement 0
		try {
			file_read = new BufferedReader(new InputStreamReader(
					new FileInputStream(nfile_read), "ISO-8859-1"));
			ligne = file_read.readLine();
			if (ligne != null) {
				table_listsplit[nolig] = ligne + "";
				nolig = nolig + 1;
			}
			do {
				ligne = file_read.readLine();
				if (ligne != null) {
					table_listsplit[nolig] = ligne + "";
					nolig = nolig + 1;
				}
			} while (ligne != null);
			file_read.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
	}

	// ****************
	// chargement de l'array split en cours
	// calcul des durées et du cumul
	// séance/session/split
	private void chargeFractionner(int position) {
		// 0 ;séance; 1 détail;2totalréel p1;3 dureet p1;4 duréerp1; 5
		// nbcyclesp1;6 tempstotalp1; 7 detaillp2; 8 dureet;9 duréerp1;10
		// nbcyclesp2;11 tempstotalp2;12 detaillp3; 13 dureet;14 duréerp3;15
		// nbcyclesp3;16 tempstotalp3;17 nombresession;18 échauffement
		// 00:01:00;

		// on charge séance split
		seance_split = table_listsplit[position].split(";");
		// The second field is the session name shown on screen.
		titre_seance = "" + seance_split[1];
		// cumul en cours
		if (seance_split.length == 19) {
			// actualise le texte sur 3session
			total_session = 3;
			// Nineteen fields mean three sessions: fast, recovery and pair count sit at fields
			// 3–5, 8–10 and 13–15, the set count at 17 and the preparation at 18. Times are mm:ss,
			// converted as minutes × 60000 + seconds × 1000, so "05:00" gives 300000 ms and
			// "00:30" 30000 ms.
			compt_session = 0;
			total_seance = Integer.parseInt(seance_split[17]);
			compt_seance = 0;
			compt_split = 1;
			// compteur de durée
			duree_preparation = Long.parseLong(seance_split[18].substring(0, 2)) * 60
					* 1000 + Long.parseLong(seance_split[18].substring(3, 5)) * 1000;
			// fin de cycle programmé
			session1_total_split = Long.parseLong(seance_split[5]);
			session1_tt = Long.parseLong(seance_split[3].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[3].substring(3, 5)) * 1000;
			session1_tr = Long.parseLong(seance_split[4].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[4].substring(3, 5)) * 1000;
			// session2
			session2_total_split = Long.parseLong(seance_split[10]);
			session2_tt = Long.parseLong(seance_split[8].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[8].substring(3, 5)) * 1000;
			session2_tr = Long.parseLong(seance_split[9].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[9].substring(3, 5)) * 1000;
			// session3
			session3_total_split = Long.parseLong(seance_split[15]);
			session3_tt = Long.parseLong(seance_split[13].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[13].substring(3, 5)) * 1000;
			session3_tr = Long.parseLong(seance_split[14].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[14].substring(3, 5)) * 1000;
		} else if (seance_split.length == 14) {
			// Fourteen fields mean two sessions, with the set count at field 12 and the
			// preparation at 13: the built-in Sitting Cardio line gives a 60000 ms preparation,
			// session 1 of 3 pairs at 60000 ms each, session 2 of 2 pairs at 120000 ms each, and 2
			// sets.
			total_session = 2;
			compt_session = 0;
			total_seance = Integer.parseInt(seance_split[12]);
			compt_seance = 0;
			compt_split = 1;
			// compteur de durée
			duree_preparation = Long.parseLong(seance_split[13].substring(0, 2)) * 60
					* 1000 + Long.parseLong(seance_split[13].substring(3, 5)) * 1000;
			// fin de cycle programmé
			session1_total_split = Long.parseLong(seance_split[5]);
			session1_tt = Long.parseLong(seance_split[3].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[3].substring(3, 5)) * 1000;
			session1_tr = Long.parseLong(seance_split[4].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[4].substring(3, 5)) * 1000;
			// session2
			session2_total_split = Long.parseLong(seance_split[10]);
			session2_tt = Long.parseLong(seance_split[8].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[8].substring(3, 5)) * 1000;
			session2_tr = Long.parseLong(seance_split[9].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[9].substring(3, 5)) * 1000;

		} else {
			// Any other length is read as a single session with the set count at field 7 and the
			// preparation at 8, so such a line needs at least nine fields.
			total_session = 1;
			compt_session = 0;
			total_seance = Integer.parseInt(seance_split[7]);
			compt_seance = 0;
			compt_split = 1;
			// compteur de durée
			duree_preparation = Long.parseLong(seance_split[8].substring(0, 2)) * 60
					* 1000 + Long.parseLong(seance_split[8].substring(3, 5)) * 1000;
			// fin de cycle programmé
			session1_total_split = Long.parseLong(seance_split[5]);
			session1_tt = Long.parseLong(seance_split[3].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[3].substring(3, 5)) * 1000;
			session1_tr = Long.parseLong(seance_split[4].substring(0, 2)) * 60 * 1000
					+ Long.parseLong(seance_split[4].substring(3, 5)) * 1000;

		}
		// The run starts with session 1's lengths and pair count.
		session_tt = session1_tt;
		session_tr = session1_tr;
		session_total_split = session1_total_split;
	}

	// *************
	// demarrage des chronos du fractionné
	private void startFractionner() {
		// reinitialisation on charge des valeurs de base
		compt_seance = 1;
		// Counters start at 1 and both chronometers restart from the same moment, so the tick
		// listener's elapsed time is measured from this start.
		compt_session = 1;
		compt_split = 1;
		chrono_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
		chrono_fract.setTextColor(Color.BLACK);
		chrono_seance.setBase(SystemClock.elapsedRealtime());
		chrono_fract.setBase(SystemClock.elapsedRealtime());
		chrono_seance.setText("00:00");
		chrono_fract.setText("00:00");
		chrono_seance.start();
		chrono_fract.start();
	}

	// *************
	// arret des chronos du fractionné (appelé par stopTracking)
	private void stopFractionner() {
		// Stops both chronometers and clears precduree, so a later interval run measures its
		// phases from its new chronometer base.
		chrono_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
		chrono_fract.setTextColor(Color.BLACK);
		chrono_seance.stop();
		chrono_fract.stop();
		precduree = 0;
	}

	// ****************
	// traite Objectif et Alerte
	private void traiteObjectifAlerte(int resultCode) {
		// Decodes a result code into at most one objective and one alert, after resetting all
		// targets and hiding their views, then shows the chosen ones and speaks their description.
		// Codes above 99999 carry the objective in their leading digits and the alert in digits
		// four to six, smaller codes are an alert alone, and 0 means cancelled.
		objectifActif = "";
		alerteActif = "";
		valueObjectifDistance = 0d;
		valueObjectifVitesse = 0d;
		valueObjectifDuree = 0;
		valueObjectifCalories = 0;
		repetAlerteDistance = 0d;
		repetAlerteVitesse = 0d;
		repetAlerteDuree = 0;
		repetAlerteCalories = 0;
		tv_objectif.setText("");
		tv_objectif.setVisibility(View.INVISIBLE);
		tv_alerte.setText("");
		tv_alerte.setVisibility(View.INVISIBLE);
		im_objectif.setVisibility(View.INVISIBLE);
		im_alerte.setVisibility(View.INVISIBLE);
		chrono_seance.setVisibility(View.INVISIBLE);
		chrono_fract.setVisibility(View.INVISIBLE);
		if (resultCode != 0) { // contrôle d'annulation

			int codeAlerte = resultCode;

			// si code > 99999 alors objectif
			if (resultCode > 99999) {
				// The objective is the code divided by 1000: 102203 gives objective 102, a 4000 m
				// distance, and alert 203, a 600 s reminder.
				int codeObjectif = resultCode / 1000;

				// < 200 distance, < 300 durée, < 400 vitesse, < 500 fractionné,
				// < 600 vma, < 700 calories
				if (codeObjectif < 100) {
					objectifActif = " ";
				} else if (codeObjectif < 200) {
					objectifActif = "Distance";
				} else if (codeObjectif >= 200 && codeObjectif < 300) {
					objectifActif = "Duree";
				} else if (codeObjectif >= 300 && codeObjectif < 400) {
					objectifActif = "Vitesse";
				} else if (codeObjectif >= 400 && codeObjectif < 500) {
					objectifActif = "Fractionner";
					// The 400s index the session table directly: 401 selects the second line,
					// Sitting Cardio among the built-in sessions.
					objectifSeance = codeObjectif - 400;
					// charge les données du split pour les cumuls
					seance_split = table_listsplit[objectifSeance].split(";");
					titre_seance = "" + seance_split[1];
					tv_objectif.setText(titre_seance);
				} else if (codeObjectif >= 500 && codeObjectif < 600) {
					objectifActif = "Vma";
				} else if (codeObjectif >= 600 && codeObjectif < 700) {
					objectifActif = "Calories";
				}
				// chargement de l'objectif
				switch (codeObjectif) {
				case 100:
					valueObjectifDistance = 1000d;
					tv_objectif.setText(getString(R.string.objectif_di1));
					break;
				case 101:
					valueObjectifDistance = 2000d;
					tv_objectif.setText(getString(R.string.objectif_di2));
					break;
				case 102:
					valueObjectifDistance = 4000d;
					tv_objectif.setText(getString(R.string.objectif_di3));
					break;
				case 103:
					valueObjectifDistance = 5000d;
					tv_objectif.setText(getString(R.string.objectif_di4));
					break;
				case 104:
					valueObjectifDistance = 8000d;
					tv_objectif.setText(getString(R.string.objectif_di5));
					break;
				case 105:
					valueObjectifDistance = 10000d;
					tv_objectif.setText(getString(R.string.objectif_di6));
					break;
				case 106:
					valueObjectifDistance = 15000d;
					tv_objectif.setText(getString(R.string.objectif_di7));
					break;
				case 107:
					valueObjectifDistance = 20000d;
					tv_objectif.setText(getString(R.string.objectif_di8));
					break;
				case 108:
					valueObjectifDistance = 25000d;
					tv_objectif.setText(getString(R.string.objectif_di9));
					break;
				case 109:
					valueObjectifDistance = 30000d;
					tv_objectif.setText(getString(R.string.objectif_di10));
					break;
				case 110:
					valueObjectifDistance = 40000d;
					tv_objectif.setText(getString(R.string.objectif_di11));
					break;
				case 200:
					valueObjectifDuree = 300;
					tv_objectif.setText(getString(R.string.objectif_du1));
					break;
				case 201:
					valueObjectifDuree = 600;
					tv_objectif.setText(getString(R.string.objectif_du2));
					break;
				case 202:
					valueObjectifDuree = 900;
					tv_objectif.setText(getString(R.string.objectif_du3));
					break;
				case 203:
					valueObjectifDuree = 1200;
					tv_objectif.setText(getString(R.string.objectif_du4));
					break;
				case 204:
					valueObjectifDuree = 1500;
					tv_objectif.setText(getString(R.string.objectif_du5));
					break;
				case 205:
					valueObjectifDuree = 1800;
					tv_objectif.setText(getString(R.string.objectif_du6));
					break;
				case 206:
					valueObjectifDuree = 2700;
					tv_objectif.setText(getString(R.string.objectif_du7));
					break;
				case 207:
					valueObjectifDuree = 3600;
					tv_objectif.setText(getString(R.string.objectif_du8));
					break;
				case 208:
					valueObjectifDuree = 4500;
					tv_objectif.setText(getString(R.string.objectif_du9));
					break;
				case 209:
					valueObjectifDuree = 5400;
					tv_objectif.setText(getString(R.string.objectif_du10));
					break;
				case 210:
					valueObjectifDuree = 6300;
					tv_objectif.setText(getString(R.string.objectif_du11));
					break;
				case 211:
					valueObjectifDuree = 7200;
					tv_objectif.setText(getString(R.string.objectif_du12));
					break;
				case 212:
					valueObjectifDuree = 9000;
					tv_objectif.setText(getString(R.string.objectif_du13));
					break;
				case 213:
					valueObjectifDuree = 10800;
					tv_objectif.setText(getString(R.string.objectif_du14));
					break;
				case 214:
					valueObjectifDuree = 14400;
					tv_objectif.setText(getString(R.string.objectif_du15));
					break;
				case 300:
					valueObjectifVitesse = 8.0d;
					tv_objectif.setText(getString(R.string.objectif_vi1));
					break;
				case 301:
					valueObjectifVitesse = 8.5d;
					tv_objectif.setText(getString(R.string.objectif_vi2));
					break;
				case 302:
					valueObjectifVitesse = 9.0d;
					tv_objectif.setText(getString(R.string.objectif_vi3));
					break;
				case 303:
					valueObjectifVitesse = 9.5d;
					tv_objectif.setText(getString(R.string.objectif_vi4));
					break;
				case 304:
					valueObjectifVitesse = 10.0d;
					tv_objectif.setText(getString(R.string.objectif_vi5));
					break;
				case 305:
					valueObjectifVitesse = 10.5d;
					tv_objectif.setText(getString(R.string.objectif_vi6));
					break;
				case 306:
					valueObjectifVitesse = 11.0d;
					tv_objectif.setText(getString(R.string.objectif_vi7));
					break;
				case 307:
					valueObjectifVitesse = 11.5d;
					tv_objectif.setText(getString(R.string.objectif_vi8));
					break;
				case 308:
					valueObjectifVitesse = 12.0d;
					tv_objectif.setText(getString(R.string.objectif_vi9));
					break;
				case 309:
					valueObjectifVitesse = 12.5d;
					tv_objectif.setText(getString(R.string.objectif_vi10));
					break;
				case 310:
					valueObjectifVitesse = 13.0d;
					tv_objectif.setText(getString(R.string.objectif_vi11));
					break;
				case 311:
					valueObjectifVitesse = 13.5d;
					tv_objectif.setText(getString(R.string.objectif_vi12));
					break;
				case 312:
					valueObjectifVitesse = 14.0d;
					tv_objectif.setText(getString(R.string.objectif_vi13));
					break;
				case 313:
					valueObjectifVitesse = 14.5d;
					tv_objectif.setText(getString(R.string.objectif_vi14));
					break;
				case 314:
					valueObjectifVitesse = 15.0d;
					tv_objectif.setText(getString(R.string.objectif_vi15));
					break;
				case 315:
					valueObjectifVitesse = 15.5d;
					tv_objectif.setText(getString(R.string.objectif_vi16));
					break;
				case 316:
					valueObjectifVitesse = 16.0d;
					tv_objectif.setText(getString(R.string.objectif_vi17));
					break;
				case 317:
					valueObjectifVitesse = 16.5d;
					tv_objectif.setText(getString(R.string.objectif_vi18));
					break;
				case 318:
					valueObjectifVitesse = 17.0d;
					tv_objectif.setText(getString(R.string.objectif_vi19));
					break;
				case 319:
					valueObjectifVitesse = 17.5d;
					tv_objectif.setText(getString(R.string.objectif_vi20));
					break;
				case 320:
					valueObjectifVitesse = 18.0d;
					tv_objectif.setText(getString(R.string.objectif_vi21));
					break;
				case 321:
					valueObjectifVitesse = 18.5d;
					tv_objectif.setText(getString(R.string.objectif_vi22));
					break;
				case 322:
					valueObjectifVitesse = 19.0d;
					tv_objectif.setText(getString(R.string.objectif_vi23));
					break;
				case 323:
					valueObjectifVitesse = 19.5d;
					tv_objectif.setText(getString(R.string.objectif_vi24));
					break;
				case 324:
					valueObjectifVitesse = 20.0d;
					tv_objectif.setText(getString(R.string.objectif_vi25));
					break;
				// The VMA zones reuse the bands from onCreate: with a VMA of 15, code 502 allows
				// 10.5 to 11.85 km/h.
				case 500:
					valueAlerteVma_bas = 0d;
					valueAlerteVma_haut = vma_facile;
					tv_objectif.setText(getString(R.string.m_facile));
					break;
				case 501:
					valueAlerteVma_bas = vma_facile;
					valueAlerteVma_haut = vma_fitness;
					tv_objectif.setText(getString(R.string.m_endurance));
					break;
				case 502:
					valueAlerteVma_bas = vma_fitness;
					valueAlerteVma_haut = vma_cardio;
					tv_objectif.setText(getString(R.string.m_cardio));
					break;
				case 503:
					valueAlerteVma_bas = vma_cardio;
					valueAlerteVma_haut = vma_vitesse;
					tv_objectif.setText(getString(R.string.m_vitesse));
					break;
				case 504:
					valueAlerteVma_bas = vma_vitesse;
					valueAlerteVma_haut = vma_sprint;
					tv_objectif.setText(getString(R.string.m_sprint));
					break;
				case 600:
					valueObjectifCalories = 50;
					tv_objectif.setText(getString(R.string.objectif_ca1));
					break;
				case 601:
					valueObjectifCalories = 100;
					tv_objectif.setText(getString(R.string.objectif_ca2));
					break;
				case 602:
					valueObjectifCalories = 200;
					tv_objectif.setText(getString(R.string.objectif_ca3));
					break;
				case 603:
					valueObjectifCalories = 300;
					tv_objectif.setText(getString(R.string.objectif_ca4));
					break;
				case 604:
					valueObjectifCalories = 400;
					tv_objectif.setText(getString(R.string.objectif_ca5));
					break;
				case 605:
					valueObjectifCalories = 500;
					tv_objectif.setText(getString(R.string.objectif_ca6));
					break;
				case 606:
					valueObjectifCalories = 600;
					tv_objectif.setText(getString(R.string.objectif_ca7));
					break;
				case 607:
					valueObjectifCalories = 700;
					tv_objectif.setText(getString(R.string.objectif_ca8));
					break;
				case 608:
					valueObjectifCalories = 800;
					tv_objectif.setText(getString(R.string.objectif_ca9));
					break;
				case 609:
					valueObjectifCalories = 900;
					tv_objectif.setText(getString(R.string.objectif_ca10));
					break;
				case 610:
					valueObjectifCalories = 1000;
					tv_objectif.setText(getString(R.string.objectif_ca11));
					break;
				case 611:
					valueObjectifCalories = 1500;
					tv_objectif.setText(getString(R.string.objectif_ca12));
					break;
				case 612:
					valueObjectifCalories = 2000;
					tv_objectif.setText(getString(R.string.objectif_ca13));
					break;
				case 613:
					valueObjectifCalories = 2500;
					tv_objectif.setText(getString(R.string.objectif_ca14));
					break;
				case 614:
					valueObjectifCalories = 3000;
					tv_objectif.setText(getString(R.string.objectif_ca15));
					break;
				case 615:
					valueObjectifCalories = 4000;
					tv_objectif.setText(getString(R.string.objectif_ca16));
					break;
				}
				// le code alerte est porté par les chiffres 4 à 6
				codeAlerte = Integer.parseInt(Integer.toString(resultCode)
						.substring(3, 6));

			}
			// Alert kind by hundreds: 1xx distance step in metres, 2xx duration step in seconds,
			// 3xx speed margin in km/h, 6xx calorie step; other values leave no alert.
			if (codeAlerte < 100) {
				alerteActif = "";
			} else if (codeAlerte < 200) {
				alerteActif = "Distance";
			} else if (codeAlerte >= 200 && codeAlerte < 300) {
				alerteActif = "Duree";
			} else if (codeAlerte >= 300 && codeAlerte < 400) {
				alerteActif = "Vitesse";
			} else if (codeAlerte >= 500 && codeAlerte >= 600 && codeAlerte < 700) {
				alerteActif = "Calories";
			}

			// chargement de l'alerte
			switch (codeAlerte) {
			case 100:
				valueAlerteDistance = 100d;
				tv_alerte.setText(getString(R.string.alerte_di1));
				break;
			case 101:
				valueAlerteDistance = 200d;
				tv_alerte.setText(getString(R.string.alerte_di2));
				break;
			case 102:
				valueAlerteDistance = 400d;
				tv_alerte.setText(getString(R.string.alerte_di3));
				break;
			case 103:
				valueAlerteDistance = 500d;
				tv_alerte.setText(getString(R.string.alerte_di4));
				break;
			case 104:
				valueAlerteDistance = 800d;
				tv_alerte.setText(getString(R.string.alerte_di5));
				break;
			case 105:
				valueAlerteDistance = 1000d;
				tv_alerte.setText(getString(R.string.alerte_di6));
				break;
			case 106:
				valueAlerteDistance = 2000d;
				tv_alerte.setText(getString(R.string.alerte_di7));
				break;
			case 107:
				valueAlerteDistance = 4000d;
				tv_alerte.setText(getString(R.string.alerte_di8));
				break;
			case 108:
				valueAlerteDistance = 5000d;
				tv_alerte.setText(getString(R.string.alerte_di9));
				break;
			case 109:
				valueAlerteDistance = 10000d;
				tv_alerte.setText(getString(R.string.alerte_di10));
				break;
			case 110:
				valueAlerteDistance = 20000d;
				tv_alerte.setText(getString(R.string.alerte_di11));
				break;
			case 200:
				valueAlerteDuree = 60;
				tv_alerte.setText(getString(R.string.alerte_du1));
				break;
			case 201:
				valueAlerteDuree = 120;
				tv_alerte.setText(getString(R.string.alerte_du2));
				break;
			case 202:
				valueAlerteDuree = 300;
				tv_alerte.setText(getString(R.string.alerte_du3));
				break;
			case 203:
				valueAlerteDuree = 600;
				tv_alerte.setText(getString(R.string.alerte_du4));
				break;
			case 204:
				valueAlerteDuree = 900;
				tv_alerte.setText(getString(R.string.alerte_du5));
				break;
			case 205:
				valueAlerteDuree = 1800;
				tv_alerte.setText(getString(R.string.alerte_du6));
				break;
			case 206:
				valueAlerteDuree = 3600;
				tv_alerte.setText(getString(R.string.alerte_du7));
				break;
			case 207:
				valueAlerteDuree = 7200;
				tv_alerte.setText(getString(R.string.alerte_du8));
				break;
			case 300:
				valueAlerteVitesse = 0.5d;
				tv_alerte.setText(getString(R.string.alerte_vi1));
				break;
			case 301:
				valueAlerteVitesse = 1.0d;
				tv_alerte.setText(getString(R.string.alerte_vi2));
				break;
			case 302:
				valueAlerteVitesse = 2.0d;
				tv_alerte.setText(getString(R.string.alerte_vi3));
				break;
			case 600:
				valueAlerteCalories = 50;
				tv_alerte.setText(getString(R.string.alerte_ca1));
				break;
			case 601:
				valueAlerteCalories = 100;
				tv_alerte.setText(getString(R.string.alerte_ca2));
				break;
			case 602:
				valueAlerteCalories = 200;
				tv_alerte.setText(getString(R.string.alerte_ca3));
				break;
			case 603:
				valueAlerteCalories = 300;
				tv_alerte.setText(getString(R.string.alerte_ca4));
				break;
			case 604:
				valueAlerteCalories = 400;
				tv_alerte.setText(getString(R.string.alerte_ca5));
				break;
			case 605:
				valueAlerteCalories = 500;
				tv_alerte.setText(getString(R.string.alerte_ca6));
				break;
			case 606:
				valueAlerteCalories = 600;
				tv_alerte.setText(getString(R.string.alerte_ca7));
				break;
			case 607:
				valueAlerteCalories = 700;
				tv_alerte.setText(getString(R.string.alerte_ca8));
				break;
			}

			// toSpeak starts as a space and collects the objective and then the alert description;
			// it is spoken only if one of them is set.
			if (modeParole) {
				toSpeak = " ";
			}
			// visibilité si objectifActif != ""
			if (!objectifActif.equals("")) {
				if (objectifActif.equals("Distance")) {
					im_objectif.setImageResource(R.drawable.distance_32);
					if (modeParole) {
						toSpeak = getString(R.string.svoc_objectif) + "  "
								+ getString(R.string.svoc_distance) + "   "
								+ tv_objectif.getText();
					}
				} else if (objectifActif.equals("Duree")) {
					im_objectif.setImageResource(R.drawable.duree_32);
					if (modeParole) {
						toSpeak = getString(R.string.svoc_objectif) + "  "
								+ getString(R.string.svoc_duree) + "   "
								+ tv_objectif.getText();
					}
				} else if (objectifActif.equals("Vitesse")) {
					im_objectif.setImageResource(R.drawable.vitesse_32);
					if (modeParole) {
						toSpeak = getString(R.string.svoc_objectif) + "  "
								+ getString(R.string.svoc_vitesse) + "   "
								+ tv_objectif.getText();
					}
				} else if (objectifActif.equals("Fractionner")) {

					// Only the interval objective shows the two chronometers, which were hidden at
					// the top of this method.
					im_objectif.setImageResource(R.drawable.chrono_32);
					chrono_seance.setVisibility(View.VISIBLE);
					chrono_fract.setVisibility(View.VISIBLE);
					if (modeParole) {
						toSpeak = getString(R.string.svoc_objectif) + "  "
								+ getString(R.string.svoc_fractionne) + "   "
								+ tv_objectif.getText();
					}
				} else if (objectifActif.equals("Vma")) {
					im_objectif.setImageResource(R.drawable.coeur_menu_32);
					if (modeParole) {
						toSpeak = getString(R.string.svoc_objectif) + "  "
								+ getString(R.string.svoc_repere) + "   "
								+ tv_objectif.getText();
					}
				} else if (objectifActif.equals("Calories")) {
					im_objectif.setImageResource(R.drawable.calories_32);
					if (modeParole) {
						toSpeak = getString(R.string.svoc_objectif) + "   "
								+ tv_objectif.getText();
					}
				}
				tv_objectif.setVisibility(View.VISIBLE);
				im_objectif.setVisibility(View.VISIBLE);
			}
			if (!alerteActif.equals("")) {
				if (alerteActif.equals("Distance")) {
					im_alerte.setImageResource(R.drawable.cloche_32);
					if (modeParole) {
						toSpeak = toSpeak + "  " + getString(R.string.svoc_alerte)
								+ "  " + getString(R.string.svoc_distance) + "   "
								+ tv_alerte.getText();
					}
				} else if (alerteActif.equals("Duree")) {
					im_alerte.setImageResource(R.drawable.cloche_32);
					if (modeParole) {
						toSpeak = toSpeak + "  " + getString(R.string.svoc_alerte)
								+ "  " + getString(R.string.svoc_duree) + "   "
								+ tv_alerte.getText();
					}
				} else if (alerteActif.equals("Vitesse")) {
					im_alerte.setImageResource(R.drawable.cloche_32);
					if (modeParole) {
						toSpeak = toSpeak + "  " + getString(R.string.svoc_alerte)
								+ "  " + getString(R.string.svoc_vitesse) + "   "
								+ tv_alerte.getText();
					}
				} else if (alerteActif.equals("Fractionner")) {
					im_alerte.setImageResource(R.drawable.cloche_32);
				} else if (alerteActif.equals("Calories")) {
					im_alerte.setImageResource(R.drawable.cloche_32);
					if (modeParole) {
						toSpeak = toSpeak + "  " + getString(R.string.svoc_alerte)
								+ "   " + tv_alerte.getText();
					}
				}
				tv_alerte.setVisibility(View.VISIBLE);
				im_alerte.setVisibility(View.VISIBLE);
				// charge les valeurs de repetition des alertes
				repetAlerteDistance = valueAlerteDistance;
				// The first threshold equals one step, so a 200 m alert first fires past 200 m.
				repetAlerteVitesse = valueAlerteVitesse;
				repetAlerteDuree = valueAlerteDuree;
				repetAlerteCalories = valueAlerteCalories;
			}
			if (!objectifActif.equals("") || !alerteActif.equals("")) {
				parlerRun(toSpeak);
			}
		}
	}

	// ******************
	// voc
	private void parlerRun(String aDire) {
		// Speaks on the alarm stream at full engine volume, tagged endMessage; the music stream is
		// muted first and restored by the completion listener. QUEUE_FLUSH drops speech still
		// queued, so a new announcement cuts off the previous one.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM,
				String.valueOf(AudioManager.STREAM_ALARM));
		params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1");
		String utteranceID = "endMessage";
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceID);
		audioMusiqueSetVolume(0);
		ttobj.speak(aDire, TextToSpeech.QUEUE_FLUSH, params);
	}

	// ******************
	private void audioMusiqueSetVolume(int theaction) {
		// theaction 0 -> silence / 1 -> alimenter
		if (theaction == 0) {
			// Action 0 mutes music during speech; any other value restores the level saved in
			// currentMusicVolume, with flags 0 so no volume UI is shown.
			audioFlux.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0); // volume
																		// de
																		// la
																		// musique
		} else {
			audioFlux.setStreamVolume(AudioManager.STREAM_MUSIC,
					currentMusicVolume, 0); // volume de la musique
		}

	}

	// ******************
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	private void setttobjListener(TextToSpeech Tts) {
		// Registers the listener that restores music after speech: the progress listener on API 15
		// and above, the older completion listener below. onDone can be delivered off the main
		// thread, so it posts the restore to the UI thread, while onError restores directly.
		ttobj = Tts;
		int listenerResult;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {

			listenerResult = ttobj
					.setOnUtteranceProgressListener(new UtteranceProgressListener() {
						@Override
						public void onDone(String utteranceId) {
							Runnable run = new Runnable() {
								@Override
								public void run() {
									if (utteranceId.equals("endMessage")) {
										audioMusiqueSetVolume(1);
									}
								}
							};
							runOnUiThread(run);
						}

						@Override
						public void onError(String utteranceId) {
							if (utteranceId.equals("endMessage")) {
								audioMusiqueSetVolume(1);
							}
						}

						@Override
						public void onStart(String utteranceId) {
						}
					});

			if (listenerResult != TextToSpeech.SUCCESS) {
				Log.e(TAG, "failed to add utterance progress listener");
				Toast.makeText(this, "Error " + listenerResult, Toast.LENGTH_SHORT)
						.show();
			}
		} else {
			listenerResult = ttobj
					.setOnUtteranceCompletedListener(new android.speech.tts.TextToSpeech.OnUtteranceCompletedListener() {
						@Override
						public void onUtteranceCompleted(String utteranceId) {
							// this code won't execute on ICS+ devices

							Log.d(TAG, "progress on Completed " + utteranceId);
							if (utteranceId.equals("endMessage")) {
								audioMusiqueSetVolume(1);
							}
						}
					});
			if (listenerResult != TextToSpeech.SUCCESS) {
				Log.e(TAG, "failed to add utterance completed listener");
				Toast.makeText(this, "Error " + listenerResult, Toast.LENGTH_SHORT)
						.show();
				// If registration fails on older devices the music volume is restored at once.
				audioMusiqueSetVolume(1);
			}
		}
	}

	// ******************
	// lancer le player s'il existe
	private void LancerMusicPlayer() {
		// Tries three fixed package names in turn for a launchable music app; when none resolves,
		// a NameNotFoundException is thrown to reach the toast.
		PackageManager manager = getPackageManager();
		Intent i_MusicPlayer;
		try {
			i_MusicPlayer = manager
					.getLaunchIntentForPackage("com.google.android.music");
			if (i_MusicPlayer == null) {
				i_MusicPlayer = manager
						.getLaunchIntentForPackage("com.sec.android.app.music");
			}
			if (i_MusicPlayer == null) {
				i_MusicPlayer = manager.getLaunchIntentForPackage("com.android.music");
			}
			// si les intents sont null, vous pouvez exécuter le catch
			if (i_MusicPlayer == null) {
				throw new NameNotFoundException();
			}
			i_MusicPlayer.addCategory(Intent.CATEGORY_LAUNCHER);
			startActivity(i_MusicPlayer);
		} catch (NameNotFoundException e) {
			Toast.makeText(this, "I didn't find your Music Player...",
					Toast.LENGTH_LONG).show();
		}
	}

	// ******************
	// moteur tts
	@SuppressLint("InlinedApi")
	@Override
	public void onInit(int status) {
		// The language is chosen by a series of availability checks: French is set if available,
		// Canada French then replaces it if available, otherwise US and then UK English are tried;
		// result holds the outcome of the last setLanguage call.
		if (status == TextToSpeech.SUCCESS) {
			int result = TextToSpeech.SUCCESS;
			if (status == TextToSpeech.SUCCESS) {
				if (ttobj.isLanguageAvailable(Locale.FRANCE) == TextToSpeech.LANG_AVAILABLE) {
					result = ttobj.setLanguage(Locale.FRANCE);
				}
				if (ttobj.isLanguageAvailable(Locale.CANADA_FRENCH) == TextToSpeech.LANG_AVAILABLE) {
					result = ttobj.setLanguage(Locale.CANADA_FRENCH);
				} else if (ttobj.isLanguageAvailable(Locale.US) == TextToSpeech.LANG_AVAILABLE) {
					result = ttobj.setLanguage(Locale.US);
				} else if (ttobj.isLanguageAvailable(Locale.UK) == TextToSpeech.LANG_AVAILABLE) {
					result = ttobj.setLanguage(Locale.UK);
				} else {
					Toast.makeText(this, "Sorry! no language for textspeech...",
							Toast.LENGTH_LONG).show();
				}
			} else if (status == TextToSpeech.ERROR) {
				Toast.makeText(this, "Sorry! Text To Speech failed...",
						Toast.LENGTH_LONG).show();
			}
			// The completion listener is installed unless setLanguage reported missing data or no
			// support.
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Log.e("TTS", "This Language is not supported");
			} else {
				setttobjListener(ttobj);
			}

		} else {
			Log.e("TTS", "Initilization Failed!");
		}
	}

	// *********
	// au plus toutes les 20s on lit un message du serveur
	@SuppressLint("DefaultLocale")
	private void annonceMessage() {
		// Polls the server for a message at most once per 20 seconds of wall-clock time, measured
		// with the current position's time; a message found is stored in message_a_dire for
		// afficherLocation to speak, and its id is sent back. Network errors are ignored.
		boolean a_lire = false;
		String idmsg = "";
		if (!pass_msg) { // premier passage
			cur_msg_s = cur_s;
			cur_msg_m = cur_m;
			cur_msg_h = cur_h;
			a_lire = true;
			pass_msg = true; // déjà utilisé
		} else { // calcule par rapport au dernier

			// les secondes calcul
			int total_sec_msg = cur_msg_h * 3600 + cur_msg_m * 60 + cur_msg_s;
			int total_sec_cur = cur_h * 3600 + cur_m * 60 + cur_s;

			// affiche message si c'est supérieur à 20 sec
			if (total_sec_cur - total_sec_msg > 20) {
				// More than 20 s since the last poll: last at 10:00:00 and now 10:00:25 gives 25,
				// so a new poll runs.
				a_lire = true;
				cur_msg_s = cur_s;
				cur_msg_m = cur_m;
				cur_msg_h = cur_h;
			}
		}
		// lance la procédure de lecture sur le serveur
		if (a_lire) {
			// The run start in dateheure identifies the run to the server; its hours, minutes and
			// seconds are not zero-padded.
			String dateheure = "" + deb_yyyy + "-" + deb_mm + "-" + deb_dd + " " + deb_h + ":" + deb_m
					+ ":" + deb_s;
			String msgALire = "";
			String msgDe = "";
			boolean message_lu = false;

			String parameters = "login=" + MsgActivity.encodeParam(login) + "&motdepasse="
					+ MsgActivity.encodeParam(password)
					+ "&values=" + dateheure;
			try {
				URL url = new URL(
						"https://tracker.example/requestcenter/request_getmsgrun.php");
				HttpURLConnection connection = (HttpURLConnection) url
						.openConnection();
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				connection.setRequestMethod("POST");

				OutputStreamWriter request = new OutputStreamWriter(
						connection.getOutputStream());
				request.write(parameters);
				request.flush();
				request.close();
				InputStreamReader isr = new InputStreamReader(
						connection.getInputStream());

				BufferedReader reader = new BufferedReader(isr);
				StringBuilder sb = new StringBuilder();
				String line = null;

				while ((line = reader.readLine()) != null) {
					sb.append(line + "\n");
				}
				String reponseLesMsg = sb.toString();
				// si la réponse n'est pas vide on traite le message
				if (!((reponseLesMsg.equals(""))
						| (reponseLesMsg.length() == 0)
						| (reponseLesMsg.equals(null))
						| (reponseLesMsg.equals("null")))) {
					// A reply starting with '1' carries, from the sixth character on, the message
					// text, sender and id separated by ';'.
					if (reponseLesMsg.substring(0, 1).equals("1")) {
						String reponseMsg = reponseLesMsg.substring(5,
								reponseLesMsg.length());
						String[] msgretour = new String[3];
						msgretour = reponseMsg.split(";"); // msg;dedequi,idmsg
						// on traite le message (récupération de l'id+texte du
						// message et de dedequi)
						msgALire = msgretour[0];
						msgDe = msgretour[1];
						idmsg = msgretour[2];
						message_a_dire = getString(R.string.message_de) + " " + msgDe
								+ " " + msgALire;
						message_lu = true;
					}
				}
				isr.close();
				reader.close();
				connection.disconnect();
				// si le message est à afficher parceque lu
				if (message_lu) {
					// The second request reports the id of the message just fetched; its reply is
					// read but not acted on.
					String parameters2 = "login=" + MsgActivity.encodeParam(login) + "&motdepasse="
							+ MsgActivity.encodeParam(password)
							+ "&values=" + idmsg;
					url = new URL(
							"https://tracker.example/requestcenter/request_updatemsgrun.php");
					connection = (HttpURLConnection) url.openConnection();
					connection.setDoOutput(true);
					connection.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					connection.setRequestMethod("POST");

					request = new OutputStreamWriter(connection.getOutputStream());
					request.write(parameters2);
					request.flush();
					request.close();
					isr = new InputStreamReader(connection.getInputStream());

					reader = new BufferedReader(isr);
					sb = new StringBuilder();
					line = null;

					while ((line = reader.readLine()) != null) {
						sb.append(line + "\n");
					}
					String reponseUpdate = sb.toString();
					if (!((reponseUpdate.equals(""))
							| (reponseUpdate.length() == 0)
							| (reponseUpdate.equals(null)) | (reponseUpdate
							.equals("null")))) {
						if (reponseUpdate.substring(0, 1).equals("1")) {
						}
					}
					isr.close();
					reader.close();
					connection.disconnect();

				}

			} catch (IOException e) {
			}
		}
	}

	// *********************
	// signale le début ou la fin de la course au serveur
	private void myrun(String start_stop) {
		String stop_dd;
		String stop_mm;
		String stop_yyyy;
		String stop_h;
		String stop_m;
		String stop_s;

		// Reports the start or stop of a run: start sends the start date and time, stop replaces
		// them with the current date and time, and ';start' or ';stop' follows. The reply and any
		// network error are ignored.
		String dateheure = "" + deb_yyyy + "-" + deb_mm + "-" + deb_dd + " " + deb_h + ":" + deb_m
				+ ":" + deb_s;
		if (start_stop.equals("stop")) {
			rightNow = Calendar.getInstance();
			stop_s = Integer.toString(rightNow.get(Calendar.SECOND));
			if (stop_s.length() == 1) { // ajout d'un zero devant si valeur
										// inférieur à 10
				stop_s = "0" + stop_s;
			}
			stop_m = Integer.toString(rightNow.get(Calendar.MINUTE));
			if (stop_m.length() == 1) {
				stop_m = "0" + stop_m;
			}
			stop_h = Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY));
			if (stop_h.length() == 1) {
				stop_h = "0" + stop_h;
			}
			stop_dd = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH));
			if (stop_dd.length() == 1) {
				stop_dd = "0" + stop_dd;
			}
			stop_mm = Integer.toString(rightNow.get(Calendar.MONTH) + 1);
			if (stop_mm.length() == 1) {
				stop_mm = "0" + stop_mm;
			}
			stop_yyyy = Integer.toString(rightNow.get(Calendar.YEAR));
			dateheure = "" + stop_yyyy + "-" + stop_mm + "-" + stop_dd + " "
					+ stop_h + ":" + stop_m + ":" + stop_s;
		}
		String parameters = "login=" + MsgActivity.encodeParam(login) + "&motdepasse="
				+ MsgActivity.encodeParam(password)
				+ "&values=" + dateheure + ";" + start_stop;
		try {
			URL url = new URL(
					"https://tracker.example/requestcenter/request_iurun.php");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestMethod("POST");

			OutputStreamWriter request = new OutputStreamWriter(
					connection.getOutputStream());
			request.write(parameters);
			request.flush();
			request.close();
			InputStreamReader isr = new InputStreamReader(connection.getInputStream());

			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			isr.close();
			reader.close();
			connection.disconnect();

		} catch (IOException e) {
		}
	}

	// *****************
	// accepter ou refuser la lecture des messages
	private void confirmationMessage() {

		// Asks whether server messages may be read during the run; the answer only sets
		// accept_message, which afficherLocation checks at each position.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setIcon(android.R.drawable.ic_dialog_info);
		adb.setTitle(R.string.info);
		adb.setMessage(getString(R.string.accept_message));
		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				accept_message = true;
			}
		});
		adb.setNegativeButton(R.string.refuser,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						accept_message = false;
					}
				});
		adb.show();
	}

	// ********************
	// load sound from res/raw

	private void playSound(int resId) {

		// One MediaPlayer is kept: a previous one is stopped and released before the next sound is
		// created.
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		mPlayer = MediaPlayer.create(this, resId);
		mPlayer.start();
	}

	// *********
	@Override
	protected void onStart() {
		super.onStart();
		if (vWakeLock != null) {
			vWakeLock.acquire();
		}
	}

	// *********
	@Override
	protected void onDestroy() {
		// A run still active at destruction is stopped and saved as on a manual stop, and in live
		// mode the server's live file is deleted.
		if (gps_actif) {
			stopTracking();
			if (avec_login) {
				if (gps_live) { // supprime le fichier sur le serveur en
									// destruction
					if (gps_public) {
						SupprimerFichierURL(dirUti, true);
					} else {
						SupprimerFichierURL(dirUti, false);
					}
				}
			}
		}
		if (vWakeLock != null) {
			vWakeLock.release();
		}
		if (mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		if (ttobj != null) {
			ttobj.stop();
			ttobj.shutdown();
		}
		// Music volume is restored last, so a screen closed during speech does not leave the
		// stream muted.
		audioMusiqueSetVolume(1);
		super.onDestroy();
	}

}
