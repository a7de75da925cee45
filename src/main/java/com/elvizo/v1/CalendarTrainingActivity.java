/*
 * Shows up to four weekly training sessions read from a private text file and hands each one to
 * the device calendar as a repeating event. onCreate reads the file into sval_ent through
 * LectureEntrainement, then parses each line to fill the four labels and to store the repeat count
 * and weekday codes in fields. The calendar button's listener reuses those fields, so it depends
 * on onCreate having parsed the lines first. A second button only shows an explanatory dialog.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

import elvizo.v1.R;

public class CalendarTrainingActivity extends Activity {
	

    TextView plan_calendrier1;
    TextView plan_calendrier2;
    TextView plan_calendrier3;
    TextView plan_calendrier4;
    Button bouton_calendrier;
    private Button bt_interro;
    
    /**
     * One raw file line per session, in file order; an empty string means that session is absent
     * and every later step skips it.
     */
    String[] sval_ent = {"","","",""};
    
    /**
     * Number of weekly repeats, taken only from the first line's duration field; it stays empty if
     * that field matches none of the known durations.
     */
    String calendar_count="";
    /**
     * Calendar weekday code per session, used as BYDAY in the repeat rule; it stays empty when the
     * line's day field is unrecognised.
     */
    String[] calendar_jour = {"","","",""};
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_training);
		
		bouton_calendrier = (Button) findViewById(R.id.button_calendrier);
	
		plan_calendrier1 = (TextView) findViewById(R.id.textView_seance1);
		plan_calendrier2 = (TextView) findViewById(R.id.textView_seance2);
		plan_calendrier3 = (TextView) findViewById(R.id.textView_seance3);
		plan_calendrier4 = (TextView) findViewById(R.id.textView_seance4);
	
		bt_interro  = (Button)findViewById(R.id.button_interro);  //interro
		
		// Any exception escaping the reader, including one from a line beyond the fourth, lands in
		// the catch below, so the screen still shows whatever lines were stored before it.
		File rsentsf  = null; //lecture des seances 
		try {
			// getDir creates the directory if it does not exist yet.
			rsentsf = getDir("Elvizo", MODE_PRIVATE);
			LectureEntrainement(rsentsf, "rsent.txt");
		} catch (Exception e) {
			Log.e("File read error", e.toString());
		}
		
		// Affichage plan
		plan_calendrier1.setText("");
		plan_calendrier2.setText("");
		plan_calendrier3.setText("");
		plan_calendrier4.setText("");
		// A line is split on ";" into duration, day code and text; each present line needs at
		// least three fields or indexing [1] or [2] throws.
		if(!sval_ent[0].equals("")){
			
			String[] sval_seance = null;
			sval_seance = sval_ent[0].split(";");
			String jour_clair="";
			// Example: a first line "2 mois;Ma;footing" gives calendar_count "9" and
			// calendar_jour[0] "TU", so the rule sent later is
			// "FREQ=WEEKLY;COUNT=9;WKST=SU;BYDAY=TU".
			if(sval_seance[0].equals("1 mois")){
				calendar_count = "5";
			}
			else if(sval_seance[0].equals("2 mois")){
				calendar_count = "9";
			}
			else if(sval_seance[0].equals("3 mois")){
				calendar_count = "13";
			}
			else if(sval_seance[0].equals("6 mois")){
				calendar_count = "26";
			}
			else if(sval_seance[0].equals("1 an")){
				calendar_count = "52";
			}
			
			if(sval_seance[1].equals("L")){jour_clair= getString(R.string.lundi);calendar_jour[0]="MO";}
			else if(sval_seance[1].equals("Ma")){jour_clair= getString(R.string.mardi);calendar_jour[0]="TU";} 
	    	else if(sval_seance[1].equals("Me")){jour_clair= getString(R.string.mercredi);calendar_jour[0]="WE";}
	    	else if(sval_seance[1].equals("J")){jour_clair= getString(R.string.jeudi);calendar_jour[0]="TH";}
	    	else if(sval_seance[1].equals("V")){jour_clair= getString(R.string.vendredi);calendar_jour[0]="FR";}
	    	else if(sval_seance[1].equals("S")){jour_clair= getString(R.string.samedi);calendar_jour[0]="SA";}
	    	else if(sval_seance[1].equals("D")){jour_clair= getString(R.string.dimanche);calendar_jour[0]="SU";}
			// Label text is the session word, the session number, the "le" string, the localized
			// day name and the third field.
			plan_calendrier1.setText(getString(R.string.seance) +"1 "+getString(R.string.le)+ " " +jour_clair+" "+sval_seance[2]);		
		}
		// Lines two to four have their first field ignored; all sessions share the repeat count
		// read from line one.
		if(!sval_ent[1].equals("")){
			String[] sval_seance = null;
			sval_seance = sval_ent[1].split(";");
			String jour_clair="";
			if(sval_seance[1].equals("L")){jour_clair= getString(R.string.lundi);calendar_jour[1]="MO";}
			else if(sval_seance[1].equals("Ma")){jour_clair= getString(R.string.mardi);calendar_jour[1]="TU";} 
	    	else if(sval_seance[1].equals("Me")){jour_clair= getString(R.string.mercredi);calendar_jour[1]="WE";}
	    	else if(sval_seance[1].equals("J")){jour_clair= getString(R.string.jeudi);calendar_jour[1]="TH";}
	    	else if(sval_seance[1].equals("V")){jour_clair= getString(R.string.vendredi);calendar_jour[1]="FR";}
	    	else if(sval_seance[1].equals("S")){jour_clair= getString(R.string.samedi);calendar_jour[1]="SA";}
	    	else if(sval_seance[1].equals("D")){jour_clair= getString(R.string.dimanche);calendar_jour[1]="SU";}
			plan_calendrier2.setText(getString(R.string.seance)  +"2 "+getString(R.string.le)+ " " +jour_clair+" "+sval_seance[2]);
		}
		if(!sval_ent[2].equals("")){
			String[] sval_seance = null;
			sval_seance = sval_ent[2].split(";");
			String jour_clair="";
			if(sval_seance[1].equals("L")){jour_clair= getString(R.string.lundi);calendar_jour[2]="MO";}
			else if(sval_seance[1].equals("Ma")){jour_clair= getString(R.string.mardi);calendar_jour[2]="TU";} 
	    	else if(sval_seance[1].equals("Me")){jour_clair= getString(R.string.mercredi);calendar_jour[2]="WE";}
	    	else if(sval_seance[1].equals("J")){jour_clair= getString(R.string.jeudi);calendar_jour[2]="TH";}
	    	else if(sval_seance[1].equals("V")){jour_clair= getString(R.string.vendredi);calendar_jour[2]="FR";}
	    	else if(sval_seance[1].equals("S")){jour_clair= getString(R.string.samedi);calendar_jour[2]="SA";}
	    	else if(sval_seance[1].equals("D")){jour_clair= getString(R.string.dimanche);calendar_jour[2]="SU";}
			plan_calendrier3.setText(getString(R.string.seance)  +"3 "+getString(R.string.le)+ " " +jour_clair+" "+sval_seance[2]);
		}
		if(!sval_ent[3].equals("")){
			String[] sval_seance = null;
			sval_seance = sval_ent[3].split(";");
			String jour_clair="";
			if(sval_seance[1].equals("L")){jour_clair= getString(R.string.lundi);calendar_jour[3]="MO";}
			else if(sval_seance[1].equals("Ma")){jour_clair= getString(R.string.mardi);calendar_jour[3]="TU";} 
	    	else if(sval_seance[1].equals("Me")){jour_clair= getString(R.string.mercredi);calendar_jour[3]="WE";}
	    	else if(sval_seance[1].equals("J")){jour_clair= getString(R.string.jeudi);calendar_jour[3]="TH";}
	    	else if(sval_seance[1].equals("V")){jour_clair= getString(R.string.vendredi);calendar_jour[3]="FR";}
	    	else if(sval_seance[1].equals("S")){jour_clair= getString(R.string.samedi);calendar_jour[3]="SA";}
	    	else if(sval_seance[1].equals("D")){jour_clair= getString(R.string.dimanche);calendar_jour[3]="SU";}
			plan_calendrier4.setText(getString(R.string.seance)  +"4 "+getString(R.string.le)+ " " +jour_clair+" "+sval_seance[2]);
		}
		
	
		// Starts one calendar-editor activity per present session, so up to four editors are
		// launched one after another from a single click.
		bouton_calendrier.setOnClickListener(new View.OnClickListener() {
			
				public void onClick(View v) {
					
					String[] rs_info ={"","",""};
								
					if(!sval_ent[0].equals("")){
				        
						// Each event begins at the moment of the click; only the repeat rule's
						// BYDAY moves the occurrences onto the chosen weekday.
						Calendar cal = Calendar.getInstance();
	            	    Intent intent = new Intent(Intent.ACTION_EDIT); 
		            	intent.setType("vnd.android.cursor.item/event"); 
		            	intent.putExtra("beginTime", cal.getTimeInMillis()); 
		            	intent.putExtra("allDay", true); 
		            	// COUNT and BYDAY come from fields filled in onCreate, so this listener
		            	// relies on that parsing having already run.
		            	intent.putExtra("rrule", "FREQ=WEEKLY;COUNT="+calendar_count+";WKST=SU;BYDAY="+calendar_jour[0]); 
		            	// The end time is one hour after the start: 60*60*1000 = 3,600,000 ms.
		            	intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000); 
		            	intent.putExtra("title", "Go running"); 
		            	// The line is split again so the event description is the same third field
		            	// shown in the label.
		            	rs_info =sval_ent[0].split(";");
		            	intent.putExtra("description",rs_info[2] ); 
		            	// The session number is appended to the location string so the four events
		            	// can be told apart.
		            	intent.putExtra("eventLocation", getString(R.string.elvizo)+" 1"); 
		            	startActivity(intent);
					}
					if(!sval_ent[1].equals("")){
						Calendar cal = Calendar.getInstance();
		            	Intent intent = new Intent(Intent.ACTION_EDIT); 
		            	intent.setType("vnd.android.cursor.item/event"); 
		            	intent.putExtra("beginTime", cal.getTimeInMillis()); 
		            	intent.putExtra("allDay", true); 
		            	intent.putExtra("rrule", "FREQ=WEEKLY;COUNT="+calendar_count+";WKST=SU;BYDAY="+calendar_jour[1]); 
		            	intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000); 
		            	intent.putExtra("title", "Go running"); 
		            	rs_info =sval_ent[1].split(";");
		            	intent.putExtra("description",rs_info[2] ); 
		            	intent.putExtra("eventLocation", getString(R.string.elvizo)+" 2"); 
		            	startActivity(intent); 
					}
					if(!sval_ent[2].equals("")){
						
						Calendar cal = Calendar.getInstance();
		            	Intent intent = new Intent(Intent.ACTION_EDIT); 
		            	intent.setType("vnd.android.cursor.item/event"); 
		            	intent.putExtra("beginTime", cal.getTimeInMillis()); 
		            	intent.putExtra("allDay", true); 
		            	intent.putExtra("rrule", "FREQ=WEEKLY;COUNT="+calendar_count+";WKST=SU;BYDAY="+calendar_jour[2]); 
		            	intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000); 
		            	intent.putExtra("title", "Go running"); 
		            	rs_info =sval_ent[2].split(";");
		            	intent.putExtra("description",rs_info[2] ); 
		            	intent.putExtra("eventLocation", getString(R.string.elvizo)+" 3"); 
		            	startActivity(intent); 
		            	}
					if(!sval_ent[3].equals("")){
						
						Calendar cal = Calendar.getInstance();
		            	Intent intent = new Intent(Intent.ACTION_EDIT); 
		            	intent.setType("vnd.android.cursor.item/event"); 
		            	intent.putExtra("beginTime", cal.getTimeInMillis()); 
		            	intent.putExtra("allDay", true); 
		            	intent.putExtra("rrule", "FREQ=WEEKLY;COUNT="+calendar_count+";WKST=SU;BYDAY="+calendar_jour[3]); 
		            	intent.putExtra("endTime", cal.getTimeInMillis()+60*60*1000); 
		            	intent.putExtra("title", "Go running"); 
		            	rs_info =sval_ent[3].split(";");
		            	intent.putExtra("description",rs_info[2] ); 
		            	intent.putExtra("eventLocation", getString(R.string.elvizo)+" 4"); 
		            	startActivity(intent); 
					}
					
				}
		});
		
		bt_interro.setOnClickListener(new View.OnClickListener(){
		public void onClick(View v) {
				// The dialog only shows help text; it neither reads nor changes any session data.
				AlertDialog.Builder adb = new AlertDialog.Builder(CalendarTrainingActivity.this);
				adb.setIcon(android.R.drawable.ic_dialog_info);
				adb.setTitle(R.string.info);
				adb.setMessage(R.string.explique_calendrier);
				adb.setPositiveButton(R.string.ok , new DialogInterface.OnClickListener() {
					
				
					public void onClick(DialogInterface dialog, int which) {
				
						// The OK button only logs, with a tag taken from a string resource; the
						// dialog closes on the press.
						Log.e(getString(R.string.oups),"Info");	
					}
				});
				
				adb.show();
			}
		});
	
	}
	
	//*************************************************************************
		private void LectureEntrainement(File dir,String fichier) {
			
			BufferedReader file_read = null;
			// The file path is built from the directory passed in by onCreate and the file name.
			File nfile_read = new File(dir.getAbsolutePath()+File.separator+fichier);
			
			try{
				file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
			}
			catch(IOException e){
				e.printStackTrace();
				return;
			}
			
			int i = 0;
			String ligne;
			
			try {
				// Lines are stored in order at indexes 0 to 3; the first read and the loop do the
				// same work and stop at end of file.
				ligne = file_read.readLine();
				if(ligne!= null){
					// Appending "" keeps the line's content, so the stored value is a non-null
					// string equal to the line.
					sval_ent[i] = ligne+"";
					i++;
				}
				do{
					ligne = file_read.readLine();
					if(ligne!= null){
						// A fifth line's index is past the array's end, and the resulting
						// exception is not an IOException, so it leaves this method and is caught
						// in onCreate.
						sval_ent[i] = ligne+"";
						i++;
					}
				} while (ligne != null); 
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				// Fermé aussi quand une cinquième ligne ou une erreur de lecture interrompt la boucle
				try { file_read.close(); } catch (IOException e) { e.printStackTrace(); }
			}
			
			
		}
}
