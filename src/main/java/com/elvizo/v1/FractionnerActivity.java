/*
 * Runs an interval-training timer. A list of programmes is loaded from split.txt in the app's
 * private Elvizo directory, and three defaults are written when that file is missing or empty. A
 * tapped row is parsed into millisecond timings, and the toggle then starts two chronometers. The
 * session chronometer's tick listener is the state machine: it steps through preparation, work and
 * rest, counts splits, up to three sessions and whole-programme repeats, and announces each change
 * by speech or by a sound clip. The context menu hands the row's raw line to FractManageActivity,
 * and a result code of 1 restarts this activity so the list is read again.
 */
package com.elvizo.v1;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.speech.tts.TextToSpeech.OnInitListener;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import elvizo.v1.R;

/**
 * The activity is its own text-to-speech init listener: ttobj is built with this, so onInit runs
 * once the engine is ready.
 */
@SuppressLint("Wakelock")
public class FractionnerActivity extends Activity implements OnInitListener{
	private ListView maListView;
	/**
	 * Holds the fields of the last line split, reused by the list-building loop and then by each
	 * row tap.
	 */
	String[] seance_split;
	/**
	 * chrono_seance runs for the whole run and its ticks drive the phases; chrono_fract is reset
	 * to zero at every phase change so it shows the time spent in the current phase.
	 */
	Chronometer chrono_fract,chrono_seance;
	ToggleButton toggle;
	TextView tv_fract,tv_fract2,tv_seance,tv_recap;
	/**
	 * Keys under which the row line and the action code are put into the intent for
	 * FractManageActivity.
	 */
	final String EXTRA_INFOSPLIT="info_split";
	final String EXTRA_ACTION="action_request";
	/**
	 * Current phase: 0 preparation, 1 work, 2 rest; the tick listener moves 0→1→2 and then back to
	 * 1 for the next split, or to 0 for the next repeat.
	 */
	int sequence=0;
	/**
	 * precduree is the milliseconds of all finished phases since chrono_seance's base. sessionN_tt
	 * and sessionN_tr are the work and rest times in ms, and sessionN_total_split is the split
	 * count. The session_* trio holds the values of the session now running.
	 */
	long precduree=0,session1_tr,session1_tt,session1_total_split,
			session2_tr,session2_tt,session2_total_split,
			session3_tr,session3_tt,session3_total_split,
			session_tr,session_tt,session_total_split;
	/**
	 * total_seance is how many times the whole programme repeats and total_session is 1 to 3; the
	 * compt_* counters are the 1-based progress through repeats, sessions and splits.
	 */
	int total_seance=0,compt_seance=0,total_session=0,compt_session=0,compt_split=0;
	/**
	 * Preparation length in ms; 4000 only until a row is tapped, which replaces it with the row's
	 * last field.
	 */
	long	duree_preparation=4000;

	protected PowerManager.WakeLock vWakeLock; 
	/**
	 * Overwritten with localized labels in onCreate; a menu item's id is its index here.
	 */
	String[] monMenuItems = { "Editer","Ajouter","Supprimer" };
	/**
	 * Each line is id;title, then per session a label, work mm:ss, rest mm:ss, split count and a
	 * total hh:mm:ss, then the repeat count and the preparation mm:ss. The session totals and
	 * labels are never read.
	 */
	String[] table_listsplit={"1;Sitting Resistance;P1;05:00;03:00;2;00:16:00;P2;00:30;00:40;5;00:05:50;P3;05:00;03:00;2;00:16:00;2;00:30",
			"2;Sitting Cardio;P1;01:00;01:00;3;00:06:00;P2;02:00;02:00;2;00:08:00;2;01:00",
			"3;Sitting Speed;P1;00:30;00:30;10;00:10:00;P2;00:40;00:30;5;00:05:50;1;00:40"};
	/**
	 * tt_sN and tr_sN are the mm:ss texts of each session's work and rest, kept only for the recap
	 * line.
	 */
	String titre_seance="", tt_s1="",tr_s1="",tt_s2="",tr_s2="",tt_s3="",tr_s3=""; 
	private MediaPlayer mPlayer = null;
	/**
	 * Set by the first row tap; starting the toggle without it shows a dialog instead.
	 */
	boolean choix_seance=false;
	int nb_split=0;
	File dir=null;
	/**
	 * modeParole picks speech over sound clips and is switched on only from voixDefault;
	 * voixDefault comes from loginpass.txt.
	 */
	boolean	modeParole=false, voixDefault=false;
	String toSpeak="";
	TextToSpeech ttobj;
	/**
	 * first_test_login makes the loginpass.txt parse run at most once per instance.
	 */
	boolean first_test_login=false,avec_login=false;
	String login="", password="",sval_loginpass="";
	String[] login_et_pass={"",""};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fractionner);

		// A dim screen lock with ON_AFTER_RELEASE keeps the display on, so the chronometers stay
		// visible, and leaves it lit a little longer after release.
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		vWakeLock=pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK|PowerManager.ON_AFTER_RELEASE
				, getClass().getName());
		// One lock, however many times onStart takes it: onDestroy's single release frees it.
		vWakeLock.setReferenceCounted(false);

		maListView = (ListView) findViewById(R.id.listView1);
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		monMenuItems[0]=getString(R.string.editer);
		monMenuItems[1]=getString(R.string.ajouter);
		monMenuItems[2]=getString(R.string.supprimer);

		final String name_tablist="split.txt";

		// A missing file throws inside CompteurFract and is caught there, so it counts as 0 lines
		// and takes the default branch.
		nb_split=CompteurFract(name_tablist); //Compteur de lignes dans le fichier
		if (nb_split>0){
			//si le fichier n'est pas vide
			table_listsplit = new String[nb_split];
			// The array is sized by the count just made, and LectureFract fills it one line per
			// slot in file order.
			LectureFract(name_tablist);
		}//si le fichier n'est pas vide
		else {
			//si le fichier est vide (1ere utilisation)
			nb_split=3;
			table_listsplit = new String[nb_split];
			table_listsplit[0]="1;Sitting Resistance;P1;05:00;03:00;2;00:16:00;P2;00:30;00:40;5;00:05:50;P3;05:00;03:00;2;00:16:00;2;00:30";
			table_listsplit[1]="2;Sitting Cardio;P1;01:00;01:00;3;00:06:00;P2;02:00;02:00;2;00:08:00;2;01:00";
			table_listsplit[2]="3;Sitting Speed;P1;00:30;00:30;10;00:10:00;P2;00:40;00:30;5;00:05:50;1;00:40";

			// Writing the defaults means the next launch finds three lines and reads them from the
			// file.
			EcritureListFract(name_tablist);
		}  //si le fichier est vide (1ere utilisation)


		// One row per programme line: "fcm" gets the localized word plus the id field, "pvma" the
		// title, and "img" a drawable id as text, which SimpleAdapter loads as an image resource.
		for (int t=0; t < table_listsplit.length; t++) {
			seance_split = table_listsplit[t].split(";");
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("fcm", getString(R.string.seance)+" "+seance_split[0]); 
			map.put("pvma", seance_split[1]);
			map.put("img", String.valueOf(R.drawable.chrono_32));
			listItem.add(map);
		}

		//Récupération loginpass.txt pour le script vocal
		if (!first_test_login){
			// LectureFichier returns "" for a missing or empty file, so the block below runs only
			// when loginpass.txt has a line.
			dir = getDir("Elvizo", Context.MODE_PRIVATE);
			sval_loginpass=LectureFichier(dir,"loginpass.txt");
			if (!(sval_loginpass.equals("") | sval_loginpass.equals(null) | sval_loginpass.length()==0 |sval_loginpass.equals("null"))){
				// The fields are login;password and then optional extras. With 3 to 5 fields the
				// third field "1" turns voice on by default. With 2 fields voice stays off, and
				// any other count sets nothing.
				login_et_pass=sval_loginpass.split(";");
				if (login_et_pass.length==5){
					login=login_et_pass[0];
					password=login_et_pass[1];
					avec_login=true;
					if (login_et_pass[2].equals("1")) voixDefault=true;
					else voixDefault=false;
				}
				if (login_et_pass.length==4){
					login=login_et_pass[0];
					password=login_et_pass[1];
					avec_login=true;
					if (login_et_pass[2].equals("1")) voixDefault=true;
					else voixDefault=false;
				}
				if (login_et_pass.length==3){
					login=login_et_pass[0];
					password=login_et_pass[1];
					avec_login=true;
					if (login_et_pass[2].equals("1")) voixDefault=true;
					else voixDefault=false;
				}
				if (login_et_pass.length==2){
					login=login_et_pass[0];
					password=login_et_pass[1];
					avec_login=true;
					voixDefault=false;
				}
			}
			// Without a recognised login line, voice is never the default.
			if (!avec_login) voixDefault=false;
			first_test_login=true;
		}	

		toggle= (ToggleButton) findViewById(R.id.toggleButton1);
		// Engine setup is asynchronous; the language is chosen later in onInit.
		ttobj=new TextToSpeech(this,this);
		if (voixDefault)modeParole=true;

		chrono_seance =  (Chronometer) findViewById(R.id.chronometer1);
		chrono_fract =  (Chronometer) findViewById(R.id.chronometer2);
		tv_fract=(TextView)findViewById(R.id.textView_fract);
		tv_fract2=(TextView)findViewById(R.id.textView_fract2);
		tv_seance=(TextView)findViewById(R.id.textView_global);
		tv_recap=(TextView)findViewById(R.id.textView_recap);

		toggle.setOnCheckedChangeListener(	new  CompoundButton.OnCheckedChangeListener() {
			public void  onCheckedChanged(CompoundButton buttonView, boolean isChecked)	{
				// On: start a run if a programme was picked. Off: stop the chronometers and reset.
				if ( isChecked )	{
					//debut du programme
					if (choix_seance){
						if (modeParole){
							toSpeak=getString(R.string.svoc_echauffement);
							parlerRun(toSpeak);
						}	
						else playSound(R.raw.yes);
						// Counters are 1-based for display. They are set before the texts that
						// show them. A stop mid-run or a finished run leaves the phase and the
						// last session's timings behind, so a new start goes back to the
						// preparation and session 1.
						compt_seance=1;compt_session=1;compt_split=1;
						sequence=0;session_tt=session1_tt;session_tr=session1_tr;session_total_split=session1_total_split;
						tv_fract.setText(getString(R.string.preparation));
						tv_fract2.setText(getString(R.string.fractionner)+" "+Long.toString(compt_split)+"/"+Long.toString(session_total_split)+" "
								+getString(R.string.session)+" "+Long.toString(compt_session)+"/"+Long.toString(total_session));
						tv_seance.setText(titre_seance+" "+Long.toString(compt_seance)+"/"+Long.toString(total_seance));
						//début echauffement
						tv_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
						tv_fract2.setBackgroundColor(Color.parseColor("#FFE4B8"));
						chrono_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
						tv_fract.setTextColor(Color.BLACK);
						tv_fract2.setTextColor(Color.BLACK);
						chrono_fract.setTextColor(Color.BLACK);

						// Both bases are set to now so elapsed time starts at zero, and setText
						// shows "00:00" until the first tick redraws it.
						chrono_seance.setBase ( SystemClock.elapsedRealtime () )	;
						chrono_fract.setBase ( SystemClock.elapsedRealtime () )	;
						chrono_seance.setText("00:00");
						chrono_fract.setText("00:00");
						chrono_seance.start() ;  
						chrono_fract.start() ;
					}
					else {
						//alert choix de séance avant de démarrer
						AlertDialog.Builder adb = new AlertDialog.Builder(FractionnerActivity.this);
						adb.setIcon(android.R.drawable.ic_dialog_info);
						adb.setTitle(R.string.info);
						adb.setMessage(R.string.choix_seance);
						adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								Log.e(getString(R.string.oups),"Info"); 
							} });
						adb.show(); 
						// Unchecking the toggle here fires this listener again, so the off branch
						// below also runs.
						toggle.setChecked(false);
					}
				} else	{
					//chronos stop condition
					tv_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
					tv_fract2.setBackgroundColor(Color.parseColor("#FFE4B8"));
					chrono_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
					tv_fract.setTextColor(Color.BLACK);
					tv_fract2.setTextColor(Color.BLACK);
					chrono_fract.setTextColor(Color.BLACK);
					chrono_seance.stop();
					chrono_fract.stop();
					precduree=0;
					if (modeParole){
						toSpeak=getString(R.string.svoc_termine);
						parlerRun(toSpeak);
					}
				}
			}
		}) ;

		chrono_seance.setOnChronometerTickListener( new Chronometer.OnChronometerTickListener() {
			@SuppressLint("DefaultLocale")
			public void onChronometerTick(Chronometer chronometer) {
				// Time spent in the current phase: total run time minus the finished phases. With
				// a 60 s preparation just done and precduree = 61000, a reading of 71000 gives
				// 10000 ms of work.
				long duree = SystemClock.elapsedRealtime () - chronometer.getBase()-precduree; 
				// A phase ends on the first tick, roughly one per second, past its limit:
				// preparation after duree_preparation, work after session_tt, rest after
				// session_tr.
				if ((sequence==0 && duree>duree_preparation)|| (sequence==1 && duree>session_tt) ||(sequence==2 && duree>session_tr)){	
					if (sequence==0){
						//echauffement
						if (modeParole){
							toSpeak=getString(R.string.svoc_echauffement)+" "+getString(R.string.svoc_termine)+" "+getString(R.string.svoc_accelerer);
							parlerRun(toSpeak);
						}	
						else playSound(R.raw.come_on);
						// Adding the actual elapsed time, overrun included, makes the next phase
						// start at this tick.
						precduree+=duree;
						//début travail
						tv_fract.setText(getString(R.string.travail));
						tv_fract2.setText(getString(R.string.fractionner)+" "+Long.toString(compt_split)+"/"+Long.toString(session_total_split)+" "
								+getString(R.string.session)+" "+Long.toString(compt_session)+"/"+Long.toString(total_session));
						tv_fract.setBackgroundColor(Color.RED);
						tv_fract2.setBackgroundColor(Color.RED);
						chrono_fract.setBackgroundColor(Color.RED);
						tv_fract.setTextColor(Color.WHITE);
						tv_fract2.setTextColor(Color.WHITE);
						chrono_fract.setTextColor(Color.WHITE);
						// Moves to work (1); chrono_fract is restarted from zero so it shows the
						// work time.
						sequence++;
						chrono_fract.stop();
						chrono_fract.setBase ( SystemClock.elapsedRealtime () )	;
						chrono_fract.setText("00:00");
						chrono_fract.start();	
					}
					else if (sequence==1){
						//si travail
						if (modeParole){
							toSpeak=getString(R.string.svoc_ralentir);
							parlerRun(toSpeak);
						}	
						else  playSound(R.raw.nice_work);
						precduree+=duree;
						//début repos
						tv_fract.setText(getString(R.string.repos));
						tv_fract2.setText(getString(R.string.fractionner)+" "+Long.toString(compt_split)+"/"+Long.toString(session_total_split)+" "
								+getString(R.string.session)+" "+Long.toString(compt_session)+"/"+Long.toString(total_session));
						tv_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
						tv_fract2.setBackgroundColor(Color.parseColor("#FFE4B8"));
						chrono_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
						tv_fract.setTextColor(Color.BLACK);
						tv_fract2.setTextColor(Color.BLACK);
						chrono_fract.setTextColor(Color.BLACK);
						// Moves to rest (2).
						sequence++;
						chrono_fract.stop();
						chrono_fract.setBase ( SystemClock.elapsedRealtime () )	;
						chrono_fract.setText("00:00");
						chrono_fract.start();
					}
					else if (sequence==2){
						//si repos
						precduree+=duree;
						// Rest closes one split. Going past the session's split count moves on to
						// the next session, loading its timings and setting the split back to 1.
						compt_split++;
						//changement de session
						if (compt_split>session_total_split){ compt_session++;
						if (compt_session<=total_session){ 
							if (compt_session==2){session_tt=session2_tt;session_tr=session2_tr;session_total_split=session2_total_split;compt_split=1;}
							else if (compt_session==3){session_tt=session3_tt;session_tr=session3_tr;session_total_split=session3_total_split;compt_split=1;}
						}
						}
						//changement seance
						if (compt_session>total_session){
							compt_seance++;
							compt_session=1;compt_split=1;
							// With total_seance = 2, the third increment gives 3 > 2 and the run
							// ends: chronometers stop, phase goes to 0, and the toggle is turned
							// off.
							if (compt_seance>total_seance){
								tv_seance.setText(titre_seance+" "+Long.toString(total_seance)+"/"+Long.toString(total_seance));
								tv_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
								tv_fract2.setBackgroundColor(Color.parseColor("#FFE4B8"));
								chrono_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
								tv_fract.setTextColor(Color.BLACK);
								tv_fract2.setTextColor(Color.BLACK);
								chrono_fract.setTextColor(Color.BLACK);

								if (modeParole){
									toSpeak=getString(R.string.svoc_seance)+getString(R.string.svoc_termine);
									parlerRun(toSpeak);
								}
								else playSound(R.raw.yes);
								chrono_fract.stop();
								chrono_seance.stop();
								sequence=0;
								tv_fract.setText(R.string.termine);
								chrono_fract.setText("00:00");
								toggle.setChecked(false);
							}
							else{
								tv_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
								tv_fract2.setBackgroundColor(Color.parseColor("#FFE4B8"));
								chrono_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
								tv_fract.setTextColor(Color.BLACK);
								tv_fract2.setTextColor(Color.BLACK);
								chrono_fract.setTextColor(Color.BLACK);

								if (modeParole){
									toSpeak=getString(R.string.svoc_session)+getString(R.string.svoc_termine);
									parlerRun(toSpeak);
								}else playSound(R.raw.yes);
								tv_seance.setText(titre_seance+" "+Long.toString(compt_seance)+"/"+Long.toString(total_seance));
								session_tt=session1_tt;
								session_tr=session1_tr;
								session_total_split=session1_total_split;
								tv_fract.setText(getString(R.string.preparation));
								tv_fract2.setText(getString(R.string.fractionner)+" "+Long.toString(compt_split)+"/"+Long.toString(session_total_split)+" "
										+getString(R.string.session)+" "+Long.toString(compt_session)+"/"+Long.toString(total_session));
								sequence=0;
								chrono_fract.stop();
								chrono_fract.setBase ( SystemClock.elapsedRealtime () )	;
								chrono_fract.setText("00:00");
								chrono_fract.start();
							}
						}
						else{
							if (compt_seance>total_seance){
								tv_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
								tv_fract2.setBackgroundColor(Color.parseColor("#FFE4B8"));
								chrono_fract.setBackgroundColor(Color.parseColor("#FFE4B8"));
								tv_fract.setTextColor(Color.BLACK);
								tv_fract2.setTextColor(Color.BLACK);
								chrono_fract.setTextColor(Color.BLACK);

								if (modeParole){
									toSpeak=getString(R.string.svoc_ralentir);
									parlerRun(toSpeak);
								}	
								else	playSound(R.raw.nice_work);

								chrono_fract.stop();
								chrono_seance.stop();
								sequence=0;
								tv_fract.setText(R.string.termine);
								toggle.setChecked(false);
							}
							else{
								if (modeParole){
									toSpeak=getString(R.string.svoc_accelerer);
									parlerRun(toSpeak);
								}	
								else playSound(R.raw.come_on);
								tv_fract.setText(getString(R.string.travail));
								tv_fract2.setText(getString(R.string.fractionner)+" "+Long.toString(compt_split)+"/"+Long.toString(session_total_split)+" "
										+getString(R.string.session)+" "+Long.toString(compt_session)+"/"+Long.toString(total_session));
								tv_fract.setBackgroundColor(Color.RED);
								tv_fract2.setBackgroundColor(Color.RED);
								chrono_fract.setBackgroundColor(Color.RED);
								tv_fract.setTextColor(Color.WHITE);
								tv_fract2.setTextColor(Color.WHITE);
								chrono_fract.setTextColor(Color.WHITE);
								sequence--;
								chrono_fract.stop();
								chrono_fract.setBase ( SystemClock.elapsedRealtime () )	;
								chrono_fract.setText("00:00");
								chrono_fract.start();
							}
						}
					}
				}	
			}	

		} );
		// Maps each row's "img", "fcm" and "pvma" entries onto the views of the test_listview
		// layout.
		final SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(), listItem, R.layout.test_listview,
				new String[] {"img","fcm", "pvma"}, new int[] {R.id.img, R.id.fcm, R.id.pvma});		
		maListView.setAdapter(mSchedule);
		// Long-press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(maListView);

		//listView clic sur enregistrements
		maListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {      
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Taps are ignored while a run is on, so timings cannot change mid-run.
				if(!toggle.isChecked()){
					choix_seance=true;
					seance_split = table_listsplit[position].split(";");
					titre_seance=seance_split[1];
					tv_seance.setText(titre_seance);
					if (seance_split.length==19){
						total_session=3;
						compt_session=0;
						total_seance=Integer.parseInt(seance_split[17]);
						compt_seance=0;
						compt_split=1;
						// Durations are mm:ss with two-digit parts: minutes from characters 0–1
						// and seconds from 3–4. "00:30" gives 0·60000 + 30·1000 = 30000 ms. Any
						// other shape throws here.
						duree_preparation=Long.parseLong(seance_split[18].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[18].substring(3, 5)) * 1000;
						// Session 1 sits at fields 3 (work), 4 (rest) and 5 (splits); each later
						// session is 5 fields further on, at 8–10 and 13–15.
						session1_total_split=Long.parseLong(seance_split[5]);
						tt_s1=seance_split[3].substring(0, 5);
						session1_tt=Long.parseLong(seance_split[3].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[3].substring(3, 5)) * 1000;
						tr_s1=seance_split[4].substring(0, 5);
						session1_tr=Long.parseLong(seance_split[4].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[4].substring(3, 5)) * 1000;
						session2_total_split=Long.parseLong(seance_split[10]);
						tt_s2=seance_split[8].substring(0, 5);
						session2_tt=Long.parseLong(seance_split[8].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[8].substring(3, 5)) * 1000;
						tr_s2=seance_split[9].substring(0, 5);
						session2_tr=Long.parseLong(seance_split[9].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[9].substring(3, 5)) * 1000;
						session3_total_split=Long.parseLong(seance_split[15]);
						tt_s3=seance_split[13].substring(0, 5);
						session3_tt=Long.parseLong(seance_split[13].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[13].substring(3, 5)) * 1000;
						tr_s3=seance_split[14].substring(0, 5);
						session3_tr=Long.parseLong(seance_split[14].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[14].substring(3, 5)) * 1000;
					}
					else if (seance_split.length==14){
						total_session=2;
						compt_session=0;
						total_seance=Integer.parseInt(seance_split[12]);
						compt_seance=0;
						compt_split=1;
						duree_preparation=Long.parseLong(seance_split[13].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[13].substring(3, 5)) * 1000;
						session1_total_split=Long.parseLong(seance_split[5]);
						tt_s1=seance_split[3].substring(0, 5);
						session1_tt=Long.parseLong(seance_split[3].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[3].substring(3, 5)) * 1000;
						tr_s1=seance_split[4].substring(0, 5);
						session1_tr=Long.parseLong(seance_split[4].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[4].substring(3, 5)) * 1000;
						session2_total_split=Long.parseLong(seance_split[10]);
						tt_s2=seance_split[8].substring(0, 5);
						session2_tt=Long.parseLong(seance_split[8].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[8].substring(3, 5)) * 1000;
						tr_s2=seance_split[9].substring(0, 5);
						session2_tr=Long.parseLong(seance_split[9].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[9].substring(3, 5)) * 1000;
					}
					else{
						total_session=1;
						compt_session=0;
						total_seance=Integer.parseInt(seance_split[7]);
						compt_seance=0;
						compt_split=1;
						duree_preparation=Long.parseLong(seance_split[8].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[8].substring(3, 5)) * 1000;
						session1_total_split=Long.parseLong(seance_split[5]);
						tt_s1=seance_split[3].substring(0, 5);
						session1_tt=Long.parseLong(seance_split[3].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[3].substring(3, 5)) * 1000;
						tr_s1=seance_split[4].substring(0, 5);
						session1_tr=Long.parseLong(seance_split[4].substring(0, 2)) * 60 * 1000
								+ Long.parseLong(seance_split[4].substring(3, 5)) * 1000;
					}
					// A run always begins with session 1's timings.
					session_tt=session1_tt;
					session_tr=session1_tr;
					session_total_split=session1_total_split;
					//AFFICHAGE SCREEN RECAP DE LA SEANCE
					if (total_session==1)
						tv_recap.setText(Long.toString(total_seance)+" "+getString(R.string.seance)+" "+getString(R.string.avec)+" "
								+Long.toString(total_session)+" "+getString(R.string.session)+"\n"+"("+getString(R.string.session)+"1"+" = "
								+Long.toString(session1_total_split)+getString(R.string.fractionner)+" "+tt_s1+"/"+tr_s1+")");
					else if (total_session==2)
						tv_recap.setText(Long.toString(total_seance)+" "+getString(R.string.seance)+" "+getString(R.string.avec)+" "
								+Long.toString(total_session)+" "+getString(R.string.session)+"\n"+"("+getString(R.string.session)+"1"+" = "
								+Long.toString(session1_total_split)+getString(R.string.fractionner)+" "+tt_s1+"/"+tr_s1+")"
								+" ("+getString(R.string.session)+"2"+" = "
								+Long.toString(session2_total_split)+getString(R.string.fractionner)+" "+tt_s2+"/"+tr_s2+")");
					else tv_recap.setText(Long.toString(total_seance)+" "+getString(R.string.seance)+" "+getString(R.string.avec)+" "
							+Long.toString(total_session)+" "+getString(R.string.session)+"\n"+"("+getString(R.string.session)+"1"+" = "
							+Long.toString(session1_total_split)+getString(R.string.fractionner)+" "+tt_s1+"/"+tr_s1+")"
							+" ("+getString(R.string.session)+"2"+" = "
							+Long.toString(session2_total_split)+getString(R.string.fractionner)+" "+tt_s2+"/"+tr_s2+")"
							+" ("+getString(R.string.session)+"3"+" = "
							+Long.toString(session3_total_split)+getString(R.string.fractionner)+" "+tt_s3+"/"+tr_s3+")");


				}
			} });
	}//fin onCreate

	//*****context menu***********/
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// The menu appears only for the list and only while no run is on.
		if (!(!toggle.isChecked() && v.getId() == R.id.listView1)) return;
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// The header shows the row's title, held under the map key "pvma".
		menu.setHeaderTitle(((HashMap<String, String>) maListView.getItemAtPosition(info.position)).get("pvma"));
		for (int i = 0; i < monMenuItems.length; i++) {
			// Item id and order are the index into monMenuItems, which onContextItemSelected uses
			// to find the label.
			menu.add(Menu.NONE, i, i, monMenuItems[i]);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		int menuItemIndex = item.getItemId();
		String menuItemName = monMenuItems[menuItemIndex];
		// info.position matches table_listsplit's index because the list rows were built from it
		// in the same order.
		String info_split = table_listsplit[info.position];

		// Labels are compared with the same localized strings they were set from in onCreate.
		if (menuItemName.equals(getString(R.string.editer))){
			final Intent intent = new Intent(this, FractManageActivity.class);
			intent.putExtra(EXTRA_INFOSPLIT, info_split);
			intent.putExtra(EXTRA_ACTION, 1);
			// The request code equals the action code: 1 edit, 2 add, 3 delete.
			startActivityForResult(intent, 1);
		}

		if (menuItemName.equals(getString(R.string.ajouter))){
			final Intent intent = new Intent(this, FractManageActivity.class);
			intent.putExtra(EXTRA_INFOSPLIT, info_split);
			intent.putExtra(EXTRA_ACTION, 2);
			startActivityForResult(intent, 2);	
		}

		if (menuItemName.equals(getString(R.string.supprimer))){
			final Intent intent = new Intent(this, FractManageActivity.class);
			intent.putExtra(EXTRA_INFOSPLIT, info_split);
			intent.putExtra(EXTRA_ACTION, 3);
			startActivityForResult(intent, 3);	
		}
		return true;
	}

	//*ls text file strings lignes****/
	/**
	 * Metode compteur de ligne d'un fichier
	 * @param name_file
	 * @return nombre de lignes
	 */
	private int CompteurFract(String name_file) {  
		// Counts the lines of a file in the private Elvizo directory. Empty lines count too, and a
		// missing or unreadable file gives 0 because the exception is caught.
		int nolig=0;
		File dir = getDir("Elvizo" , Context.MODE_PRIVATE);
		File nfile_read = new File(dir.getAbsolutePath() +File.separator + name_file );
		try{
			BufferedReader file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
			String ligne = file_read.readLine();
			// The first line is read before the loop; the do-while then counts until readLine
			// returns null.
			if (ligne != null) nolig++;
			do {
				ligne = file_read.readLine();
				if (ligne != null) nolig++;
			}while (ligne != null);
			file_read.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return nolig;
	}

	/**
	 * Metode pour la lecture du nom de la seance (liste des split)
	 * @param name_file
	 */       
	private void LectureFract(String name_file) { 
		int nolig=0;
		File dir = getDir("Elvizo" , Context.MODE_PRIVATE);
		File nfile_read = new File(dir.getAbsolutePath() + File.separator + name_file  );
		try{
			// Reads the file as ISO-8859-1, one line per array slot, so the array must have at
			// least as many slots as the file has lines.
			BufferedReader file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read),"ISO-8859-1"));
			String ligne = file_read.readLine();
			if (ligne != null) {
				table_listsplit[nolig] = ligne + "";
				nolig++;
			}
			do {
				ligne = file_read.readLine();
				if (ligne != null) {
					table_listsplit[nolig] = ligne + "";
					nolig++;
				}
			}while (ligne != null);
			file_read.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Metode pour l'écriture du nom de la seance (liste des split)
	 * @param fichier
	 */               
	private void EcritureListFract(String fichier) {
		// Writes each table_listsplit entry followed by "\n", replacing the file's earlier
		// contents.
		BufferedWriter file_write= null;
		try{
			File dir = getDir("Elvizo" , Context.MODE_PRIVATE);
			File file_write_file= new File(dir.getAbsolutePath() + File.separator + fichier  );
			// createNewFile does nothing if the file exists; opening the FileOutputStream
			// truncates it either way.
			file_write_file.createNewFile();
			file_write = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file_write_file)));
			for (int ligne=0;ligne<table_listsplit.length;ligne++){
				String chaine_write=table_listsplit[ligne]+"\n";
				file_write.write(chaine_write);   			
			}
			file_write.close();
		}//try
		catch(Exception e){
			e.printStackTrace();
			// Write failures and close failures each show a dialog with their own code.
			ErreurDialog("File write error","000011"); 
		}//catch
		finally {
			if (file_write != null) {
				try {
					file_write.close();
				} 
				catch (IOException e) {
					e.printStackTrace();
					ErreurDialog("File close error","000012"); 
				}
			}
		}
	}

	/**
	 * Affichage des message d erreur
	 * @param Message
	 * @param Err_num
	 */
	private void ErreurDialog(String Message,String Err_num){
		// Shows a warning dialog whose message is the code, a colon and the text; OK only
		// dismisses it.
		AlertDialog.Builder adb = new AlertDialog.Builder(this);
		adb.setIcon(android.R.drawable.stat_sys_warning);
		adb.setTitle(R.string.titre_erreurdialog);
		adb.setMessage(Err_num+": "+Message);
		adb.setPositiveButton(R.string.ok,  new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}  
		});
		adb.show(); 
	}

	/**
	 * Metode pour la lecture d `un fichier texte
	 *  -> mot de passe pour recherche voix
	 * @param dir et nom du fichier
	 * @return chaine
	 */

	private String LectureFichier(File dir, String fichier) {
		// Returns the file's last line, because each read overwrites chaine_lu. An empty or
		// missing file gives "", since the IOException is caught.
		String chaine_lu="";
		File nfile_read = new File(dir.getAbsolutePath()+File.separator + fichier  );
		try{
			BufferedReader file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
			String ligne = file_read.readLine();
			if (ligne != null) {
				chaine_lu = ligne + "";
			}
			do {
				ligne = file_read.readLine();
				if (ligne != null) {
					chaine_lu = ligne + "";
				}
			}while (ligne != null);
			file_read.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return chaine_lu;
	}

	/***FIN LECTURE TEXT FILE **/

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// For any of the three menu requests, result 1 finishes this activity and starts it again
		// with its own intent, so onCreate rereads split.txt and rebuilds the list. Other results
		// change nothing.
		switch(requestCode)	{
		case 1:
			switch (resultCode)	{
			case 1:	
				Intent intent = getIntent();
				finish();
				startActivityForResult(intent, 1);
				break;
			}         
			break;
		case 2:
			switch (resultCode)	{
			case 1:	
				Intent intent = getIntent();
				finish();
				startActivityForResult(intent, 1);
				break;
			}         
			break;

		case 3:
			switch (resultCode)	{
			case 1:	
				Intent intent = getIntent();
				finish();
				startActivityForResult(intent, 1);
				break;
			}         
			break;
		}
	}

	
	/****Text To Speech *************/
	public void onInit(int status)
	{
		// Result of setLanguage. It stays 0, the LANG_AVAILABLE value, when no locale was set, so
		// the check below then shows no second toast.
		int nres=0;
		if (status==TextToSpeech.SUCCESS)
		{
			if (status==TextToSpeech.SUCCESS)
			{
				// French (France) is tried first, then Canadian French, then UK and US English;
				// the first one available is set. The language-only, country and variant answers
				// (LANG_AVAILABLE and above) all mean available.
				if(ttobj.isLanguageAvailable(Locale.FRANCE)>=TextToSpeech.LANG_AVAILABLE)
				{ 
					nres=ttobj.setLanguage(Locale.FRANCE);
				}
				else if(ttobj.isLanguageAvailable(Locale.CANADA_FRENCH)>=TextToSpeech.LANG_AVAILABLE)
				{ 
					nres=ttobj.setLanguage(Locale.CANADA_FRENCH);	
				}
				else if(ttobj.isLanguageAvailable(Locale.UK)>=TextToSpeech.LANG_AVAILABLE)
				{ 
					nres=ttobj.setLanguage(Locale.UK);	
				}
				else if(ttobj.isLanguageAvailable(Locale.US)>=TextToSpeech.LANG_AVAILABLE)
				{ 
					nres=ttobj.setLanguage(Locale.US);
				}
				else{
					Toast.makeText(FractionnerActivity.this, "Sorry! no language for textspeech...", Toast.LENGTH_LONG).show();
				}
			}  
			else if (status==TextToSpeech.ERROR)
			{
				Toast.makeText(FractionnerActivity.this, "Sorry! Text To Speech failed...", Toast.LENGTH_LONG).show();
			}
			// setLanguage can still report missing voice data or an unsupported language even
			// after the availability check.
			if (nres==TextToSpeech.LANG_MISSING_DATA || nres==TextToSpeech.LANG_NOT_SUPPORTED)
			{
				Toast.makeText(FractionnerActivity.this, "Sorry! no language for textspeech...", Toast.LENGTH_LONG).show();
			}   
		} 
		else
		{
			Toast.makeText(FractionnerActivity.this, "Sorry! Text To Speech failed... Upload free google vocal library from the PlayStore...", Toast.LENGTH_LONG).show();
		}
	}// oninit

	/**
	 * Speaks on the alarm stream at full volume (the scale is 0 to 1); QUEUE_FLUSH drops any
	 * speech still queued, so each cue cuts off the one before.
	 */
	private void parlerRun(String aDire){
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_STREAM, String.valueOf(AudioManager.STREAM_ALARM));
		params.put(TextToSpeech.Engine.KEY_PARAM_VOLUME, "1"); // de 0 a 1
		String utteranceID="endMessage";
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, utteranceID);
		ttobj.speak(aDire, TextToSpeech.QUEUE_FLUSH, params);
	}



	//********SONS************//
	private void playSound(int resId) {
		// The previous clip is stopped and released first, so at most one MediaPlayer is held at a
		// time.
		if(mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		// create returns a player already prepared, so start can follow directly.
		mPlayer = MediaPlayer.create(this, resId);
		mPlayer.start();
	}

	//*****ANDROID LIFE CYCLE*****/
	@Override
	protected void onStart() {
		super.onStart();
		// Taken on each start; not reference-counted, so repeated acquires still need only one
		// release.
		if (vWakeLock != null) vWakeLock.acquire();  
	}

	@Override
	protected void onDestroy() {
		// Releases the wake lock, the last sound player and the speech engine before the activity
		// goes.
		if (vWakeLock != null)vWakeLock.release();
		if(mPlayer != null) {
			mPlayer.stop();
			mPlayer.release();
		}
		if(ttobj != null) {
			ttobj .stop();
			ttobj .shutdown();
		}
		super.onDestroy();
	}


	//fin classe
}
