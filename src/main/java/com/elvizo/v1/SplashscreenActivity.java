/*
 * Loads a runner profile, a saved VMA and stored credentials from files in the activity's private
 * directory, shows a banner ad, and wires two buttons. The run button can first post the
 * credentials to a server in the calling thread, then starts GpsTrackActivity with the profile
 * values and a network flag; the home button opens MainActivity. The fields filled in onCreate are
 * the state the click handlers read later. reseau_dispo is written only by tryLogin, so it stays
 * empty until a login attempt has run.
 */
package com.elvizo.v1;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import elvizo.v1.R;

public class SplashscreenActivity extends Activity {

	private Button bt_run;
	private Button bt_home;
	
	String[] table_profile;
	/**
	 * Extra key under which the run button passes reseau_dispo to GpsTrackActivity.
	 */
	String EXTRA_RES = "net";
	
	private String					sval_profile 	= "";
	private String 					sval_fcr 		= "";
	private String					sval_fcm 		= "";
	private String					sval_vma 		= "";
	private String					sval_poids	 	= "";
	
	private AdView 					adView;
	private String 					MY_AD_UNIT_ID	= "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	
	// Gestion du profil
	boolean 						first_test_login = false;
	String sval_loginpass 	= "";
	String[] login_et_pass;
	boolean 						avec_login 	= false;
	String 							login 		= "";
	String 							password 	= ""; 
	
	String[]						reponseDecoupe;
	
	/**
	 * Set to "1" after a server reply starting with 1, to "0" after any other reply or a
	 * connection failure, and left as "" until tryLogin first runs.
	 */
	String 							reseau_dispo 	= "";
	
	@TargetApi(9)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		
		// Necessaire pour les requêtes réseau synchrones
		GpsTrackActivity.RequetesSynchrones();
		
		// Création espace de publicité
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.pubLayout2);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
        
		// getDir creates the directory when it is absent, so on first launch the reads below find
		// no file rather than no folder.
		File dir 			= this.getDir("Elvizo", Context.MODE_PRIVATE);
       
        sval_profile 	= LectureFichier(dir,"frsprofile.txt");        
        // A missing file or an empty last line leaves fcr, fcm and poids as empty strings.
        if (sval_profile.equals("")==false) {
        
        table_profile = sval_profile.split(";");		
		
		int table_count = 0;

	      // Only indices 1, 8 and 9 are kept, and each is read only once table_count reaches it,
	      // so a short line leaves the later fields empty: "a;62;b;c;d;e" sets fcr to "62" and
	      // nothing else.
	      do {
	        if(table_count==1) { sval_fcr 	= table_profile[1]; }
	        if(table_count==8) { sval_fcm 	= table_profile[8]; }
	        if(table_count==9) { sval_poids = table_profile[9]; }
	          
	        table_count++;
	      } while(table_count < table_profile.length);        
        }
        
        // VMA enregistrée : champ 3 de frsvma.txt (5 caractères au plus), "0" si absente
        String sval_enregvma = LectureFichier(dir,"frsvma.txt");
        // Indexing 3 needs at least four ;-separated fields on the file's last line.
        sval_vma = sval_enregvma.equals("") ? "0" : sval_enregvma.split(";")[3];
        // Caps the value at five characters, so "15.2345" becomes "15.23".
        if (sval_vma.length() > 5) { sval_vma = sval_vma.substring(0, 5); }
        
        // first_test_login starts false on each new instance, so this block runs once per
        // onCreate.
        if (!first_test_login) {
        	sval_loginpass = LectureFichier(dir,"loginpass.txt"); // Présence d'un login_pass
        	
            // Blank content means no credentials, so avec_login stays false and the run button
            // skips the server check.
            if(sval_loginpass.length() == 0 | sval_loginpass.equals("") | sval_loginpass.equals(null) | sval_loginpass.equals("null")) 
            	{
            	} else { 
            			// Lines with 2 to 5 fields all take the login from field 0 and the
            			// password from field 1; any other count, including a single field, leaves
            			// avec_login false.
            			login_et_pass = sval_loginpass.split(";");
            			if (login_et_pass.length == 5) { avec_login = true; login = login_et_pass[0]; password = login_et_pass[1]; }
            			if (login_et_pass.length == 4) { login = login_et_pass[0]; password = login_et_pass[1]; avec_login = true; }
            			if (login_et_pass.length == 3) { login = login_et_pass[0]; password = login_et_pass[1]; avec_login = true; }
            			if (login_et_pass.length == 2) { login = login_et_pass[0]; password = login_et_pass[1]; avec_login = true; }
               	}	
        	first_test_login = true;
        }
        
        bt_run				= (Button) findViewById(R.id.button1);
		
		bt_home			= (Button) findViewById(R.id.button2);
		
		
		// Action à engager lors du clic sur le bouton de Course
		bt_run.setOnClickListener
			(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				
					// tryLogin runs inside this click handler and returns only after the server
					// answers or the connection fails, having set reseau_dispo.
					if(avec_login) { 
						
						// vérification du login auprès du serveur
						tryLogin(login, password);
					   }
					
					// Réseau pas disponible: alerte
					if(reseau_dispo.equals("1")==false) {
													// The dialog does not stop the launch below, so the
													// activity starts either way. Without credentials
													// reseau_dispo is still "", and this dialog then
													// shows on every click.
													AlertDialog.Builder adb = new AlertDialog.Builder(SplashscreenActivity.this);
					                                adb.setTitle(R.string.info);
					                                adb.setIcon(android.R.drawable.ic_dialog_info);
					                                adb.setMessage(R.string.pas_de_reseau);
					                                adb.setPositiveButton("OK", null);                                
					                                adb.show();                                
					                                
												}
					
					// Values are passed as strings exactly as read, and are empty when a profile
					// field was absent.
					Intent intent = new Intent(SplashscreenActivity.this, GpsTrackActivity.class);
					
					// Transmission des données de profil
					intent.putExtra ("fcr",sval_fcr);
				    intent.putExtra ("fcm",sval_fcm);
				    intent.putExtra ("vma",sval_vma);
				    intent.putExtra ("poids",sval_poids);
				    intent.putExtra(EXTRA_RES, reseau_dispo);
					// Uses request code 1, the same code the home button uses.
					startActivityForResult(intent, 1);					
					}
				});
		
		// Action on click sur bouton d'accueil
		bt_home.setOnClickListener
			(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Intent
					Intent intent2 = new Intent(SplashscreenActivity.this, MainActivity.class);
				    intent2.putExtra ("splash","1");									
					startActivityForResult(intent2, 1);
				}
			});
	}
	
	// Retourne la dernière ligne lue du fichier
	private String LectureFichier(File dir, String fichier) {
		// Returns "" when the file is missing or empty, because FileNotFoundException is an
		// IOException and is caught below.
		String 					chaine_lu 	= "";
		    
		  File nfile_read = new File(dir.getAbsolutePath() + File.separator + fichier);
		  
		 try {
				// read handler
				BufferedReader 	file_read 	= new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
				
				// Chargement des données du fichier: ex. fcr, fcm...
				String ligne = file_read.readLine(); // 1er ligne
				if (ligne != null) 
					{  
					 chaine_lu  = ligne;
					}
				
				// Each non-null line overwrites chaine_lu, so for the lines "a", "b", "c" the
				// result is "c".
				do 	{
					// read next line
					 ligne = file_read.readLine();
					 if (ligne != null) 
						{  
						 chaine_lu  = ligne;
						}		
				   
					} while(ligne != null);
				
					// ferme le fichier
					file_read.close();
						  
					      }  catch (IOException e) { 
						    // On a read error, the method returns the last line read before the
						    // failure.
						    e.printStackTrace(); }
		 return chaine_lu;		
	}
	
	
	// Gestion envoi d'un login
    private void tryLogin(String mUsername, String mPassword) {
        HttpURLConnection conn = null;
        try {
        
        // Paramètres encodés pour le corps du formulaire
        String paramEncode = "login=" + URLEncoder.encode(mUsername, "UTF-8") + "&motdepasse=" + URLEncoder.encode(mPassword, "UTF-8");
        URL url = new URL("https://app-server.example/requestcenter/request_log.php");
        conn = 
        (HttpURLConnection) url.openConnection();
        // Output must be enabled before getOutputStream is called, otherwise the form body cannot
        // be written.
        conn.setDoOutput(true);
        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        conn.setRequestMethod("POST");

        OutputStreamWriter postParam = new OutputStreamWriter(conn.getOutputStream());
        postParam.write(paramEncode);
        postParam.flush();
        postParam.close();


        // Get the http response
        // or the error string
        
        InputStreamReader isr = new InputStreamReader(conn.getInputStream());
        BufferedReader rd = new BufferedReader(isr);
        String line = "";
        StringBuilder response = new StringBuilder();

        while((line = rd.readLine()) != null) {
            // Each line gets a trailing newline, so a reply of "1" becomes "1\n"; only its first
            // character is tested below.
            response.append(line + "\n");
        }
        String reponse = response.toString();
        	
        if(reponse.length() == 0 | reponse.equals("") | reponse.equals(null) | reponse.equals("null")) 
        	{reseau_dispo = "0"; Toast.makeText(this, "Rep vide", Toast.LENGTH_LONG).show();} else { 
         	// Any body starting with 1 counts as success, for example "1ok" or "10", while "0\n"
         	// sets "0" and shows a toast.
         	if (reponse.substring(0,1).equals("1") == false) 
         		{reseau_dispo = "0"; Toast.makeText(this, "Rep != 1", Toast.LENGTH_LONG).show();} else {reseau_dispo = "1";}
        	
           }
        
        isr.close();
        rd.close();

        conn.disconnect();
        }
        
        catch (IOException ioe) {
        	// Also reached for an HTTP error status such as 404 or 500, because getInputStream
        	// throws an IOException for those.
        	reseau_dispo = "0"; Toast.makeText(this, "Echec connexion", Toast.LENGTH_LONG).show();
        	if (conn != null) conn.disconnect();
	}
        
        }
	
	 @Override
	  public void onPause() {
	    // The ad is paused before the superclass call and resumed after it in onResume, following
	    // the AdView lifecycle.
	    adView.pause();
	    super.onPause();
	  }

	  /**
	   * Called when returning to the activity
	   */
	  @Override
	  public void onResume() {
	    super.onResume();
	    adView.resume();
	  }

	  /**
	   * Called before the activity is destroyed
	   */
	  @Override
	  public void onDestroy() {
	    // Releases the ad view's resources before the activity is torn down.
	    adView.destroy();
	    super.onDestroy();
	  }
}
