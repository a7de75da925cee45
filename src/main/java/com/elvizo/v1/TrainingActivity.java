/*
 * Lets the user build a weekly training plan and saves it to a private text file. onCreate wires
 * two steppers, seven day check boxes, three level radios and a validate button. The steppers move
 * indexes through localized duration and sessions-per-week tables. controleCheck holds the ticked
 * days to at most the chosen session count. Validation compares the day count from nombreJourCheck
 * with that session count. On a match, Entrainement fills jour1 to jour4 via remplirJours, builds
 * one line per session for the chosen level, and writes them through EcritureSeanceEntrainement;
 * the activity then returns result 1 and finishes.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import elvizo.v1.R;

public class TrainingActivity extends Activity {

	Button  	bouton_valider;
	ImageButton bouton_e_moins;
	ImageButton bouton_e_plus;
	ImageButton bouton_s_moins;
	ImageButton bouton_s_plus;
	private Button 		bt_interro;
	TextView  	tv_ent;
	TextView  	tv_fois;
	CheckBox  	chk_lu, chk_ma, chk_me, chk_je, chk_ve, chk_sa, chk_di;
	RadioButton rd_facile, rd_moyen, rd_confirme;
	/**
	 * Duration labels indexed by curseur_ent. The literal values are replaced by localized strings
	 * in onCreate before anything is shown. The cursor's range of 0 to 4 depends on these five
	 * entries.
	 */
	String 		table_ent[] = {"1 mois","2 mois","3 mois","6 mois","1 an"};
	/**
	 * Session-count labels indexed by curseur_fois (0 to 3); entry i stands for i+1 sessions. The
	 * rest of the class finds the current choice by comparing tv_fois text with these entries, not
	 * by reading the cursor.
	 */
	String 		table_fois[] = {"1 fois","2 fois","3 fois","4 fois"};
	int 		curseur_ent = 0, curseur_fois = 0;
	/**
	 * Day codes of the chosen days in week order, filled by remplirJours. They start empty and
	 * nothing in the class clears them, so remplirJours sees them empty only on its first call.
	 */
	String 		jour1 = "", jour2 = "", jour3 = "", jour4 = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_training);
		
		// Localizing the tables before tv_ent and tv_fois are first set means the shown text and
		// the later equality checks against the tables use the same strings.
		table_ent[0] = getString(R.string.un_mois);
		table_ent[1] = getString(R.string.deux_mois);
		table_ent[2] = getString(R.string.trois_mois);
		table_ent[3] = getString(R.string.six_mois);
		table_ent[4] = getString(R.string.un_an);
		table_fois[0] = getString(R.string.une_fois);
		table_fois[1] = getString(R.string.deux_fois);
		table_fois[2] = getString(R.string.trois_fois);
		table_fois[3] = getString(R.string.quatre_fois);

		// Init des variables
		bouton_valider= (Button) findViewById(R.id.button_ok);
		bouton_e_moins= (ImageButton) findViewById(R.id.imageButton_e_moins);
		bouton_e_plus= (ImageButton) findViewById(R.id.imageButton_e_plus);
		bouton_s_moins= (ImageButton) findViewById(R.id.imageButton_s_moins);
		bouton_s_plus= (ImageButton) findViewById(R.id.imageButton_s_plus);
		bt_interro= (Button) findViewById(R.id.button_interro);
		tv_ent= (TextView) findViewById(R.id.textView_ent);
		tv_fois= (TextView) findViewById(R.id.textView_min);
		chk_lu= (CheckBox) findViewById(R.id.checkBox_lu);
		chk_ma= (CheckBox) findViewById(R.id.checkBox_ma);
		chk_me= (CheckBox) findViewById(R.id.checkBox_me);
		chk_je= (CheckBox) findViewById(R.id.checkBox_je);
		chk_ve= (CheckBox) findViewById(R.id.checkBox_ve);
		chk_sa= (CheckBox) findViewById(R.id.checkBox_sa);
		chk_di= (CheckBox) findViewById(R.id.checkBox_di);
		rd_facile = (RadioButton) findViewById(R.id.radio0);
		rd_moyen = (RadioButton) findViewById(R.id.radio1);
		rd_confirme = (RadioButton) findViewById(R.id.radio2);
		// Shows entry 0 of each table, matching the cursors' initial value.
		tv_ent.setText(table_ent[curseur_ent]);
		tv_fois.setText(table_fois[curseur_fois]);
		
		// Listener bouton (-)
		bouton_e_moins.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		      // Stops at index 0, so a click on the first duration does nothing.
		      if (curseur_ent > 0)
		      {
		    	  curseur_ent--;
		    	  tv_ent.setText(table_ent[curseur_ent]);		    	  
		      }	
		   }
		});
		
		// Listener bouton (+)
		bouton_e_plus.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		      // 4 is the last index of table_ent's five entries, so a click at the top leaves the
		      // cursor and text unchanged.
		      if (curseur_ent < 4 )
		      {
		    	  curseur_ent++;
		    	  tv_ent.setText(table_ent[curseur_ent]);
		      }	
		   }
		});

		// Listener bouton (-)
		bouton_s_moins.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		      // Lowering the session count first clears all seven days, so the selection cannot
		      // hold more days than the new count. This happens even when the cursor is already at
		      // 0.
		      chk_lu.setChecked(false);
		      chk_ma.setChecked(false);
		      chk_me.setChecked(false);
		      chk_je.setChecked(false);
		      chk_ve.setChecked(false);
		      chk_sa.setChecked(false);
		      chk_di.setChecked(false);
		      if (curseur_fois > 0)
		      {
		    	  curseur_fois--;
		    	  tv_fois.setText(table_fois[curseur_fois]);		    	  
		      }	
		   }
		});
		
		// Listener bouton (+)
		bouton_s_plus.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
			  // 3 is the last index of table_fois. Raising the count keeps the ticked days, since
			  // having fewer days than sessions is caught only when the user validates.
			  if (curseur_fois < 3 )
		      {
				 curseur_fois++;
				 tv_fois.setText(table_fois[curseur_fois]);
		      }	
		   }
		});
		
		// Listener Checkbox lu
		chk_lu.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		      // Each day box runs the same check after its state has toggled, which may undo a
		      // tick that exceeds the session count.
		      controleCheck(chk_lu);			      
		   }
		});
		// Listener Checkbox ma
		chk_ma.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		      controleCheck(chk_ma);		      
		   }
		});
		// Listener Checkbox me
		chk_me.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		      controleCheck(chk_me);			      
		   }
		});
		// Listener Checkbox je
		chk_je.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		      controleCheck(chk_je);				      
		   }
		});
		// Listener Checkbox ve
		chk_ve.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		      controleCheck(chk_ve);				      
		   }
		});
		// Listener Checkbox sa
		chk_sa.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		      controleCheck(chk_sa);				      
		   }
		});
		// Listener Checkbox di
		chk_di.setOnClickListener(new View.OnClickListener() {
		   @Override
		   public void onClick(View v) {
		      controleCheck(chk_di);				      
		   }
		});
		
		// Listener bouton bouton_valider
		bouton_valider.setOnClickListener(new View.OnClickListener() {
				   @Override
				   public void onClick(View v) {
					   // Because && binds tighter than ||, this is true when, for whichever label
					   // is shown, the checked-day count differs from its session number. Example:
					   // the second label (two sessions) with three days checked makes the second
					   // clause true and opens the error dialog.
					   if (tv_fois.getText().equals(table_fois[0]) && nombreJourCheck() != 1 || tv_fois.getText().equals(table_fois[1]) && nombreJourCheck() != 2 ||
						   tv_fois.getText().equals(table_fois[2]) && nombreJourCheck() != 3 || tv_fois.getText().equals(table_fois[3]) && nombreJourCheck() != 4)
					   {
						   // Erreur
						   AlertDialog.Builder adb = new AlertDialog.Builder(TrainingActivity.this);
				           adb.setIcon(android.R.drawable.stat_sys_warning);
				           adb.setTitle(getString(R.string.titre_erreurdialog));
				           adb.setMessage(getString(R.string.err_jour_ent));
				           adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The OK button only logs; the dialog closes and the user can
								// change the days.
								Log.e(getString(R.string.oups),"ErreurDialog");
							}

				           });
				           adb.show();	
					   }
					   else
					   {
						   // Enregistrer les series
						   Entrainement();
						   setResult(1);
						   finish();
					   }
				   }
			});
		
		// Opens a help dialog and changes no state.
		bt_interro.setOnClickListener(new View.OnClickListener() {
			   @Override
			   public void onClick(View v) {
				   AlertDialog.Builder adb = new AlertDialog.Builder(TrainingActivity.this);
			           adb.setIcon(android.R.drawable.ic_dialog_info);
			           adb.setTitle(R.string.info);
			           adb.setMessage(R.string.explique_training);
			           adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){
	
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e(getString(R.string.oups),"Info");
						}
	
			           });
			           adb.show();	   
			   }
			});
		
	}
	
	/**
	 * Called after chk has toggled. If chk is now checked and the number of checked days exceeds
	 * the shown session count, it is unchecked again. Example: with the two-session label and
	 * Monday and Wednesday ticked, ticking Friday gives 3 > 2, so Friday is cleared. Unticking
	 * never reverts, because chk.isChecked() is then false.
	 */
	private void controleCheck(CheckBox chk)
	{
		if (tv_fois.getText().equals(table_fois[0]) && nombreJourCheck()>1 && chk.isChecked())
			chk.setChecked(false);
		if (tv_fois.getText().equals(table_fois[1]) && nombreJourCheck()>2 && chk.isChecked())
			chk.setChecked(false);
		if (tv_fois.getText().equals(table_fois[2]) && nombreJourCheck()>3 && chk.isChecked())
			chk.setChecked(false);
		if (tv_fois.getText().equals(table_fois[3]) && nombreJourCheck()>4 && chk.isChecked())
			chk.setChecked(false);
	}
	
	/**
	 * Steps compte from 0 to 6, with one switch case per weekday from Monday to Sunday, and counts
	 * the checked boxes. The result lies between 0 and 7.
	 */
	private int nombreJourCheck()
	{
		int compte = 0, nbcheck = 0;
		
		do
		{
			switch(compte)
			{
			case 0:
				if (chk_lu.isChecked()) nbcheck++;
				break;
			case 1:
				if (chk_ma.isChecked()) nbcheck++;
				break;
			case 2:
				if (chk_me.isChecked()) nbcheck++;
				break;
			case 3:
				if (chk_je.isChecked()) nbcheck++;
				break;
			case 4:
				if (chk_ve.isChecked()) nbcheck++;
				break;
			case 5:
				if (chk_sa.isChecked()) nbcheck++;
				break;
			case 6:
				if (chk_di.isChecked()) nbcheck++;
				break;
			}	// Fin switch
			
			compte++;
		}while(compte < 7);
		
		return nbcheck;
	}
	
	/**
	 * The three level blocks are independent ifs, so if more than one level radio were checked,
	 * later blocks would overwrite the slots. Within a level, the branch matching the shown label
	 * first calls remplirJours with the session count. It then fills that many slots, one per
	 * chosen day in week order, and slots beyond the count stay empty.
	 */
	private void Entrainement()
	{
		// One slot per session, up to four. Each slot is either "" or a line of the form "<tv_ent
		// text>;<day code jourN>;ElviZo: <plan>". If no level radio is checked, all slots
		// stay "" and the file is rewritten empty.
		String seances_ent[] = {"", "",	"", ""};
		
		// Les jours d'entrainement sont remplis dans l'ordre
		// dans les variables jour1 a jour4

		// 1/ Calculer le programme d'entrainement en fonction des variables (duree, fois)
		// 2/ Ecrire les seances dans un fichier (dans le repertoire /data/data)

		// 1/ Entrainement facile
		if (rd_facile.isChecked())
		{
			if (tv_fois.getText().equals(table_fois[0]))
			{
				// Une fois au choix
				remplirJours(1);
				// Example: the line becomes "<tv_ent text>;<jour1>;ElviZo: 15min
				// <facile string>".
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 15min "+getString(R.string.facile); 
			}
			if (tv_fois.getText().equals(table_fois[1]))
			{
				// Deux seances selon le jour
				remplirJours(2);
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 15min "+getString(R.string.facile);
				// Slots 1 and 3 get a three-part plan joined with the et string, while slots 0 and
				// 2 repeat the single 15min plan.
				seances_ent[1] = tv_ent.getText()+";"+jour2+";"+"ElviZo: 5min "+getString(R.string.facile)+" " +getString(R.string.et)+" 10min "+getString(R.string.endurance)+ " "+getString(R.string.et)+" 5min "+getString(R.string.facile);
			}
			if (tv_fois.getText().equals(table_fois[2]))
			{
				// Trois seances selon le jour
				remplirJours(3);
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 15min "+getString(R.string.facile);
				seances_ent[1] = tv_ent.getText()+";"+jour2+";"+"ElviZo: 5min "+getString(R.string.facile)+" " +getString(R.string.et)+" 10min "+getString(R.string.endurance)+ " "+getString(R.string.et)+" 5min "+getString(R.string.facile);
				seances_ent[2] = tv_ent.getText()+";"+jour3+";"+"ElviZo: 15min "+getString(R.string.facile);
			}
			if (tv_fois.getText().equals(table_fois[3]))
			{
				// Quatre seances selon le jour
				remplirJours(4);
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 15min "+getString(R.string.facile);
				seances_ent[1] = tv_ent.getText()+";"+jour2+";"+"ElviZo: 5min "+getString(R.string.facile)+" " +getString(R.string.et)+" 10min "+getString(R.string.endurance)+ " "+getString(R.string.et)+" 5min "+getString(R.string.facile);
				seances_ent[2] = tv_ent.getText()+";"+jour3+";"+"ElviZo: 15min "+getString(R.string.facile);
				seances_ent[3] = tv_ent.getText()+";"+jour4+";"+"ElviZo: 5min "+getString(R.string.facile)+" "+getString(R.string.et)+" 10min "+getString(R.string.endurance)+" "+getString(R.string.et)+" 5min "+getString(R.string.facile);
			}			
		}	// Fin if facile
		
		// Same layout as the easy level, with longer plain sessions. For four sessions, slot 1
		// adds a cardio_resume block between endurance and the final part.
		if (rd_moyen.isChecked())
		{
			if (tv_fois.getText().equals(table_fois[0]))
			{
				// Une fois au choix
				remplirJours(1);
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 35min "+getString(R.string.facile); 
			}
			if (tv_fois.getText().equals(table_fois[1]))
			{
				// Deux seances selon le jour
				remplirJours(2);
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 25min "+getString(R.string.facile);
				seances_ent[1] = tv_ent.getText()+";"+jour2+";"+"ElviZo: 10min "+getString(R.string.facile)+" " +getString(R.string.et)+" 15min "+getString(R.string.endurance)+ " "+getString(R.string.et)+" 5min "+getString(R.string.facile);
			}
			if (tv_fois.getText().equals(table_fois[2]))
			{
				// Trois seances selon le jour
				remplirJours(3);
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 20min "+getString(R.string.facile);
				seances_ent[1] = tv_ent.getText()+";"+jour2+";"+"ElviZo: 10min "+getString(R.string.facile)+" " +getString(R.string.et)+" 15min "+getString(R.string.endurance)+ " "+getString(R.string.et)+" 5min "+getString(R.string.facile);
				seances_ent[2] = tv_ent.getText()+";"+jour3+";"+"ElviZo: 20min "+getString(R.string.facile);
			}
			if (tv_fois.getText().equals(table_fois[3]))
			{
				// Quatre seances selon le jour
				remplirJours(4);
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 20min "+getString(R.string.facile);
				seances_ent[1] = tv_ent.getText()+";"+jour2+";"+"ElviZo: 10min "+getString(R.string.facile)+" " +getString(R.string.et)+" 10min "+getString(R.string.endurance)+ " "+getString(R.string.et)+" 5min "+getString(R.string.cardio_resume)+" "+getString(R.string.et)+" 5min "+getString(R.string.facile);
				seances_ent[2] = tv_ent.getText()+";"+jour3+";"+"ElviZo: 20min "+getString(R.string.facile);
				seances_ent[3] = tv_ent.getText()+";"+jour4+";"+"ElviZo: 10min "+getString(R.string.facile)+" " +getString(R.string.et)+" 15min "+getString(R.string.endurance)+ " "+getString(R.string.et)+" 5min "+getString(R.string.facile);		      
			}			      
		}	// Fin if moyen

		// For three or four sessions, slot 1 includes a block written as "3" directly followed by
		// the fois string and then "3min" plus cardio_resume, with no space between the 3 and the
		// fois text.
		if (rd_confirme.isChecked())
		{
			if (tv_fois.getText().equals(table_fois[0]))
			{
				// Une fois au choix
				remplirJours(1);
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 50min "+getString(R.string.facile); 
			}
			if (tv_fois.getText().equals(table_fois[1]))
			{
				// Deux seances selon le jour
				remplirJours(2);
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 45min "+getString(R.string.facile);
				seances_ent[1] = tv_ent.getText()+";"+jour2+";"+"ElviZo: 20min "+getString(R.string.facile)+" " +getString(R.string.et)+" 20min "+getString(R.string.endurance)+ " "+getString(R.string.et)+" 10min "+getString(R.string.facile);
			}
			if (tv_fois.getText().equals(table_fois[2]))
			{
				// Trois seances selon le jour
				remplirJours(3);
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 45min "+getString(R.string.facile);
				seances_ent[1] = tv_ent.getText()+";"+jour2+";"+"ElviZo: 20min "+getString(R.string.facile)+" " +getString(R.string.et)+" 3"+getString(R.string.fois)+" 3min "+getString(R.string.cardio_resume)+" "+getString(R.string.et)+" 10min "+getString(R.string.facile);
				seances_ent[2] = tv_ent.getText()+";"+jour3+";"+"ElviZo: 20min "+getString(R.string.facile)+" " +getString(R.string.et)+" 20min "+getString(R.string.endurance)+ " "+getString(R.string.et)+" 10min "+getString(R.string.facile);
			}
			if (tv_fois.getText().equals(table_fois[3]))
			{
				// Quatre seances selon le jour
				remplirJours(4);
				seances_ent[0] = tv_ent.getText()+";"+jour1+";"+"ElviZo: 45min "+getString(R.string.facile);
				seances_ent[1] = tv_ent.getText()+";"+jour2+";"+"ElviZo: 20min "+getString(R.string.facile)+" " +getString(R.string.et)+" 3"+getString(R.string.fois)+" 3min "+getString(R.string.cardio_resume)+" 3min "+getString(R.string.facile)+" "+getString(R.string.et)+" 10min "+getString(R.string.facile);
				seances_ent[2] = tv_ent.getText()+";"+jour3+";"+"ElviZo: 45min "+getString(R.string.facile);
				seances_ent[3] = tv_ent.getText()+";"+jour4+";"+"ElviZo: 20min "+getString(R.string.facile)+" " +getString(R.string.et)+" 20min "+getString(R.string.endurance)+ " "+getString(R.string.et)+" 10min "+getString(R.string.facile);		      
			}			      
		}	// Fin if confirme
		
		// 2/ Ecriture des fichiers de seances sur le disque
		if (tv_fois.getText().equals(table_fois[0]))
		{
			// Une fois au choix
			EcritureSeanceEntrainement("rsent.txt", seances_ent[0],"","","");
		}
		// Like the single-session branch above, each branch passes the first N slots and empty
		// strings for the rest. Empty strings are skipped when writing, so the file gets at most N
		// lines.
		if (tv_fois.getText().equals(table_fois[1]))
		{
			// Deux seances selon le jour
			EcritureSeanceEntrainement("rsent.txt", seances_ent[0],seances_ent[1],"","");
		}
		if (tv_fois.getText().equals(table_fois[2]))
		{
			// Trois seances selon le jour
			EcritureSeanceEntrainement("rsent.txt", seances_ent[0],seances_ent[1],seances_ent[2],"");
		}
		if (tv_fois.getText().equals(table_fois[3]))
		{
			// Quatre seances selon le jour
			EcritureSeanceEntrainement("rsent.txt", seances_ent[0],seances_ent[1],seances_ent[2],seances_ent[3]);
		}		
		
	}	// Fin methode Entrainement
	
	/**
	 * Walks the day boxes from Monday to Sunday and puts each checked day's code into the first
	 * jour slot still empty, up to foisJour slots. It assumes exactly foisJour boxes are checked,
	 * as validation ensures. Some slot tests are left out where that count already rules a slot
	 * out.
	 */
	private void remplirJours(int foisJour)
	{
		switch(foisJour)
		{
			case 1:
				// With one session, each checked day overwrites jour1, so the last checked day in
				// week order would win; validation allows exactly one day.
				if (chk_lu.isChecked())	jour1 = getString(R.string.lu);
				if (chk_ma.isChecked())
				{
					jour1 = getString(R.string.ma);					
				}
				if (chk_me.isChecked())
				{
					jour1 = getString(R.string.me); 					
				}
				if (chk_je.isChecked())
				{
					jour1 = getString(R.string.je);
				}
				if (chk_ve.isChecked())
				{
					jour1 = getString(R.string.ve);							
				}
				if (chk_sa.isChecked())
				{
					jour1 = getString(R.string.sa); 				
				}
				if (chk_di.isChecked())
				{
					jour1 = getString(R.string.di);		   
				}					
				break;
			case 2:
				// Example: Tuesday and Saturday checked gives ma in the empty jour1, then sa finds
				// jour1 set and goes to jour2. Sunday always goes to jour2, because a second
				// checked day must precede it.
				if (chk_lu.isChecked())	jour1 = getString(R.string.lu);
				if (chk_ma.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.ma);
					else
						jour2 = getString(R.string.ma);
				}
				if (chk_me.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.me); 
					else
						jour2 = getString(R.string.me); 
				}
				if (chk_je.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.je); 
					else
						jour2 = getString(R.string.je);
				}
				if (chk_ve.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.ve); 
					else 
						jour2 = getString(R.string.ve);				
				}
				if (chk_sa.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.sa); 
					else
						jour2 = getString(R.string.sa); 					   					
				}
				if (chk_di.isChecked())
				{
					jour2 = getString(R.string.di);		   
				}					
				break;
			case 3:
				if (chk_lu.isChecked())	jour1 = getString(R.string.lu);
				if (chk_ma.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.ma);
					else
						jour2 = getString(R.string.ma);
				}
				if (chk_me.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.me); 
					else if (jour2.equals(""))
						jour2 = getString(R.string.me); 
					else
						jour3 = getString(R.string.me); 
				}
				if (chk_je.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.je);
					else if (jour2.equals(""))
						jour2 = getString(R.string.je); 
					else
						jour3 = getString(R.string.je);					
				}
				if (chk_ve.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.ve);
					else if (jour2.equals(""))
						jour2 = getString(R.string.ve); 
					else
						jour3 = getString(R.string.ve);									
				}
				// Saturday never goes to jour1: with three days checked, at least one earlier day
				// has already filled it. Example: Thursday, Saturday and Sunday give je in jour1,
				// sa in jour2 and di in jour3.
				if (chk_sa.isChecked())
				{
					if (jour2.equals(""))
						jour2 = getString(R.string.sa); 
					else
						jour3 = getString(R.string.sa); 								   					
				}
				if (chk_di.isChecked())
				{
					jour3 = getString(R.string.di);		   
				}					
				break;
			case 4:
				// Example: Monday, Wednesday, Friday and Sunday give lu in jour1, me in jour2
				// (jour1 taken), ve in jour3 (jour2 taken) and di in jour4.
				if (chk_lu.isChecked())	jour1 = getString(R.string.lu);
				if (chk_ma.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.ma);
					else
						jour2 = getString(R.string.ma);
				}
				if (chk_me.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.me); 
					else if (jour2.equals(""))
						jour2 = getString(R.string.me); 
					else
						jour3 = getString(R.string.me); 
				}
				if (chk_je.isChecked())
				{
					if (jour1.equals(""))
						jour1 = getString(R.string.je); 
					else if (jour2.equals(""))
						jour2 = getString(R.string.je); 
					else if (jour3.equals(""))
						jour3 = getString(R.string.je);
					else
						jour4 = getString(R.string.je);						
				}
				// With four days checked, only Saturday and Sunday can follow Friday, so at least
				// one earlier day has filled jour1 and the test starts at jour2.
				if (chk_ve.isChecked())
				{
					if (jour2.equals(""))
						jour2 = getString(R.string.ve); 
					else if (jour3.equals(""))
						jour3 = getString(R.string.ve);
					else
						jour4 = getString(R.string.ve);	
				}
				if (chk_sa.isChecked())
				{
					// Only Sunday can follow Saturday, so with four days at least two earlier days
					// have filled jour1 and jour2.
					if (jour3.equals(""))
						jour3 = getString(R.string.sa); 
					else
						jour4 = getString(R.string.sa); 					   					
				}
				if (chk_di.isChecked())
				{
					jour4 = getString(R.string.di);		   
				}					
				break;
		}		
	}
	
	/**
	 * Writes the non-empty entries to fichier inside the app's private "Elvizo" directory,
	 * one per line. On error it shows a dialog with a numbered code instead of throwing.
	 */
	private void EcritureSeanceEntrainement(String fichier, String chaine_write1,String chaine_write2,String chaine_write3,String chaine_write4)
	{
	      // Kept null until the stream opens, so the finally block closes only a writer that
	      // exists.
	      BufferedWriter writer=null;
	      try
	      {
	         // getDir creates the directory when it is missing and returns its File.
	         File dir = this.getDir("Elvizo", MODE_PRIVATE); //Creating an internal dir;
	         File file_write = new File(dir.getAbsolutePath()+File.separator+fichier);
	         // si le fichier n'existe pas il est creer
	         file_write.createNewFile();
	         // Opening without append mode truncates the file, so each save replaces the previous
	         // plan instead of adding to it.
	         writer= new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file_write)));
	         // The first three entries end with a newline and the fourth does not. A four-session
	         // file therefore has no trailing newline, while shorter ones do.
	         if (!chaine_write1.equals(""))
	         writer.write(chaine_write1+"\n");
	         if (!chaine_write2.equals(""))
	        	writer.write(chaine_write2+"\n");
	         if (!chaine_write3.equals(""))
		        writer.write(chaine_write3+"\n");
	         if (!chaine_write4.equals(""))
		        writer.write(chaine_write4);
	         // Closing here flushes the buffered text. The close in finally then has no effect,
	         // because closing an already closed writer does nothing.
	         writer.close();
	      }
	      catch (Exception e)
	      {
	           e.printStackTrace();
	           // Any failure, from creating the file through the writes, ends here and shows code
	           // 000011 instead of propagating, so the caller carries on regardless.
	           ErreurDialog("File write error","000011");
	      } 
	      finally 
	      { 
	        // Runs after both success and failure, and covers a write failure that left the writer
	        // open.
	        if (writer != null) try {
	        writer.close();
	        } catch (IOException e1) { e1.printStackTrace();ErreurDialog("File close error","000012"); }
	      }		
	}
	
	/**
	 * Builds the message as code, colon and text, for example "000011: File write error". The OK
	 * button only logs.
	 */
	private void ErreurDialog(String Message, String Err_num)
	{
		AlertDialog.Builder adb = new AlertDialog.Builder(TrainingActivity.this);
        adb.setIcon(android.R.drawable.stat_sys_warning);
        adb.setTitle(R.string.titre_erreurdialog);
        adb.setMessage(Err_num+": "+Message);
        adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener(){

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e(getString(R.string.oups),"ErreurDialog");
			}

        });
        adb.show();
	}
}
