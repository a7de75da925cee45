package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashMap;

import elvizo.v1.R;

/**
 * Shows five training zones from a rest heart rate, a max heart rate and a VMA passed as extras.
 * Each heart bound is rest plus a percentage of (max − rest). Tapping a row opens a dialog
 * describing that zone.
 */
public class CardioActivity extends Activity {
	
	ListView maListView;

	/**
	 * These extra keys must match the ones the launching activity puts. All three values arrive as
	 * text.
	 */
	String EXTRA_FCR = "fcr";
	String EXTRA_FCM = "fcm";
	String EXTRA_VMA = "vma";
	
	String sval_vma_sprint = "";
	String sval_vma_vitesse = "";
	String sval_vma_cardio = "";
	String sval_vma_endurance = "";
	String sval_vma_facile = "";
	
	// AJOUT : publicit Google Admob
	private AdView adView;
	private String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	// FIN AJOUT - Admob
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cardio); 
		
		// ctte des Intents permet de rcuprer les Extras ayant t entrs  la cration
		Intent intent = getIntent();
				
		// AJOUT : publicit Google Admob
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);

		LinearLayout monLayout = (LinearLayout) findViewById(R.id.pubLayout6);
		monLayout.addView(adView);


		// Initiate a generic request to load pub 
		AdRequest adRequest = new AdRequest.Builder().build();
		
		// Load the pub with the ad request
		adView.loadAd(adRequest);		
		// FIN AJOUT - Admob
		
		String sval_fcr = intent.getStringExtra(EXTRA_FCR);
		String sval_fcm = intent.getStringExtra(EXTRA_FCM);
		String sval_vma = intent.getStringExtra(EXTRA_VMA);
		
		maListView = (ListView) this.findViewById(R.id.listView_coach);

		//Cration de la ArrayList qui nous permettra de remplir la listView
		ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
		
		//On dclare la HashMap qui contiendra les informations pour un item
		HashMap<String, String> map;
		
		//Pour FCR par d?faut
		if (sval_fcr.equals("")) {
			// An empty extra falls back to 80 bpm at rest. The value must otherwise be an integer
			// string for parseInt below.
			sval_fcr = "80";
		}
		//Pour FCM par d?faut
		if (sval_fcm.equals("")) {
			sval_fcm = "160";
		}
				        		        
		int nval_fcr = Integer.parseInt(sval_fcr);
		int nval_fcm = Integer.parseInt(sval_fcm);
		
		// The spare (reserve) heart rate. With the defaults, 160 − 80 = 80.
		int nval_fcs = nval_fcm - nval_fcr; // valeur de la FC Spare
		
		// Calcul des FCs par zones
		int debut     = ((nval_fcs * 40)/100) + nval_fcr;
		// Multiplying before dividing keeps integer truncation to one step. With the defaults the
		// bounds are 112, 132, 140, 148, 156 and 160 bpm.
		int facile    = ((nval_fcs * 65)/100) + nval_fcr;
		int fitness   = ((nval_fcs * 75)/100) + nval_fcr;
		int cardio    = ((nval_fcs * 85)/100) + nval_fcr;
		int vitesse   = ((nval_fcs * 95)/100) + nval_fcr;
		// 100/100 makes the sprint upper bound equal to the max heart rate.
		int sprint    = ((nval_fcs *100)/100) + nval_fcr;


		// Mettre en chanes les limites des valeurs de FCRs
		String s_debut     = Integer.toString(debut);
		String s_facile    = Integer.toString(facile);
		String s_fitness   = Integer.toString(fitness);
		String s_cardio    = Integer.toString(cardio);
		String s_vitesse   = Integer.toString(vitesse);
		String s_sprint    = Integer.toString(sprint);
		
		
        
        // Recopier les infos d'entre pour crer les messages de description
        if ((sval_vma.equals("")) || (sval_vma.equals("0"))) {
			// An empty or "0" VMA puts the same placeholder text in all five zones instead of
			// speed ranges.
			sval_vma_sprint    = getString(R.string.manque_vma);
			sval_vma_vitesse   = getString(R.string.manque_vma);
			sval_vma_cardio    = getString(R.string.manque_vma);
			sval_vma_endurance = getString(R.string.manque_vma);
			sval_vma_facile    = getString(R.string.manque_vma);
		} else {
			// Calcul des VMAs par zones
			// On calcule les vitesses ? partir de d?finitions des 5 Zones d'entrainements
			Double nval_vma      = Double.parseDouble(sval_vma);
			// VMA percentages per zone. With VMA 14 they give 4.9, 8.4, 9.8, 11.06, 12.18 and 14.0
			// km/h.
			Double vma_debut     = (nval_vma *  35)/100;
			Double vma_facile    = (nval_vma *  60)/100;
			Double vma_fitness   = (nval_vma *  70)/100;
			Double vma_cardio    = (nval_vma *  79)/100;
			Double vma_vitesse   = (nval_vma *  87)/100;
			Double vma_sprint    = (nval_vma * 100)/100;

			// Mettre en chanes les limites des valeurs de VMAs
			String vma_s_debut     = Double.toString(vma_debut);
			// Cuts the text to 5 characters without rounding, so a long double such as 12.345678
			// shows as "12.34".
			if (vma_s_debut.length() > 5) {
				vma_s_debut = vma_s_debut.substring(0,5);
			}
			String vma_s_facile    = Double.toString(vma_facile);
			if (vma_s_facile.length() > 5) {
				vma_s_facile = vma_s_facile.substring(0,5);
			}
			String vma_s_fitness   = Double.toString(vma_fitness);
			if (vma_s_fitness.length() > 5) {
				vma_s_fitness = vma_s_fitness.substring(0,5);
			}
			String vma_s_cardio    = Double.toString(vma_cardio);
			if (vma_s_cardio.length() > 5) {
				vma_s_cardio = vma_s_cardio.substring(0,5);
			}
			String vma_s_vitesse   = Double.toString(vma_vitesse);
			if (vma_s_vitesse.length() > 5) {
				vma_s_vitesse = vma_s_vitesse.substring(0,5);
			}
			String vma_s_sprint    = Double.toString(vma_sprint);
			if (vma_s_sprint.length() > 5) {
				vma_s_sprint = vma_s_sprint.substring(0,5);
			}			
			
			// Each zone's speed range runs from the next lower zone's bound up to its own,
			// matching the heart-rate ranges built below.
			sval_vma_sprint    = vma_s_vitesse   + " " + getString(R.string.text_a) + " " +  vma_s_sprint  + "km/h";
			sval_vma_vitesse   = vma_s_cardio    + " " + getString(R.string.text_a) + " " +  vma_s_vitesse + "km/h";
			sval_vma_cardio    = vma_s_fitness   + " " + getString(R.string.text_a) + " " +  vma_s_cardio  + "km/h";
			sval_vma_endurance = vma_s_facile    + " " + getString(R.string.text_a) + " " +  vma_s_fitness + "km/h";
			sval_vma_facile    = vma_s_debut     + " " + getString(R.string.text_a) + " " +  vma_s_facile  + "km/h";		
		}		

		//Cration d'une HashMap pour ins?rer les informations du premier item
		map = new HashMap<String, String>();
		//on insre un lment fcm (qu'on rcuprera dans le textView fcm)
		map.put("fcm", getString(R.string.m_sprint));
		//on insre un lment pvma (qu'on rcuprera dans le textView pvma) 
		map.put("pvma", s_vitesse + " \u00e0 " + s_sprint + "bpm. " + sval_vma_sprint);
		//on insre la rfrence ? l'image (qu'on rcuprera dans l'image img)
		map.put("img", String.valueOf(R.drawable.coeur_rouge_32));
		//enfin, on ajoute cette hashMap dans la arrayList
		listItem.add(map);
		
		//on refait la manip pour remplir chaque uv
		map = new HashMap<String, String>();
		// Rows are added from sprint down to facile. This order is the display order.
		map.put("fcm", getString(R.string.m_vitesse));
		map.put("pvma", s_cardio + " \u00e0 " + s_vitesse + "bpm. " + sval_vma_vitesse);
		map.put("img", String.valueOf(R.drawable.coeur_rose_32));
		listItem.add(map);

		map = new HashMap<String, String>();
		map.put("fcm", getString(R.string.m_cardio));
		map.put("pvma", s_fitness + " \u00e0 " + s_cardio + "bpm. " + sval_vma_cardio);
		map.put("img", String.valueOf(R.drawable.coeur_rose_32));
		listItem.add(map);

		map = new HashMap<String, String>();
		map.put("fcm", getString(R.string.m_endurance));
		map.put("pvma", s_facile + " \u00e0 " + s_fitness + "bpm. " + sval_vma_endurance);
		map.put("img", String.valueOf(R.drawable.coeur_vert_32));
		listItem.add(map);
		
		map = new HashMap<String, String>();
		map.put("fcm", getString(R.string.m_facile));
		map.put("pvma", s_debut + " \u00e0 " + s_facile + "bpm. " + sval_vma_facile);
		map.put("img", String.valueOf(R.drawable.coeur_vert_32));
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
				
		// This text stays if the tapped title matches none of the five zone names.
		String mon_message = "Vide";
				
		// The zone is found by comparing the row title with the localized name strings, so those
		// five strings must stay distinct.
		String cas_cardio = map.get("fcm");
				
		if (getString(R.string.m_sprint).equals(cas_cardio)) {
			// These percentages repeat the multipliers used above. Change both places together.
			mon_message = getString(R.string.cardio_sprint_msg) + " (Coeur 95% \u00e0 100% / VMA 87% \u00e0 100%)";
		}
		if (getString(R.string.m_vitesse).equals(cas_cardio)) {
			mon_message = getString(R.string.cardio_vitesse_msg) + " (Coeur 85% \u00e0 95% / VMA 79% \u00e0 87%)";
		}
		if (getString(R.string.m_cardio).equals(cas_cardio)) {
			mon_message = getString(R.string.cardio_cardio_msg) + " (Coeur 75% \u00e0 85% / VMA 70% \u00e0 79%)";
		}
		if (getString(R.string.m_endurance).equals(cas_cardio)) {
			mon_message = getString(R.string.cardio_endurance_msg) + " (Coeur 65% \u00e0 75% / VMA 60% \u00e0 70%)";
		}
		if (getString(R.string.m_facile).equals(cas_cardio)) {
			mon_message = getString(R.string.cardio_facile_msg) + " (Coeur 40% \u00e0 65% / VMA 35% \u00e0 60%)";
		}
				
		// Création de l'AlertDialog
		AlertDialog.Builder adb = new AlertDialog.Builder(CardioActivity.this);
		
		//on met l'icne correspondante et le titre
		adb.setIcon(android.R.drawable.ic_dialog_info);
		adb.setTitle(map.get("fcm"));
	
		//on paramtre le message
		adb.setMessage(mon_message);
			// A null listener makes the button just close the dialog.
			adb.setPositiveButton(R.string.ok, null);
	
		//on affiche la boit de dialogue             
		adb.show();
			}        
			});
		
	}

	// AJOUT : publicit Google Admob
	// Called when leaving the activity
	@Override
	public void onPause() {
			// The ad is paused before the activity pauses and resumed after it resumes.
			adView.pause();
			super.onPause();
	}

	// Called when returning to the activity
	@Override
	public void onResume() {
			super.onResume();
			adView.resume();
	}

	// Called before the activity is destroyed
	@Override
	public void onDestroy() {
			// The ad is released before the activity is torn down.
			adView.destroy();
			super.onDestroy();
	}
	// FIN AJOUT - Admob

}
