/*
 * Estimates the energy a run burns, the grams of fat and carbohydrate behind it, and a body-mass
 * index, all for one screen. onCreate reads the heart rates, VMA, weight and height passed as
 * string extras. It reads the duration of the last recorded run from a private file, then fills
 * the text views for a default of 60 minutes. Two image buttons move a step counter, cpt_duree,
 * through fixed durations from 45 to 180 minutes, plus the last run when one was read. Each step
 * change resets val_duree and recomputes kcal, fat and carbohydrate; the fat and carbohydrate
 * methods read the val_duree field, so it must be set before they run.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

import elvizo.v1.R;

public class CaloriesActivity extends Activity {
	/**
	 * Keys under which the calling screen passes each value as a string extra; onCreate reads all
	 * five with getStringExtra.
	 */
	String EXTRA_FCR="fcr", EXTRA_FCM="fcm",EXTRA_VMA="vma",EXTRA_POI="poids",EXTRA_TAI="taille";
	/**
	 * String forms of the profile values. calculKiloCal parses these, not the int fields, on every
	 * call, so they must hold numbers by then.
	 */
	String sval_fcr="", sval_vma="", sval_fcm="", sval_poids="", sval_taille="";
	/**
	 * val_duree is the minutes now selected; it is passed to calculKiloCal and also read directly
	 * by calculLipide and calculGlucide. duree_course is the last run's minutes from
	 * LectureFichier, and 0 when none was read.
	 */
	double val_duree=0,duree_course=0;
	/**
	 * Label for the last run, set by LectureFichier as a side effect and shown only at step 8.
	 */
	String detail_course="";
	/**
	 * level_imc is written by calculImc with a value from 0 to 4 for its BMI band, and onCreate
	 * reads it to colour the BMI text.
	 */
	int val_poids=0, val_taille=0, level_imc=0;
	TextView tv_duree,tv_imc,tv_kiloCal,tv_lipide,tv_glucide;
	ImageButton bouton_e_moins,bouton_e_plus;
	/**
	 * Step index: 0 to 7 select 45, 60, 75, 105, 120, 135, 150 and 180 minutes, and 8 selects the
	 * last run. It starts at 1 to match val_duree 60.
	 */
	int cpt_duree=1;
	File dir = null;
	
	@Override
    protected void onCreate(Bundle savedInstanceState){
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_calories);
    	
    	Intent intent=getIntent();
    	tv_kiloCal=(TextView)findViewById(R.id.textView_calories);
        tv_duree=(TextView)findViewById(R.id.textView_duree);
        tv_imc=(TextView)findViewById(R.id.textView_imc);
        tv_lipide=(TextView)findViewById(R.id.textView_lipide);
        tv_glucide=(TextView)findViewById(R.id.textView_glucide);
        // imageButton1 lowers the duration step and imageButton2 raises it.
        bouton_e_moins=(ImageButton)findViewById(R.id.imageButton1);
        bouton_e_plus=(ImageButton)findViewById(R.id.imageButton2);
        
        // Concatenating with an empty string turns an absent extra into the text "null" rather
        // than a null reference.
        sval_fcr=""+intent.getStringExtra(EXTRA_FCR); 
        sval_fcm=""+intent.getStringExtra(EXTRA_FCM);
    	sval_vma=""+intent.getStringExtra(EXTRA_VMA);
    	sval_poids=""+intent.getStringExtra(EXTRA_POI);
    	sval_taille=""+intent.getStringExtra(EXTRA_TAI);
    	
    	// This first label and val_duree 60 must agree with cpt_duree 1; the buttons later write
    	// the longer label with the run suffix.
    	tv_duree.setText("1"+getString(R.string.heure));
		val_duree=60;
		cpt_duree=1;
	
		
		if (sval_poids.equals("")|sval_poids.equals("?")){sval_poids="65";};
		if (sval_taille.equals("")|sval_taille.equals("?")){sval_taille="170";};
		// The defaults apply to an extra sent empty or "?" (not given in the profile); values are whole numbers.
		val_poids=Integer.parseInt(sval_poids);
		val_taille=Integer.parseInt(sval_taille);
		
		// Each failed check opens its own info dialog, and onCreate carries on without waiting for
		// them; an empty resting rate or VMA is then counted as 0.
		if ((sval_fcr.equals("")) | (sval_fcr.equals("0")))
    	{
    		AlertDialog.Builder adb = new AlertDialog.Builder(CaloriesActivity.this);
    		adb.setIcon(android.R.drawable.ic_dialog_info);
    		adb.setTitle(R.string.info);
    		adb.setMessage(R.string.fcr);
    		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int which){}
    		});
    		adb.show();
    		// Storing "0" lets calculKiloCal parse the field. With resting rate 0 the mean rate is
    		// just half the maximum plus 15, and nothing is subtracted from it.
    		sval_fcr="0";
    	};
    	if ((sval_vma.equals("")) | (sval_vma.equals("0")))
    	{
    		AlertDialog.Builder adb = new AlertDialog.Builder(CaloriesActivity.this);
    		adb.setIcon(android.R.drawable.ic_dialog_info);
    		adb.setTitle(R.string.info);
    		adb.setMessage(R.string.vma_incomplete);
    		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int which){}
    		});
    		adb.show();
    		// With VMA "0" the kcal product is 0, so the screen shows 0 kcal and "0.0" g of both
    		// fat and carbohydrate.
    		sval_vma="0";
    	};
    	if(sval_poids.equals("") | (sval_poids.equals("0")))
    	{
    		AlertDialog.Builder adb = new AlertDialog.Builder(CaloriesActivity.this);
    		adb.setIcon(android.R.drawable.ic_dialog_info);
    		adb.setTitle(R.string.info);
    		adb.setMessage(R.string.poids);
    		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int which){}
    		});
    		// Weight and height keep their value here, so a "0" still reaches calculImc and
    		// calculKiloCal; only the defaults above replace missing input.
    		adb.show();
    	};
    	if (sval_taille.equals("") | (sval_taille.equals("0")))
    	{
    		AlertDialog.Builder adb = new AlertDialog.Builder(CaloriesActivity.this);
    		adb.setIcon(android.R.drawable.ic_dialog_info);
    		adb.setTitle(R.string.info);
    		adb.setMessage(R.string.taille);
    		adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
    		{
    			public void onClick(DialogInterface dialog, int which){}
    		});
    		adb.show();
    	};
    	
    	// getDir returns the app's private directory of that name, creating it when absent;
    	// LectureFichier looks for the run file inside it.
    	dir = this.getDir("Elvizo", Context.MODE_PRIVATE); //repertoire de l'application
    	// Must run before the buttons are used. It sets duree_course, which decides whether step 8
    	// exists, and detail_course, the label for that step.
    	duree_course=LectureFichier(dir, "live_RS");
    	
		
		// The kcal is passed on as text, so fat and carbohydrate are worked from the truncated
		// whole number.
		String consoCal=calculKiloCal(val_duree);
    	tv_kiloCal.setText(consoCal+" "+getString(R.string.kcal));
    	// calculImc sets level_imc as a side effect, so this call has to come before the switch
    	// that colours the text.
    	tv_imc.setText(calculImc(val_poids, val_taille));
    	
    	// Couleur dynamique de l'imc
		switch(level_imc)
		{
		// Underweight and both obesity levels share red; only normal (blue) and overweight
		// (magenta) differ.
		case 0:
			tv_imc.setTextColor(Color.RED);
			 break;
		case 1:
			 tv_imc.setTextColor(Color.BLUE);	 
			 break;
		case 2:
			tv_imc.setTextColor(Color.MAGENTA);	 
			 break;
		case 3:
			tv_imc.setTextColor(Color.RED);	 
			 break;
		case 4:
			 tv_imc.setTextColor(Color.RED);		 
		}
		
		tv_lipide.setText(calculLipide(consoCal));
		tv_glucide.setText(calculGlucide(consoCal));

		
		bouton_e_moins.setOnClickListener(new OnClickListener(){ //duree diminue

    		public void onClick(View v) {
    		// The guard keeps the step at 0 or above, so 45 minutes is the shortest choice; at
    		// step 0 a click changes nothing, not even the totals.
    		if (cpt_duree>0){
    			
    			cpt_duree=--cpt_duree; //decremente
    			if (cpt_duree==0){
    				// Each branch pairs a label with the same number of minutes; the step-3 label
    				// reads 1 h 45 min, matching val_duree 105.
    				tv_duree.setText("45"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    				val_duree=45;
    			};
    			if (cpt_duree==1){
    				tv_duree.setText("1"+getString(R.string.heure)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    				val_duree=60;
    			}
    			if (cpt_duree==2){
    				tv_duree.setText("1"+getString(R.string.heure)+" "+"15"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    				val_duree=75;
    			}
    			if (cpt_duree==3){
    				tv_duree.setText("1"+getString(R.string.heure)+" "+"45"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    				val_duree=105;
    			}
    			if (cpt_duree==4){
    				tv_duree.setText("2"+getString(R.string.heure)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    				val_duree=120;
    			}
    			if (cpt_duree==5){
    				tv_duree.setText("2"+getString(R.string.heure)+" "+"15"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    				val_duree=135;
    			}
    			if (cpt_duree==6){
    				tv_duree.setText("2"+getString(R.string.heure)+" "+"30"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    				val_duree=150;
    			}
    			if (cpt_duree==7){
    				tv_duree.setText("3"+getString(R.string.heure)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    				val_duree=180;
    			}
    			if ((duree_course>0)&(cpt_duree==8)){
    				tv_duree.setText(getString(R.string.derniere_course)+" "+detail_course);
    				val_duree=duree_course;
    			}
    			
    			
    			// Recomputed after every step change. calculLipide and calculGlucide read the
    			// val_duree just set, not a parameter.
    			String consoCal=calculKiloCal(val_duree);
    			tv_kiloCal.setText(consoCal+" "+getString(R.string.kcal));
    			tv_lipide.setText(calculLipide(consoCal));
    			tv_glucide.setText(calculGlucide(consoCal));
    			
    		}
    }});
		
	bouton_e_plus.setOnClickListener(new OnClickListener(){ //duree augmente
    		public void onClick(View v) {
    		// When duree_course is 0 the top step is 7 (180 minutes); otherwise it is 8, which
    		// selects the run's own duration.
    		if (duree_course==0){
    			if (cpt_duree<7){            // limite de la duree sans course enregistree
    				// Example: from step 3 (105 minutes) a click gives step 4, so val_duree
    				// becomes 120 and the three totals are redrawn.
    				cpt_duree=++cpt_duree; //incremente
    				if (cpt_duree==0){
    					tv_duree.setText("45"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    					val_duree=45;
    				};
    				if (cpt_duree==1){
    					tv_duree.setText("1"+getString(R.string.heure)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    					val_duree=60;
    				}
    				if (cpt_duree==2){
    					tv_duree.setText("1"+getString(R.string.heure)+" "+"15"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    					val_duree=75;
    				}
    				if (cpt_duree==3){
    					tv_duree.setText("1"+getString(R.string.heure)+" "+"45"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    					val_duree=105;
    				}
    				if (cpt_duree==4){
        				tv_duree.setText("2"+getString(R.string.heure)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
        				val_duree=120;
        			}
        			if (cpt_duree==5){
        				tv_duree.setText("2"+getString(R.string.heure)+" "+"15"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
        				val_duree=135;
        			}
        			if (cpt_duree==6){
        				tv_duree.setText("2"+getString(R.string.heure)+" "+"30"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
        				val_duree=150;
        			}
    				if (cpt_duree==7){
        				tv_duree.setText("3"+getString(R.string.heure)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
        				val_duree=180;
        			}
    				
    				// The recompute sits inside the cap check, so a click at the top step leaves
    				// the screen as it is.
    				String consoCal=calculKiloCal(val_duree);
    		    	tv_kiloCal.setText(consoCal+" "+getString(R.string.kcal));
    		    	tv_lipide.setText(calculLipide(consoCal));
    		    	tv_glucide.setText(calculGlucide(consoCal));
    			}
    		}
    		else{
    			// Example: with a run read, a click from step 7 gives step 8; the label becomes
    			// the last-run text with detail_course, and val_duree takes duree_course.
    			if (cpt_duree<8){            // limite de la duree = duree_course si presente
    				cpt_duree=++cpt_duree; //incremente
    				if (cpt_duree==0){
    					tv_duree.setText("45"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    					val_duree=45;
    				};
    				if (cpt_duree==1){
    					tv_duree.setText("1"+getString(R.string.heure)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    					val_duree=60;
    				}
    				if (cpt_duree==2){
    					tv_duree.setText("1"+getString(R.string.heure)+" "+"15"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    					val_duree=75;
    				}
    				if (cpt_duree==3){
    					tv_duree.setText("1"+getString(R.string.heure)+" "+"45"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
    					val_duree=105;
    				}
    				if (cpt_duree==4){
        				tv_duree.setText("2"+getString(R.string.heure)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
        				val_duree=120;
        			}
        			if (cpt_duree==5){
        				tv_duree.setText("2"+getString(R.string.heure)+" "+"15"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
        				val_duree=135;
        			}
        			if (cpt_duree==6){
        				tv_duree.setText("2"+getString(R.string.heure)+" "+"30"+getString(R.string.min)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
        				val_duree=150;
        			}
    				if (cpt_duree==7){
        				tv_duree.setText("3"+getString(R.string.heure)+" "+getString(R.string.de_course)+" "+getString(R.string.m_facile));
        				val_duree=180;
        			}
    				if (cpt_duree==8){
        				tv_duree.setText(getString(R.string.derniere_course)+" "+detail_course);
        				// The run's minutes may carry a fraction, so bands between the fixed steps
        				// can apply. For example, 65.5 minutes falls in the 24 % fat band.
        				val_duree=duree_course;
        			}
    				
    				
    				String consoCal=calculKiloCal(val_duree);
        			tv_kiloCal.setText(consoCal+" "+getString(R.string.kcal));
        			tv_lipide.setText(calculLipide(consoCal));
        			tv_glucide.setText(calculGlucide(consoCal));
    			}
    		}
    }});
    }
    
	/**
	 * The cast truncates toward zero. Example: fcr 60, fcm 179, vma 12, poids 65, duree 60 gives
	 * fcmoy 134.5 and 134.5 - 0.85*60 = 83.5. Then 9.92e-05*60*65*12 = 4.64, and times 83.5 this
	 * is 387.6, returned as "387".
	 */
	public String calculKiloCal(Double duree){
		double val_kiloCal;
		int val_Cal;
		
		double val_fcr=Double.parseDouble(sval_fcr);
		// Mean heart rate: halfway between resting and maximum rates, plus 15.
		double val_fcmoy=((Double.parseDouble(sval_fcr)+Double.parseDouble(sval_fcm))/2)+15;
		// Each string is parsed on every call, so a field holding non-numeric text throws
		// NumberFormatException here.
		double val_vma=Double.parseDouble(sval_vma);
		double val_poids=Double.parseDouble(sval_poids);
		// formule kcal=9.92e-05*duree*poids(kg)*VMA(km/h)*(Fc moy -0.85*Fc de repos)
		val_kiloCal=((9.92e-05)*duree*val_poids*val_vma)*(val_fcmoy-(0.85*val_fcr));		
		val_Cal=(int)val_kiloCal;
		
		return Integer.toString(val_Cal);
	}
	/**
	 * Weight in kg over height in metres squared. Example: 65 kg and 170 cm give 65 / 2.89 =
	 * 22.49..., shown as "22.4" with the normal label and level 1. A height of 0 gives Infinity,
	 * shown as "Infi" at level 4.
	 */
	public String calculImc(int poids, int taille){
		double taille_m,taille_carree,val_imc;
		String imc="";
		// Dividing by 100.0 keeps the division in double; with 100 the int height would be cut to
		// whole metres, so 170 would become 1.
		taille_m=taille/100.0;
		taille_carree=taille_m*taille_m;
		val_imc=poids/taille_carree;
		
	imc=Double.toString(val_imc);
	
	// Keeps the first four characters, which cuts rather than rounds. This leaves two decimals
	// below 10 and one from 10 to 99.
	if (imc.length()>4){
		imc=imc.substring(0, 4);
	}

	//mini obesite 35
	//legere obesite 35 à 30
	//surpoids 30 à 25
	//idéal 25 à 17.5
	//famin 17.5
		
	if (val_imc<=17.5){ //famine
		level_imc=0;
		imc=imc+" "+getString(R.string.famine);
	}

	// Lower bounds are exclusive and upper bounds inclusive, so 17.5 is level 0, 25.0 normal and
	// 30.0 overweight. Exactly one band matches any finite value.
	if ((val_imc>17.5)&(val_imc<=25.0)){ //normal
		level_imc=1;
		imc=imc+" "+getString(R.string.normal);
	}
	
	if ((val_imc>25.0)&(val_imc<=30.0)){ //surpoid
		level_imc=2;
		imc=imc+" "+getString(R.string.lege_surpoids);
	}

	if ((val_imc>30.0)&(val_imc<=35.0)){ //legere obesite
		level_imc=3;
		imc=imc+" "+getString(R.string.lege_obesite);
	}
	
	if ((val_imc>35.0)){ //obesite
		level_imc=4;
		imc=imc+" "+getString(R.string.obesite);
	}
	
	return imc;
		
	}
	/**
	 * Fat share of the kcal at 9 kcal per gram. The percentage comes from the val_duree field, not
	 * from the caller, and rises with the duration. In every band up to 180 minutes the fat and
	 * carbohydrate percentages add up to 100, so a change to one table needs the matching change
	 * in calculGlucide.
	 */
	public String calculLipide(String cal){
		String lipide="";
		double val_lipide;
		Double val_cal=Double.parseDouble(cal);
		
		// Bounds alternate between inclusive and exclusive, so exactly one branch runs for any
		// finite val_duree. Example: 387 kcal at 60 minutes gives 77.4 kcal / 9 = 8.600..., shown
		// as "8.6".
		if (val_duree<45.0){    //12 %
			val_cal=(12.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if (val_duree==45.0){    //14 %
			val_cal=(14.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>45.0)&(val_duree<=50.0)){    //16 %
			val_cal=(16.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>50.0)&(val_duree<60.0)){    //18 %
			val_cal=(18.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if (val_duree==60.0){    //20 %
			val_cal=(20.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>60.0)&(val_duree<=65.0)){
			val_cal=(22.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>65.0)&(val_duree<75.0)){
			val_cal=(24.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if (val_duree==75.0){
			val_cal=(25.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>75.0)&(val_duree<=90.0)){
			val_cal=(26.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>90.0)&(val_duree<105)){
			val_cal=(27.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if (val_duree==105.0){
			val_cal=(28.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>105.0)&(val_duree<=110.0)){
			val_cal=(29.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>110.0)&(val_duree<120)){
			val_cal=(30.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if (val_duree==120.0){
			val_cal=(31.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>120.0)&(val_duree<=130.0)){
			val_cal=(32.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>130.0)&(val_duree<135)){
			val_cal=(34.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if (val_duree==135.0){
			val_cal=(35.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>135.0)&(val_duree<=140.0)){
			val_cal=(36.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>140.0)&(val_duree<150)){
			val_cal=(37.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if (val_duree==150.0){
			val_cal=(38.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>150.0)&(val_duree<=165.0)){
			val_cal=(40.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		if ((val_duree>165.0)&(val_duree<180)){
			val_cal=(42.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}

		if (val_duree==180.0){
			val_cal=(43.0*(val_cal))/100;
			val_lipide=val_cal/9;
			lipide=Double.toString(val_lipide);
			}
		
		if (val_duree>180.0){    // pourcentage = duree/5
			// The cast drops the fraction: 200 minutes gives 40 %, so 1000 kcal gives 400 kcal and
			// 44.44... g, shown as "44.4". Unlike the bands above, val_cal is used unchanged and
			// the percentage is applied to val_lipide.
			int coef=(int)(val_duree/5);
			val_lipide=(coef*val_cal)/100;
			val_lipide=val_lipide/9;
			lipide=Double.toString(val_lipide);
			}
		
		// Keeps one digit after the point by finding the point at index 1, 2 or 3, which covers
		// values below 1000 g. A value such as 8.6000... becomes "8.6", a short string such as
		// "0.0" is kept whole, and a point further right leaves the full string.
		if (lipide.substring(1, 2).equals(".")){
			if (lipide.length()>4){
				lipide=lipide.substring(0, 3);}
			}
		else {
			if(lipide.substring(2, 3).equals(".")){
				if (lipide.length()>5){
					lipide=lipide.substring(0, 4);}
			}
		
		else{
			if(lipide.substring(3, 4).equals(".")){
				if (lipide.length()>6){
					lipide=lipide.substring(0, 5);}}
		}
		}
			
		
		return getString(R.string.conso_lipide)+" "+lipide+"g";
	}
	
	/**
	 * Carbohydrate share of the kcal, at 4 kcal per gram. Example: 387 kcal at 60 minutes gives 80
	 * %, which is 309.6 kcal or 77.4 g.
	 */
	public String calculGlucide(String cal){
		String glucide="";
		double val_glucide;
		Double val_cal=Double.parseDouble(cal);
		
		// The bands use exactly the same bounds as calculLipide, with each percentage the
		// complement of the fat one up to 180 minutes.
		if (val_duree<45.0){    //88 %
			val_cal=(88.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if (val_duree==45.0){    //86 %
			val_cal=(86.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>45.0)&(val_duree<=50.0)){    //84 %
			val_cal=(84.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>50.0)&(val_duree<60.0)){    //82 %
			val_cal=(82.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if (val_duree==60.0){    //80 %
			val_cal=(80.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>60.0)&(val_duree<=65.0)){
			val_cal=(78.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>65.0)&(val_duree<75.0)){
			val_cal=(76.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if (val_duree==75.0){
			val_cal=(75.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>75.0)&(val_duree<=90.0)){
			val_cal=(74.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>90.0)&(val_duree<105)){
			val_cal=(73.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if (val_duree==105.0){
			val_cal=(72.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>105.0)&(val_duree<=110.0)){
			val_cal=(71.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>110.0)&(val_duree<120)){
			val_cal=(70.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if (val_duree==120.0){
			val_cal=(69.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>120.0)&(val_duree<=130.0)){
			val_cal=(68.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>130.0)&(val_duree<135)){
			val_cal=(66.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if (val_duree==135.0){
			val_cal=(65.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>135.0)&(val_duree<=140.0)){
			val_cal=(64.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>140.0)&(val_duree<150)){
			val_cal=(63.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if (val_duree==150.0){
			val_cal=(62.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>150.0)&(val_duree<=165.0)){
			val_cal=(60.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		if ((val_duree>165.0)&(val_duree<180)){
			val_cal=(58.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}

		if (val_duree==180.0){
			val_cal=(57.0*(val_cal))/100;
			val_glucide=val_cal/4;
			glucide=Double.toString(val_glucide);
			}
		
		if (val_duree>180.0){    // pourcentage = duree/3
			// The cast drops the fraction: 200 minutes gives (int)66.6 = 66 %, so 1000 kcal gives
			// 660 kcal and "165.0" g.
			int coef=(int)(val_duree/3);
			val_glucide=(coef*val_cal)/100;
			val_glucide=val_glucide/4;
			glucide=Double.toString(val_glucide);
			}
		
		// Same one-decimal cut as in calculLipide. For "77.4" the point is at index 2 and the
		// length is 4, so the string is kept whole.
		if ((glucide.substring(1, 2).equals("."))){
			if (glucide.length()>4){
				glucide=glucide.substring(0, 3);}
			}
		else {
			if((glucide.substring(2, 3).equals("."))){
				if (glucide.length()>5){
					glucide=glucide.substring(0, 4);}
				}
			else{
				if(glucide.substring(3, 4).equals(".")){
					if (glucide.length()>6){
						glucide=glucide.substring(0, 5);
						}
				}
			}
		}
	return getString(R.string.conso_glucide)+" "+glucide+"g";
	}
	
	
	///////////////////////////////////////////////////////////////////////////  Lecture du fichier live //////////////////////////////////////////////////
	private double LectureFichier(File dir, String fichier) {
		

		 File nfile_read = null;
		 BufferedReader file_read=null;
		
		// debut lecture avec fichier
		
		double la_duree=0;
		 // Reads the run file inside dir and returns the run's length in minutes. It returns 0
		 // when the file cannot be opened or its tenth line holds no duration marker, and it sets
		 // detail_course from that same line.
		 nfile_read= new File(dir.getAbsolutePath()+File.separator+fichier);
		try {
			file_read= new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
			// The first line is read only to move past it. In the loop, lg then holds the number
			// of the line just read, starting at 2.
			String ligne = file_read.readLine(); //lecture première ligne
			String chaine_lu; long lg=2;
			String la_hh,la_mm, la_ss; double v_hh,v_mm,v_ss;
			String ch_duree="", chaineTemp="";
      		if (ligne != null) {
      		chaine_lu = ligne;
      			}
      		do{
      			ligne = file_read.readLine();
      			if (ligne != null) {
      				chaine_lu = ligne;
      				// Only the tenth line is parsed; after it lg becomes 11 and the loop stops, so
      				// later lines are never read.
      				if (lg==10){
      					
                  		// split treats the resource text as a regular expression. The time is read
                  		// from the part after its first match, at fixed places: hours at
                  		// characters 2-3, minutes at 5-6 and seconds at 8-9.
                  		String[] tab_duree = chaine_lu.split(getString(R.string.gps_duree_f));
                  		if (tab_duree.length>1){
                            	ch_duree=tab_duree[1];
                            	
                            	la_hh=ch_duree.substring(2, 4);
                            	la_mm=ch_duree.substring(5, 7);
                            	la_ss=ch_duree.substring(8, 10);
                            	v_hh=Double.parseDouble(la_hh);
                            	v_mm=Double.parseDouble(la_mm);
                            	v_ss=Double.parseDouble(la_ss);
                            	// Seconds are converted to minutes: 1 h 05 min 30 s gives 60 + 5 +
                            	// 30/60 = 65.5. This value becomes val_duree for step 8.
                            	la_duree=60*v_hh+v_mm+v_ss/60; //duree en minutes
                          	
                          			// The label is taken from characters 46 to 129 of the whole
                          			// line, trimmed, and cut before the first match of the
                          			// calories resource text. The line must be at least 130
                          			// characters long for this substring.
                          			chaineTemp=chaine_lu.substring(46,130).trim();
                          			String[] tab_chaineTemp=chaineTemp.split(getString(R.string.calories));
                          			if (tab_chaineTemp.length>0){detail_course=tab_chaineTemp[0];
                          		
                          			}
                          			else{detail_course="";}
                            	
                            }    					
                  	}
      			  lg++;
      			}
		}while ((ligne != null)&(lg<11)); //Lecture des autres lignes si existent 
			file_read.close();
		} catch (IOException e) {
			// An IOException, including a missing file, is only printed. The method then returns
			// whatever la_duree held, which is 0 if the tenth line was not reached.
			e.printStackTrace();
		} //lecture fichier
		
		//fin du traitement avec fichier
		
		return la_duree;
	}

	}
