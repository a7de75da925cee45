/*
 * Edits, adds or deletes one semicolon-separated record in split.txt inside the app-private Elvizo
 * directory, chosen by the int extra action_request (1 edit, 2 add, 3 show read-only and delete on
 * OK) and the record text passed in info_split. onCreate loads every record into table_listsplit
 * through CompteurFract then LectureFract, keeping the three built-in records when the file has no
 * lines, finds the row equal to info_split and fills the EditTexts from its fields. The OK button
 * copies the EditTexts into the String fields, validates them with controleSaisie for modes 1 and
 * 2, builds the new record, changes table_listsplit and rewrites the whole file with
 * EcritureListFract before finishing with result 1. A record holds id, title, one to three blocks
 * "Pn;tts;trs;fos;total", then seance and prepa, so it has 9, 14 or 19 fields.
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
import android.widget.EditText;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import elvizo.v1.R;

public class FractManageActivity extends Activity {
	
	/**
	 * Intent extra keys: info_split carries the selected record line exactly as stored,
	 * action_request the mode 1, 2 or 3.
	 */
	final String EXTRA_INFOSPLIT = "info_split";
	final String EXTRA_ACTION = "action_request";	 
	
    private Button bouton_ok, bt_interro;
    /**
     * Mode from the intent; 0 when the extra is absent, which matches no case in either switch.
     */
    private int action_manage;
    /**
     * Set to "split.txt" by each handled mode before any file call uses it.
     */
    private String fileName = "";
    /**
     * Built as "" + extra, so a missing extra gives the text "null", which matches no row.
     */
    private String info_split = "";
    /**
     * Record assembled on OK before it is put into table_listsplit.
     */
    private String final_split = "";
    EditText et_titre, et_prepa, et_seance,
             et_fos1, et_tts1, et_trs1,
             et_fos2, et_tts2, et_trs2,
             et_fos3, et_tts3, et_trs3;
    TextView tv_prepa,
             tv_tts1, tv_trs1,
             tv_tts2, tv_trs2,
             tv_tts3, tv_trs3;
    
    /**
     * Used as the record list when split.txt has no lines; otherwise replaced by the file rows.
     * Each built-in has 14 fields, e.g. for row 2 seance is field 12 ("2") and prepa field 13
     * ("01:00").
     */
    String[] table_listsplit = {
    		"1;Sitting Resistance;P1;05:00;03:00;2;00:16:00;P2;00:30;00:40;5;00:05:50;P3;05:00;03:00;2;00:16:00;2;00:30",
            "2;Sitting Cardio;P1;01:00;01:00;3;00:06:00;P2;02:00;02:00;2;00:08:00;2;01:00",
            "3;Sitting Speed;P1;00:30;00:30;10;00:10:00;P2;00:40;00:30;5;00:05:50;1;00:40"};
    /**
     * info_split cut on ";"; String.split drops trailing empty strings, so a record ending in
     * empty fields yields fewer entries.
     */
    String[] enreg_split;
    /**
     * Index in table_listsplit of the row equal to info_split; keeps its default 0 when no row
     * matches.
     */
    int position_split;
    /**
     * These Strings hold the EditText values copied on OK; controleSaisie reads them, so they must
     * be filled before it runs.
     */
    String titre = "";
    String prepa = "";
    String seance = "";
    String fos1 = "";
    String tts1 = "";
    String trs1 = "";
    String fos2 = "";
    String tts2 = "";
    String trs2 = "";
    String fos3 = "";
    String tts3 = "";
    String trs3 = "";
    /**
     * Row count of table_listsplit for add and delete; also the base of the id given to an added
     * record.
     */
    int nb_split = 0;
	
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
	      super.onCreate(savedInstanceState);
	      setContentView(R.layout.activity_fract_manage);
	      Intent intent = getIntent();
		  // Concatenation turns a null extra into "null" rather than leaving the field null.
		  info_split = "" +  intent.getStringExtra(EXTRA_INFOSPLIT);
		  action_manage = intent.getIntExtra(EXTRA_ACTION, 0);
	      bouton_ok = (Button) findViewById(R.id.Button_fract);
	      bt_interro = (Button) findViewById(R.id.button_interro);
	      tv_prepa = (TextView) findViewById(R.id.textView_prepa);
	      tv_tts1 =  (TextView) findViewById(R.id.textView_tts1);
	      tv_trs1 =  (TextView) findViewById(R.id.textView_trs1);
	      tv_tts2 =  (TextView) findViewById(R.id.textView_tts2);
	      tv_trs2 =  (TextView) findViewById(R.id.textView_trs2);
	      tv_tts3 =  (TextView) findViewById(R.id.textView_tts3);
	      tv_trs3 =  (TextView) findViewById(R.id.textView_trs3);
	      // The "mm:ss" hints match the five-character format controleSaisie accepts.
	      tv_prepa.setText(getString(R.string.preparation) + " " + "mm:ss");
	      tv_tts1.setText(getString(R.string.tps_travail) + " " + "mm:ss");
	      tv_trs1.setText(getString(R.string.tps_repos) + " " + "mm:ss");
	      tv_tts2.setText(getString(R.string.tps_travail) + " " + "mm:ss");
	      tv_trs2.setText(getString(R.string.tps_repos) + " " + "mm:ss");
	      tv_tts3.setText(getString(R.string.tps_travail) + " " + "mm:ss");
	      tv_trs3.setText(getString(R.string.tps_repos) + " " + "mm:ss");

	      switch (action_manage){

	          case 1:
	        	  
	              fileName = "split.txt";
	              // Counts file lines; 0 also covers a missing or unreadable file.
	              nb_split = CompteurFract(fileName);

                  // The table is resized to exactly the counted lines so LectureFract can fill
                  // every slot; with no lines the built-ins stay.
                  if ( nb_split > 0){
	                 table_listsplit = new String[nb_split];
		             LectureFract(fileName);
	                 }

                  // Linear search with no break, so the last equal row wins; the do-while runs
                  // once before testing, which holds because the table is never empty here (file
                  // lines or three built-ins).
                  int k=0;
                  do{
                	  if (table_listsplit[k].equals(info_split))
                		  {
                		      position_split = k;
                		  }
	                  k++;
                  } while (k < table_listsplit.length);

                  // Field layout: 0 id, 1 title, then each block n starts at 2+5(n-1) with marker,
                  // tts, trs, fos and total; seance and prepa are the last two fields.
                  enreg_split = info_split.split(";");
	              et_prepa = (EditText) findViewById(R.id.editText_prepa);
	              et_titre = (EditText) findViewById(R.id.editText_titre);
	              et_seance = (EditText) findViewById(R.id.editText_seance);
	              et_fos1 = (EditText) findViewById(R.id.editText_fos1);
	              et_tts1 = (EditText) findViewById(R.id.editText_tts1);
	              et_trs1 = (EditText) findViewById(R.id.editText_trs1);
		      	  et_fos2 = (EditText) findViewById(R.id.editText_fos2);
	              et_tts2 = (EditText) findViewById(R.id.editText_tts2);
	              et_trs2 = (EditText) findViewById(R.id.editText_trs2);
	              et_fos3 = (EditText) findViewById(R.id.editText_fos3);
	              et_tts3 = (EditText) findViewById(R.id.editText_tts3);
	              et_trs3 = (EditText) findViewById(R.id.editText_trs3);

                  et_titre.setText(enreg_split[1]);

                  // 19 fields means three blocks; block 3 starts at 12, so tts3 is 13, trs3 14,
                  // fos3 15, and seance and prepa take 17 and 18.
                  if( enreg_split.length == 19 )
		          {
                	  // The total fields (6, 11, 16) are not shown; they are rewritten as
                	  // "00:00:00" on save.
                	  et_seance.setText(enreg_split[17]);
                	  et_prepa.setText(enreg_split[18]);
                	  et_fos1.setText(enreg_split[5]);
 		              et_tts1.setText(enreg_split[3]);
 		              et_trs1.setText(enreg_split[4]);
			          et_fos2.setText(enreg_split[10]);
 		              et_tts2.setText(enreg_split[8]);
 		              et_trs2.setText(enreg_split[9]);
			          et_fos3.setText(enreg_split[15]);
 		              et_tts3.setText(enreg_split[13]);
 		              et_trs3.setText(enreg_split[14]);
		          }
                 else if ( enreg_split.length == 14 )
		          {
                	  // Two blocks: 14 fields, so seance is 12 and prepa 13.
                	  et_seance.setText(enreg_split[12]);
                	  et_prepa.setText(enreg_split[13]);
                	  et_fos1.setText(enreg_split[5]);
 		              et_tts1.setText(enreg_split[3]);
 		              et_trs1.setText(enreg_split[4]);
			          et_fos2.setText(enreg_split[10]);
 		              et_tts2.setText(enreg_split[8]);
 		              et_trs2.setText(enreg_split[9]);
		          }
                else
                	{
                    // Any other length is read as the one-block layout of 9 fields, seance 7 and
                    // prepa 8.
                    et_seance.setText(enreg_split[7]);
                    et_prepa.setText(enreg_split[8]);
                    et_fos1.setText(enreg_split[5]);
		                et_tts1.setText(enreg_split[3]);
		                et_trs1.setText(enreg_split[4]);

                	}

	              break;
	              
	          // Add mode loads the table only to know its rows and count; the EditTexts start
	          // empty.
	          case 2:
	        	  
	              fileName = "split.txt";
	              nb_split = CompteurFract(fileName);

                  // With no line in the file the built-in records stay in use, so they are counted.
                  if (nb_split > 0){
	              table_listsplit = new String[nb_split];
		             LectureFract(fileName);
                  } else nb_split = table_listsplit.length;

	              // The EditTexts are looked up here so the OK handler can read them.
	              et_prepa = (EditText) findViewById(R.id.editText_prepa);
	              et_titre = (EditText) findViewById(R.id.editText_titre);
	              et_seance = (EditText) findViewById(R.id.editText_seance);
	              et_fos1 = (EditText) findViewById(R.id.editText_fos1);
	              et_tts1 = (EditText) findViewById(R.id.editText_tts1);
	              et_trs1 = (EditText) findViewById(R.id.editText_trs1);
		      	  et_fos2 = (EditText) findViewById(R.id.editText_fos2);
	              et_tts2 = (EditText) findViewById(R.id.editText_tts2);
	              et_trs2 = (EditText) findViewById(R.id.editText_trs2);
	              et_fos3 = (EditText) findViewById(R.id.editText_fos3);
	              et_tts3 = (EditText) findViewById(R.id.editText_tts3);
	              et_trs3 = (EditText) findViewById(R.id.editText_trs3);

	              break;

	          // Delete mode loads and searches like edit mode but also sets nb_split, which the
	          // rebuild on OK needs.
	          case 3:

	              fileName = "split.txt";
	              nb_split = CompteurFract(fileName);

                  // With no line in the file the built-in records stay in use, so they are counted.
                  if (nb_split > 0){
	              table_listsplit = new String[nb_split];
		             LectureFract(fileName);
	                 } else nb_split = table_listsplit.length;

                  int h=0;
                  do{
                	  if (table_listsplit[h].equals(info_split))
	                      {
                		      position_split = h;
	                      }
	                  h++;
	              } while (h < table_listsplit.length);

                  enreg_split = info_split.split(";");
                  et_prepa = (EditText) findViewById(R.id.editText_prepa);
                  et_titre = (EditText) findViewById(R.id.editText_titre);
                  et_seance = (EditText) findViewById(R.id.editText_seance);
                  et_fos1 = (EditText) findViewById(R.id.editText_fos1);
                  et_tts1 = (EditText) findViewById(R.id.editText_tts1);
                  et_trs1 = (EditText) findViewById(R.id.editText_trs1);
  		          et_fos2 = (EditText) findViewById(R.id.editText_fos2);
                  et_tts2 = (EditText) findViewById(R.id.editText_tts2);
                  et_trs2 = (EditText) findViewById(R.id.editText_trs2);
                  et_fos3 = (EditText) findViewById(R.id.editText_fos3);
                  et_tts3 = (EditText) findViewById(R.id.editText_tts3);
                  et_trs3 = (EditText) findViewById(R.id.editText_trs3);
                  
                  // Fields are disabled so the shown record cannot be changed; validation is also
                  // skipped for this mode on OK.
                  et_prepa.setEnabled(false);
		          et_titre.setEnabled(false);
		          et_seance.setEnabled(false);
		          et_fos1.setEnabled(false);
		          et_tts1.setEnabled(false);
		          et_trs1.setEnabled(false);
		          et_fos2.setEnabled(false);		          			          
		          et_tts2.setEnabled(false);
		          et_trs2.setEnabled(false);
		          et_fos3.setEnabled(false);
		          et_tts3.setEnabled(false);
		          et_trs3.setEnabled(false);

	              et_titre.setText(enreg_split[1]);

	              if( enreg_split.length == 19 )
			          {
	                	  et_seance.setText(enreg_split[17]);
	                	  et_prepa.setText(enreg_split[18]);
	                	  et_fos1.setText(enreg_split[5]);
	 		              et_tts1.setText(enreg_split[3]);
	 		              et_trs1.setText(enreg_split[4]);
				          et_fos2.setText(enreg_split[10]);
	 		              et_tts2.setText(enreg_split[8]);
	 		              et_trs2.setText(enreg_split[9]);
				          et_fos3.setText(enreg_split[15]);
	 		              et_tts3.setText(enreg_split[13]);
	 		              et_trs3.setText(enreg_split[14]);
			          }
	                 else if ( enreg_split.length == 14 )
			          {
                          et_seance.setText(enreg_split[12]);
                          et_prepa.setText(enreg_split[13]);
                          et_fos1.setText(enreg_split[5]);
		                  et_tts1.setText(enreg_split[3]);
		                  et_trs1.setText(enreg_split[4]);
				          et_fos2.setText(enreg_split[10]);
		                  et_tts2.setText(enreg_split[8]);
		                  et_trs2.setText(enreg_split[9]);
			          }
	                else
	                	{
	                    et_seance.setText(enreg_split[7]);
	                    et_prepa.setText(enreg_split[8]);
	                    et_fos1.setText(enreg_split[5]);
		                et_tts1.setText(enreg_split[3]);
		                et_trs1.setText(enreg_split[4]);
	                	}

	              break;

	          default: break;

	      }
	              
		  bouton_ok.setOnClickListener(new View.OnClickListener()
	        {

	         // Runs on OK: reads every field, validates for modes 1 and 2, then saves and
	         // finishes, or shows an error and stays open.
	         public void onClick(View v)
		         {
	        	  boolean check_onglet;
	    	      titre = "" + et_titre.getText().toString();
	  	          prepa = "" + et_prepa.getText().toString();
	  	          seance = "" + et_seance.getText().toString();
	  	          fos1 = "" + et_fos1.getText().toString();
		          tts1 = "" + et_tts1.getText().toString();
		          trs1 = "" + et_trs1.getText().toString();
		          fos2 = "" + et_fos2.getText().toString();
		          tts2 = "" + et_tts2.getText().toString();
		          trs2 = "" + et_trs2.getText().toString();
		          fos3 = "" + et_fos3.getText().toString();
		          tts3 = "" + et_tts3.getText().toString();
		          trs3 = "" + et_trs3.getText().toString();
		          
		          // True only for edit and add; delete mode never validates.
		          check_onglet = ((action_manage == 1) | (action_manage == 2));
	  	          	          
		          // "|" binds tighter than "&&", so this is check_onglet && (any empty required
		          // field or failed format); "|" evaluates every test, and controleSaisie runs
		          // only when check_onglet is true.
		          if (check_onglet && titre.equals("") | prepa.equals("") | 
		        		               seance.equals("") | 
		        		               fos1.equals("")  |
		        		               (controleSaisie() == false))
                   {
		        	  // The error dialog only dismisses; the activity stays open with the entered
		        	  // values kept.
		        	  AlertDialog.Builder adb = new AlertDialog.Builder((FractManageActivity.this));
                      adb.setIcon(android.R.drawable.ic_dialog_info);
                      adb.setTitle(R.string.info);
                      adb.setMessage(R.string.erreur_saisie);
                      adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() 
                      {
	                     public void onClick(DialogInterface dialog, int which)
	                      {
	                      }
	                 });
	              adb.show();
                  }
                  else
                  {
                	  
                      switch (action_manage)
	                  {

                          case 1:

                              // The block count is chosen from fos2 and fos3 only: e.g. fos2 "5"
                              // and fos3 "" gives two blocks and 14 fields.
                              if (fos3.equals("") && fos2.equals(""))
		                   {
		                    // The id is the row index plus one, and each block total is written as
		                    // "00:00:00".
		                    final_split =  Integer.toString(position_split + 1) + ";" +
		    		                      titre + ";" +
		    		                       
		    		                      "P1" + ";" +
		    		                      tts1 + ";" +
		    		                      trs1 + ";" +
		    		                      fos1 + ";" +
		    		                      "00:00:00" + ";" +
		    		                      seance + ";" +
		    		                      prepa;
		                   }
                          else if (fos3.equals(""))
		                   {
		                    final_split =  Integer.toString(position_split + 1) + ";" +
                                          titre + ";" +
                                           
                                          "P1" + ";" +
                                          tts1 + ";" +
                                          trs1 + ";" +
                                          fos1 + ";" +
                                          "00:00:00" + ";" +
                                          "P2" + ";" +
                                          tts2 + ";" +
                                          trs2 + ";" +
                                          fos2 + ";" +
                                          "00:00:00" + ";" +
                                          seance + ";" +
                                          prepa;
		                   }
		                  else
		                   {
                          final_split =  Integer.toString(position_split + 1) + ";" +
                                         titre + ";" +
                                          
                                         "P1" + ";" +
                                         tts1 + ";" +
                                         trs1 + ";" +
                                         fos1 + ";" +
                                         "00:00:00" + ";" +
                                         "P2" + ";" +
                                         tts2 + ";" +
                                         trs2 + ";" +
                                         fos2 + ";" +
                                         "00:00:00" + ";" +
                                         "P3" + ";" +
                                         tts3 + ";" +
                                         trs3 + ";" +
                                         fos3 + ";" +
                                         "00:00:00" + ";" +
                                         seance + ";" +
                                         prepa;
		                   }

                          // Only the edited row changes; the other rows and their ids stay as
                          // loaded.
                          table_listsplit[position_split] = final_split + "" ;

                          // The whole table is written, so when the file had no lines the built-in
                          // rows are saved along with the edit.
                          EcritureListFract(fileName);

                              // Result code 1 is set before finish so the caller receives it.
                              setResult(1);
                              finish();

		                 break;
		                 
                          case 2:

                              if (fos3.equals("") && fos2.equals(""))
		                   {
                               // The new id follows the row count: with 3 rows the added record
                               // gets "4".
                               final_split =  Integer.toString(nb_split + 1) + ";" +
                                              titre + ";" +
                                               
                                              "P1" + ";" +
                                              tts1 + ";" +
                                              trs1 + ";" +
                                              fos1 + ";" +
                                              "00:00:00" + ";" +
                                              seance + ";" +
                                              prepa;

		                   }
                             else if (fos3.equals(""))
		                   {
                               final_split =  Integer.toString(nb_split + 1) + ";" +
                                              titre + ";" +
                                               
                                              "P1" + ";" +
                                              tts1 + ";" +
                                              trs1 + ";" +
                                              fos1 + ";" +
                                              "00:00:00" + ";" +
                                              "P2" + ";" +
                                              tts2 + ";" +
                                              trs2 + ";" +
                                              fos2 + ";" +
                                              "00:00:00" + ";" +
                                              seance + ";" +
                                              prepa;
		                   }
		                  else
		                   {
                               final_split =  Integer.toString(nb_split + 1) + ";" +
                                              titre + ";" +
                                               
                                              "P1" + ";" +
                                              tts1 + ";" +
                                              trs1 + ";" +
                                              fos1 + ";" +
                                              "00:00:00" + ";" +
                                              "P2" + ";" +
                                              tts2 + ";" +
                                              trs2 + ";" +
                                              fos2 + ";" +
                                              "00:00:00" + ";" +
                                              "P3" + ";" +
                                              tts3 + ";" +
                                              trs3 + ";" +
                                              fos3 + ";" +
                                              "00:00:00" + ";" +
                                              seance + ";" +
                                              prepa;
		                   }
                          // Copies the rows into an array one slot longer; e.g. nb_split 3 copies
                          // rows 0 to 2 and leaves slot 3 for the new record.
                          String[] expanded_listsplit = new String[nb_split + 1];
                          int i=0;
                          // The do-while copies at least one row, which holds because nb_split is
                          // a positive line count or the built-in length.
                          do {
	                          expanded_listsplit[i] = table_listsplit[i];
	                          i++;
                            } while (i < nb_split);


                          // After the loop i equals nb_split, the last slot of the new array.
                          expanded_listsplit[i] = final_split + "" ;
                          table_listsplit = new String[nb_split + 1];
                          table_listsplit = expanded_listsplit;
                          EcritureListFract(fileName);

                              setResult(1);
                              finish();

		                 break;

                          case 3:

            	          // The table is rebuilt without the row at position_split. The remaining
            	          // rows get ids 1 to n again, as edit and add number them by line, so a
            	          // later add gives no id twice.
            	          String[] reduced_listsplit = new String[nb_split -1];
		                  int j=0;
		                  int h=0;
		                  do
	                        {
	                          if (h != position_split)
		                        {
	                            // Keeps everything from the row's first ";" and puts the new id
	                            // before it: rows "1;A…", "2;B…", "3;C…" with position_split 1
	                            // become "1;A…" and "2;C…". Every kept row must contain a ";".
	                            reduced_listsplit[j] = (j + 1) + table_listsplit[h].substring(table_listsplit[h].indexOf(";"));
	                            j++;
			                    }
	                          h++;
	                        } while (h < nb_split);

                          // With a single row the table becomes empty and the file is emptied, so
                          // the next load counts 0 lines and falls back to the built-in records.
                          table_listsplit = new String[nb_split -1];
                          table_listsplit = reduced_listsplit;
                          EcritureListFract(fileName);

                              setResult(1);
                              finish();
				             break;

                          default: break;

	                  }

              }
       }

      });

		bt_interro.setOnClickListener(new View.OnClickListener()
		{

			// Shows the help text in an information dialog; OK only writes a log entry.
			public void onClick(View v)
			{
		         AlertDialog.Builder adb = new AlertDialog.Builder((FractManageActivity.this));
			     adb.setIcon(android.R.drawable.ic_dialog_info);
			     adb.setTitle(R.string.info);
			     adb.setMessage(R.string.explique_fractionner );
			     adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			        {
			         public void onClick(DialogInterface dialog, int which)
			         {
			          // Logs under the tag read from R.string.oups.
			          Log.e( getString(R.string.oups), "Info");
			         }
			        });
			       adb.show();
			      }
			    });


    }
	 /**
	  * Returns true only when prepa, tts1 and trs1 have the time format and blocks 2 and 3 are
	  * either all empty or have valid times. Format: five characters with ":" at index 2 and none
	  * elsewhere; digits are not checked, so "05:00" passes while "5:00" (length 4) and "00:05:00"
	  * (length 8) fail.
	  */
	 private boolean controleSaisie(){
		 
	   boolean result = false;   

	   // Checks are nested, so a later field is tested only after every earlier one passes; prepa,
	   // tts1 and trs1 are always required.
	   if (prepa.length() == 5 && !prepa.substring(0,1).equals(":") && !prepa.substring(1,2).equals(":") && prepa.substring(2,3).equals(":") && !prepa.substring(3,4).equals(":") && !prepa.substring(4,5).equals(":"))
	   {
	    if (tts1.length() == 5 && !tts1.substring(0,1).equals(":") && !tts1.substring(1,2).equals(":") && tts1.substring(2,3).equals(":") && !tts1.substring(3,4).equals(":") && !tts1.substring(4,5).equals(":"))
	     {
	      if (trs1.length() == 5 && !trs1.substring(0,1).equals(":") && !trs1.substring(1,2).equals(":") && trs1.substring(2,3).equals(":") && !trs1.substring(3,4).equals(":") && !trs1.substring(4,5).equals(":"))
	       {	    	     
	        // Block 2 is optional only when its count, work and rest fields are all empty, and
	        // block 3's too. Otherwise its two times must pass the same check. Block 3 is reached
	        // only after block 2 passes, and follows the same rule.
	        if (fos2.equals("") && tts2.equals("") && trs2.equals("") && fos3.equals("") && tts3.equals("") && trs3.equals("") )
	           { result = true; }
	          else if (tts2.length() == 5 && !tts2.substring(0,1).equals(":") && !tts2.substring(1,2).equals(":") && tts2.substring(2,3).equals(":") && !tts2.substring(3,4).equals(":") && !tts2.substring(4,5).equals(":"))
	           {
		        // trs2 must also pass once block 2 is not all empty; fos2 itself is not checked
		        // for format.
		        if (trs2.length() == 5 && !trs2.substring(0,1).equals(":") && !trs2.substring(1,2).equals(":") && trs2.substring(2,3).equals(":") && !trs2.substring(3,4).equals(":") && !trs2.substring(4,5).equals(":"))
		         {	    	     
		          // Block 3 may be left fully empty once block 2 passes.
		          if (fos3.equals("") && tts3.equals("") && trs3.equals("") )
		           { result = true; }
		           else if (tts3.length() == 5 && !tts3.substring(0,1).equals(":") && !tts3.substring(1,2).equals(":") && tts3.substring(2,3).equals(":") && !tts3.substring(3,4).equals(":") && !tts3.substring(4,5).equals(":"))
		          {
			          // trs3 is the last test; only here does a three-block entry set result to
			          // true.
			          if (trs3.length() == 5 && !trs3.substring(0,1).equals(":") && !trs3.substring(1,2).equals(":") && trs3.substring(2,3).equals(":") && !trs3.substring(3,4).equals(":") && !trs3.substring(4,5).equals(":"))
			           { result = true; }
			       }
		      }
		     }
	        }
	      }

	           
	   }
	   // Stays false unless one of the accepting paths above set it.
	   return result;
	    
	   }	 

	/**
	 * Returns the number of lines in the file inside the app-private "Elvizo" directory.
	 * It returns 0 when the file cannot be opened, because FileNotFoundException is an IOException
	 * and is caught here.
	 */
	private int CompteurFract(String fileName)
    {
        int nolig = 0;
        BufferedReader reader = null;
        // getDir creates the directory when it does not exist yet and returns the same path the
        // reader and writer use.
        File dir = getDir("Elvizo",Context.MODE_PRIVATE);
        File nfile_read = new File (dir.getAbsolutePath() + File.separator + fileName);
        try
        {
         // Opened with the platform default charset; only line breaks matter for counting.
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
         // The first read is outside the loop; a further readLine at end of stream also returns
         // null, so an empty file yields 0.
         String ligne = reader.readLine();
            if ( ligne != null )
            {
	         nolig++ ;
            }
         // Each non-null line adds one until readLine returns null.
         do
         {
          ligne = reader.readLine();
          if ( ligne != null )
            {
		     nolig++ ;
		    }
         } while (ligne != null) ;

          reader.close();

        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
        return nolig;
      }
    
	/**
	 * Fills table_listsplit from index 0 with the file's lines in order. table_listsplit must
	 * already have at least as many slots as the file has lines, which callers ensure by sizing it
	 * from CompteurFract just before; an IOException is only printed and leaves the unread slots
	 * as they were.
	 */
	private void LectureFract(String fileName)
    {
        int nolig = 0;
        BufferedReader reader = null;
        File dir = getDir("Elvizo",Context.MODE_PRIVATE);
        File nfile_read = new File (dir.getAbsolutePath() + File.separator + fileName);
        try
        {
         // Decodes ISO-8859-1, the same charset EcritureListFract writes.
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read),"ISO-8859-1"));
         String ligne = reader.readLine();
            if ( ligne != null )
            {
	         // The first line goes to slot 0 and each later line to the next slot.
	         table_listsplit[nolig] = ligne;
	         nolig++ ;
            }
         do
         {
          ligne = reader.readLine();
          if ( ligne != null )
            {
             table_listsplit[nolig] = ligne;
		     nolig++ ;
		    }
         } while (ligne != null) ;

          reader.close();

        }
        catch (IOException e)
        {
          e.printStackTrace();
        }
      }

	/**
	 * Overwrites the whole file with table_listsplit, one record per line and each ending in "\n",
	 * in ISO-8859-1 as every reader decodes it. FileOutputStream without append truncates the old
	 * content first; an empty table leaves an empty file. Failures are reported through
	 * ErreurDialog rather than thrown.
	 */
	private void EcritureListFract(String fichier) {
		BufferedWriter writer = null;
		File file_write = null;
	    try	    
	    { 
	       File dir = getDir("Elvizo",Context.MODE_PRIVATE);
	       file_write = new File (dir.getAbsolutePath() + File.separator + fichier);
           // Creates the file when it is absent; an existing file is left for FileOutputStream to
           // truncate.
           file_write.createNewFile();

           String chaine_write = "";
           writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file_write), "ISO-8859-1"));
           int i=0;
           // Writes rows in table order, so a row's line number matches its index for the next
           // load.
           while (i < table_listsplit.length) {
        	   chaine_write = table_listsplit[i] + "\n";
            writer.write(chaine_write);
            i++;
           }
              writer.close();

          }
	    catch (Exception e)
	      {
	        e.printStackTrace();
	        ErreurDialog("File write error", "000011");

	       } 
	    finally {
		        // On success the writer was already closed in the try block; this second close
		        // matters when write throws, and closing an already closed writer has no effect.
		        if (writer != null)
		        {try
		          {writer.close();
		      	  }
		         catch (IOException e) {
		          e.printStackTrace();
		          ErreurDialog("File close error", "000012");
		                               }  
	            }
            }
	 }
	 /**
	  * Shows a warning dialog whose text is the code, ": " and the message, e.g. "000011: File
	  * write error". show returns at once without waiting for the button, so the caller carries
	  * on.
	  */
	 private void ErreurDialog(String Message, String Err_num)	
	 {
	  AlertDialog.Builder adb = new AlertDialog.Builder((FractManageActivity.this));
	  adb.setIcon(android.R.drawable.stat_sys_warning);
	  adb.setTitle(R.string.titre_erreurdialog);
	  adb.setMessage(Err_num + ": " + Message);
	  adb.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

	  public void onClick(DialogInterface dialog, int which)
	         {
	           // OK only writes a log entry; the dialog then dismisses.
	           Log.e( getString(R.string.oups), "ErreurDialog");
	         }
	     });
	    adb.show();
	  }
	 
}
