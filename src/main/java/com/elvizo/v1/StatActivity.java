package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Environment;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import elvizo.v1.R;

public class StatActivity extends Activity {

	TextView tv_km;
	TextView tv_time;
	String stat_distance	= "";
	String stat_duree		= "";
	
	long la_duree				= 0;
	long la_distance		= 0;
	
	File dir					= null;
	File sdcard;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stat);
		
		// Instanciation des textview
		tv_km		= (TextView) findViewById(R.id.textkm);
		tv_time		= (TextView) findViewById(R.id.texttime);
		
		if (checkExternalMedia()) 
		{
			// Récup. des données des fichiers du répertoire Elvizo
			
			File[] la_liste = ChargeSDListFile();
			
			if (la_liste != null) //la liste ne doit pas etre vide	
			{	
			   if (la_liste.length > 0)
				 {
				   int i=0;
				   do
				     { // On parcours tout le repertoire Elvizo
					  sdcard = Environment.getExternalStorageDirectory();
					  //Get the text file
					  File dir = new File (sdcard.getAbsolutePath() + File.separator + "Elvizo");
					  		
					  String nom_fichier = "";
					  nom_fichier = la_liste[i].getName();
					  LectureFichier (dir, nom_fichier);

					  		  i++;
					      }while(i<la_liste.length);
				 
				 
						}else{
								tv_km.setText("Il faut bien commencer un jour...");
							 }
			   }else{
				   tv_km.setText("Il faut bien commencer un jour...");
				   }
		    }
			
			// Affichage de la distance
		  
			if (la_distance >= 1000) 
			{
				long distance_km = la_distance/1000;
				
				long distance_me = la_distance - (distance_km*1000);
				
				stat_distance = Long.toString(distance_km) + "km " + Long.toString(distance_me) + "m";
			} else {
					long distance_me = la_distance;
					stat_distance = Long.toString(distance_me) + "m";
				   }
			
			// On affiche, sauf si le message "Il faut bien commencer un jour..." est déjà là
			if (tv_km.getText().length() == 0) tv_km.setText(stat_distance);
			
			//Affichage de la durée
			
			long duree_hh = la_duree/3600;
			long duree_mm = (la_duree - (3600*duree_hh)) / 60;
			long duree_ss = la_duree - (3600*duree_hh) - (60*duree_mm);
			
			stat_duree = Long.toString(duree_hh) + " " + getString(R.string.heure) + " " + Long.toString(duree_mm) + " " + getString(R.string.min) + " " + Long.toString(duree_ss) + " " + getString(R.string.sec);
		
			tv_time.setText(stat_duree);
	}
	
	/**
	*
	* Method to check whether external media available and writable.
	*/
	private boolean checkExternalMedia() 
	// Nous verifierons la disponibilité ou non de la carte sd 
	{
	  boolean mExternalStorageAvailable 		= false;
	  boolean 		mExternalStorageWriteable 	= false;

	  // Etat de la carte sd
	  String state = Environment.getExternalStorageState();
	  String msg_cartesd_lecture = "";
	  String msg_cartesd_dispo	 ="";

	  if (Environment.MEDIA_MOUNTED.equals(state)) 
	        { // lecture et mise à jour
		      mExternalStorageAvailable = mExternalStorageWriteable = true;
		     } 
	  else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) 
	        { // lecture seulement 
		      mExternalStorageAvailable = true;
		      mExternalStorageWriteable = false;
		     } 
	  else {
	       // Pas de carte SD dispo
	       mExternalStorageAvailable = mExternalStorageWriteable = false;
	      }

	  if (mExternalStorageAvailable != true | mExternalStorageWriteable != true) 
	     { 
	       // Message service à réparer: Pas de Sd Card utilisable
		   
		   if (mExternalStorageAvailable) {msg_cartesd_dispo = msg_cartesd_dispo + getString(R.string.cartesd_dispo); }   else { msg_cartesd_dispo = msg_cartesd_dispo + getString(R.string.cartesd_indispo); }
		   if (mExternalStorageWriteable) {msg_cartesd_lecture = msg_cartesd_lecture + ""; } else { msg_cartesd_lecture = getString(R.string.cartesd_lecture_seule); }
		      
		       mExternalStorageAvailable = mExternalStorageWriteable = false; 
		       AlertDialog.Builder adb3 = new AlertDialog.Builder(this);
		       
		     adb3.setIcon(android.R.drawable.ic_dialog_alert);
		     adb3.setTitle(R.string.controle);
		     adb3.setMessage("Etat: " + msg_cartesd_dispo + " " + msg_cartesd_lecture);
		     adb3.setPositiveButton("OK", null);
		     adb3.show();
	  }
	 else return (mExternalStorageAvailable);
	 
	 return (mExternalStorageAvailable);      
	}
	
	// *************************************************************************
	// Action : On recherche la liste des fichiers dans le repertoire de connexion 
	private File[] ChargeSDListFile()
	{
		
		File sdcard = Environment.getExternalStorageDirectory();
		  //Get the text file
		  File elvizo = new File (sdcard.getAbsolutePath() + File.separator + "Elvizo");
		  
		  File[] list_files = elvizo.listFiles();
		
	 return list_files;
	}


	// ***********************************************************************
    // La lecture du fichier dans le sdcard
		private void LectureFichier(File dir_f, String fichier)
		{
			String 					chaine_lu 	= "";
		    
			  File nfile_read = new File(dir_f.getAbsolutePath() + File.separator + fichier);
			  
			  try {
					// read handler
					BufferedReader 	file_read 	= new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
					
					// Initialise la premiere ligne        
					String ligne = file_read.readLine(); // 1er ligne
					long nb_lg = 2;
					
					if (ligne != null) 
						{ chaine_lu 		= ligne; }
					
					
					  do 	{
							  // read next line
							  ligne = file_read.readLine();
							  
							  if (ligne != null) 
							     { 
								   chaine_lu  = ligne;
								   
								   if (nb_lg == 10) 
									   { 
									     long val_duree = 0; 
									       // variable détection Hh Mm Ss
									     String ch_duree	= "";
									     String la_hh 		= "";
									     String la_mm 		= "";
									     String la_ss 		= "";
									     
									     String[] tab_duree = chaine_lu.split(getString(R.string.gps_duree_f));
									     if (tab_duree.length > 1)
									        {
										        // On recupère la partie discriminante, qui nous donne la durée de la course: [1]
										      ch_duree	= tab_duree[1];
										      // On dissocie le heures, minutes et secondes
										        // On récupère heures...
										        la_hh 		= ch_duree.substring(2,4);
										        // minutes
										        la_mm 		= ch_duree.substring(5,7);
										        // Secondes
										        la_ss 		= ch_duree.substring(8,10);
										      
										        // Conversion en nombre
										      int v_hh	= Integer.parseInt(la_hh);
										      int v_mm	= Integer.parseInt(la_mm);
										      int v_ss	= Integer.parseInt(la_ss);
										      
										      // Nombre de secondes total
										      val_duree = (v_hh * 3600) + (v_mm * 60) + (v_ss);
										      la_duree = la_duree + val_duree;
										      }
									       // Variables distance
									     String st_distance 	= "";
									         // On récupère la distance en texte long enc KM et en m
									     int val_km 			= 0;
									     int val_me			= 0;
									     
									     String[] tab_distance = chaine_lu.split(getString(R.string.gps_distance));
									     if (tab_distance.length > 1)
										     {
										       
										       // la longueur de la chaine à récupérer (ou pas)
										       int lon_chaine_dis = getString(R.string.gps_distance).length();
										       // on récupère le début de la chaine
										       int deb_chaine_dis	= chaine_lu.indexOf(getString(R.string.gps_distance))+lon_chaine_dis+2;
										       // On la fin de la chaine à récupérer
										       int fin_chaine_dis	= chaine_lu.indexOf(getString(R.string.gps_duree_f)); 
										       
										       st_distance = chaine_lu.substring(deb_chaine_dis,fin_chaine_dis);
										       if (st_distance.contains("km"))
										          {
											       val_km = Integer.parseInt(st_distance.substring(0,st_distance.indexOf("km")));
											       val_me = Integer.parseInt(st_distance.substring(st_distance.indexOf("km")+3,st_distance.length()-2));
											       st_distance = "km" + st_distance.substring(0,st_distance.indexOf("km")) + "et" + "Me" + st_distance.substring(st_distance.indexOf("km")+2,st_distance.length()-2);
											       } else {
											    	          val_me = Integer.parseInt(st_distance.substring(0,st_distance.length()-2));
											    	          st_distance = "Me" + st_distance.substring(0,st_distance.length()-2);
											    	          }
										       
										       // Calcul de la distance totale
										       long val_distance = (val_km * 1000) + (val_me);
										       la_distance		= la_distance + val_distance;
										       
										       stat_distance = stat_distance + "$" + st_distance;
										      }
									      }
								   nb_lg 	  = nb_lg +1;
										  
								   }
							   
							}
					  while(ligne != null && nb_lg < 11); 
					  
					// ferme le fichier
							file_read.close();
								  
							      }  catch (Exception e) { 
								    // Ligne 10 sans le récapitulatif attendu (durée ou distance illisible) : la suite du fichier est ignorée
								    e.printStackTrace(); }
			  
						
		}
}
