/*
 * Lets the user pick a training objective and an alert from two lists, encodes the pair as one
 * integer, and returns that integer as the activity result. onCreate reads the intent extras,
 * builds the VMA zone labels and loads the interval sessions from split.txt, or three built-in
 * ones. For origins "0" and "1" it decodes the code saved as the fifth field of loginpass.txt back
 * into the summary text. Six category buttons rewrite the two heading TextViews and refill the
 * shared item lists in place, and the two click handlers read those headings to choose the code
 * range. OK writes the code back to loginpass.txt when the origin is "1", then finishes.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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

import elvizo.v1.R;

public class CibleActivity extends Activity {
	
	/**
	 * tv_objectif and tv_alerte show the current category heading, and their text is the only
	 * record of that category: both click handlers compare it with resource strings to pick the
	 * hundreds digit of the code. tv_choix shows the summary of the chosen objective and alert.
	 */
	private TextView 		tv_objectif, tv_alerte, tv_choix;
	private Button 			bouton_distance, bouton_duree, bouton_allure, bouton_split, bouton_vma, bouton_calories, bouton_ok, bouton_annuler;
	ListView 				maListViewCible, maListViewAlerte;
	/**
	 * mSchedule1 feeds the objective list and mSchedule2 the alert list; each is bound once, in
	 * onCreate, to the list object it displays.
	 */
	SimpleAdapter 			mSchedule1, mSchedule2;
	/**
	 * The adapters keep these exact list objects, so the fill methods clear and refill them in
	 * place and then notify; assigning a new list here would leave the adapters showing the old
	 * rows.
	 */
	ArrayList<HashMap<String, String>> listItemCible = new ArrayList<HashMap<String, String>>(),
	                                   listItemAlerte = new ArrayList<HashMap<String, String>>();
	/**
	 * Scratch references reused by the fill methods for each new row; the click handlers declare
	 * locals of the same names.
	 */
	HashMap<String, String> map_cible,  map_alerte;
	/**
	 * Fields of the last split session line, shared by the saved-code decode and fillFractionner;
	 * only field 0 (a number) and field 1 (a name) are read, to build a row label.
	 */
	String[]	seance_split;
	
	/**
	 * Keys of the intent extras read in onCreate; the origin value decides whether the saved code
	 * is read ("0" or "1") and written back ("1" only).
	 */
	String EXTRA_DMA = "dma";
	String EXTRA_FCR = "fcr";
	String EXTRA_FCM = "fcm";
	String EXTRA_VMA = "vma";
	String EXTRA_ORI = "origine";
	/**
	 * Summary texts of the chosen objective and alert; an empty string means nothing of that kind,
	 * and the alert handler then shows the alert text alone.
	 */
	String stObjectif = "", stAlerte = "";
	/**
	 * Selection code returned by OK: codeObjectif is (category*100 + position)*1000 and codeAlerte
	 * is category*100 + position, for example row 4 of fillDistance with row 2 of fillDuree alerts
	 * gives 104000 + 202 = 104202. Zero in either part means none of that kind.
	 */
	int    codeObjectifAlerte = 0;
	int    codeObjectif = 0;
	int    codeAlerte = 0;
	/**
	 * Replaced in onCreate before any use, either by the lines of split.txt or by these same three
	 * lines, so it always holds at least one entry.
	 */
	String[] table_listsplit = {
		    "1;Sitting Resistance;P1;05:00;03:00;2;00:16:00;P2;00:30;00:40;5;00:05:50;P3;05:00;03:00;2;00:16:00;2;00:30" , 
		    "2;Sitting Cardio;P1;01:00;01:00;3;00:06:00;P2;02:00;02:00;2;00:08:00;2;01:00" ,
		    "3;Sitting Speed;P1;00:30;00:30;10;00:10:00;P2;00:40;00:30;5;00:05:50;1;00:40"} ;
	String titre_seance = "",
		   sval_origine;
	boolean	choix_seance = false;
	/**
	 * Session count: the split.txt line count, or 3 when the file gives none.
	 */
	int 	nb_split = 0;
	boolean	vma_dispo = false;
	/**
	 * Filled from the extras; the five sval_vma_* zone texts stay empty when no VMA is given, so
	 * the VMA rows then show their names alone.
	 */
	String recup_dma = "", 
    	   sval_vma = "",
		   sval_vma_sprint = "",
		   sval_vma_vitesse = "",
		   sval_vma_cardio = "",
		   sval_vma_endurance = "",
		   sval_vma_facile = "";
/**
 * Last line of loginpass.txt; login_et_pass keeps its first four fields, starting from two empty
 * strings and two "0", so OK can rebuild the line with the new code as fifth field.
 */
String sval_loginpass = "";
String[] login_et_pass = {"", "", "0", "0"};
/**
 * Fifth field of that line: the saved selection code as text.
 */
String sval_cible = "";
	
	/**
	 * Private app directory "Elvizo", used here to read loginpass.txt; the other file helpers
	 * fetch the same directory again themselves.
	 */
	File dir = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cible);
		
		 Intent i = getIntent();
		  // Concatenating a null String gives the text "null". A missing extra
		  // therefore becomes "null", never an empty string.
		  recup_dma = "" + i.getStringExtra(EXTRA_DMA);
		  sval_vma = "" + i.getStringExtra(EXTRA_VMA);
		  sval_origine = "" + i.getStringExtra(EXTRA_ORI);
		  // vma_dispo becomes true only for the exact text "1", and stays false for a missing
		  // extra.
		  if(recup_dma.equals("1")){
			  vma_dispo = true;
		  }
		  // The zone strings stay empty when no VMA is passed (empty, or the missing extra's
		  // "null"). fillVma and the category 5 decode both read them, so they must be built
		  // before either runs.
		  if(!sval_vma.equals("")&!sval_vma.equals("null")){
			  // The extra must hold a decimal number; any other text makes parseDouble throw
			  // NumberFormatException.
			  Double nval_vma = Double.parseDouble(sval_vma);
			  // Zone bounds are fixed percentages of VMA: for VMA 15 they are 5.25, 9.0, 10.5,
			  // 11.85, 13.05 and 15.0 km/h.
			  Double vma_debut = nval_vma * 35 / 100 ;
			  Double vma_facile = nval_vma * 60 / 100;
			  Double vma_fitness = nval_vma * 70 / 100;
			  Double vma_cardio = nval_vma * 79 / 100;
			  Double vma_vitesse = nval_vma * 87 / 100;
			  Double vma_sprint = nval_vma * 100 / 100;
			  
			  // Each bound is cut to at most five characters, a truncation rather than a rounding:
			  // a value printed as 10.507 shows as "10.50", while "9.0" stays as it is.
			  String vma_s_debut = vma_debut.toString();
			  if(vma_s_debut.length() > 5){vma_s_debut = vma_s_debut.substring(0, 5);}
			  String vma_s_facile = vma_facile.toString();
			  if(vma_s_facile.length() > 5){vma_s_facile = vma_s_facile.substring(0, 5);}
			  String vma_s_fitness = vma_fitness.toString();
			  if(vma_s_fitness.length() > 5){vma_s_fitness = vma_s_fitness.substring(0, 5);}
			  String vma_s_cardio = vma_cardio.toString();
			  if(vma_s_cardio.length() > 5){vma_s_cardio = vma_s_cardio.substring(0, 5);}
			  String vma_s_vitesse = vma_vitesse.toString();
			  if(vma_s_vitesse.length() > 5){vma_s_vitesse = vma_s_vitesse.substring(0, 5);}
			  String vma_s_sprint = vma_sprint.toString();
			  if(vma_s_sprint.length() > 5){vma_s_sprint = vma_s_sprint.substring(0, 5);}
			 
			  // Each zone spans from the next lower bound to its own, so the five zones are
			  // contiguous: with VMA 15, sval_vma_sprint reads from 13.05 to 15.0 km/h and
			  // sval_vma_facile from 5.25 to 9.0, joined by the text_a resource.
			  sval_vma_sprint 		= vma_s_vitesse 	+ " "  + getString(R.string.text_a) 	+ " " + vma_s_sprint 	+ "km/h";
			  sval_vma_vitesse 	= vma_s_cardio 	   	+ " "  + getString(R.string.text_a) 	+ " " + vma_s_vitesse   + "km/h";
			  sval_vma_cardio 	= vma_s_fitness   	+ " "  + getString(R.string.text_a)	+ " " + vma_s_cardio    + "km/h";
			  sval_vma_endurance = vma_s_facile 		+ " "  + getString(R.string.text_a) 	+ " " + vma_s_fitness 	+ "km/h";
			  sval_vma_facile 	= vma_s_debut 		+ " "  + getString(R.string.text_a) 	+ " " + vma_s_facile  	+ "km/h";
		  }
		  
		  // Construction de la liste 1 Cible
		  maListViewCible = (ListView) findViewById(R.id.listView_cible);
		  // Construction de la liste 1 Alerte
		  maListViewAlerte = (ListView) findViewById(R.id.listView_alerte);
		  
		  // The six category buttons wired below set the hundreds digit of the codes:
		  // bouton_distance 1, bouton_duree 2, bouton_allure 3, bouton_split 4, bouton_vma 5,
		  // bouton_calories 6.
		  bouton_distance = (Button) findViewById(R.id.button_cible);
		  bouton_duree 	  = (Button) findViewById(R.id.button2);
		  bouton_allure   = (Button) findViewById(R.id.button3);
		  bouton_split 	  = (Button) findViewById(R.id.button4);
		  bouton_vma 	  = (Button) findViewById(R.id.button5);
		  bouton_calories = (Button) findViewById(R.id.button6);
		  bouton_ok       = (Button) findViewById(R.id.button_ok);
		  bouton_annuler  = (Button) findViewById(R.id.button_annuler);
		  
		  tv_objectif = (TextView) findViewById(R.id.textView_titreCible);
		  tv_alerte = (TextView) findViewById(R.id.textView_alerte);
		  tv_choix = (TextView) findViewById(R.id.textView_choix);
		  
			// The session table must be filled before the saved code is decoded below, because
			// category 4 indexes it, and before fillFractionner can run.
			String fileName = "split.txt";
			/*--------------------*
	    	 * Compteur d'enr des *
	    	 * splits          *
	    	 *--------------------*/
			nb_split = CompteurFract(fileName);
			if(nb_split > 0){
				// The array is sized from this count and LectureFract writes the lines from index
				// 0 upward, so both calls must see the same file contents.
				table_listsplit = new String[nb_split];
				LectureFract(fileName);
			}else{
				// Same three lines as the field initializer; assigning them again keeps the array
				// length equal to nb_split.
				nb_split = 3;
				table_listsplit = new String[nb_split];
			    table_listsplit[0] = "1;Sitting Resistance;P1;05:00;03:00;2;00:16:00;P2;00:30;00:40;5;00:05:50;P3;05:00;03:00;2;00:16:00;2;00:30";
			    table_listsplit[1] = "2;Sitting Cardio;P1;01:00;01:00;3;00:06:00;P2;02:00;02:00;2;00:08:00;2;01:00";
			    table_listsplit[2] = "3;Sitting Speed;P1;00:30;00:30;10;00:10:00;P2;00:40;00:30;5;00:05:50;1;00:40";
			}
			/*-------------------------*
	    	 * Creation pour store File *
	    	 *-------------------------*/
			dir = this.getDir("Elvizo", Context.MODE_PRIVATE);
			
			// Only origins "0" and "1" restore the saved selection; any other origin, including
			// the "null" of a missing extra, starts with no selection.
			if(sval_origine.equals("0")|sval_origine.equals("1")){
				/*---------------------------*
		    	 * Lecture du fichier login  *
		    	 *---------------------------*/
				sval_loginpass = LectureFichier(dir, "loginpass.txt");
				// Empty text and the literal "null" are skipped; a line without a fifth field
				// still fills login_et_pass but restores no selection.
				if(!sval_loginpass.equals("")&sval_loginpass.length()!=0&!sval_loginpass.equals(null)&!sval_loginpass.equals("null")){

		        	String[] champs = sval_loginpass.split(";");
		        	// The first four fields replace the defaults one by one, so a shorter line
		        	// (2 or 3 fields, as Logsite and Main also read) keeps the defaults for the rest
		        	// and the OK button can still write all four back.
		        	System.arraycopy(champs, 0, login_et_pass, 0, Math.min(champs.length, 4));
		        	// Only a line of exactly five fields carries a saved code. String.split drops
		        	// trailing empty strings, so a line ending in ";" with nothing after it has
		        	// four fields and restores nothing.
		        	if(champs.length == 5){
		        		sval_cible = champs[4];
		        		// Integer.toString drops leading zeros, so a code with no objective and
		        		// alert 301 is saved as "301", and padding turns it back into "000301". A
		        		// saved 0 has length 1, matches neither length and restores nothing.
		        		if(sval_cible.length() ==3){
		        			sval_cible = "000" + sval_cible;
		        			
		        		}
		        		// Digits 0 to 2 hold the objective and digits 3 to 5 the alert: "305102"
		        		// gives codeObjectif 305000 and codeAlerte 102, summed back to 305102.
		        		if(sval_cible.length() ==6){
			        		codeObjectif = Integer.parseInt(sval_cible.substring(0, 3))*1000;
			        		codeAlerte   = Integer.parseInt(sval_cible.substring(3, 6));
			        		codeObjectifAlerte = codeObjectif + codeAlerte;
			        		
			        		// The first digit is the category and the next two are the list
			        		// position, so "305" is position 5 of the fillVitesse rows, shown with
			        		// objectif_vi6. Each table below must follow the row order of its fill
			        		// method, otherwise a saved code shows a label other than the one
			        		// picked.
			        		String s_obj = sval_cible.substring(0, 3);
			        		int  p_obj = Integer.parseInt(sval_cible.substring(1, 3));
			        		// A single space marks an undecoded part; a category or position with
			        		// no table entry leaves it, and the summary then omits that part.
			        		String t_obj = " ";
			        		// Eleven positions, 0 to 10, in the row order of fillDistance.
			        		if(s_obj.substring(0, 1).equals("1")){
			        			if(p_obj == 0 ){t_obj = getString(R.string.objectif_di1);}
			        			if(p_obj == 1 ){t_obj = getString(R.string.objectif_di2);}
			        			if(p_obj == 2 ){t_obj = getString(R.string.objectif_di3);}
			        			if(p_obj == 3 ){t_obj = getString(R.string.objectif_di4);}
			        			if(p_obj == 4 ){t_obj = getString(R.string.objectif_di5);}
			        			if(p_obj == 5 ){t_obj = getString(R.string.objectif_di6);}
			        			if(p_obj == 6 ){t_obj = getString(R.string.objectif_di7);}
			        			if(p_obj == 7 ){t_obj = getString(R.string.objectif_di8);}
			        			if(p_obj == 8 ){t_obj = getString(R.string.objectif_di9);}
			        			if(p_obj == 9 ){t_obj = getString(R.string.objectif_di10);}
			        			if(p_obj == 10 ){t_obj = getString(R.string.objectif_di11);}
			        		}
			        		// Fifteen positions, 0 to 14, in the row order of fillDuree.
			        		if(s_obj.substring(0, 1).equals("2")){
			        			if(p_obj == 0 ){t_obj = getString(R.string.objectif_du1);}
			        			if(p_obj == 1 ){t_obj = getString(R.string.objectif_du2);}
			        			if(p_obj == 2 ){t_obj = getString(R.string.objectif_du3);}
			        			if(p_obj == 3 ){t_obj = getString(R.string.objectif_du4);}
			        			if(p_obj == 4 ){t_obj = getString(R.string.objectif_du5);}
			        			if(p_obj == 5 ){t_obj = getString(R.string.objectif_du6);}
			        			if(p_obj == 6 ){t_obj = getString(R.string.objectif_du7);}
			        			if(p_obj == 7 ){t_obj = getString(R.string.objectif_du8);}
			        			if(p_obj == 8 ){t_obj = getString(R.string.objectif_du9);}
			        			if(p_obj == 9 ){t_obj = getString(R.string.objectif_du10);}
			        			if(p_obj == 10 ){t_obj = getString(R.string.objectif_du11);}
			        			if(p_obj == 11 ){t_obj = getString(R.string.objectif_du12);}
			        			if(p_obj == 12 ){t_obj = getString(R.string.objectif_du13);}
			        			if(p_obj == 13 ){t_obj = getString(R.string.objectif_du14);}
			        			if(p_obj == 14 ){t_obj = getString(R.string.objectif_du15);}
			        		}
			        		// Twenty-five positions, 0 to 24, in the row order of fillVitesse.
			        		if(s_obj.substring(0, 1).equals("3")){
			        			if(p_obj == 0 ){t_obj = getString(R.string.objectif_vi1);}
			        			if(p_obj == 1 ){t_obj = getString(R.string.objectif_vi2);}
			        			if(p_obj == 2 ){t_obj = getString(R.string.objectif_vi3);}
			        			if(p_obj == 3 ){t_obj = getString(R.string.objectif_vi4);}
			        			if(p_obj == 4 ){t_obj = getString(R.string.objectif_vi5);}
			        			if(p_obj == 5 ){t_obj = getString(R.string.objectif_vi6);}
			        			if(p_obj == 6 ){t_obj = getString(R.string.objectif_vi7);}
			        			if(p_obj == 7 ){t_obj = getString(R.string.objectif_vi8);}
			        			if(p_obj == 8 ){t_obj = getString(R.string.objectif_vi9);}
			        			if(p_obj == 9 ){t_obj = getString(R.string.objectif_vi10);}
			        			if(p_obj == 10 ){t_obj = getString(R.string.objectif_vi11);}
			        			if(p_obj == 11 ){t_obj = getString(R.string.objectif_vi12);}
			        			if(p_obj == 12 ){t_obj = getString(R.string.objectif_vi13);}
			        			if(p_obj == 13 ){t_obj = getString(R.string.objectif_vi14);}
			        			if(p_obj == 14 ){t_obj = getString(R.string.objectif_vi15);}
			        			if(p_obj == 15 ){t_obj = getString(R.string.objectif_vi16);}
			        			if(p_obj == 16 ){t_obj = getString(R.string.objectif_vi17);}
			        			if(p_obj == 17 ){t_obj = getString(R.string.objectif_vi18);}
			        			if(p_obj == 18 ){t_obj = getString(R.string.objectif_vi19);}
			        			if(p_obj == 19 ){t_obj = getString(R.string.objectif_vi20);}
			        			if(p_obj == 20 ){t_obj = getString(R.string.objectif_vi21);}
			        			if(p_obj == 21 ){t_obj = getString(R.string.objectif_vi22);}
			        			if(p_obj == 22 ){t_obj = getString(R.string.objectif_vi23);}
			        			if(p_obj == 23 ){t_obj = getString(R.string.objectif_vi24);}
			        			if(p_obj == 24 ){t_obj = getString(R.string.objectif_vi25);}
			        		}
			        		if(s_obj.substring(0, 1).equals("4")){
			          			// For category 4 the position indexes table_listsplit. That array
			          			// holds either the lines of split.txt or the three defaults, so a
			          			// saved split code only decodes back to the same session if the
			          			// file has the same line order. A position past the last line (a
			          			// session deleted since) decodes to no objective, and only the alert
			          			// is kept.
			          			if(p_obj < table_listsplit.length){
			          			seance_split = table_listsplit[p_obj].split(";");
			          			t_obj = getString(R.string.seance) + " " + seance_split[0] + " " + seance_split[1];
			          			} else { codeObjectif = 0; codeObjectifAlerte = codeAlerte; }
				        	}
			        		// Category 5 rows are the zone labels built above from the VMA extra,
			        		// in fillVma order; without that extra they decode to the zone names
			        		// alone.
			        		if(s_obj.substring(0, 1).equals("5")){
			            		String s_m_facile 		= getString(R.string.m_facile)		+ " " + sval_vma_facile;
			            		String s_m_endurance	= getString(R.string.m_endurance)	+ " " + sval_vma_endurance;
			            		String s_m_cardio 		= getString(R.string.m_cardio)		+ " " + sval_vma_cardio;
			            		String s_m_vitesse 	    = getString(R.string.m_vitesse)	    + " " + sval_vma_vitesse;
			            		String s_m_sprint 		= getString(R.string.m_sprint)		+ " " + sval_vma_sprint;
			            		if(p_obj == 0 ){t_obj = s_m_facile;}
			            		if(p_obj == 1 ){t_obj = s_m_endurance;}
			            		if(p_obj == 2 ){t_obj = s_m_cardio;}
			            		if(p_obj == 3 ){t_obj = s_m_vitesse;}
			            		if(p_obj == 4 ){t_obj = s_m_sprint;}
			        		}
			        		// Sixteen positions, 0 to 15, in the row order of fillCalories.
			        		if(s_obj.substring(0, 1).equals("6")){
			        			if(p_obj == 0 ){t_obj = getString(R.string.objectif_ca1);}
			        			if(p_obj == 1 ){t_obj = getString(R.string.objectif_ca2);}
			        			if(p_obj == 2 ){t_obj = getString(R.string.objectif_ca3);}
			        			if(p_obj == 3 ){t_obj = getString(R.string.objectif_ca4);}
			        			if(p_obj == 4 ){t_obj = getString(R.string.objectif_ca5);}
			        			if(p_obj == 5 ){t_obj = getString(R.string.objectif_ca6);}
			        			if(p_obj == 6 ){t_obj = getString(R.string.objectif_ca7);}
			        			if(p_obj == 7 ){t_obj = getString(R.string.objectif_ca8);}
			        			if(p_obj == 8 ){t_obj = getString(R.string.objectif_ca9);}
			        			if(p_obj == 9 ){t_obj = getString(R.string.objectif_ca10);}
			        			if(p_obj == 10 ){t_obj = getString(R.string.objectif_ca11);}
			        			if(p_obj == 11 ){t_obj = getString(R.string.objectif_ca12);}
			        			if(p_obj == 12 ){t_obj = getString(R.string.objectif_ca13);}
			        			if(p_obj == 13 ){t_obj = getString(R.string.objectif_ca14);}
			        			if(p_obj == 14 ){t_obj = getString(R.string.objectif_ca15);}
			        			if(p_obj == 15 ){t_obj = getString(R.string.objectif_ca16);}
			        		}
			        		
			        		// The alert part decodes the same way: "102" is category 1, position
			        		// 2, shown with alerte_di3. Categories 4 and 5 have no table here
			        		// because their single alert row is stored as 0, which decodes as
			        		// category "0" and leaves the alert out.
			        		String s_ale = sval_cible.substring(3, 6);
			        		int  p_ale = Integer.parseInt(sval_cible.substring(4, 6));
			        		String t_ale = " ";
			        		if(s_ale.substring(0, 1).equals("1")){
			        			if(p_ale == 0 ){t_ale = getString(R.string.alerte_di1);}
			        			if(p_ale == 1 ){t_ale = getString(R.string.alerte_di2);}
			        			if(p_ale == 2 ){t_ale = getString(R.string.alerte_di3);}
			        			if(p_ale == 3 ){t_ale = getString(R.string.alerte_di4);}
			        			if(p_ale == 4 ){t_ale = getString(R.string.alerte_di5);}
			        			if(p_ale == 5 ){t_ale = getString(R.string.alerte_di6);}
			        			if(p_ale == 6 ){t_ale = getString(R.string.alerte_di7);}
			        			if(p_ale == 7 ){t_ale = getString(R.string.alerte_di8);}
			        			if(p_ale == 8 ){t_ale = getString(R.string.alerte_di9);}
			        			if(p_ale == 9 ){t_ale = getString(R.string.alerte_di10);}
			        			if(p_ale == 10 ){t_ale = getString(R.string.alerte_di11);}
			        		}
			        		// Eight positions, matching the alert rows of fillDuree.
			        		if(s_ale.substring(0, 1).equals("2")){
			        			if(p_ale == 0 ){t_ale = getString(R.string.alerte_du1);}
			        			if(p_ale == 1 ){t_ale = getString(R.string.alerte_du2);}
			        			if(p_ale == 2 ){t_ale = getString(R.string.alerte_du3);}
			        			if(p_ale == 3 ){t_ale = getString(R.string.alerte_du4);}
			        			if(p_ale == 4 ){t_ale = getString(R.string.alerte_du5);}
			        			if(p_ale == 5 ){t_ale = getString(R.string.alerte_du6);}
			        			if(p_ale == 6 ){t_ale = getString(R.string.alerte_du7);}
			        			if(p_ale == 7 ){t_ale = getString(R.string.alerte_du8);}
			        		}
			        		// Three positions, matching the alert rows of fillVitesse.
			        		if(s_ale.substring(0, 1).equals("3")){
			        			if(p_ale == 0 ){t_ale = getString(R.string.alerte_vi1);}
			        			if(p_ale == 1 ){t_ale = getString(R.string.alerte_vi2);}
			        			if(p_ale == 2 ){t_ale = getString(R.string.alerte_vi3);}
			        		}
			        		// Eight positions, matching the alert rows of fillCalories.
			        		if(s_ale.substring(0, 1).equals("6")){
			        			if(p_ale == 0 ){t_ale = getString(R.string.alerte_ca1);}
			        			if(p_ale == 1 ){t_ale = getString(R.string.alerte_ca2);}
			        			if(p_ale == 2 ){t_ale = getString(R.string.alerte_ca3);}
			        			if(p_ale == 3 ){t_ale = getString(R.string.alerte_ca4);}
			        			if(p_ale == 4 ){t_ale = getString(R.string.alerte_ca5);}
			        			if(p_ale == 5 ){t_ale = getString(R.string.alerte_ca6);}
			        			if(p_ale == 6 ){t_ale = getString(R.string.alerte_ca7);}
			        			if(p_ale == 7 ){t_ale = getString(R.string.alerte_ca8);}
			        		}
			        		// Three outcomes fill tv_choix and the two summary texts. When neither
			        		// part decoded, tv_choix keeps its layout text and both summary texts
			        		// stay empty.
			        		if((!t_obj.equals(" ")&t_ale.equals(" "))){
			        			tv_choix.setText(getString(R.string.objectif) + " " + t_obj);
			        			stObjectif    = getString(R.string.objectif) + " " + t_obj;
			        			stAlerte      = "";
			        		}
			        		if((!t_ale.equals(" ")&t_obj.equals(" "))){
			        			tv_choix.setText(getString(R.string.objectif_alerte) + " " + t_ale);
			        			stObjectif    = "";
			        			stAlerte    = getString(R.string.objectif_alerte) + " " + t_ale;
			        		}
			        		if((!t_ale.equals(" ")&!t_obj.equals(" "))){
			        			tv_choix.setText(getString(R.string.objectif) + " " + t_obj + "\n" + getString(R.string.objectif_alerte) + " " + t_ale);
			        			stObjectif    = getString(R.string.objectif) + " " + t_obj;
			        			stAlerte    = getString(R.string.objectif_alerte) + " " + t_ale;
			        		}
		        		}
		        	}
				}
			}
			
	        // The screen always opens on the fillDistance lists, whatever category the restored
	        // code has; only tv_choix shows the restored choice.
	        tv_objectif.setText(getString(R.string.objectif_distance));
			tv_alerte.setText(getString(R.string.alerte_distance));
			// deb true skips notifyDataSetChanged and the clearing of the alert list. The adapters
			// are only created below, so mSchedule1 is still null here, and the alert list has
			// never been filled.
			fillDistance(true);
			
		 	// SimpleAdapter binds "img" to the ImageView and "lgtext" to the TextView of
		 	// modele_listview1; the image value is a drawable id stored as text, which
		 	// SimpleAdapter parses back into a resource id.
		 	mSchedule1 = new SimpleAdapter (CibleActivity.this.getBaseContext()
			          , listItemCible
			          , R.layout.modele_listview1
			          , new String[] {"img", "lgtext"}
			          , new int[] {R.id.img, R.id.lgtext});
		    maListViewCible.setAdapter(mSchedule1);
		    //Enregistrement de la liste pour le menu contextuel
		    registerForContextMenu(maListViewCible);
		    
		    maListViewCible.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			    public void onItemClick(AdapterView<?> list, View v, int position, long id) {
			    	
			    	// The clicked row's map supplies the label that goes into the objective
			    	// summary.
			    	HashMap<String, String> map_cible = (HashMap<String, String>) maListViewCible.getItemAtPosition(position);
			    				    	
			    	stObjectif    = getString(R.string.objectif) + " " + map_cible.get("lgtext");
		            if(stObjectif.equals("")){
		            	tv_choix.setText(stAlerte);
		            }else{
				    	tv_choix.setText(stObjectif + "\n" + stAlerte);
		            }
		            
		            // calcul du codeObjectif
			    	if (tv_objectif.getText().equals(getString(R.string.objectif_distance))){
			    		codeObjectif = (position+100)*1000;
			    	}
			    	if (tv_objectif.getText().equals(getString(R.string.objectif_duree))){
			    		codeObjectif = (position+200)*1000;
			    	}
			    	if (tv_objectif.getText().equals(getString(R.string.objectif_vitesse))){
			    		codeObjectif = (position+300)*1000;
			    		// A speed objective requires a speed alert (300–399 range check). If the
			    		// current alert is from another category, position 1 of the alert list is
			    		// forced. That list is the speed alert list here, because the speed button
			    		// fills both lists together, so the code 301 and the label stay in step.
			    		if((codeAlerte<300)|(codeAlerte>399)){
			    			// Example: objective row 2 with a kept alert 105 ends as 302000 + 301
			    			// = 302301 once the two parts are summed below.
			    			codeAlerte = 301;
				    		HashMap<String, String> map_alerte = (HashMap<String, String>) maListViewAlerte.getItemAtPosition(1);
				        	stAlerte    = getString(R.string.objectif_alerte) + " " + map_alerte.get("lgtext");
				        	tv_choix.setText(stObjectif + "\n" + stAlerte);
			    		}
			    	}
			    	if (tv_objectif.getText().equals(getString(R.string.objectif_fractionner))){
			    		codeObjectif = (position+400)*1000;
			    	}
			    	if (tv_objectif.getText().equals(getString(R.string.objectif_vma))){
			    		codeObjectif = (position+500)*1000;
			    	}
			    	if (tv_objectif.getText().equals(getString(R.string.objectif_calories))){
			    		codeObjectif = (position+600)*1000;
			    	}
			    	codeObjectifAlerte = codeObjectif + codeAlerte;
			    	// The reverse rule applies to any non-speed objective: a leftover speed alert
			    	// is dropped with its text, and the stored code becomes the objective alone.
			    	if((codeObjectif<300000)|(codeObjectif>=400000)){
			    		// Example: after 302301, clicking row 0 of the fillDuree objectives gives
			    		// codeObjectif 200000; alert 301 falls in the speed range, so the stored
			    		// code becomes 200000 and the alert text is removed.
			    		if((codeAlerte>=300)&(codeAlerte<400)){
			    			codeAlerte = 0;
			    			stAlerte = "";
			    			tv_choix.setText(stObjectif);
				    		codeObjectifAlerte = codeObjectif;
			    		}
			    	}
			    }
		    });
			
			mSchedule2 = new SimpleAdapter (CibleActivity.this.getBaseContext()
					          , listItemAlerte
					          , R.layout.modele_listview1
					          , new String[] {"img", "lgtext"}
					          , new int[] {R.id.img, R.id.lgtext});
		    maListViewAlerte.setAdapter(mSchedule2);
		    //Enregistrement de la liste pour le menu contextuel
		    registerForContextMenu(maListViewAlerte);
		    
		    maListViewAlerte.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    	     public void onItemClick(AdapterView<?> list, View v, int position, long id) {
				        HashMap<String, String> map_alerte = (HashMap<String, String>) maListViewAlerte.getItemAtPosition(position);
		            // The speed rule also holds from this side: while a speed objective is set,
		            // only rows shown under the alerte_vitesse heading are accepted. Any other row
		            // shows msg_vitesse and leaves codes and texts unchanged.
		            if((codeObjectif>=300000)&(codeObjectif<400000)&(!tv_alerte.getText().equals(getString(R.string.alerte_vitesse)))){
			    		AlertDialog.Builder adb3 = new AlertDialog.Builder(CibleActivity.this);
			    		adb3.setIcon(android.R.drawable.ic_dialog_info);
			    		adb3 .setTitle(R.string.info);
			    		adb3.setMessage(getString(R.string.msg_vitesse));
			    		// A null listener lets the OK button simply close the dialog.
			    		adb3.setPositiveButton("OK", null);
			    		adb3.show();
		            } 
		            else
		            {
	                // calcul du codeAlerte
			        	stAlerte    = getString(R.string.objectif_alerte) + " " + map_alerte.get("lgtext");
			            // The summary leaves out the alert text when the objective heading is
			            // objectif_fractionner or the alert heading is alerte_vma.
			            if(stObjectif.equals("")){
			            	tv_choix.setText(stAlerte);
			            }else if((tv_objectif.getText().equals(getString(R.string.objectif_fractionner)))|(tv_alerte.getText().equals(getString(R.string.alerte_vma)))){
			            	tv_choix.setText(stObjectif);
		            }else{
			            	tv_choix.setText(stObjectif + "\n" + stAlerte);
			            }
			            // Alert codes are category*100 + position, so row 3 of the fillCalories
			            // alerts gives 603.
			            if (tv_alerte.getText().equals(getString(R.string.alerte_distance))){
				    		codeAlerte = position + 100;
				    	}
			            if (tv_alerte.getText().equals(getString(R.string.alerte_duree))){
				    		codeAlerte = position + 200;
				    	}
			            if (tv_alerte.getText().equals(getString(R.string.alerte_vitesse))){
				    		codeAlerte = position + 300;
				    	}
			            if (tv_alerte.getText().equals(getString(R.string.alerte_calories))){
				    		codeAlerte = position + 600;
				    	}
			            // The single alerte_incluse row of the split and VMA lists stores 0, so
			            // the summed code then carries the objective alone.
			            if((tv_alerte.getText().equals(getString(R.string.alerte_fractionner)))|(tv_alerte.getText().equals(getString(R.string.alerte_vma)))){
				    		codeAlerte = 0;
				    	}
			            // The objective is kept, so an alert of another category can pair with it:
			            // objective 104000 and alert 603 give 104603, which decodes to
			            // objectif_di5 with alerte_ca4.
			            codeObjectifAlerte = codeObjectif + codeAlerte;
	 	            }
		    	}
		    });
		    
		    // Each category button sets both headings first, since the click handlers read them,
		    // and then refills both lists in place; the current codes and summary stay until a row
		    // is clicked.
		    bouton_distance.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_objectif.setText(getString(R.string.objectif_distance));
					tv_alerte.setText(getString(R.string.alerte_distance));
					// deb false: the adapters exist now, so the previous alert rows must be
					// cleared and both adapters notified.
					fillDistance(false);
				}
		        });
		    
		    bouton_duree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_objectif.setText(getString(R.string.objectif_duree));
					tv_alerte.setText(getString(R.string.alerte_duree));
					fillDuree();
				}
		        });
		    
		    bouton_allure.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_objectif.setText(getString(R.string.objectif_vitesse));
					tv_alerte.setText(getString(R.string.alerte_vitesse));
					fillVitesse();
				}
		        });
		    
		    bouton_split.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_objectif.setText(getString(R.string.objectif_fractionner));
					tv_alerte.setText(getString(R.string.alerte_fractionner));
					fillFractionner();
				}
		        });
		    
		    bouton_vma.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_objectif.setText(getString(R.string.objectif_vma));
					tv_alerte.setText(getString(R.string.alerte_vma));
					fillVma();
				}
		        });
		    
		    bouton_calories.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					tv_objectif.setText(getString(R.string.objectif_calories));
					tv_alerte.setText(getString(R.string.alerte_calories));
					fillCalories();
				}
		        });
		    
		    bouton_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				 	// Only origin "1" saves the code; origin "0" reads it on entry but leaves
				 	// loginpass.txt unchanged.
				 	if(sval_origine.equals("1")){
					// sauvegarde de la cible dans loginpass
						sval_loginpass = login_et_pass[0] + ";" + login_et_pass[1] +";" + login_et_pass[2] +";" + login_et_pass[3] +";" + Integer.toString(codeObjectifAlerte);
						EcritureLogin("loginpass.txt", sval_loginpass);
				 	}
					// The code travels as the result code; with nothing chosen it is 0, the same
					// value as Activity.RESULT_CANCELED.
					setResult(codeObjectifAlerte);
					finish();
				}
		    });
		    
		    bouton_annuler.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears the summary and all codes but keeps the current headings and lists
					// and stays on screen, so OK right after returns 0.
					tv_choix.setText(" ");
	            	stObjectif    = "";
	            	stAlerte      = "";
	            	codeObjectifAlerte = 0;
	            	codeObjectif = 0;
	            	codeAlerte = 0;
				}
		    });
		  
	}
	
	 /**
	  * Fills 11 objective rows (codes 100000 to 110000) and 11 alert rows (codes 100 to 110), in
	  * the order the decode tables in onCreate expect. onCreate calls it with deb true before the
	  * adapters exist; bouton_distance calls it with false.
	  */
	 @SuppressWarnings("unchecked")
	private void fillDistance(boolean deb){
		
		listItemCible.clear();
		// Cible 1 Distance
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_di1));
		map_cible.put("img", String.valueOf(R.drawable.distance_32));
		listItemCible.add(map_cible);
		// Cible 2 Distance
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_di2));
		map_cible.put("img", String.valueOf(R.drawable.distance_32));
		listItemCible.add(map_cible);
		// Cible 3 Distance
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_di3));
		map_cible.put("img", String.valueOf(R.drawable.distance_32));
		listItemCible.add(map_cible);
		// Cible 4 Distance
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_di4));
		map_cible.put("img", String.valueOf(R.drawable.distance_32));
		listItemCible.add(map_cible);
		// Cible 5 Distance
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_di5));
		map_cible.put("img", String.valueOf(R.drawable.distance_32));
		listItemCible.add(map_cible);
		// Cible 6 Distance
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_di6));
		map_cible.put("img", String.valueOf(R.drawable.distance_32));
		listItemCible.add(map_cible);
		// Cible 7 Distance
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_di7));
		map_cible.put("img", String.valueOf(R.drawable.distance_32));
		listItemCible.add(map_cible);
		// Cible 8 Distance
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_di8));
		map_cible.put("img", String.valueOf(R.drawable.distance_32));
		listItemCible.add(map_cible);
		// Cible 9 Distance
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_di9));
		map_cible.put("img", String.valueOf(R.drawable.distance_32));
		listItemCible.add(map_cible);
		// Cible 10 Distance
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_di10));
		map_cible.put("img", String.valueOf(R.drawable.distance_32));
		listItemCible.add(map_cible);
		// Cible 11 Distance
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_di11));
		map_cible.put("img", String.valueOf(R.drawable.distance_32));
		listItemCible.add(map_cible);
		
		// On the first fill mSchedule1 is null and listItemAlerte is still empty, so the
		// notification and the clear are only done on later calls.
		if(!deb){
			mSchedule1.notifyDataSetChanged();
		
			// Without the clear, the alert rows of the previous category would stay above the new
			// ones, and row positions would no longer match the codes.
			listItemAlerte.clear();
		}
		    
		// Alerte 1 Distance
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_di1));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 2 Distance
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_di2));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 3 Distance
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_di3));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 4 Distance
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_di4));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 5 Distance
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_di5));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 6 Distance
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_di6));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 7 Distance
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_di7));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 8 Distance
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_di8));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 9 Distance
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_di9));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 10 Distance
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_di10));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 11 Distance
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_di11));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		
		if(!deb){mSchedule2.notifyDataSetChanged();}
		
	}
	
	/**
	 * Fills 15 objective rows (codes 200000 to 214000) and 8 alert rows (200 to 207), matching the
	 * objectif_du and alerte_du tables of the decode; it notifies both adapters, so it can only
	 * run after onCreate has created them.
	 */
	@SuppressWarnings("unchecked")
	private void fillDuree(){
		
		listItemCible.clear();
		// Cible 1 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du1));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 2 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du2));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 3 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du3));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 4 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du4));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 5 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du5));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 6 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du6));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 7 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du7));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 8 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du8));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 9 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du9));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 10 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du10));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 11 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du11));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 12 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du12));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 13 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du13));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 14 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du14));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		// Cible 15 Duree
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_du15));
		map_cible.put("img", String.valueOf(R.drawable.duree_32));
		listItemCible.add(map_cible);
		
		mSchedule1.notifyDataSetChanged();
		// Clearing before the adds keeps alert positions starting at 0, which the code formula
		// relies on.
		listItemAlerte.clear();
		
		// Alerte 1 Duree
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_du1));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 2 Duree
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_du2));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 3 Duree
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_du3));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 4 Duree
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_du4));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 5 Duree
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_du5));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 6 Duree
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_du6));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 7 Duree
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_du7));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 8 Duree
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_du8));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		
		mSchedule2.notifyDataSetChanged();
		
	}
	
	/**
	 * Fills 25 speed objectives and 3 speed alerts. The objective click handler relies on position 1
	 * existing here when it forces code 301.
	 */
	@SuppressWarnings("unchecked")
	private void fillVitesse(){
		
		listItemCible.clear();
		// Cible 1 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi1));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 2 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi2));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 3 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi3));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 4 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi4));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 5 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi5));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 6 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi6));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 7 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi7));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 8 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi8));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 9 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi9));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 10 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi10));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 11 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi11));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 12 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi12));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 13 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi13));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 14 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi14));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 15 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi15));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 16 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi16));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 17 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi17));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 18 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi18));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 19 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi19));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 20 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi20));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 21 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi21));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 22 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi22));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 23 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi23));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 24 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi24));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		// Cible 25 Vitesse
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_vi25));
		map_cible.put("img", String.valueOf(R.drawable.vitesse_32));
		listItemCible.add(map_cible);
		
		// Three alert rows give codes 300 to 302; the objective handler forces position 1, code
		// 301, so this list must keep at least two rows.
		mSchedule1.notifyDataSetChanged();
		listItemAlerte.clear();
		
		// Alerte 1 Vitesse
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_vi1));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 2 Vitesse
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_vi2));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 3 Vitesse
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_vi3));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		
		mSchedule2.notifyDataSetChanged();
		
	}
	
	/**
	 * Builds one objective row per entry of table_listsplit, labelled with the seance resource,
	 * the session number and its name; the alert list gets the single alerte_incluse row.
	 */
	@SuppressWarnings("unchecked")
	private void fillFractionner(){
		
		listItemCible.clear();
		// Cible 1 à n Fractionner
		int i = 0;
		// The do-while reads index 0 before testing, which onCreate guarantees exists. Row
		// position equals the array index, the value a saved category 4 code stores, so the line
		// order of split.txt fixes what saved codes mean.
		do{	seance_split = table_listsplit[i].split(";");
			map_cible = new HashMap<String, String>();
			map_cible.put("lgtext", getString(R.string.seance) + " " + seance_split[0] + " " + seance_split[1]);
			map_cible.put("img", String.valueOf(R.drawable.chrono_32));
			listItemCible.add(map_cible);
			i++;
		}while (i<table_listsplit.length);
		
	mSchedule1.notifyDataSetChanged();
		listItemAlerte.clear();
		// Alerte 1 Fractionner
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_incluse));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		
		mSchedule2.notifyDataSetChanged();
		
	}
	
	@SuppressWarnings("unchecked")
	private void fillVma(){
		
		// Five objective rows in the order of the category 5 decode, positions 0 to 4, each a zone
		// name plus the range text built in onCreate; the alert list gets the alerte_incluse row,
		// which the alert handler stores as 0.
		listItemCible.clear();
		// Cible 1 VMA
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.m_facile) + " " + sval_vma_facile);
		map_cible.put("img", String.valueOf(R.drawable.coeur_menu_32));
		listItemCible.add(map_cible);
		// Cible 2 VMA
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.m_endurance) + " " + sval_vma_endurance);
		map_cible.put("img", String.valueOf(R.drawable.coeur_menu_32));
		listItemCible.add(map_cible);
		// Cible 3 VMA
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.m_cardio) + " " + sval_vma_cardio);
		map_cible.put("img", String.valueOf(R.drawable.coeur_menu_32));
		listItemCible.add(map_cible);
		// Cible 4 VMA
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.m_vitesse) + " " + sval_vma_vitesse);
		map_cible.put("img", String.valueOf(R.drawable.coeur_menu_32));
		listItemCible.add(map_cible);
		// Cible 5 VMA
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.m_sprint) + " " + sval_vma_sprint);
		map_cible.put("img", String.valueOf(R.drawable.coeur_menu_32));
		listItemCible.add(map_cible);
		
		mSchedule1.notifyDataSetChanged();
		listItemAlerte.clear();
		// Alerte 1 VMA
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_incluse));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		
		mSchedule2.notifyDataSetChanged();
		
	}
	
	@SuppressWarnings("unchecked")
	private void fillCalories(){
		
		// Fills 16 objective rows (codes 600000 to 615000) and 8 alert rows (600 to 607), in the
		// order of the objectif_ca and alerte_ca tables.
		listItemCible.clear();
		// Cible 1 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca1));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 2 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca2));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 3 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca3));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 4 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca4));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 5 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca5));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 6 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca6));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 7 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca7));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 8 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca8));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 9 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca9));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 10 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca10));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 11 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca11));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 12 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca12));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 13 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca13));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 14 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca14));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 15 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca15));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		// Cible 16 Calories
		map_cible = new HashMap<String, String>();
		map_cible.put("lgtext", getString(R.string.objectif_ca16));
		map_cible.put("img", String.valueOf(R.drawable.calories_32));
		listItemCible.add(map_cible);
		
		mSchedule1.notifyDataSetChanged();
		listItemAlerte.clear();
		
		// Alerte 1 Calories
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_ca1));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 2 Calories
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_ca2));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 3 Calories
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_ca3));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 4 Calories
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_ca4));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 5 Calories
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_ca5));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 6 Calories
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_ca6));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 7 Calories
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_ca7));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		// Alerte 8 Calories
		map_alerte = new HashMap<String, String>();
		map_alerte.put("lgtext", getString(R.string.alerte_ca8));
		map_alerte.put("img", String.valueOf(R.drawable.cloche_32));
		listItemAlerte.add(map_alerte);
		
		mSchedule2.notifyDataSetChanged();
		
	}
	
    /*--------------------*
	 * Compteur d'enreg   *
	 * pour le fichier    *
	 *--------------------*/
	private int CompteurFract(String fileName){
	    // Counts the lines of fileName in the Elvizo directory by reading to the end. A missing
	    // file throws FileNotFoundException, an IOException, before any line is read, so the
	    // result is then 0.
	    int nolig = 0;
    	File dir = this.getDir("Elvizo", Context.MODE_PRIVATE);
   		File nfile_read = new File(dir.getAbsolutePath() + File.separator + fileName);
   		try {
   		    BufferedReader file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
   		    // The first read sits outside the loop, and together they count each non-null line
   		    // once, so an empty file gives 0.
   		    String ligne = file_read.readLine(); //lecture premiere ligne
   		      	if (ligne != null) {
   		            nolig++;
   		      	}
   		      	do{
   		      		ligne = file_read.readLine();
   		      		if (ligne != null) {
   		      			nolig++;
   		      		}
   		      	}while (ligne != null);
   		      file_read.close();
   		} catch (IOException e) {
   			e.printStackTrace();
   		}
   		return nolig;
	}
	
	/* -------------------------------------------------------*
	 *            Enregistrement Login-Password               *
	 *--------------------------------------------------------*/
	private void EcritureLogin(String fichier, String chaine_write){
        // Replaces the whole file with chaine_write and adds no line terminator; a
        // FileOutputStream without append truncates any previous content. Failures show error
        // 000011, or 000012 if the final close fails.
        BufferedWriter writer_q = null;
		try{
          File dir = this.getDir("Elvizo", Context.MODE_PRIVATE);
       	  File file_write = new File(dir.getAbsolutePath() + File.separator + fichier);
       	  // createNewFile only returns false when the file already exists; the stream below
       	  // creates or truncates the file either way.
       	  file_write.createNewFile();
       	   writer_q = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file_write)));
       	   writer_q.write(chaine_write);
       	   writer_q.close();
       }catch(Exception e){
    	   e.printStackTrace();
   	     	ErreurDialog("File write error", "000011");
       }finally{
    	   // Closes again for the case where write threw before the close in the try; a second
    	   // close of a closed BufferedWriter has no effect.
    	   if(writer_q != null){
    		   try{
    			   writer_q.close();
    		   }catch(IOException e){
    			   e.printStackTrace();
    			   ErreurDialog("File close error", "000012");
    		   }
    	   }
       }
	}
	
	 /*-----------------------------------------------*
	 * Lecture du fichier login   			         *
	 *-----------------------------------------------*/
	private String LectureFichier(File dir, String fichier){
	   	// Returns the last line read, since each line replaces the one before; a missing or empty
	   	// file gives "". The single line written by EcritureLogin is therefore what onCreate gets
	   	// back.
	   	String chaine_lu = "";
		File nfile_read = new File(dir.getAbsolutePath() + File.separator + fichier);
		try {
		    BufferedReader file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
		    String ligne = file_read.readLine(); //lecture premiere ligne
		      	if (ligne != null) {
		              chaine_lu = ligne;
		      	}
		      	do{
		      		ligne = file_read.readLine();
			      	if (ligne != null) {
			              chaine_lu = ligne;
			      	}
		      	}while (ligne != null);
		      file_read.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return chaine_lu;
	}
	

    /*-----------------------------------------------*
	 * Lecture du fichier des splits 		         *
	 *-----------------------------------------------*/
	private void LectureFract(String fileName) {
		// Writes each line of fileName into table_listsplit from index 0, decoded as ISO-8859-1;
		// the array must already be sized by CompteurFract on the same file.
		int nolig = 0;
		File dir = this.getDir("Elvizo", Context.MODE_PRIVATE);
		File nfile_read = new File(dir.getAbsolutePath() + File.separator + fileName);
		try {
			BufferedReader file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read), "ISO-8859-1"));
			String ligne = file_read.readLine(); //lecture premiere ligne
			if (ligne != null) {
				table_listsplit[nolig] = ligne;
				nolig++;
			}
			do {
				ligne = file_read.readLine();
				if (ligne != null) {
					table_listsplit[nolig] = ligne;
					nolig++;
				}
			} while (ligne != null);
			file_read.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

    /**
     * Shows "Err_num: Message" under the titre_erreurdialog title; the empty listener only lets
     * the ok button close the dialog.
     */
    private void ErreurDialog(String Message, String Err_num){
        AlertDialog.Builder adb = new AlertDialog.Builder(this);
        adb.setIcon(android.R.drawable.stat_sys_warning);
		adb .setTitle(R.string.titre_erreurdialog);
		adb .setMessage(Err_num + ": " + Message);
		adb .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		adb.show();
     }
    
        
}
