/*
 * Edits a user profile that arrives as string extras on the starting intent, shows a value derived
 * from age and five flags, and on confirmation saves the profile as one semicolon-separated line
 * in a private file, then finishes with result code 1. onCreate copies the extras into the sval_*
 * string fields, fills the widgets from them, warns about missing values and registers every
 * listener. The listeners and CalculeFcm all read and overwrite the same sval_* fields; CalculeFcm
 * re-reads the widgets itself, so its result always reflects what is on screen. Focus listeners
 * range-check age, weight, height and sval_fcr, clamping weight and height, and remember the last
 * accepted text in the *_ori fields so a dialog appears only when a value changes.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import elvizo.v1.R;

public class ProfileActivity extends Activity {
	
	/**
	 * Keys the caller must use for its intent extras; every value is read back with
	 * getStringExtra, so each must be put as a String.
	 */
	String EXTRA_SEX =	"sexe";
	String EXTRA_FCR =	"fcr";
	String EXTRA_AGE =	"age";
	String EXTRA_FUM =	"fumeur";
	String EXTRA_SPD =	"surpoids";
	String EXTRA_SPO =	"sportif";
	String EXTRA_FIG =	"fatigue";
	String EXTRA_EXP =	"expert";
	String EXTRA_POI =	"poids";
	String EXTRA_TAI =	"taille";
	
	private RadioButton rd_homme;
	private RadioButton rd_femme;
	
	// Déclaration des EditText 	
	private EditText et_age;
	private EditText et_poi;
	private EditText et_tai;
	private EditText et_fcr;
	private EditText et_fcm;
	
	// Déclaration des CheckBox
	private CheckBox cb_fumeur;
	private CheckBox cb_surpoids;
	private CheckBox cb_sportif;
	private CheckBox cb_fatigue;
	private CheckBox cb_expert;
	
	// Déclaration des String 
	String sval_sexe =		"";
	/**
	 * Working copies shared by onCreate, every listener and CalculeFcm; all tests on them are
	 * string comparisons, and a flag field holds its own keyword (for example "fumeur") when set.
	 */
	String sval_fcr =		"";
	String sval_age =		"";
	String sval_fumeur =	"";
	String sval_surpoids =	"";
	String sval_sportif =	"";
	String sval_fatigue =	"";
	String sval_expert =	"";
	String sval_fcm =		"";
	String sval_poids =		"";
	String sval_taille =	"";
	/**
	 * Last value a focus listener accepted for each field; starting empty means the first
	 * non-empty entry always counts as changed and gets range-checked.
	 */
	String sval_age_ori =	"";
	String sval_poids_ori =	"";
	String sval_taille_ori ="";
	String sval_fcr_ori =	"";
	
	/**
	 * Semicolon-joined profile line; the copy built in onCreate is replaced in the OK handler
	 * before anything is written.
	 */
	private String sval_profile="";
	
	private Button bouton_ok;
	private Button bt_interro;
	private TextView tv_fcr;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
		
		Intent intent_depart = getIntent();
		
		// Concatenating with "" turns a missing extra (null) into the literal text "null", which
		// is why the checks below test for "null" as well as for "".
		sval_sexe = 	""+intent_depart.getStringExtra(EXTRA_SEX);
		sval_fcr = 		""+intent_depart.getStringExtra(EXTRA_FCR);
		sval_age = 		""+intent_depart.getStringExtra(EXTRA_AGE);
		sval_fumeur = 	""+intent_depart.getStringExtra(EXTRA_FUM);
		sval_surpoids = ""+intent_depart.getStringExtra(EXTRA_SPD);
		sval_sportif = 	""+intent_depart.getStringExtra(EXTRA_SPO);
		sval_fatigue =	""+intent_depart.getStringExtra(EXTRA_FIG);
		sval_expert = 	""+intent_depart.getStringExtra(EXTRA_EXP);
		sval_poids = 	""+intent_depart.getStringExtra(EXTRA_POI);
		sval_taille = 	""+intent_depart.getStringExtra(EXTRA_TAI);
		
		// Ten fields here, in order
		// sexe;fcr;age;fumeur;surpoids;sportif;fatigue;expert;poids;taille; the saved line built
		// on OK adds sval_fcm before poids.
		sval_profile=sval_sexe+";"+sval_fcr+";"+sval_age+";"+sval_fumeur+";"+sval_surpoids+";"+sval_sportif+";"+sval_fatigue+";"+sval_expert+";"+sval_poids+";"+sval_taille;
		
    // Pointe sur les objets de la présentation
 		et_age=	(EditText)findViewById(R.id.editText_age);
 		et_poi=	(EditText)findViewById(R.id.editText_poids);
 		et_tai=	(EditText)findViewById(R.id.editText_taille);
 		et_fcr=	(EditText)findViewById(R.id.editText_fcr);
 		et_fcm=	(EditText)findViewById(R.id.editText_fcm);
 		
 		cb_fumeur=		(CheckBox)	findViewById(R.id.checkBox_fumeur);
 		cb_surpoids=	(CheckBox)	findViewById(R.id.checkBox_surpoids);
 		cb_sportif=		(CheckBox)	findViewById(R.id.checkBox_sportif);
 		cb_fatigue=		(CheckBox)	findViewById(R.id.checkBox_fatigue);
 		cb_expert=		(CheckBox)	findViewById(R.id.checkBox_expert);
 		
 		rd_homme=		(RadioButton)findViewById(R.id.radio_w0);
 		rd_femme=		(RadioButton)findViewById(R.id.radio_w1);
 		
 		bouton_ok=		(Button)	findViewById(R.id.Button_profile);
 		tv_fcr=			(TextView) 	findViewById(R.id.textView_min);
 		bt_interro=		(Button)	findViewById(R.id.button_interro);
 		//
 		// Initialisation avec les paramètres récupérés
 		//		
 		
 		if (sval_poids.equals("?")){
 			sval_poids="";
 		}
 		if (sval_taille.equals("?")){
 			sval_taille="";
 		}
 		
 		// Each field is filled only when its extra was present and non-empty, leaving the layout's
 		// own content otherwise.
 		if(!sval_age.equals("")&&(!sval_age.equals("null"))){et_age.setText(sval_age);	}
 		if(!sval_poids.equals("")&&(!sval_poids.equals("null"))){et_poi.setText(sval_poids);	}
 		if(!sval_taille.equals("")&&(!sval_taille.equals("null"))){et_tai.setText(sval_taille);	}
 		if(!sval_fcr.equals("")&&(!sval_fcr.equals("null"))){et_fcr.setText(sval_fcr);	}
 		
 		// Any value other than "homme", empty or "null" (missing extra) checks the female button,
 		// and only those three values select male.
 		if(!sval_sexe.equals("homme")&&(!sval_sexe.equals(""))&&(!sval_sexe.equals("null"))){rd_femme.setChecked(true);}
 		else{rd_homme.setChecked(true);}
 		
 		// A flag box is checked only when the extra equals its exact keyword; "normal", "" or
 		// "null" all leave it unchecked.
 		if (sval_fumeur.equals("fumeur"))	{cb_fumeur.setChecked(true);}
		else 								{cb_fumeur.setChecked(false);}
		
 		if (sval_surpoids.equals("surpoids"))	{cb_surpoids.setChecked(true);}
		else 									{cb_surpoids.setChecked(false);}
 		
 		if (sval_sportif.equals("sportif"))		{cb_sportif.setChecked(true);}
		else 									{cb_sportif.setChecked(false);}
 		
 		if (sval_fatigue.equals("fatigue"))		{cb_fatigue.setChecked(true);}
		else 									{cb_fatigue.setChecked(false);}
 		
 		if (sval_expert.equals("expert"))		{cb_expert.setChecked(true);}
		else 									{cb_expert.setChecked(false);}
 		
		// The non-short-circuit | evaluates every operand; the derived value needs both an age and
		// sval_fcr, so a missing age makes sval_fcr count as missing too. Example: age "35" with
		// no fcr extra gives sval_fcr "null" and shows err_age_et_fcr.
		boolean age_invalide = (sval_age.length()==0 | sval_age.equals("") |
												sval_age.equals(null) | sval_age.equals("null")
								);
		boolean fcr_invalide=
								( sval_fcr.equals("") | age_invalide
								);
		if( sval_fcr.length()==0	| fcr_invalide |
				sval_fcr.equals(null) | sval_fcr.equals("null")
				)
		{
			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
			 adb.setIcon(android.R.drawable.ic_dialog_info);
			 adb.setTitle(R.string.info);
			 adb.setMessage(R.string.err_age_et_fcr);
			 adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					
							public void onClick(DialogInterface dialog, int which) {
								Log.e(getString(R.string.oups),"Info");
					}
			});
			 adb.show();
		}
		else
		{
			 // Must run after the widgets are filled above, because CalculeFcm reads et_age,
			 // et_fcr, the radio buttons and the checkboxes rather than the extras.
			 CalculeFcm();
	 		if(!sval_age.equals("")&&(sval_age.length()!=0)&&(!sval_age.equals(null))&&(!sval_age.equals("null"))){et_fcm.setText(sval_fcm);	}
		}

		// Weight and height are checked independently of the block above, so both warning dialogs
		// can open at once when several extras are missing.
		if( sval_poids.length()==0	| sval_poids.equals("") |
				sval_poids.equals(null) | sval_poids.equals("null")|
				sval_taille.equals("") | sval_taille.length()==0 | sval_taille.equals(null) | sval_taille.equals("null")
				)
		{
			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
			 adb.setIcon(android.R.drawable.ic_dialog_info);
			 adb.setTitle(R.string.info);
			 adb.setMessage(R.string.err_poids_et_taille);
			 adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					
							public void onClick(DialogInterface dialog, int which) {
								Log.e(getString(R.string.oups),"Info");
					}
			});
			 adb.show();
		}
		
	// Tapping the label only explains the field; it changes no state.
	tv_fcr.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {						
			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
			 adb.setIcon(android.R.drawable.ic_dialog_info);
			 adb.setTitle(R.string.info);
			 adb.setMessage(R.string.explique_fcr);
			 adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					
							public void onClick(DialogInterface dialog, int which) {
								Log.e(getString(R.string.oups),"Info");
					}
			});
			 adb.show();											
		}
	});

	// Switching sex moves the result by 2, so it is recomputed from the current widgets, or et_fcm
	// is blanked when age or sval_fcr is empty.
	rd_homme.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
    		sval_fcr=	et_fcr.getText().toString();
    		sval_age=	et_age.getText().toString();

    		if( sval_age.length()==0	| sval_age.equals("") |
    				sval_age.equals(null) | sval_age.equals("null") |
    				sval_fcr.equals("") | sval_fcr.length()==0 | sval_fcr.equals(null) | sval_fcr.equals("null")
    				)
    		{
    			et_fcm.setText("");
    		}else
    		{
    			CalculeFcm();
    	 		if(!sval_fcm.equals("")&&(sval_fcm.length()!=0)&&(!sval_fcm.equals(null))&&(!sval_fcm.equals("null"))){et_fcm.setText(sval_fcm);	}
    		}
		}
	});
	rd_femme.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
    		sval_fcr=	et_fcr.getText().toString();
    		sval_age=	et_age.getText().toString();

    		if( sval_age.length()==0	| sval_age.equals("") |
    				sval_age.equals(null) | sval_age.equals("null") |
    				sval_fcr.equals("") | sval_fcr.length()==0 | sval_fcr.equals(null) | sval_fcr.equals("null")
    				)
    		{
    			et_fcm.setText("");
    		}else
    		{
    			CalculeFcm();
    	 		if(!sval_fcm.equals("")&&(sval_fcm.length()!=0)&&(!sval_fcm.equals(null))&&(!sval_fcm.equals("null"))){et_fcm.setText(sval_fcm);	}
    		}
		}
	});

	// onFocusChange runs on both gaining and losing focus and the focus flag is ignored, so these
	// checks run each time the field is entered or left.
	et_age.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
		@Override
      	public void onFocusChange(View vue, boolean focus) {
    		
    		sval_fcr=	et_fcr.getText().toString();
    		sval_age=	et_age.getText().toString();

    		if (sval_age.length()>0)
    		{
    			// Comparing with sval_age_ori keeps the warning from reopening each time focus
    			// passes over an unchanged age.
    			if(!sval_age_ori.equals(sval_age))
    			{
	    			// Integer.parseInt throws NumberFormatException unless the text is a plain
	    			// integer, so the field's content must be numeric here.
	    			int val_age=Integer.parseInt(sval_age);
	    			if(val_age<18)							
	    			{
		    			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
		    			adb.setIcon(android.R.drawable.ic_dialog_info);
		    			adb.setTitle(R.string.info);
		    			adb.setMessage(R.string.explique_age_moins);
		    			adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
		   					
								public void onClick(DialogInterface dialog, int which) {
									Log.e(getString(R.string.oups),"Info");
		    			}
		   				});
		   				adb.show();	 				
	    			}					
	    			// Ages outside 18..50 only trigger an explanation; the value is kept as typed.
	    			if(val_age>50)							
	    			{
		    			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
		    			adb.setIcon(android.R.drawable.ic_dialog_info);
		    			adb.setTitle(R.string.info);
		    			adb.setMessage(R.string.explique_age_plus);
		    			adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
		   					
								public void onClick(DialogInterface dialog, int which) {
									Log.e(getString(R.string.oups),"Info");
		    			}
		   				});
		   				adb.show();	 				
	    			}	
    			}
    		}
			
    		// sval_age_ori is updated only when both age and sval_fcr are present, so an age typed
    		// while sval_fcr is empty is checked again on the next focus change.
    		if( sval_age.length()==0	| sval_age.equals("") |
    				sval_age.equals(null) | sval_age.equals("null") |
    				sval_fcr.equals("") | sval_fcr.length()==0 | sval_fcr.equals(null) | sval_fcr.equals("null")
    				)
    		{
    			et_fcm.setText("");
    		}else
    		{
		 		CalculeFcm();
		 		sval_age_ori=sval_age+"";
		 		if(!sval_fcm.equals("")&&(sval_fcm.length()!=0)&&(!sval_fcm.equals(null))&&(!sval_fcm.equals("null"))){et_fcm.setText(sval_fcm);	}
    		}
    	}
	});
	
	// Weight is clamped to 30..110. Example: typing 25 shows explique_poids_moins, rewrites the
	// field as 30 and records "30" as accepted, so leaving the field again shows nothing.
	et_poi.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
		@Override
      	public void onFocusChange(View vue, boolean focus) {
    		sval_poids=	et_poi.getText().toString();
			
    		if (sval_poids.length()>0)
    		{
    			if(!sval_poids_ori.equals(sval_poids))
    			{
	    			int val_poids=Integer.parseInt(sval_poids);
	    			if(val_poids<30)							
	    			{
		    			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
		    			adb.setIcon(android.R.drawable.ic_dialog_info);
		    			adb.setTitle(R.string.info);
		    			adb.setMessage(R.string.explique_poids_moins);
		    			adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
		   					
								public void onClick(DialogInterface dialog, int which) {
									Log.e(getString(R.string.oups),"Info");
		    			}
		   				});
		   				adb.show();
		   				
		   				// The clamps also set surpoids (unchecked at 30, checked at 110);
		   				// setChecked does not fire the checkbox's click listener, so et_fcm is not
		   				// recomputed by this step.
		   				sval_poids="30";
		   				et_poi.setText(sval_poids);
		   				cb_surpoids.setChecked(false);
	    			}					
	    			if(val_poids>110)							
	    			{
		    			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
		    			adb.setIcon(android.R.drawable.ic_dialog_info);
		    			adb.setTitle(R.string.info);
		    			adb.setMessage(R.string.explique_poids_plus);
		    			adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
		   					
								public void onClick(DialogInterface dialog, int which) {
									Log.e(getString(R.string.oups),"Info");
		    			}
		   				});
		   				adb.show();
		   				
		   				sval_poids="110";
		   				et_poi.setText(sval_poids);
		   				cb_surpoids.setChecked(true);
	    			}	
    			}
    		}
     		// An empty weight puts 60 into the field but leaves sval_poids and sval_poids_ori
     		// empty.
     		if( sval_poids.length()==0	| sval_poids.equals("") |
     				sval_poids.equals(null) | sval_poids.equals("null")
     				)
     		{
     			et_poi.setText("60");
     		}else
     		{
     			sval_poids_ori=sval_poids+"";
     		}
    	}
	});
	
	// Height is clamped to 120..230 with the same once-per-change check as weight; for example 250
	// becomes 230 after the dialog.
	et_tai.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
		@Override
      	public void onFocusChange(View vue, boolean focus) {
    		sval_taille=	et_tai.getText().toString();
    		
    		if (sval_taille.length()>0)
    		{
    			if(!sval_taille_ori.equals(sval_taille))
    			{
	    			int val_taille=Integer.parseInt(sval_taille);
	    			if(val_taille<120)							
	    			{
		    			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
		    			adb.setIcon(android.R.drawable.ic_dialog_info);
		    			adb.setTitle(R.string.info);
		    			adb.setMessage(R.string.explique_taille_moins);
		    			adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
		   					
								public void onClick(DialogInterface dialog, int which) {
									Log.e(getString(R.string.oups),"Info");
		    			}
		   				});
		   				adb.show();	
		   				sval_taille="120";
		   				et_tai.setText(sval_taille);
	    			}					
	    			if(val_taille>230)							
	    			{
		    			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
		    			adb.setIcon(android.R.drawable.ic_dialog_info);
		    			adb.setTitle(R.string.info);
		    			adb.setMessage(R.string.explique_taille_plus);
		    			adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
		   					
								public void onClick(DialogInterface dialog, int which) {
									Log.e(getString(R.string.oups),"Info");
		    			}
		   				});
		   				adb.show();
		   				sval_taille="230";
		   				et_tai.setText(sval_taille);
	   					
	    			}	
    			}
    		}
    		
     		// An empty height keeps the field empty, so on OK it is saved as "?".
     		if( sval_taille.length()==0	| sval_taille.equals("") |
     				sval_taille.equals(null) | sval_taille.equals("null")
     				)
     		{
     			et_tai.setText("");
     		}else
     		{
     			sval_taille_ori=sval_taille+"";
     		}
    	}
	});
	
	// Values below 39 or above 109 show explique_fcr but are kept as typed, unlike weight and
	// height.
	et_fcr.setOnFocusChangeListener(new EditText.OnFocusChangeListener() {
		@Override
      	public void onFocusChange(View vue, boolean focus) {
    		sval_fcr=	et_fcr.getText().toString();
    		sval_age=	et_age.getText().toString();

    		if (sval_fcr.length()>0)
    		{
    			// The derived value is refreshed here only when sval_fcr differs from the last
    			// accepted one; changing only the age is handled by et_age's own listener.
    			if(!sval_fcr_ori.equals(sval_fcr))
    			{
	    			int val_fcr=Integer.parseInt(sval_fcr);
	    			if(val_fcr<39 )							
	    			{
		    			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
		    			adb.setIcon(android.R.drawable.ic_dialog_info);
		    			adb.setTitle(R.string.info);
		    			adb.setMessage(R.string.explique_fcr);
		    			adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
		   					
								public void onClick(DialogInterface dialog, int which) {
									Log.e(getString(R.string.oups),"Info");
		    			}
		   				});
		   				adb.show();
	    			}
	    			if(val_fcr>109)							
	    			{
		    			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
		    			adb.setIcon(android.R.drawable.ic_dialog_info);
		    			adb.setTitle(R.string.info);
		    			adb.setMessage(R.string.explique_fcr);
		    			adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
		   					
								public void onClick(DialogInterface dialog, int which) {
									Log.e(getString(R.string.oups),"Info");
		    			}
		   				});
		   				adb.show();	 				
	    			}	
					
		    		// sval_fcr_ori advances only when an age is also present, so without an age
		    		// the next focus change repeats the range dialogs.
		    		if( sval_age.length()==0	| sval_age.equals("") |
		    				sval_age.equals(null) | sval_age.equals("null") |
		    				sval_fcr.equals("") | sval_fcr.length()==0 | sval_fcr.equals(null) | sval_fcr.equals("null")
		    				)
		    		{
		    			et_fcm.setText("");
		    		}else
		    		{
				 		CalculeFcm();
				 		sval_fcr_ori=sval_fcr+"";
				 		if(!sval_fcm.equals("")&&(sval_fcm.length()!=0)&&(!sval_fcm.equals(null))&&(!sval_fcm.equals("null"))){et_fcm.setText(sval_fcm);	}
		    		}
    			}
    		}
    	}
	});
		
	
	// Each flag changes the adjustment in CalculeFcm, so toggling any of the five boxes recomputes
	// et_fcm, or blanks it while age or sval_fcr is empty.
	cb_fumeur.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
    		sval_fcr=	et_fcr.getText().toString();
    		sval_age=	et_age.getText().toString();
    		if( sval_age.length()==0	| sval_age.equals("") |
    				sval_age.equals(null) | sval_age.equals("null") |
    				sval_fcr.equals("") | sval_fcr.length()==0 | sval_fcr.equals(null) | sval_fcr.equals("null")
    				)
    		{
    			et_fcm.setText("");
    		}else
    		{
    			CalculeFcm();
    			if(!sval_fcm.equals("")&&(sval_fcm.length()!=0)&&(!sval_fcm.equals(null))&&(!sval_fcm.equals("null"))){et_fcm.setText(sval_fcm);	}
    		}
		}
	});	
	cb_surpoids.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
    		sval_fcr=	et_fcr.getText().toString();
    		sval_age=	et_age.getText().toString();
    		if( sval_age.length()==0	| sval_age.equals("") |
    				sval_age.equals(null) | sval_age.equals("null") |
    				sval_fcr.equals("") | sval_fcr.length()==0 | sval_fcr.equals(null) | sval_fcr.equals("null")
    				)
    		{
    			et_fcm.setText("");
    		}else
    		{
    			CalculeFcm();
    			if(!sval_fcm.equals("")&&(sval_fcm.length()!=0)&&(!sval_fcm.equals(null))&&(!sval_fcm.equals("null"))){et_fcm.setText(sval_fcm);	}
    		}		}
	});	
	cb_sportif.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
    		sval_fcr=	et_fcr.getText().toString();
    		sval_age=	et_age.getText().toString();
    		if( sval_age.length()==0	| sval_age.equals("") |
    				sval_age.equals(null) | sval_age.equals("null") |
    				sval_fcr.equals("") | sval_fcr.length()==0 | sval_fcr.equals(null) | sval_fcr.equals("null")
    				)
    		{
    			et_fcm.setText("");
    		}else
    		{
    			CalculeFcm();
    			if(!sval_fcm.equals("")&&(sval_fcm.length()!=0)&&(!sval_fcm.equals(null))&&(!sval_fcm.equals("null"))){et_fcm.setText(sval_fcm);	}
    		}		}
	});	
	cb_fatigue.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
    		sval_fcr=	et_fcr.getText().toString();
    		sval_age=	et_age.getText().toString();
    		if( sval_age.length()==0	| sval_age.equals("") |
    				sval_age.equals(null) | sval_age.equals("null") |
    				sval_fcr.equals("") | sval_fcr.length()==0 | sval_fcr.equals(null) | sval_fcr.equals("null")
    				)
    		{
    			et_fcm.setText("");
    		}else
    		{
    			CalculeFcm();
    			if(!sval_fcm.equals("")&&(sval_fcm.length()!=0)&&(!sval_fcm.equals(null))&&(!sval_fcm.equals("null"))){et_fcm.setText(sval_fcm);	}
    		}		}
	});	
	cb_expert.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
    		sval_fcr=	et_fcr.getText().toString();
    		sval_age=	et_age.getText().toString();
    		if( sval_age.length()==0	| sval_age.equals("") |
    				sval_age.equals(null) | sval_age.equals("null") |
    				sval_fcr.equals("") | sval_fcr.length()==0 | sval_fcr.equals(null) | sval_fcr.equals("null")
    				)
    		{
    			et_fcm.setText("");
    		}else
    		{
    			CalculeFcm();
    			if(!sval_fcm.equals("")&&(sval_fcm.length()!=0)&&(!sval_fcm.equals(null))&&(!sval_fcm.equals("null"))){et_fcm.setText(sval_fcm);	}
    		}		}
	});	
    //
    // Bouton de validation du profil
    //

	bouton_ok.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {
    		// The focused field's listener first takes its value in; then sval_age and sval_fcr are
    		// checked as the listeners left them, or as the intent left them if no listener has run
    		// yet. The fields are re-read from the widgets only after validation passes.
    		View focus = getWindow().getDecorView().findFocus();
    		if (focus != null) focus.clearFocus();
    		
    		boolean age_invalide = (sval_age.length()==0	| sval_age.equals("") |
    												sval_age.equals(null) | sval_age.equals("null")
    								);
    		boolean fcr_invalide=
    								( sval_fcr.equals("") | age_invalide
    								);
    		if( sval_fcr.length()==0	| fcr_invalide |
    				sval_fcr.equals(null) | sval_fcr.equals("null")
    				)
    		{
    			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
    			 adb.setIcon(android.R.drawable.ic_dialog_info);
    			 adb.setTitle(R.string.info);
    			 adb.setMessage(R.string.profile_incomplet);
    			 adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
    					
    							public void onClick(DialogInterface dialog, int which) {
    								Log.e(getString(R.string.oups),"Info");
    					}
    			});
    			 adb.show();
    		}else
    		{
        		
	     		// A missing weight or height does not block saving; it is stored as "?", which
	     		// onCreate turns back into an empty field.
	     		if( sval_poids.length()==0	| sval_poids.equals("") |
	     				sval_poids.equals(null) | sval_poids.equals("null")
	     				)
	     		{
	     			sval_poids="?";
	     		}
        		
	     		if( sval_taille.equals("") | sval_taille.length()==0 | sval_taille.equals(null) | sval_taille.equals("null")
	     				)
	     		{
	     			sval_taille="?";
	     		}
	     		// Exactly one radio button is expected to be checked; if neither were, sval_sexe
	     		// would keep whatever CalculeFcm or the intent last left in it.
	     		if(rd_homme.isChecked()){sval_sexe="homme";}
	     		if(rd_femme.isChecked()){sval_sexe="femme";}
	     		
	    		// The fields are re-read only after validation, so the saved age and sval_fcr are
	    		// the widgets' current text.
	    		sval_fcr=	et_fcr.getText().toString();
	    		sval_age=	et_age.getText().toString();
	    		// Unset flags are saved as "normal", whereas CalculeFcm stores "" for them; both
	    		// differ from the keyword, so onCreate reads either as unchecked.
	    		if(cb_fumeur.isChecked()){sval_fumeur="fumeur"; }else{sval_fumeur="normal";}
	    		if(cb_surpoids.isChecked()){sval_surpoids="surpoids"; }else{sval_surpoids="normal";}
	    		if(cb_sportif.isChecked()){sval_sportif="sportif"; }else{sval_sportif="normal";}
	    		if(cb_fatigue.isChecked()){sval_fatigue="fatigue"; }else{sval_fatigue="normal";}
	    		if(cb_expert.isChecked()){sval_expert="expert"; }else{sval_expert="normal";}
	    		
	    		// Saved order:
	    		// sexe;fcr;age;fumeur;surpoids;sportif;fatigue;expert;fcm;poids;taille, with
	    		// sval_fcm as CalculeFcm last left it.
	    		sval_profile=sval_sexe+";"+sval_fcr+";"+sval_age+";"+sval_fumeur+";"+sval_surpoids+";"+sval_sportif+";"+sval_fatigue+";"+sval_expert+";"+sval_fcm+";"+sval_poids+";"+sval_taille;
	    		
	    		if(sval_profile!=null)
        		{
        			// The file name is fixed, so each confirmation replaces the previously saved
        			// profile.
        			EcritureProfile("frsprofile.txt",sval_profile);
        		}
	    		
	    		// The caller receives result code 1 only on this path; leaving with Back sets no
	    		// result, so the caller gets RESULT_CANCELED.
	    		setResult(1);
	    		finish();
	    		return;
    		}					
		}
    });
    
    bt_interro.setOnClickListener(new View.OnClickListener() {					
		@Override
		public void onClick(View v) {						
			AlertDialog.Builder adb=new AlertDialog.Builder(ProfileActivity.this);
			 adb.setIcon(android.R.drawable.ic_dialog_info);
			 adb.setTitle(R.string.info);
			 adb.setMessage(R.string.explique_profile);
			 adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
					
							public void onClick(DialogInterface dialog, int which) {
								Log.e(getString(R.string.oups),"Info");
					}
			});
			 adb.show();
		}
    });
    }

    /**
     * Writes chaine_write as the whole content of fichier inside the app's private "Elvizo"
     * directory; failures are reported through ErreurDialog with codes 000011 (write) and 000012
     * (close), not thrown.
     */
    private void EcritureProfile(String fichier, String chaine_write) {
		BufferedWriter writer_q = null;
		// ecrire les fichier stream
		try {
		    // getDir creates the directory if needed and returns it; MODE_PRIVATE keeps it inside
		    // the app's own storage.
		    File dir = getDir("Elvizo", Context.MODE_PRIVATE);
		    File file_write = new File(dir.getAbsolutePath()+File.separator+fichier);
		    // createNewFile returns false when the file already exists, and the FileOutputStream
		    // then truncates it, so the file holds only the newest line.
		    file_write.createNewFile();
		    writer_q=new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file_write)));
			writer_q.write(chaine_write);
			// Closing here flushes the buffer; the second close in finally has no effect on a
			// BufferedWriter that is already closed and only matters when write throws first.
			writer_q.close();
		} catch (Exception e1) {
		    e1.printStackTrace();
		    ErreurDialog("File write error","000011");
		} finally {
			try {
				if (writer_q != null)
					writer_q.close();
			} catch (IOException e) {
				e.printStackTrace();
				ErreurDialog("File close error","000012");
			}
		}

	}

    /**
     * Reads the sex, flags, age and sval_fcr straight from the widgets into the sval_* fields,
     * then sets sval_fcm; sval_fcr is read but not used in the result. Callers check that age is
     * non-empty before calling.
     */
    private void CalculeFcm(){
    	
		if(rd_homme.isChecked()){sval_sexe="homme";}
		if(rd_femme.isChecked()){sval_sexe="femme";}
    	
		sval_fcr=	et_fcr.getText().toString();
		sval_age=	et_age.getText().toString();
    	
		if(cb_fumeur.isChecked()){sval_fumeur="fumeur"; }else{sval_fumeur="";}
		if(cb_surpoids.isChecked()){sval_surpoids="surpoids"; }else{sval_surpoids="";}
		if(cb_sportif.isChecked()){sval_sportif="sportif"; }else{sval_sportif="";}
		if(cb_fatigue.isChecked()){sval_fatigue="fatigue"; }else{sval_fatigue="";}
		if(cb_expert.isChecked()){sval_expert="expert"; }else{sval_expert="";}
		
		// Needs an integer age; empty or non-numeric text throws NumberFormatException, which is
		// why every caller first checks for an empty age.
		int nval_age=Integer.parseInt(sval_age);
		// Points subtracted from the base value: femme +2, fumeur +2, surpoids +3, fatigue +2,
		// sportif -4, expert -3, so sportif and expert raise the result.
		int etat_variant=0;
		
		if(sval_sexe.equals("femme")){etat_variant=etat_variant+2;};
		if(sval_fumeur.equals("fumeur")){etat_variant=etat_variant+2;};
		if(sval_surpoids.equals("surpoids")){etat_variant=etat_variant+3;};
		if(sval_sportif.equals("sportif")){etat_variant=etat_variant-4;};
		if(sval_fatigue.equals("fatigue")){etat_variant=etat_variant+2;};
		if(sval_expert.equals("expert")){etat_variant=etat_variant-3;};
		
		// The cast truncates toward zero. Example: age 30 gives 208.754 - 22.02 = 186.734, so 186;
		// a woman who smokes and is overweight has etat_variant 7, giving "179", while a man with
		// sportif and expert has -7, giving "193".
		double nval_fcm=208.754-(0.734*nval_age);
		int int_nval_fcm=(int)nval_fcm;
		int_nval_fcm=int_nval_fcm-etat_variant;
		sval_fcm=		Integer.toString(int_nval_fcm);
		
		
    }
	/**
	 * Shows Err_num and Message as "code: message" in a warning dialog whose button only logs; it
	 * is used for the file errors in EcritureProfile.
	 */
	private void ErreurDialog(String Message,String Err_num)
	{				 	
		 AlertDialog.Builder adb=new AlertDialog.Builder(this);
		 adb.setIcon(android.R.drawable.stat_sys_warning);
		 adb.setTitle(R.string.titre_erreurdialog);
		 adb.setMessage(Err_num+": "+Message);
		 adb.setPositiveButton(R.string.ok,new DialogInterface.OnClickListener() {
		 				
		 				public void onClick(DialogInterface dialog, int which) {
		 					Log.e(getString(R.string.oups),"ErreurDialog");
		 		}
		 });
		 adb.show();
	    
	}
}
