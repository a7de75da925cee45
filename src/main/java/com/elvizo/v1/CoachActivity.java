package com.elvizo.v1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

import elvizo.v1.R;

/**
 * Shows a random tip line at the top and five themed rows. Tapping a row opens ConseilsActivity
 * with that theme. Tips come from a file in app-private storage, or from the bundled raw resource
 * when that file yields no lines.
 */
public class CoachActivity extends Activity {
	
	ListView maListView;

	/**
	 * Of these keys, only EXTRA_AGE is read and EXTRA_THEME written in this class.
	 */
	String EXTRA_SEX = "sexe";
	String EXTRA_FCR = "fcr";
	String EXTRA_AGE = "age";
	String EXTRA_FUM = "fumeur";
	String EXTRA_SPD = "surpoids";
	String EXTRA_SPO = "sportif";
	String EXTRA_FIG = "fatigue"; 
	String EXTRA_EXP = "expert"; 
	String EXTRA_FCM = "fcm";
	String EXTRA_THEME = "theme";
	
    private TextView conseil_jour; 

    // Nom de base du fichier de conseils
    String fileNameInterne = "rsconseil";


    
    String laLangue = ""; // Pour traduction de l'app
    
    int nbConseils = 0;
    
    /**
     * Set with "" + extra, so a missing extra becomes the text "null" rather than null.
     */
    private String sval_age = ""; 

    //Compteur de conseils et place dans le fichier
    int curseur_conseil = 0;
    
    //Lecture de la ligne du conseil lue
    private String conseil_lu = "";
	
	// AJOUT : publicit Google Admob
	private AdView adView;
	private String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"; 
	// FIN AJOUT - Admob
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coach); 
		
		// ctte des Intents permet de rcuprer les Extras ayant t entrs  la cration
		Intent intent = getIntent();
				
		// AJOUT : publicit Google Admob
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);

		LinearLayout monLayout = (LinearLayout) findViewById(R.id.pubLayout3);
		monLayout.addView(adView);
		
		// Initiate a generic request to load pub 
		AdRequest adRequest = new AdRequest.Builder().build();
		
		// Load the pub with the ad request
		adView.loadAd(adRequest);		
		// FIN AJOUT - Admob
		
		// Rcupration des valeurs de l'intent
		sval_age = "" + intent.getStringExtra(EXTRA_AGE);
		
		maListView = (ListView) this.findViewById(R.id.listView_coach);

		//Cration de la ArrayList qui nous permettra de remplir la listView
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();


        // RECUP CONSEIL DANS FICHIER PAR CURSEUR ALEATOIRE ----------------------------

        String[] ligne_conseil;

        // The default tip file name is rsconseil.txt.
        String fileNameInterne_langue = "" + fileNameInterne + ".txt";

        laLangue = "" + Locale.getDefault().getLanguage();
        // Only these four languages get a translated file, for example rsconseil-en.txt. Every
        // other language uses the base file.
        if ((laLangue.equals("en")) || (laLangue.equals("es")) || (laLangue.equals("pt")) || (laLangue.equals("it"))) {

            // Fichier de conseils traduit
            fileNameInterne_langue = "" + fileNameInterne + "-" + laLangue + ".txt";

        }


		//quelles sont les donnes collectes?
		nbConseils = CompteurConseil_interne(fileNameInterne_langue); //Appel de la fonction qui compte les conseils enregistres et capture leur nombre

		// The count is 0 when the private file is missing, empty or unreadable, since its
		// IOException is caught. That sends the code to the raw resource.
		if (nbConseils > 0) {

            // nextInt keeps the cursor in 0 to nbConseils − 1, a valid line index.
            Random r = new Random(); // mlange alatoire des conseils

            // variable peut valoir au maximum le nombre de conseils en mmoire interne
            curseur_conseil = r.nextInt(nbConseils);

            //Appel de la fonction qui lit le conseil de la ligne curseur_conseil et le capture
            conseil_lu = LectureConseil_interne(fileNameInterne_langue);

        } else {

            //A la cration de l'app nous n'avons pas de nb de conseil collecte au moment de l'activit mobile
            nbConseils = CompteurConseils_raw(); // pass  la variale ; appel la fonction qui compte les lignes

            Random r = new Random(); //Ctte de la classe Random
            // The raw resource must hold at least one line, because nextInt(0) throws.
            curseur_conseil = r.nextInt(nbConseils); //donne une variable alatoire comprise entre 0 et nbConseils-1

            //Appel de la fonction qui lit le conseil de la ligne curseur_conseil et le capture
            conseil_lu = LectureConseil_raw();
        }

        // Each tip line is "title;…;text" with at least three fields. split drops trailing empty
        // fields, so the third field must not be empty. The "Vide;Vide;Vide" fallback meets this
        // rule.
        ligne_conseil = conseil_lu.split(";"); // capture dans chaine les lments spars par ";" -----------------------



        // Affichage de la phrase coach en haut
        conseil_jour = (TextView) this.findViewById(R.id.textView_fcm);
        // Only fields 0 and 2 are shown. Field 1 is not used here.
        conseil_jour.setText(ligne_conseil[0]+": "+ligne_conseil[2]);


        //Cration d'une HashMap pour insrer les informations du premier item
		HashMap<String, String> map = new HashMap<String, String>();
		//on insre un lment fcm (qu'on rcuprera dans le textView fcm)
		map.put("fcm", getString(R.string.sante));
		//on insre un lment pvma (qu'on rcuprera dans le textView pvma) 
		map.put("pvma", getString(R.string.sante_resume));
		//on insre la rfrence  l'image (qu'on rcuprera dans l'image img)
		map.put("img", String.valueOf(R.drawable.bouton_list_jaune_sante));
		//enfin, on ajoute cette hashMap dans la arrayList
		listItem.add(map);
		
		//on refait la manip pour remplir chaque uv
		map = new HashMap<String, String>();
		map.put("fcm", getString(R.string.entrainement_majuscule));
		map.put("pvma", getString(R.string.entrainement_resume));
		map.put("img", String.valueOf(R.drawable.bouton_list_jaune_progresser));
		listItem.add(map);

		map = new HashMap<String, String>();
		map.put("fcm", getString(R.string.technique));
		map.put("pvma", getString(R.string.technique_resume));
		map.put("img", String.valueOf(R.drawable.bouton_list_jaune_pied));
		listItem.add(map);

		map = new HashMap<String, String>();
		map.put("fcm", getString(R.string.equipement));
		map.put("pvma", getString(R.string.equipement_resume));
		map.put("img", String.valueOf(R.drawable.bouton_list_jaune_equipement));
		listItem.add(map);
		
		map = new HashMap<String, String>();
		map.put("fcm", getString(R.string.technologie));
		map.put("pvma", getString(R.string.technologie_resume));
		map.put("img", String.valueOf(R.drawable.bouton_list_jaune_techno));
		listItem.add(map);
		

		//Cration d'un SimpleAdapter qui se chargera de mettre les items prsents dans notre list (listItem) dans la vue affichageitem
		SimpleAdapter mSchedule = new SimpleAdapter (this.getBaseContext(), listItem, R.layout.test_listview,
			new String[] {"img", "fcm", "pvma"}, new int[] {R.id.img, R.id.fcm, R.id.pvma});

		//On attribut  notre listView l'adapter que nous venons de crer
		maListView.setAdapter(mSchedule);

		registerForContextMenu(maListView); 
		
		//Enfin on met un crouteur de click sur notre liste
		maListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> a, View v, int position, long id) {
		 //on rcupre la HashMap contenant les infos de notre item (fcm)     
		HashMap<String, String> map = (HashMap<String, String>) maListView.getItemAtPosition(position);
				
		String le_theme = map.get("fcm");
		// Logs the tapped theme under the tag "DEBUG ".
		Log.e("DEBUG ", le_theme);

		// SAULT A CONSEILS ACTIVITY
        //Dernire action, lancer l'activit des conseils en mettant le thme choisi en extra
        Intent intent = new Intent(CoachActivity.this, ConseilsActivity.class);
				
        // The theme sent is the localized row title, not a fixed key.
        intent.putExtra(EXTRA_THEME, le_theme);
				
		// Request code 1 identifies this caller in the result.
		startActivityForResult(intent, 1); // La valeur 1 sert  identifier l'activit appelante
				
			}        
		});
		
	}
	
    /**
     * Counts the lines of the bundled tip resource. Returns 0 when it is empty. If a read fails,
     * it returns the lines counted before the error.
     */
    private int CompteurConseils_raw(){

        int nolig=0;

        // Ouverture du fichier squentiel
        InputStream nfile_read = getResources().openRawResource(R.raw.rsconseil);

        BufferedReader file_read;

        // Sortie de boucle pour fin ou erreur
        boolean done = false;
        // Counting needs no charset, so the default decoder is enough here.
        try {

            // Ouverture du fichier en lecture et cration de l'objet file_read
            file_read = new BufferedReader(new InputStreamReader(nfile_read));

            // retour  la ligne
            String ligne = file_read.readLine(); // lire une ligne et la mmoriser ds variable texte

            // Dtection fin de fichier lors d'erreur de lecture
            if (ligne == null) {
                done = true;
            }
            else {
                nolig++;
            }

            //TANT QUE ... boucle lecture fichier
            while (!done)
            {
                // retour  la ligne
                ligne = file_read.readLine(); // lire une ligne et la mmoriser ds variable texte

                // Dtection fin de fichier lors d'erreur de lecture
                if (ligne == null) {
                    done = true;
                }
                else {
                    nolig++;
                }

            }  //------------------------------- BOUCLE LECTURE --------------------------------------

            //Fermeture du fichier lors de la fermeture de la boucle
            file_read.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return nolig;

    }

    /**
     * Returns the line at index curseur_conseil of the bundled resource. Returns "Vide;Vide;Vide"
     * when the index is past the last line or reading fails, so the caller's split still yields
     * three fields.
     */
    private String LectureConseil_raw(){

        // Sortie de boucle pour fin ou erreur
        boolean done = false;

        int nolig = 0;

        // Ouverture du fichier squentiel
        InputStream nfile_read = getResources().openRawResource(R.raw.rsconseil);
        BufferedReader file_read;

        try {

            // Ouverture du fichier en lecture et cration de l'objet file_read
            file_read = new BufferedReader(new InputStreamReader(nfile_read, "ISO-8859-1"));

            String ligne;

            // retour  la ligne
            ligne = file_read.readLine(); // lire une ligne et la mmoriser ds variable texte

            // Dtection fin de fichier lors d'erreur de lecture
            if (ligne == null) {
                done = true;
            }
            else {
                // The first line is checked before the loop. This gives the same result as testing
                // every line inside the loop.
                if (nolig == curseur_conseil) { //extrait la ligne qui correspond au cursseur
                    file_read.close();
                    return ligne;
                }

                nolig++;
            }

            //TANT QUE ... boucle lecture fichier
            while (!done)
            {
                // retour  la ligne
                ligne = file_read.readLine(); // lire une ligne et la mmoriser ds variable texte

                // Dtection fin de fichier lors d'erreur de lecture
                if (ligne == null) {
                    done = true;
                }
                else {
                    if (nolig == curseur_conseil) { //extrait la ligne qui correspond au cursseur
                        file_read.close();
                        return ligne;
                    }

                    nolig++;
                }

            }  //------------------------------- BOUCLE LECTURE --------------------------------------

            //Fermeture du fichier lors de la fermeture de la boucle
            file_read.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        // Ligne non trouve ou lecture impossible
        return "Vide;Vide;Vide"; // code pour dire vide

    }

    /**
     * Counts the lines of fileName_Langue in the private "Elvizo" directory. A missing
     * file throws FileNotFoundException, an IOException, so the method returns 0.
     */
    private int CompteurConseil_interne(String fileName_Langue) {

        int no_ligne = 0;

        // Ouverture du fichier en mmoire interne
        File dir = getDir("Elvizo", Context.MODE_PRIVATE);
        // The path is built from the directory returned by getDir, so the file must sit directly
        // inside it.
        File nfile_read = new File(dir.getAbsolutePath() + File.separator + fileName_Langue);
        BufferedReader file_read;

        // Sortie de boucle pour fin ou erreur
        boolean done = false;
        String ligne;

        try {
            // Ouverture du fichier en lecture et cration de l'objet file_read en mmoire interne
            file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));

            ligne = file_read.readLine(); // lire une ligne et la mmoriser ds variable texte

            // Dtection fin de fichier lors d'erreur de lecture
            if (ligne == null) {
                done = true;
            }
            else {
                no_ligne++;
            }

            //TANT QUE ... boucle lecture fichier
            while (!done)
            {
                // retour  la ligne
                ligne = file_read.readLine(); // lire une ligne et la mmoriser ds variable texte

                // Dtection fin de fichier lors d'erreur de lecture
                if (ligne == null) {
                    done = true;
                }
                else {
                    no_ligne++;
                }

            }  //------------------------------- BOUCLE LECTURE --------------------------------------

            //Fermeture du fichier lors de la fermeture de la boucle
            file_read.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return no_ligne;

    }

    /**
     * Same lookup as LectureConseil_interne's bundled counterpart, reading from the private
     * directory file instead. It needs curseur_conseil below that file's line count, otherwise it
     * returns the "Vide;Vide;Vide" fallback.
     */
    private String LectureConseil_interne(String fileName_Langue) {

        int nolig = 0;

        String ligne;

        // Ouverture du fichier en mmoire interne
        File dir = getDir("Elvizo", Context.MODE_PRIVATE);
        File nfile_read = new File(dir.getAbsolutePath() + File.separator + fileName_Langue);
        BufferedReader file_read;

        // Sortie de boucle pour fin ou erreur
        boolean done = false;

        try {

            // Ouverture du fichier en lecture et cration de l'objet file_read en mmoire interne
            file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read), "ISO-8859-1"));

            // retour  la ligne
            ligne = file_read.readLine(); // lire une ligne et la mmoriser ds variable texte

            // Dtection fin de fichier lors d'erreur de lecture
            if (ligne == null) {
                done = true;
            }
            else {
                if (nolig == curseur_conseil) { //extrait la ligne qui correspond au cursseur
                    file_read.close();
                    return ligne;
                }

                nolig++;
            }

            //TANT QUE ... boucle lecture fichier
            while (!done)
            {
                // retour  la ligne
                ligne = file_read.readLine(); // lire une ligne et la mmoriser ds variable texte

                // Dtection fin de fichier lors d'erreur de lecture
                if (ligne == null) {
                    done = true;
                }
                else {
                    if (nolig == curseur_conseil) { //extrait la ligne qui correspond au cursseur
                        file_read.close();
                        return ligne;
                    }

                    nolig++;
                }

            }  //------------------------------- BOUCLE LECTURE --------------------------------------

            //Fermeture du fichier lors de la fermeture de la boucle
            file_read.close();
        }
        catch(IOException e)
        {
            e.printStackTrace();
        }

        return "Vide;Vide;Vide";

    }
	
	// AJOUT : publicit Google Admob
	// Called when leaving the activity
	@Override
	public void onPause() {
			// The ad is paused before the activity pauses.
			adView.pause();
			super.onPause();
	}

	// Called when returning to the activity
	@Override
	public void onResume() {
			// The ad resumes only after the activity has resumed.
			super.onResume();
			adView.resume();
	}

	// Called before the activity is destroyed
	@Override
	public void onDestroy() {
			// The ad is destroyed before the activity, while its context is still valid.
			adView.destroy();
			super.onDestroy();
	}
	// FIN AJOUT - Admob

}
