package com.elvizo.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

import elvizo.v1.R;

/**
 * Shows the advice lines of one theme, one at a time, with previous and next buttons that wrap
 * around at both ends.
 */
public class ConseilsActivity extends Activity  
{

	/**
	 * Intent extra key the caller uses to pass the theme name.
	 */
	String EXTRA_THEME = "theme";
	
	String sval_theme="";
	
	String fileNameInterne="rsconseil";
	String laLangue="";
	
	String sval_conseil_texte="";
	String sval_conseil_titre="";
	String[] sval_conseil_ligne;
	String[] table_conseil;
	/**
	 * Number of matching lines, used only to size table_conseil.
	 */
	int tailleTheme=0;
	/**
	 * Index of the shown line, kept between 0 and table_conseil.length-1 by both buttons.
	 */
	int curseur_conseil=0;
	
	private AdView adView;
	private String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; // le code AdMob		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
		{
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_conseils);
				
		Intent intent = getIntent();
		String sval_theme = intent.getStringExtra(EXTRA_THEME);
		
		// pub adMob			
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout) findViewById(R.id.pubLayout5); // le placement de la pub
		layout.addView(adView);
		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();
		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		// fin pub adMob
		
		Button bouton_prec = (Button) findViewById(R.id.button_prec);
		Button bouton_suiv = (Button) findViewById(R.id.button_suiv);
		final TextView tv_conseil=(TextView) findViewById(R.id.textView_conseil);
		final TextView tv_titre=(TextView) findViewById(R.id.textView_titre);

		// langue de référence du fichier texte
		laLangue = Locale.getDefault().getLanguage();
		
		String fileNameInterne_langue=fileNameInterne+".txt";
		// Only these four languages get a suffixed file, for example "rsconseil-en.txt"; any other
		// language reads "rsconseil.txt".
		if ((laLangue.equals("en")) || (laLangue.equals("es")) || (laLangue.equals("pt")) || (laLangue.equals("it")))
		{
			fileNameInterne_langue = fileNameInterne+"-"+ laLangue+".txt";
		}
		
		// lecture d'un fichier local en méthode interne de l'appli
		tailleTheme=CompteurTheme_interne(fileNameInterne_langue,sval_theme);
		if (tailleTheme>0){
			table_conseil = new String[tailleTheme];
			
			LectureTheme_interne(fileNameInterne_langue,sval_theme);

		}  else {
			
			// lecture d'un fichier en méthode interne de l'appli
			tailleTheme=CompteurTheme_interne(fileNameInterne+".txt",sval_theme);
			if (tailleTheme>0){
				table_conseil = new String[tailleTheme];
				LectureTheme_interne(fileNameInterne+".txt",sval_theme); // appel de la lecture du fichier
			}  else {
				// lecture d'un fichier en méthode raw
				tailleTheme = CompteurTheme_raw(sval_theme);
				table_conseil = new String[tailleTheme];
				LectureTheme_raw(sval_theme);
			}	
		}

		// Each line needs at least three ";" fields: theme, number, text. For example "X;3;abc"
		// shows the title "X - " + R.string.numero + " 3" and the text "abc". This also needs at
		// least one matching line, or index 0 is out of bounds.
		sval_conseil_ligne = table_conseil[curseur_conseil].split(";"); // on déclare un tableau et on charge le sPlit du texte
		sval_conseil_titre=sval_conseil_ligne[0] + " - " + getString(R.string.numero) + " " + sval_conseil_ligne[1];
		sval_conseil_texte=sval_conseil_ligne[2];

		tv_titre.setText(sval_conseil_titre);	
		tv_conseil.setText(sval_conseil_texte);
		
		bouton_prec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// From the first line, previous wraps to the last one.
            	if (curseur_conseil > 0) {
            		curseur_conseil--;
            		sval_conseil_ligne = table_conseil[curseur_conseil].split(";"); // on déclare un tableau et on charge le sPlit du texte
            		sval_conseil_titre=sval_conseil_ligne[0] + " - " + getString(R.string.numero) + " " + sval_conseil_ligne[1];
            		sval_conseil_texte=sval_conseil_ligne[2];
            		
            		tv_titre.setText(sval_conseil_titre);	
            		tv_conseil.setText(sval_conseil_texte);
            	} else {
            		curseur_conseil=table_conseil.length-1;
            		sval_conseil_ligne = table_conseil[curseur_conseil].split(";"); // on déclare un tableau et on charge le sPlit du texte
            		sval_conseil_titre=sval_conseil_ligne[0] + " - " + getString(R.string.numero) + " " + sval_conseil_ligne[1];
            		sval_conseil_texte=sval_conseil_ligne[2];
            		
            		tv_titre.setText(sval_conseil_titre);	
            		tv_conseil.setText(sval_conseil_texte);
            	}
            }
		});	
	

		bouton_suiv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// From the last line, next wraps back to index 0.
            	if (curseur_conseil < table_conseil.length-1) {
            		curseur_conseil++;
            		sval_conseil_ligne = table_conseil[curseur_conseil].split(";"); // on déclare un tableau et on charge le sPlit du texte
            		sval_conseil_titre=sval_conseil_ligne[0] + " - " + getString(R.string.numero) + " " + sval_conseil_ligne[1];
            		sval_conseil_texte=sval_conseil_ligne[2];
            		
            		tv_titre.setText(sval_conseil_titre);	
            		tv_conseil.setText(sval_conseil_texte);
            	} else {
            		curseur_conseil=0;
            		sval_conseil_ligne = table_conseil[curseur_conseil].split(";"); // on déclare un tableau et on charge le sPlit du texte
            		sval_conseil_titre=sval_conseil_ligne[0] + " - " + getString(R.string.numero) + " " + sval_conseil_ligne[1];
            		sval_conseil_texte=sval_conseil_ligne[2];
            		
            		tv_titre.setText(sval_conseil_titre);	
            		tv_conseil.setText(sval_conseil_texte);
            	}                
            }
		});		

	}	
	
	
	//////////////////	
	/// Comptage des lignes du thème dans le fichier de texte des conseils - lecture dans le fichier raw
	///////////////////////
	private int CompteurTheme_raw(String le_theme) 
	{		
		BufferedReader file_read = null;
		int nolig=0;
		
		// The bundled raw file is the fallback when the internal copy gives no matching line.
		InputStream nfile_read = getResources().openRawResource(R.raw.rsconseil);		
		try {
			file_read = new BufferedReader(new InputStreamReader(nfile_read,"ISO-8859-1"));			
			String ligne = file_read.readLine();
			if (ligne != null) {
				String[] sval_mots_ligne = ligne.split(";");
				// "TOUT" selects every line. Otherwise field 0 must equal the theme exactly, case
				// included. A null theme passes the first test as false and then throws
				// NullPointerException on the second.
				if ((sval_mots_ligne[0].equals(le_theme)) || (le_theme.equals("TOUT"))) { //  theme of the phrase
					nolig++; // rajout d'une ligne portant le theme demandé
				}
			}			
			// The first line was handled above; this loop takes the remaining lines and stops when
			// readLine returns null at end of file.
			do  // boucle de récupération des lignes des conseils du fichier
            { 
            	ligne = file_read.readLine();
            	if (ligne != null) {
            		String[] sval_mots_ligne = ligne.split(";");	
            		if ((sval_mots_ligne[0].equals(le_theme)) || (le_theme.equals("TOUT"))) { // rajout d'une ligne portant le theme demandé
            			nolig++;
            		}            		
            	}                    
            } 
            while (ligne != null ); //  on lit jusqu'au bout du fichier
			file_read.close();
		} catch (IOException e) {
			// On an IOException the count reached so far is returned, so a missing file gives 0.
			e.printStackTrace();
		}
		return nolig;
		}
	
	///////////////////////
	/// Lecture du fichier de texte des conseils - lecture dans le fichier raw
	///////////////////////
	private void LectureTheme_raw(String le_theme) {
		BufferedReader file_read = null;
		int nolig=0;
		
		InputStream nfile_read = getResources().openRawResource(R.raw.rsconseil);
		try {
			file_read = new BufferedReader(new InputStreamReader(nfile_read,"ISO-8859-1"));
			String ligne = file_read.readLine();
			if (ligne != null) {
				String[] sval_mots_ligne = ligne.split(";");
				if ((sval_mots_ligne[0].equals(le_theme)) || (le_theme.equals("TOUT"))) {  //  theme of the phrase
					// Writes by index, so this pass must not select more lines than the count that
					// sized table_conseil.
					table_conseil[nolig] = ligne; // rajout d'une ligne portant le theme demandé
					nolig++;
				}
			}			
			do  // boucle de récupération des lignes des conseils du fichier
            { 
            	ligne = file_read.readLine();
            	if (ligne != null) {
            		String[] sval_mots_ligne = ligne.split(";");	
            		if ((sval_mots_ligne[0].equals(le_theme)) || (le_theme.equals("TOUT"))) { // rajout d'une ligne portant le theme demandé
            			table_conseil[nolig] = ligne;
            			nolig++;
            		}            		
            	}                    
            } 
            while (ligne != null ); //  on lit jusqu'au bout du fichier
			file_read.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	

	
	//////////////////	
	/// Comptage des lignes du thème dans le fichier de texte des conseils - lecture dans le répertoire interne
	///////////////////////
	private int CompteurTheme_interne(String fileName, String le_theme) 
	{		
		BufferedReader file_read = null;
		int nolig=0;
		
		File dir;		
		// getDir creates the private directory if it does not exist yet, so a missing advice file
		// surfaces only when it is opened below.
		dir = getDir("Elvizo", Context.MODE_PRIVATE);        
		File file = new File(dir.getAbsolutePath() + File.separator + fileName);		
		
		try {
			file_read = new BufferedReader(new InputStreamReader(new FileInputStream(file),"ISO-8859-1"));
			String ligne = file_read.readLine();
			if (ligne != null) {
				String[] sval_mots_ligne = ligne.split(";");
				if ((sval_mots_ligne[0].equals(le_theme)) || (le_theme.equals("TOUT"))) { //  theme of the phrase
					nolig++; // rajout d'une ligne portant le theme demandé
				}
			}			
			do  // boucle de récupération des lignes des conseils du fichier
            { 
            	ligne = file_read.readLine();
            	if (ligne != null) {
            		String[] sval_mots_ligne = ligne.split(";");	
            		if ((sval_mots_ligne[0].equals(le_theme)) || (le_theme.equals("TOUT"))) { // rajout d'une ligne portant le theme demandé
            			nolig++;
            		}            		
            	}                    
            } 
            while (ligne != null ); //  on lit jusqu'au bout du fichier
			file_read.close();
		} catch (IOException e) {
			// FileNotFoundException is an IOException, so a missing internal file returns 0 and
			// onCreate falls back to the other sources.
			e.printStackTrace();
		}
		return nolig;
		}
	
	///////////////////////
	/// Lecture du fichier de texte des conseils - lecture dans le répertoire interne
	///////////////////////
	private void LectureTheme_interne(String fileName, String le_theme) {	
		BufferedReader file_read = null;
		int nolig=0;
		
		File dir;		
		dir = getDir("Elvizo", Context.MODE_PRIVATE);        
		File file = new File(dir.getAbsolutePath() + File.separator + fileName);		
		
		try {
			file_read = new BufferedReader(new InputStreamReader(new FileInputStream(file),"ISO-8859-1"));
			
			String ligne = file_read.readLine();
			if (ligne != null) {
				String[] sval_mots_ligne = ligne.split(";");
				if ((sval_mots_ligne[0].equals(le_theme)) || (le_theme.equals("TOUT"))) {  //  theme of the phrase
					table_conseil[nolig] = ligne; // rajout d'une ligne portant le theme demandé
					nolig++;
				}
			}			
			do  // boucle de récupération des lignes des conseils du fichier
            { 
            	ligne = file_read.readLine();
            	if (ligne != null) {
            		String[] sval_mots_ligne = ligne.split(";");	
            		if ((sval_mots_ligne[0].equals(le_theme)) || (le_theme.equals("TOUT"))) { // rajout d'une ligne portant le theme demandé
            			table_conseil[nolig] = ligne;
            			nolig++;
            		}            		
            	}                    
            } 
            while (ligne != null ); //  on lit jusqu'au bout du fichier
			file_read.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	
	@Override
	public void onPause() {
		// The banner pauses before the activity does and resumes after it, keeping its lifecycle
		// nested inside the activity's.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	@Override
	public void onDestroy() {
		// Releases the banner before the activity is torn down.
		adView.destroy();
		super.onDestroy();
	}
	
	
}
