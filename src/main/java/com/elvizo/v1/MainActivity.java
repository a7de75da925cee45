/*
 * Runs the app's home screen. onCreate reads short semicolon-separated text files from the private
 * "Elvizo" directory (saved login line, VMA record, profile, version and news stamps), restores
 * the voice and GPS-sharing toggles from them, and wires each menu button to a child activity,
 * passing the stored values as extras. When the "splash" extra is "1", it downloads the version
 * and news files over FTPS through LectureFichierURL and compares them with the copies read just
 * before, then offers the news screen or an update. Accepting an update downloads the language
 * file, writes the new version stamp and restarts this activity with "splash" set to "2".
 * onActivityResult restarts the screen, or chains to the calendar, depending on request and result
 * codes.
 */
package com.elvizo.v1;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Locale;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.commons.net.ftp.FTPReply;

import elvizo.v1.R;

public class MainActivity extends Activity {
	private Button bt_profil, bt_cardio, bt_vma, bt_coach, bt_gpxmanage, bt_fractionner;
	private Button bt_maj, bt_entrainement, bt_stat, bt_login, bt_calories, bt_util;
	private Button bt_news, bt_cible, bt_amis, bt_msg;
	/**
	 * EXTRA_DEBUT is the intent key that selects the startup path: "1" runs the online version and
	 * news checks, "2" announces a finished update, and "0" is used by restarts from
	 * onActivityResult so that only the local files are reloaded.
	 */
	private String EXTRA_DEBUT = "splash", EXTRA_LOGIN = "login", EXTRA_PASSW = "passw";
	private ToggleButton toggleVoix, toggleDirect; 
	/**
	 * Base name of the downloadable language file. The update handlers append ".txt", or "-xx.txt"
	 * for the en, es, pt and it locales.
	 */
	private String fileNameFSInterne ="rsconseil"; 
    private String fileNameFSInterne_langue = "rsconseil";
    private String laLangue = "";
	/**
	 * The sval_ fields hold single fields of the profile and VMA files as strings. They are passed
	 * unparsed as intent extras, and an empty string means the field was absent.
	 */
	private String sval_profile = "", TAG = "Oups", sval_sexe="", sval_fcr="", sval_age = "";
	private String sval_poids = "", sval_taille = "";
	private String sval_fumeur= "", sval_surpoids= "", sval_sportif= "", sval_fatigue= "", sval_expert= ""; 
	private String sval_fcm= "", sval_vma = "", sval_enregvma = "";
    String sval_version_old = "";
    String sval_version_new = "";
    /**
     * Result of splitting a version stamp on ";", so index 0 is the version text and index 1 the
     * date that follows it.
     */
    String[] sval_version_date_new = {"", ""};
    String[] sval_version_date_old = {"", ""};
    boolean new_version = false;
    String sval_news_old = "";
    String sval_news_new = "";
    String fileNews_lang = "rsnews";
    /**
     * A fresh instance starts with first_test_login false, so the login restore below runs once
     * per creation, including every self-restart.
     */
    boolean first_test_login = false, avec_login = false;
    String login = "", password = ""; 
    String sval_loginpass = "";
    boolean voixDefault = false;
    /**
     * Set to false by LectureFichierURL when login to the server fails or an IOException occurs.
     * Later downloads and the network-only buttons check it.
     */
    boolean reseau_dispo = true;
    /**
     * Decides whether the next check of toggleDirect selects public ("2", when false) or private
     * ("1", when true). It flips on each check so the two modes alternate.
     */
    boolean gps_public_pass = false;
    TextView tv_public;
    TextView tv_ehome;
    /**
     * GPS sharing mode as stored in loginpass.txt: "0" local, "1" private, "2" public, matching
     * the label set on tv_public.
     */
    String sval_public = "0";
    /**
     * Fifth field of loginpass.txt. It is carried through unchanged whenever the toggles rewrite
     * that file.
     */
    String sval_codeobjectifalerte = "0";
	String[] table_profile, table_vma, login_et_pass;
	String EXTRA_VMA = "vma", EXTRA_FCR = "fcr", EXTRA_FCM = "fcm", EXTRA_ORI = "origine";

	 private AdView adView;

    private String MY_AD_UNIT_ID="ca-app-pub-0000000000000000/0000000000";
    
 @TargetApi(Build.VERSION_CODES.GINGERBREAD)
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);				 
		Intent intent = getIntent();
		// Read without a default, so every launch of this activity is expected to carry the
		// "splash" extra.
		String debut_activity = intent.getStringExtra(EXTRA_DEBUT);		
		 GpsTrackActivity.RequetesSynchrones();
		 
		// Reset on each creation so that a failure seen by an earlier instance does not block
		// network features now.
		reseau_dispo = true;
		
        // cree un objet AdView
        adView = new AdView(this);
        // The banner is built in code and added into pubLayout1. onPause, onResume and onDestroy
        // forward the lifecycle to it.
        adView.setAdUnitId(MY_AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        // obtenir la ref l'objet LinearLayout
        LinearLayout layout = (LinearLayout)findViewById(R.id.pubLayout1);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
            
		// Button
		bt_profil = (Button) findViewById(R.id.button_profil);
		bt_cardio = (Button) findViewById(R.id.button_cardio);
		bt_vma = (Button) findViewById(R.id.button_vma);
		bt_coach = (Button) findViewById(R.id.button_coach);
		bt_gpxmanage = (Button) findViewById(R.id.button_gps);
        bt_fractionner = (Button) findViewById(R.id.button_fractionner);
        bt_calories = (Button) findViewById(R.id.button_calories);
		bt_entrainement = (Button) findViewById(R.id.button_entrainement);
		bt_stat = (Button) findViewById(R.id.button_stat);
		bt_login = (Button) findViewById(R.id.button_login);
		bt_maj = (Button) findViewById(R.id.button_maj);
		bt_util = (Button) findViewById(R.id.button_util);
        bt_news = (Button) findViewById(R.id.button_news);
        bt_cible = (Button) findViewById(R.id.button_cible);
        bt_amis = (Button) findViewById(R.id.button_amis);
        bt_msg = (Button) findViewById(R.id.button_msg);

		// ToggleButton
		toggleVoix = (ToggleButton) findViewById(R.id.toggleButtonVoix);
        toggleDirect = (ToggleButton) findViewById(R.id.toggleButton2);
        
        // TextView
        tv_public = (TextView) findViewById(R.id.TextView04);
        tv_ehome = (TextView) findViewById(R.id.textView12);
        
      // Recherche le repertoire interne 'Elvizo', sinon cree le repertoire
		File dir = MainActivity.this.getDir("Elvizo",Context.MODE_PRIVATE); 
			
		
		// "2" marks the restart that follows an accepted update. The freshly written stamp is
		// loaded as both old and new, so the comparison further down finds no pending update and
		// the prompt is not shown again.
		if (debut_activity.equals("2")) {
	        AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
	        adb.setIcon(android.R.drawable.ic_dialog_info);
	           adb.setTitle(R.string.info);
	           adb.setMessage(R.string.mise_a_jour_termine);
	           adb.setPositiveButton(R.string.ok, null);
	           adb.show();

		sval_version_new = ""+LectureFichier(dir, "rsfichevers.txt");
		sval_version_old = sval_version_new;
		// For example, "v3;15/09" splits into {"v3", "15/09"}.
		if (!sval_version_new.equals("") && (sval_version_new.length() != 0)) sval_version_date_new = sval_version_new.split(";"); 
		}		
		
		if (!first_test_login) {
		 gps_public_pass = false;
		// loginpass.txt holds one line "login;password;voice;public;alertcode". Older lines with
		// only two, three or four fields are also handled below.
		sval_loginpass = ""+LectureFichier(dir, "loginpass.txt");
		if (sval_loginpass.equals("") | (sval_loginpass.length() == 0) | sval_loginpass.equals(null) | sval_loginpass.equals("null")) { }
		else {
			// Each supported field count is handled by its own if, so a line with any other count
			// leaves login empty and the missing-login dialog appears.
			login_et_pass = sval_loginpass.split(";");
			// Example: "bob;pw;1;2;7" gives login "bob", voice on, sharing "2" (checked toggle,
			// tvtoggle background, public label) and alert code "7".
			if (login_et_pass.length == 5) { login = ""+login_et_pass[0]; password = ""+login_et_pass[1];  
														   		   avec_login = true;
		// The toggles are set here, before their listeners are attached further down, so restoring
		// the saved state does not trigger a rewrite of loginpass.txt.
		if (login_et_pass[2].equals("1")) { voixDefault = true; toggleVoix.setChecked(true); } else { voixDefault = false; toggleVoix.setChecked(false); }
		sval_public = login_et_pass[3];

		// The local background and label are applied first, and the two ifs that follow override
		// them for modes "1" and "2".
		toggleDirect.setBackgroundResource(R.drawable.directtoggle);
		tv_public.setText(getString(R.string.gps_local));
		if (sval_public.equals("1")) { toggleDirect.setChecked(true); toggleDirect.setBackgroundResource(R.drawable.directtoggle); tv_public.setText(getString(R.string.gps_prive));}
		if (sval_public.equals("2")) { toggleDirect.setChecked(true); toggleDirect.setBackgroundResource(R.drawable.tvtoggle);  tv_public.setText(getString(R.string.gps_publique));}
		sval_codeobjectifalerte = ""+login_et_pass[4]; 
		}
			// Four-field line: same as above but without an alert code, so sval_codeobjectifalerte
			// keeps its "0" default.
			if (login_et_pass.length == 4) { login = ""+login_et_pass[0]; password = ""+login_et_pass[1];  avec_login = true;
				if (login_et_pass[2].equals("1")) { voixDefault = true; toggleVoix.setChecked(true); } else { voixDefault = false; toggleVoix.setChecked(false); }
				sval_public = login_et_pass[3];
			 
				toggleDirect.setBackgroundResource(R.drawable.directtoggle);
				tv_public.setText(getString(R.string.gps_local));
				if (sval_public.equals("1")) { toggleDirect.setChecked(true); toggleDirect.setBackgroundResource(R.drawable.directtoggle); tv_public.setText(getString(R.string.gps_prive));}
				if (sval_public.equals("2")) { toggleDirect.setChecked(true); toggleDirect.setBackgroundResource(R.drawable.tvtoggle);  tv_public.setText(getString(R.string.gps_publique));}
				
					}
		// Three-field line: only the voice flag is stored, so sharing falls back to local.
		if (login_et_pass.length == 3) { login = ""+login_et_pass[0]; password = ""+login_et_pass[1];  avec_login = true;
		if (login_et_pass[2].equals("1")) { voixDefault = true; toggleVoix.setChecked(true); } else { voixDefault = false; toggleVoix.setChecked(false); }
		sval_public = "0";
		}		
		// Two-field line: credentials only, so voice is switched off and sharing is local.
		if (login_et_pass.length == 2) { login = ""+login_et_pass[0]; password = ""+login_et_pass[1];  avec_login = true;
		voixDefault = false; toggleVoix.setChecked(false); 
		sval_public = "0";
		}
		}
		// An empty login or password shows the login reminder and forces voice off and sharing
		// local. Otherwise the login name is shown on tv_ehome.
		if (login.equals("") | (login.length() == 0) | login.equals(null) | login.equals("null") || 
				password.equals("") | (password.length() == 0) | password.equals(null) | password.equals("null")) {
			
			AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
	        adb.setIcon(android.R.drawable.ic_dialog_info);
	        adb.setTitle(R.string.info);
	        adb.setMessage(R.string.login_gps_alerte);
	        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		
	        @Override
	        public void onClick(DialogInterface dialog, int which) {
				Log.e(getString(R.string.oups),"Info");
			}
		}); adb.show(); 
		voixDefault = false; toggleVoix.setChecked(false);
		sval_public = "0";
			} else { tv_ehome.setText(getString(R.string.ehome)+" "+login); }; 	
		
		// Marks the restore as done for this instance.
		first_test_login = true;		
		}	
				
		
	// LectureFichier already returns "" when the file cannot be opened, so this catch only covers
	// other exceptions.
	try {
	sval_enregvma = ""+LectureFichier(dir, "frsvma.txt"); 
	}
	catch (Exception e)
	{
	    Log.e("File read error", e.toString());
	}
	   // frsvma.txt is one ";"-separated record whose fourth field is the VMA. It is cut to five
	   // characters, so "15.2345" becomes "15.23". A missing record leaves sval_vma as "0", which
	   // the calories and training buttons treat as no VMA.
	   if (!sval_enregvma.equals("") && (sval_enregvma.length() != 0) && !sval_enregvma.equals(null) && !sval_enregvma.equals("null")) {
		   table_vma = sval_enregvma.split(";");
		int i = 0;
		do {
			if (table_vma[3].length() > 5) { sval_vma = ""+table_vma[3].substring(0, 5); } else { sval_vma = table_vma[3]; }
			i++;
		  } while (i < table_vma.length);	    
	  	} else { 
	  sval_vma = "0";
	  }		
	   	   
// Lecture du profil enregistré
sval_profile = ""+LectureFichier(dir, "frsprofile.txt"); 
				
	// "1" marks a launch from the splash screen, the only path that contacts the server
	// automatically.
	if (debut_activity.equals("1")) {
       // The local stamp is read before the download overwrites it, so the two can be compared
       // afterwards.
       sval_version_old = ""+LectureFichier(dir, "rsfichevers.txt");
      if (!sval_version_old.equals("")) sval_version_date_old = sval_version_old.split(";"); 
      
        laLangue = Locale.getDefault().getLanguage()+""; 
    	fileNews_lang = "rsnews"; 
    	
    	// The news file name gets a language suffix only for these four languages. For example,
    	// locale "es" gives "rsnews-es.txt", while "de" or "fr" give "rsnews.txt".
    	if (laLangue.equals("en") || laLangue.equals("es") || laLangue.equals("pt") || laLangue.equals("it")) {fileNews_lang = fileNews_lang+"-"+laLangue; }  
        fileNews_lang = fileNews_lang+".txt";
    	
		// The news text from before the download, kept for the change check below.
		sval_news_old = ""+LectureFichier(dir, fileNews_lang);

      // Recherche de mise à jour  
		LectureFichierURL("rsfichevers.txt", fileNews_lang);      

      // Recherche de news  
		if (reseau_dispo) { LectureFichierURL("rsnews.txt", ""); }      
		 
      
	sval_version_new = ""+LectureFichier(dir, "rsfichevers.txt");
	if (!sval_version_new.equals("") && (sval_version_new.length() != 0)) { sval_version_date_new = sval_version_new.split(";"); }		
		
	sval_news_new = ""+LectureFichier(dir, fileNews_lang);	
	
	// Any difference, including a first download when no local news existed, offers to open
	// NewsActivity. Declining leaves the new text on disk, so the prompt does not repeat on the
	// next launch.
	if (!sval_news_old.equals(sval_news_new)) { 
        AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
           adb.setIcon(android.R.drawable.ic_dialog_info);
           adb.setTitle(R.string.info);
           adb.setMessage(R.string.nouvelles_news);
           
           adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {

               @Override
               public void onClick(DialogInterface dialog, int which) { 
            	Intent intent = new Intent(MainActivity.this, NewsActivity.class);
            	startActivity(intent); }
           });
           
           adb.setNegativeButton(R.string.plus_tard, new DialogInterface.OnClickListener() {

               @Override
               public void onClick(DialogInterface dialog, int which) {
            	   }
           });
           adb.show(); 
	 }
	
	// A non-empty stamp that differs from the local one means an update is available.
	if (!sval_version_new.equals("") && (sval_version_new.length() != 0)) {
	 if (!sval_version_old.equals(sval_version_new)) {
	// mise à jour disponible
		 new_version = true;
	     // conserve l'ancienne version jusqu'à la mise à jour
		 EcritureFichier("rsfichevers.txt", sval_version_old);
	  }
	  }
	  }	
	
	// Recomputes the flag on every path. After a "2" or "0" start, the old and new stamps are
	// equal or both empty, so new_version stays false.
	if (!sval_version_new.equals("") && (sval_version_new.length() != 0)) {
		 if (!sval_version_old.equals(sval_version_new)) {
		// mise à jour disponible
			 new_version = true;
		  }
		  }
			
	// Empty stamps are replaced by a fixed first-version stamp after the comparisons, so the
	// update handlers never write an empty stamp.
	if (sval_version_old.equals("") || sval_version_old.length() == 0) sval_version_old = "version first"+";"+"01/08/2014";
	if (sval_version_new.equals("") || sval_version_new.length() == 0) sval_version_new = "version first"+";"+"01/08/2014";

    // Without a saved profile the update prompt is suppressed.
    if (sval_profile.equals("") | (sval_profile.length() == 0) | sval_profile.equals(null) | sval_profile.equals("null")) { new_version = false; }
    else {
          // Profile field order:
          // sexe;fcr;age;fumeur;surpoids;sportif;fatigue;expert;fcm;poids;taille.
          table_profile = sval_profile.split(";");
          int i = 0;
    	   // Each index is read only while i is below the field count, so a shorter profile leaves
    	   // the trailing fields empty. For example, nine fields leave sval_poids and sval_taille
    	   // as "".
    	   do {
    		  if (i == 0) { sval_sexe = ""+table_profile[0];}
    		  if (i == 1) { sval_fcr = ""+table_profile[1];}
    		  if (i == 2) { sval_age = ""+table_profile[2];}
    		  if (i == 3) { sval_fumeur = ""+table_profile[3];}
    		  if (i == 4) { sval_surpoids = ""+ table_profile[4];}
    		  if (i == 5) { sval_sportif = ""+ table_profile[5];}
    		  if (i == 6) { sval_fatigue = ""+ table_profile[6];}
    		  if (i == 7) { sval_expert = ""+ table_profile[7];}
    		  if (i == 8) { sval_fcm = ""+ table_profile[8];}
    		  if (i == 9) { sval_poids = ""+ table_profile[9];}  
    		  if (i == 10) { sval_taille = ""+ table_profile[10];} 
    		  i++;
    		  } while (i < table_profile.length);
		}
		
		
	   // The update prompt is only offered on a splash launch and only when new_version survived
	   // the profile check.
	   if (new_version && debut_activity.equals("1")) {
           AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
              adb.setIcon(android.R.drawable.ic_dialog_info);
              adb.setTitle(R.string.info);
              adb.setMessage(R.string.mise_a_jour_question);
              
              adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) { 
                      // Resolves the language file name the same way as the news file:
                      // "rsconseil.txt", or for example "rsconseil-it.txt".
                      fileNameFSInterne_langue = ""+fileNameFSInterne+".txt"; 
                      laLangue = Locale.getDefault().getLanguage()+""; 
                      if (laLangue.equals("en") || laLangue.equals("es") || laLangue.equals("pt") || laLangue.equals("it")) {fileNameFSInterne_langue = ""+fileNameFSInterne+"-"+laLangue+".txt";}  
                      // The download runs synchronously inside the dialog click, before the stamp
                      // is written.
                      LectureFichierURL(fileNameFSInterne_langue, "");
                     
                      // Ecriture nouvelle version
                      EcritureFichier("rsfichevers.txt", sval_version_new);
                      sval_version_old = sval_version_new;
                      new_version = false;
                      // finish() followed by relaunching the same intent with "splash" set to "2"
                      // replaces this instance. The new one shows the update-finished message and
                      // reloads the stamp.
                      Intent intent = getIntent();
                      finish();
                      intent.putExtra(EXTRA_DEBUT, "2");
                      startActivityForResult(intent, 1); 
                  }
              });
              
              adb.setNegativeButton(R.string.plus_tard, new DialogInterface.OnClickListener() {

                  @Override
                  public void onClick(DialogInterface dialog, int which) {
                	  }
              });
              adb.show();
            
      }
			
		// Request code 1: when the profile screen returns result 1, onActivityResult restarts this
		// activity so frsprofile.txt is read again.
		bt_profil.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
								
				Intent intent = new Intent(MainActivity.this,
						ProfileActivity.class);
				intent.putExtra("sexe", sval_sexe);
				intent.putExtra("fcr", sval_fcr);
				intent.putExtra("age", sval_age);
				intent.putExtra("fumeur", sval_fumeur);
				intent.putExtra("surpoids", sval_surpoids);
				intent.putExtra("sportif", sval_sportif);
				intent.putExtra("fatigue", sval_fatigue);
				intent.putExtra("expert", sval_expert); 
				intent.putExtra("poids", sval_poids); 
				intent.putExtra("taille", sval_taille);
				startActivityForResult(intent, 1);
			}
		});
		
		// Cardio needs a saved profile. Request code 2 has no case in onActivityResult, so
		// returning leaves this screen as it is.
		bt_cardio.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sval_profile.equals("")) {
					AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
					   adb.setIcon(android.R.drawable.ic_dialog_info);
			           adb.setTitle(R.string.info);
			           adb.setMessage(R.string.err_manque_profile);
			           adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							}
					});
		          adb.show();
		          } else {
		        	  Intent intent = new Intent(MainActivity.this,
		  					CardioActivity.class); 
		        	  intent.putExtra("fcr", sval_fcr);
		        	  intent.putExtra("fcm", sval_fcm);
		        	  intent.putExtra("vma", sval_vma);
		  			startActivityForResult(intent, 2);   
		          }
			}
		});

		// Request code 3: result 1 from the VMA screen restarts this activity, which reloads
		// frsvma.txt and sval_vma.
		bt_vma.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sval_profile.equals("")) {
					AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
					   adb.setIcon(android.R.drawable.ic_dialog_info);
			           adb.setTitle(R.string.info);
			           adb.setMessage(R.string.err_manque_profile);
			           adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							}
					});
			          adb.show();
		          } else {
		        	Intent intent = new Intent(MainActivity.this,
						VmaActivity.class);

				startActivityForResult(intent, 3);
		          }
			}
		});

		// The coach receives the profile fields plus the maximum heart rate. Request code 5 has no
		// case in onActivityResult.
		bt_coach.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sval_profile.equals("")) {
					AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
					   adb.setIcon(android.R.drawable.ic_dialog_info);
			           adb.setTitle(R.string.info);
			           adb.setMessage(R.string.err_manque_profile);
			           adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {  
							}
					});
			          adb.show();
		          } else {
		        	Intent intent = new Intent(MainActivity.this,
						CoachActivity.class);

					intent.putExtra("sexe", sval_sexe);
					intent.putExtra("fcr", sval_fcr);
					intent.putExtra("age", sval_age);
					intent.putExtra("fumeur", sval_fumeur);
					intent.putExtra("surpoids", sval_surpoids);
					intent.putExtra("sportif", sval_sportif);
					intent.putExtra("fatigue", sval_fatigue);
					intent.putExtra("expert", sval_expert);
					intent.putExtra("fcm", sval_fcm);
					startActivityForResult(intent, 5);
		          }
			}
		});
				
		// The GPX manager receives the stored credentials, which are empty when none were saved.
		// Request code 1 triggers a restart on result 1.
		bt_gpxmanage.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				Intent intent = new Intent(MainActivity.this,
						GpxManageActivity.class);
				intent.putExtra("LOGIN", login); 
				intent.putExtra("PASSW", password);
				startActivityForResult(intent, 1);
			}
		});
	
		// Needs only a saved profile. Request code 7 has no case in onActivityResult.
		bt_fractionner.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sval_profile.equals("")) {
					AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
					   adb.setIcon(android.R.drawable.ic_dialog_info);
			           adb.setTitle(R.string.info);
			           adb.setMessage(R.string.err_manque_profile);
			           adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							}
					});
			          adb.show();
		          } else {
		        	Intent intent = new Intent(MainActivity.this,
						FractionnerActivity.class);

				startActivityForResult(intent, 7);
		          }
			}
		});
		
		// Calories needs both a saved profile and a VMA other than "" or "0", checked in that
		// order, and each missing item has its own message.
		bt_calories.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sval_profile.equals("")) {
						AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
						   adb.setIcon(android.R.drawable.ic_dialog_info);
				           adb.setTitle(R.string.info);
				           adb.setMessage(R.string.err_manque_profile);
				           adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								Log.e(getString(R.string.oups),"Info");
							}
						});
			             adb.show(); } else {
			  // A single "|" evaluates both comparisons, but the result is the same as "||"
			  // because neither side has side effects.
			  if (sval_vma.equals("") | (sval_vma.equals("0"))) {
				  AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
				   adb.setIcon(android.R.drawable.ic_dialog_info);
		           adb.setTitle(R.string.info);
		           adb.setMessage(R.string.err_manque_vma);
		           adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					
					@Override 	   
					public void onClick(DialogInterface dialog, int which) {
						}
				});
		          adb.show();
	          } else {
					Intent intent = new Intent(MainActivity.this,
							CaloriesActivity.class);
		        	  intent.putExtra("fcr", sval_fcr);
		        	  intent.putExtra("fcm", sval_fcm);
		        	  intent.putExtra("vma",sval_vma);
		        	  intent.putExtra("poids", sval_poids);
		        	  intent.putExtra("taille",sval_taille); 

					startActivityForResult(intent, 8);
			        	} 
				}
			}
		});

		// Training needs only a VMA. Request code 4 with result 1 makes onActivityResult open
		// CalendarTrainingActivity.
		bt_entrainement.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (sval_vma.equals("") | (sval_vma.equals("0"))) {
					AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
					   adb.setIcon(android.R.drawable.ic_dialog_info);
			           adb.setTitle(R.string.info);
			           adb.setMessage(R.string.err_manque_vma);
			           adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override 
						public void onClick(DialogInterface dialog, int which) {
							}
					});
			          adb.show();
		          } else {
				Intent intent = new Intent(MainActivity.this,
						TrainingActivity.class);

				startActivityForResult(intent, 4);
		          }
			}
		});

		// Manual update, offered only while the network flag is still true. The accepted path is
		// the same as the automatic prompt: download the language file, store sval_version_new and
		// restart with "2".
		bt_maj.setOnClickListener(new OnClickListener() {
            		@Override
        			public void onClick(View arg0) {
        				if (reseau_dispo) {	
                                   AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
                                   adb.setIcon(android.R.drawable.ic_dialog_info);
                                      adb.setTitle(R.string.info);
                                      adb.setMessage(R.string.mise_a_jour_question);
                                      
                                      adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {

                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                        	  fileNameFSInterne_langue = ""+fileNameFSInterne+".txt"; 
                                        	  laLangue = Locale.getDefault().getLanguage()+""; 
                                              if (laLangue.equals("en") || laLangue.equals("es") || laLangue.equals("pt") || laLangue.equals("it")) {fileNameFSInterne_langue = ""+fileNameFSInterne+"-"+laLangue+".txt";} 
                                              LectureFichierURL(fileNameFSInterne_langue, "");
                                              
                                              // Ecriture nouvelle version
                                              EcritureFichier("rsfichevers.txt", sval_version_new);
                                              sval_version_old = sval_version_new;
                                              new_version = false;
                                              
                                              Intent intent = getIntent();
                                              finish();
                                              intent.putExtra(EXTRA_DEBUT, "2");
                                              startActivityForResult(intent, 1); 
                                          }
                                      });
                                      
                                      adb.setNegativeButton(R.string.annuler, new DialogInterface.OnClickListener() {

                                          @Override
                                          public void onClick(DialogInterface dialog, int which) {
                                          }
                                      });
                         adb.show();
                         } else {
                                 ErreurDialog(getString(R.string.err_connexion), "00000");
                                 
                                 }
                          }
		  
             });
		
		// Request code 10 has no case in onActivityResult.
		bt_stat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
						Intent intent = new Intent(MainActivity.this,
						StatActivity.class);
				startActivityForResult(intent, 10);			
			}
		});

		// Request code 11: result 1 from the login screen restarts this activity so loginpass.txt
		// is read again.
		bt_login.setOnClickListener(new OnClickListener() {
            
			@Override
			public void onClick(View arg0) {
						Intent intent = new Intent(MainActivity.this,
						LogsiteActivity.class);
				startActivityForResult(intent, 11);
			}
		});
		
		bt_util.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
			Intent intent = new Intent(MainActivity.this,
			UtilisationActivity.class);
			startActivityForResult(intent, 9);
			}
				});

		// Request code 20 has no case in onActivityResult.
		bt_news.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
	         Intent intent = new Intent(MainActivity.this,
		     NewsActivity.class);
	         startActivityForResult(intent, 20);
                    }
		});

		// Every change rewrites the full five-field login line, keeping the current sharing mode
		// and alert code. For example, login "bob", password "p", sharing "2", alert "0" checked
		// gives "bob;p;1;2;0".
		toggleVoix.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    @Override
	        	public void onCheckedChanged(CompoundButton buttonView,
			        	boolean isChecked) {
			
		    	if (isChecked) {
		    		sval_loginpass = ""+login+";"+password+";1"+";"+sval_public+";"+sval_codeobjectifalerte; EcritureLogin("loginpass.txt", sval_loginpass);
		    		voixDefault = true;
		    		
		    	}	else { 
		    		sval_loginpass = ""+login+";"+password+";0"+";"+sval_public+";"+sval_codeobjectifalerte; EcritureLogin("loginpass.txt", sval_loginpass);
		    		voixDefault = false; 
		    		
		    	};
		    	 
			}
		});
		
		// Checking alternates between public and private. Since gps_public_pass starts false, the
		// first check gives public "2", unchecking gives "0", and the next check gives private
		// "1".
		toggleDirect.setOnCheckedChangeListener(new OnCheckedChangeListener() {
		    @Override
	        	public void onCheckedChanged(CompoundButton buttonView,
			        	boolean isChecked) {
			
		    	if (isChecked) {
		    		if (gps_public_pass) { 
		    			sval_public = "1";
		    			gps_public_pass = false; 
		    			toggleDirect.setBackgroundResource(R.drawable.directtoggle);
		    			tv_public.setText(getString(R.string.gps_prive));
		    		} 	else { 
		        	        sval_public = "2";
		        	        gps_public_pass = true; 
		    			toggleDirect.setBackgroundResource(R.drawable.tvtoggle);
		    			tv_public.setText(getString(R.string.gps_publique));
		    		}
		    	}	else {   
		        	sval_public = "0";
		        	toggleDirect.setBackgroundResource(R.drawable.directtoggle);
		        	tv_public.setText(getString(R.string.gps_local));
		    	};
				 
		    	// The voice digit comes from voixDefault, so a sharing change keeps the stored
		    	// voice choice.
		    	sval_loginpass = ""+login+";"+password+";0"+";"+sval_public+";"+sval_codeobjectifalerte; 
		    	if (voixDefault) sval_loginpass = ""+login+";"+password+";1"+";"+sval_public+";"+sval_codeobjectifalerte; 
	            EcritureLogin("loginpass.txt", sval_loginpass);
			}
		});	

		// CibleActivity gets "dma" set to "1" unless the VMA is "0", plus heart rates, VMA and
		// origin "1". Request code 1 triggers a restart on result 1.
		bt_cible.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
		     	 boolean vma_dispo = false;
	        	  if (!sval_vma.equals("0")) vma_dispo = true;
				Intent intent = new Intent(MainActivity.this,
						CibleActivity.class);  
			    intent.putExtra("dma", vma_dispo ? "1" : "0");
			    intent.putExtra(EXTRA_FCR, sval_fcr);
		        intent.putExtra(EXTRA_FCM, sval_fcm);
		        intent.putExtra(EXTRA_VMA, sval_vma);
		        intent.putExtra(EXTRA_ORI, "1"); 
				startActivityForResult(intent, 1);			
			}
		});
		
		// Friends require both a network flag still true from this instance's downloads and a
		// non-empty login. Each failing condition has its own message.
		bt_amis.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	if (reseau_dispo) { 
            	 if (!login.equals("")) {
            	  Intent intent = new Intent(MainActivity.this,
            			AmisActivity.class);  
            	  intent.putExtra(EXTRA_LOGIN, login);
            	  intent.putExtra(EXTRA_PASSW, password);
            	  startActivityForResult(intent, 1);	
            	 } else { AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
			           adb.setIcon(android.R.drawable.ic_dialog_info);
	                   adb.setTitle(R.string.info);
			           adb.setMessage(R.string.login_vide);
			           adb.setPositiveButton(R.string.ok, null);
		               adb.show();}
            } else { AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
	           adb.setIcon(android.R.drawable.ic_dialog_info);
               adb.setTitle(R.string.info);
	           adb.setMessage(R.string.err_connexion);
	           adb.setPositiveButton(R.string.ok, null);
               adb.show();}
            }   
			
		});
		
		// Same gate as the friends button, but opens the messages screen with the credentials.
		bt_msg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
            if (reseau_dispo) { 
              if (!login.equals("")) {
            	  Intent intent = new Intent(MainActivity.this,
            			MsgActivity.class); 
            	  intent.putExtra(EXTRA_LOGIN, login);
            	  intent.putExtra(EXTRA_PASSW, password);
            	  startActivityForResult(intent, 1);	
              } else{ AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
		           adb.setIcon(android.R.drawable.ic_dialog_info);
                   adb.setTitle(R.string.info);
		           adb.setMessage(R.string.login_vide);
		           adb.setPositiveButton(R.string.ok, null);
	               adb.show(); }
               		} else { AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
		           adb.setIcon(android.R.drawable.ic_dialog_info);
                   adb.setTitle(R.string.info);
		           adb.setMessage(R.string.err_connexion);
		           adb.setPositiveButton(R.string.ok, null);
	               adb.show(); }
            }   
			
		});
     }
	
	/**
	 * Downloads up to two files from a fixed remote directory into the private directory under the
	 * same names, in one FTPS session. An empty name skips that file. Error codes: 00001 for a
	 * rejected login (network flag cleared), 00002 for a non-positive reply, 00003 for a failed
	 * transfer, and 00000 for an IOException (network flag cleared).
	 */
	public void LectureFichierURL (String FileName1, String FileName2) {
		 
		 File dir = MainActivity.this.getDir("Elvizo",Context.MODE_PRIVATE);
		 String localFile1 = ""; String localFile2 = "";
		 if (!FileName1.equals("")) localFile1 = dir.getAbsolutePath() + File.separator + FileName1;
		 if (!FileName2.equals("")) localFile2 = dir.getAbsolutePath() + File.separator + FileName2;
		 
	        String USERNAME = "FTP_USERNAME";
	        String PASSWORD = "FTP_PASSWORD";
	        String HOSTNAME = "ftp.example";
		    int PORT_FTP = 21;
	        FTPSClient client = GpsTrackActivity.ClientFTPS();
	        try {
	            client.connect(HOSTNAME, PORT_FTP);
	 
	            if (client.login(USERNAME, PASSWORD)) {
	            	 // Taken just after login, so it holds the login reply tested below.
	            	 int replycode = client.getReplyCode();
	            	 // PBSZ 0 and PROT P must follow login and precede transfers so that the data
	            	 // channel is protected as well as the control channel.
	            	 client.execPBSZ(0);
	            	 client.execPROT("P"); // transferts chiffrés eux aussi
	            	 client.changeWorkingDirectory("/public_html/site.example/stockconseil"); 
	            	 if (!FTPReply.isPositiveCompletion(replycode)) {
	            		  System.out.println("Server Down");
	            		  ErreurDialog("ElviZo server down", "00002");
	            	  }
	            	 if (!localFile1.equals("")) {
	                 // FileOutputStream truncates the local copy before the transfer, so a failed
	                 // retrieve leaves that file empty or partial.
	                 OutputStream fos = new FileOutputStream(localFile1);  
	                 client.setFileType(FTP.BINARY_FILE_TYPE);
	                 // Binary type and passive mode are set before each retrieve, so either file
	                 // can be fetched on its own.
	                 client.enterLocalPassiveMode();
	                 if (!client.retrieveFile(FileName1, fos)) {
	         	   System.out.println("File copy Down");
	         	  ErreurDialog("ElviZo file copy down", "00003");
	         	}
	                 fos.flush();
	                 fos.close();
	                } 
	                if (!localFile2.equals("")) {
	                 OutputStream fos = new FileOutputStream(localFile2);  
	                 client.setFileType(FTP.BINARY_FILE_TYPE);
	                 client.enterLocalPassiveMode();
	                 if (!client.retrieveFile(FileName2, fos)) {
	         	   System.out.println("File copy Down");
	         	  ErreurDialog("ElviZo file copy down", "00003");
	         	}
	                 fos.flush();
	                 fos.close();
	                }   
	                client.logout();
	                client.disconnect();
	                System.out.println("Fichier téléchargé.");
	            } else {
	                System.out.println("Connexion impossible au Serveur");
	                ErreurDialog("ElviZo server failed", "00001");
	                reseau_dispo = false;
	                }
	        } catch (IOException e) {
	            e.printStackTrace();
	            ErreurDialog(getString(R.string.err_connexion), "00000");
	            reseau_dispo = false;
	            } finally {
	            	// Runs on every exit path, so a session left open by an exception is still
	            	// closed.
	            	if (client.isConnected()) try { client.disconnect(); } catch (IOException e) { }
	            }
	    }	
	
	/**
	 * Returns only the last line of the file, or "" when it is missing or empty. For example, a
	 * file "a\nb" yields "b". Files written by EcritureFichier and EcritureLogin hold one line, so
	 * for them this is the whole content.
	 */
	private String LectureFichier(File dir, String fichier) {
		String chaine_lu = ""; 
		File nfile_read = new File(dir.getAbsolutePath()+File.separator+fichier); 

            try 
            {  
            	BufferedReader file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
				String ligne = ""; 
				ligne = file_read.readLine();  
				if (ligne !=null) chaine_lu = ""+ligne;
				
			    do {	
                    ligne = file_read.readLine();  
                   if (ligne !=null) chaine_lu = ""+ligne;
                    } while (ligne !=null); 
			    file_read.close();
			       } 
		    catch (IOException e) {
		     e.printStackTrace();
		   }
            return chaine_lu;
	  }
	
	/**
	 * Replaces the named file in the private directory with the given text, written with no
	 * trailing newline. Errors show codes 100011 (write) and 100012 (close).
	 */
	private void EcritureFichier (String fichier, String chaine_write) {
		BufferedWriter writer_q = null;

        try {
        	File dir = MainActivity.this.getDir("Elvizo",Context.MODE_PRIVATE);
			File file_write = new File(dir.getAbsolutePath()+File.separator+fichier); 
			file_write.createNewFile();
            writer_q = new BufferedWriter (new OutputStreamWriter(new FileOutputStream (file_write))); //Attach a file to bufferedWriter
            writer_q.write(chaine_write);
            // The writer is closed here and again in finally. A second close of a BufferedWriter
            // does nothing, so the finally block only matters when the write throws.
            writer_q.close();
           } catch (Exception e) {
           e.printStackTrace();
          ErreurDialog("File write error", "100011");
         } finally {
        	 if (writer_q != null)
                 try {
                      writer_q.close();
                      } 
               catch (IOException e) {
                      e.printStackTrace();
                      ErreurDialog("File close error", "100012");}
           }
    }
	
	/**
	 * Result 1 for request codes 1, 11 or 3 relaunches this activity with "splash" set to "0",
	 * which reloads every local file without contacting the server. Result 1 for request code 4
	 * chains to the training calendar instead.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // fermeture des activités filles ----------------------------------
        switch (requestCode) {
        case 1:
        case 11:
            switch (resultCode) {
            case 1:
                //relance MainActivity
            	Intent intent2 = getIntent();
 	           finish();
 	           intent2.putExtra(EXTRA_DEBUT, "0");
 	           startActivityForResult(intent2, 1);
            	break;
            	}
            break;
        case 3:
            switch (resultCode) {
            case 1:
                //relance MainActivity
            	Intent intent3 = getIntent();
 	           finish();
 	           intent3.putExtra(EXTRA_DEBUT, "0");
 	           startActivityForResult(intent3, 1);
            	break;
            }
            break;
        case 4:
            switch (resultCode) {
            case 1:
            	Intent intent = new Intent(MainActivity.this,
						CalendarTrainingActivity.class);
				// Request code 5 has no case here, so the calendar's result is not acted on.
				startActivityForResult(intent, 5);
            	break;
            }
            break;
        }
	}    
	
	/**
	 * Same overwrite procedure as EcritureFichier, used for loginpass.txt, with error codes 000011
	 * and 000012.
	 */
	private void EcritureLogin (String fichier, String chaine_write) {
		 BufferedWriter writer_q = null;

        try {
        	File dir = MainActivity.this.getDir("Elvizo",Context.MODE_PRIVATE);
			File file_write = new File(dir.getAbsolutePath()+File.separator+fichier); 
			file_write.createNewFile();
            writer_q = new BufferedWriter (new OutputStreamWriter(new FileOutputStream (file_write))); //Attach a file to bufferedWriter
            writer_q.write(chaine_write);
            writer_q.close();
           } catch (Exception e) {
           e.printStackTrace();
          ErreurDialog("File write error", "000011");
         } finally {
        	 if (writer_q != null)
                 try {
                      writer_q.close();
                      } 
               catch (IOException e) {
                      e.printStackTrace();
                      ErreurDialog("File close error", "000012");}
           }
    }
	
	/**
	 * Shows a warning-titled dialog with the given message, and OK only logs. Calls made during
	 * onCreate can stack several dialogs, for example a failed login followed by a connection
	 * error.
	 */
	private void ErreurDialog(String Message, String Err_num) {
		AlertDialog.Builder adb=new AlertDialog.Builder(MainActivity.this);
        adb.setIcon(android.R.drawable.stat_sys_warning);
        adb.setTitle(R.string.titre_erreurdialog);
        adb.setMessage(Message);
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
		
        @Override 	   
        public void onClick(DialogInterface dialog, int which) {
			Log.e(TAG,"ErreurDialog");
		}
	});
          adb.show();
	}
	
    @Override
    public void onPause() {
        // The banner is paused before the activity pauses and resumed after it resumes, so it only
        // runs while the screen is active.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        adView.resume();
    }
    
	/** Called when leaving the activity */
    @Override
    public void onDestroy() {
        // Releases the banner before the activity is torn down.
        adView.destroy();
        super.onDestroy();
    }
}
