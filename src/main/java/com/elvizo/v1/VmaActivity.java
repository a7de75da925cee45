/*
 * Runs one Android screen. Its three button handlers share the sval_ text fields with CalculeVma,
 * which reads the distance and chrono inputs, checks the chrono and fills four result views.
 * onCreate restores the saved line through LectureVma, puts its fields into the views and reruns
 * CalculeVma, so the values shown are recomputed from the restored inputs. The calculate button
 * only needs both inputs non-empty. The OK button also needs a complete result; it recomputes it,
 * saves it through EcritureVma and closes the screen with result code 1. Input problems appear as
 * AlertDialogs whose OK handlers only log.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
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

/**
 * Screen that estimates VMA from a distance and a chrono in hh:mm:ss, and keeps the last result as
 * one semicolon-separated line in frsvma.txt in the app's private "Elvizo" directory.
 */
public class VmaActivity  extends Activity
{

	private Button bouton_ok;
	private Button bouton_calcul;

	private Button bt_interro;
	private EditText et_distance;
	private EditText et_min;
	private TextView tv_allure;
	private TextView tv_vma;
	private TextView tv_alluremkm;
	private TextView tv_vmamkm;

	private String TAG = "Oups";

	/**
	 * Text state shared by onCreate, the button handlers and CalculeVma. Each CalculeVma call
	 * reloads sval_distance and sval_chrono from the inputs, and each successful call sets
	 * sval_allure, sval_vma and a normalised sval_chrono.
	 */
	private String sval_distance="";
	private String sval_heu="";
	private String sval_min="";
	private String sval_sec="";

	private String sval_vma="";

	private String sval_allure="";
	private String sval_vmamkm="";
	private String sval_alluremkm="";

	String sval_enregvma="";

	String sval_chrono="";
	/**
	 * Entries of the saved line after splitting on ';', in the order distance, chrono, pace, VMA,
	 * pace per km and VMA pace per km.
	 */
	String[] table_vma;
	/**
	 * Hour, minute and second parts of the chrono, replaced by the split in CalculeVma.
	 */
	String[] decoupe_chrono={"", "", ""};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vma);
		
		//Récupération de l'instance de chaque TextView et Button
		bouton_ok = (Button) findViewById(R.id.Button_vma);
		bouton_calcul = (Button) findViewById(R.id.button_calcul);
		et_distance = (EditText) findViewById(R.id.editText_distance);
		et_min = (EditText) findViewById(R.id.editText_min);
		tv_allure=(TextView) findViewById(R.id.textView_allure);
		tv_vma=(TextView) findViewById(R.id.textView_vma);
		tv_alluremkm=(TextView) findViewById(R.id.textView_alluremkm);
		tv_vmamkm=(TextView) findViewById(R.id.textView_vmamkm);
		bt_interro=(Button) findViewById(R.id.button_interro);

		// Clears any layout text so the result views stay blank until a restored line or a
		// calculation fills them.
		tv_allure.setText("");
		tv_vma.setText("");
		tv_alluremkm.setText("");
		tv_vmamkm.setText("");

		try{
			// getDir creates the private directory when needed, and EcritureVma uses the same
			// directory, so the read and the write refer to one file.
			File dir = this.getDir("Elvizo", Context.MODE_PRIVATE);
			// A missing file raises an IOException that LectureVma catches, so the result is ""
			// and nothing is restored.
			sval_enregvma = LectureVma(dir, "frsvma.txt")+"";
		}
		catch(Exception e) {
			Log.e("File read error", e.toString());

		}

		// Restores only when a non-empty line other than the text "null" was read.
		if(!(sval_enregvma.length()==0|sval_enregvma.equals("")|sval_enregvma.equals(null)|sval_enregvma.equals("null")))
		{
			// String.split drops trailing empty strings, so a line whose last fields are empty
			// yields fewer than six entries, and the missing fields keep their current values.
			table_vma=sval_enregvma.split(";");
			//Décomposition des éléments de la ligne enregistrée
			int k=0;
			// Copies entries by index. Entries past the sixth are ignored.
			do{
				//0 -> distance
				if(k==0) {sval_distance=table_vma[0]+"";}
				//1 -> chrono
				if(k==1) {sval_chrono=table_vma[1]+"";}
				//2 -> allure en km/h
				if(k==2) {sval_allure=table_vma[2]+"";}
				//3 -> VMA en km/h
				if(k==3) {sval_vma=table_vma[3]+"";}
				//4 -> allure au km
				if(k==4) {sval_alluremkm=table_vma[4]+"";}
				//5 -> allure au km pour la VMA
				if(k==5) {sval_vmamkm=table_vma[5]+"";}

				k=k+1;
			}while(k<table_vma.length);

			//Affectation des données dans les champs
			if (!sval_distance.equals("")) {et_distance.setText(sval_distance);}
			if (!sval_chrono.equals("")) {et_min.setText(sval_chrono);}
			if (!sval_allure.equals("")) {tv_allure.setText(sval_allure);}
			if (!sval_vma.equals("")) {tv_vma.setText(sval_vma);}
			if (!sval_alluremkm.equals("")) {tv_alluremkm.setText(sval_alluremkm);}
			if (!sval_vmamkm.equals("")) {tv_vmamkm.setText(sval_vmamkm);}

			// Recomputes from the restored distance and chrono, so the restored result views are
			// replaced by freshly formatted values and the chrono field is normalised.
			CalculeVma();
		}

		bouton_calcul.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{		
				sval_distance=et_distance.getText().toString()+"";
				sval_chrono=et_min.getText().toString()+"";
				
				// Checks only for empty inputs. Format and zero checks happen inside CalculeVma,
				// which shows its own dialog for a malformed chrono.
				if(sval_distance.equals("")|sval_chrono.equals(""))
				{
					AlertDialog.Builder adb = new AlertDialog.Builder(VmaActivity.this);
					adb.setIcon(android.R.drawable.ic_dialog_info);
					adb.setTitle(R.string.info);
					adb.setMessage(R.string.err_dis_et_chr);
					adb.setPositiveButton(R.string.ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e(TAG, "Info");
						}
					});
			
					adb.show();
					
				}
				else
				{
					CalculeVma();	
				}
							
			}
		});
		
		
		
		//Gestion du bouton ok
		bouton_ok.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{			

				//Récupération des données saisies dans la zone de saisie
				sval_distance=et_distance.getText().toString()+"";
				sval_chrono=et_min.getText().toString()+"";
				sval_vma=tv_vma.getText().toString()+"";
				sval_alluremkm=tv_alluremkm.getText().toString()+"";
				sval_vmamkm=tv_vmamkm.getText().toString()+"";
	
				// sval_allure is not read from tv_allure here. It holds the raw double from the
				// last successful CalculeVma or from the restored line, so it stays empty until
				// one of those has happened.
				if(sval_distance.equals("")|sval_allure.equals("")|sval_vma.equals("")|sval_alluremkm.equals("")|sval_vmamkm.equals(""))
				{
					AlertDialog.Builder adb = new AlertDialog.Builder(VmaActivity.this);
					adb.setIcon(android.R.drawable.ic_dialog_info);
					adb.setTitle(R.string.info);
					adb.setMessage(R.string.vma_incomplete);
					adb.setPositiveButton(R.string.ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Log.e(TAG, "Info");
						}
					});
			
					adb.show();
					
				}
				else
				{
					// CalculeVma refreshes sval_allure, sval_vma and sval_chrono (normalised to
					// hh:mm:ss), while sval_alluremkm and sval_vmamkm keep the text read above.
					// sval_allure stays empty when it refuses the distance or the chrono: nothing is
					// saved then, and the last result is kept for the next try.
					String allure_avant=sval_allure;
					sval_allure="";
					CalculeVma();
					if(sval_allure.equals("")){sval_allure=allure_avant;return;}

					if(sval_chrono.equals("")){sval_chrono="00:00:00";}
							
					// The field order must match the indexes read back in onCreate, for example
					// "10;00:50:00;12.0;14.117647058823529;5:00 …;4:15 …", where each pace is
					// followed by the R.string.mkm text.
					sval_enregvma=sval_distance+";"+sval_chrono+";"+sval_allure+";"+sval_vma+";"+sval_alluremkm+";"+sval_vmamkm;

					//Ecriture dans le fichier
					if(sval_enregvma!=null){EcritureVma("frsvma.txt", sval_enregvma);}
					
					//Sortie de l'activité
					setResult(1);
					// Result code 1 is set just before closing, so the caller receives it as this
					// screen's result.
					finish();

				}
				
			}
		});
		
		// Shows the explique_vma text; nothing else on the screen changes.
		bt_interro.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{		
				AlertDialog.Builder adb = new AlertDialog.Builder(VmaActivity.this);
				adb.setIcon(android.R.drawable.ic_dialog_info);
				adb.setTitle(R.string.info);
				adb.setMessage(R.string.explique_vma);
				adb.setPositiveButton(R.string.ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e(getString(R.string.oups), "Info");
					}
				});
		
				adb.show();
				
							
			}
		});
		
		
	}

	
	/**
	 * Returns silently when the distance is empty, the chrono is all zero or the distance is zero,
	 * and then leaves every result view and sval_allure untouched. Otherwise it fills the four
	 * result views, sets sval_allure and sval_vma to raw double text and writes the chrono back as
	 * zero-padded hh:mm:ss. A chrono of the wrong shape shows the format_chrono dialog.
	 */
	private void CalculeVma()
	{

		sval_distance=et_distance.getText().toString()+"";
		sval_chrono=et_min.getText().toString()+"";

		int lc=sval_chrono.length();
		// Eight characters is the hh:mm:ss shape, so an input such as "1:5:00" is refused before
		// any parsing.
		if(lc!=8)
		{
			AlertDialog.Builder adb = new AlertDialog.Builder(VmaActivity.this);
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setTitle(R.string.info);
			adb.setMessage(R.string.format_chrono);
			adb.setPositiveButton(R.string.ok, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.e(getString(R.string.oups), "Info");
				}
			});

			adb.show();

		}
		else
		{
			// Checks only the separators at positions 2 and 5. The parts between them are parsed
			// later with Integer.parseInt.
			if(sval_chrono.substring(2, 3).equals(":")&sval_chrono.substring(5, 6).equals(":"))
			{
				decoupe_chrono=sval_chrono.split(":");
				sval_heu=decoupe_chrono[0];
				sval_min=decoupe_chrono[1];
				sval_sec=decoupe_chrono[2];	
				// An empty distance returns without a dialog, which leaves the earlier results on
				// screen.
				if(sval_distance.length()==0|sval_distance.equals("")|sval_distance.equals(null)|sval_distance.equals("null"))
				{
					return;
				}
				else
				{
					boolean blv_h=false;
					// Each flag is true when its part is zero. When all three are true the
					// duration is zero, and the pace would divide by it.
					if(sval_heu.length()==0|sval_heu.equals("")|sval_heu.equals(null)|sval_heu.equals("null")|sval_heu.equals("0")|sval_heu.equals("00")){blv_h=true;}

					boolean blv_m=false;
					if(sval_min.length()==0|sval_min.equals("")|sval_min.equals(null)|sval_min.equals("null")|sval_min.equals("0")|sval_min.equals("00")){blv_m=true;}

					boolean blv_s=false;
					if(sval_sec.length()==0|sval_sec.equals("")|sval_sec.equals(null)|sval_sec.equals("null")|sval_sec.equals("0")|sval_sec.equals("00")){blv_s=true;}

					if((blv_h&blv_m&blv_s))
					{
						return;
					}
					else
					{
						//Déclaration des variables
						int nval_heu=0;
						int nval_min=0;
						int nval_sec=0;
						int nval_distance=0;

						//Transfoirmation de chaine en entier
						if(sval_heu.length()==0|sval_heu.equals("")|sval_heu.equals(null)|sval_heu.equals("null")|sval_heu.equals("0")){nval_heu=0;}else{nval_heu=Integer.parseInt(sval_heu);}
						if(sval_min.length()==0|sval_min.equals("")|sval_min.equals(null)|sval_min.equals("null")|sval_min.equals("0")){nval_min=0;}else{nval_min=Integer.parseInt(sval_min);}
						if(sval_sec.length()==0|sval_sec.equals("")|sval_sec.equals(null)|sval_sec.equals("null")|sval_sec.equals("0")){nval_sec=0;}else{nval_sec=Integer.parseInt(sval_sec);}
						nval_distance=Integer.parseInt(sval_distance);
						// Une distance nulle ne donne ni allure ni VMA (division par zéro)
						if(nval_distance==0){return;}

						//Complément de format chrono
						if(nval_sec>=60){nval_sec=nval_sec-60;nval_min=nval_min+1;}
						if(nval_min>=60){nval_min=nval_min-60;nval_heu=nval_heu+1;if(nval_heu>99){nval_heu=99;}}

						//Calcul de la vitesse avec le chrono
						int nval_duree_sec=(nval_heu*3600)+(nval_min*60)+nval_sec;

						//calculons allure en heure pour 60 minutes
						int nvd_tmp=nval_distance*3600;
						// Distance times 3600 over seconds gives distance per hour: a distance of
						// 10 in 3000 s gives 36000/3000 = 12.0.
						double nval_allure_heu=(double)nvd_tmp/nval_duree_sec;

						//Calculons la VMA en fonction de la durée
						double nval_vma=0;
						if(nval_duree_sec<=1800){nval_vma=nval_allure_heu*100/93.0;}
						if(nval_duree_sec>1800&nval_duree_sec<=2700){nval_vma=nval_allure_heu*100/87.0;}
						if(nval_duree_sec>2700&nval_duree_sec<=3600){nval_vma=nval_allure_heu*100/85.0;}
						if(nval_duree_sec>3600&nval_duree_sec<=5400){nval_vma=nval_allure_heu*100/80.0;}
						if(nval_duree_sec>5400&nval_duree_sec<=7200){nval_vma=nval_allure_heu*100/79.0;}
						if(nval_duree_sec>7200&nval_duree_sec<=9000){nval_vma=nval_allure_heu*100/78.0;}
						if(nval_duree_sec>9000&nval_duree_sec<=10800){nval_vma=nval_allure_heu*100/76.0;}
						if(nval_duree_sec>10800&nval_duree_sec<=12600){nval_vma=nval_allure_heu*100/75.0;}
						if(nval_duree_sec>12600){nval_vma=nval_allure_heu*100/70.0;}

						//Calcul de l'allure au km
						Double nval_allure_mkm = 1 / (1/Double.valueOf(Double.valueOf(nval_duree_sec/nval_distance)/60.0));

						//Préparation de la mise en forme et de la transmformation en chaine de caractère
						int nval_allumre_mkm_int = nval_allure_mkm.intValue();
						Double nb_nb_dec_temp=(nval_allure_mkm-nval_allumre_mkm_int);
						//Conversion pour passer en base 60
						Double nb_dec = nb_nb_dec_temp*10.0;
						Double nb_sec_dec = (nb_dec*60.0)/1000;
						int nb_sec_int = (int) ((nb_dec*60.0)/10);
						Double nb_alluremkm_tf_base60 = nval_allumre_mkm_int+nb_sec_dec;

						//Conversion du résultat en chaine (min et sec..déjà effectuée au dessus)
						String sval_alluremkm_int=Integer.toString(nval_allumre_mkm_int);
						// Seconds are padded to two digits; minutes are not padded.
						String sval_alluremkm_sec=(nb_sec_int<10?"0":"")+Integer.toString(nb_sec_int);
						String aff_allure=sval_alluremkm_int+":"+sval_alluremkm_sec+" "+getString(R.string.mkm);
						tv_alluremkm.setText(aff_allure);


						//*****************************************************************************************************************//

						//Calcul de l'allure au km pour la vma
						Double nval_allure_mkm_vma = 1 / (1/Double.valueOf(Double.valueOf(3600.0/nval_vma)/60.0));

						//Préparation de la mise en forme et de la transmformation en chaine de caractère
						int nval_allumre_mkm_int_vma = nval_allure_mkm_vma.intValue();
						Double nb_nb_dec_temp_vma=(nval_allure_mkm_vma-nval_allumre_mkm_int_vma);
						//Conversion pour passer en base 60
						Double nb_dec_vma = nb_nb_dec_temp_vma*10.0;
						Double nb_sec_dec_vma = (nb_dec_vma*60.0)/1000;
						int nb_sec_int_vma = (int) ((nb_dec_vma*60.0)/10);
						Double nb_alluremkm_tf_base60_vma = nval_allumre_mkm_int_vma+nb_sec_dec_vma;

						//Conversion du résultat en chaine (min et sec..déjà effectuée au dessus)
						String sval_alluremkm_int_vma=Integer.toString(nval_allumre_mkm_int_vma);
						String sval_alluremkm_sec_vma=(nb_sec_int_vma<10?"0":"")+Integer.toString(nb_sec_int_vma);
						String aff_allure_vma=sval_alluremkm_int_vma+":"+sval_alluremkm_sec_vma+" "+getString(R.string.mkm);
						tv_vmamkm.setText(aff_allure_vma);
						
						// Stored unrounded in the fields; only the displays below are shortened.
						sval_allure=Double.toString(nval_allure_heu)+"";
						sval_vma=Double.toString(nval_vma)+"";

						//******Affichage 'allure' et 'vma'***************//

						//Allure
						if(sval_allure.length()>5)
						{
							aff_allure=sval_allure.substring(0,5)+" "+getString(R.string.kmh);
						}
						else
						{
							aff_allure=sval_allure+" "+getString(R.string.kmh);
						}
						tv_allure.setText(aff_allure);

						//VMA
						String aff_vma="";
						if(sval_vma.length()>5)
						{
							aff_vma=sval_vma.substring(0,5)+" "+getString(R.string.kmh);
						}
						else
						{
							aff_vma=sval_vma+" "+getString(R.string.kmh);
						}
						tv_vma.setText(aff_vma);

						//*****************************//

						//Casting en chaine de caractère pour affichage
						sval_heu=Integer.toString(nval_heu);
						sval_min=Integer.toString(nval_min);
						sval_sec=Integer.toString(nval_sec);

						//Mise en forme du chrono
						if(sval_heu.equals("0")|sval_heu.equals("")){sval_heu="00";}else{if(sval_heu.length()==1){sval_heu="0"+sval_heu;}}
						if(sval_min.equals("0")|sval_min.equals("")){sval_min="00";}else{if(sval_min.length()==1){sval_min="0"+sval_min;}}
						if(sval_sec.equals("0")|sval_sec.equals("")){sval_sec="00";}else{if(sval_sec.length()==1){sval_sec="0"+sval_sec;}}

						sval_chrono=sval_heu+":"+sval_min+":"+sval_sec;
						
						et_min.setText(sval_chrono);


					}
				}
			}
			else
			{
				AlertDialog.Builder adb = new AlertDialog.Builder(VmaActivity.this);
				adb.setIcon(android.R.drawable.ic_dialog_info);
				adb.setTitle(R.string.info);
				adb.setMessage(R.string.format_chrono);
				adb.setPositiveButton(R.string.ok, new OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Log.e(getString(R.string.oups), "Info");
					}
				});

				adb.show();

			}
		}


	}
	

	/**
	 * Returns the last line of the file, since each readLine overwrites the kept line until null.
	 * It returns "" for an empty or unopenable file. After a read error it returns the last line
	 * read before the IOException, which is only printed.
	 */
	private String LectureVma(File dir, String fichier)
	{
		//Lecture du fichier, la dernière ligne est conservée
		String chaine_lu="";
		File nfile_read=new File(dir.getAbsolutePath()+File.separator+fichier);
		
		try 
		{
			BufferedReader file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
			String tmp_ligne=file_read.readLine();
			if(tmp_ligne!=null){chaine_lu=tmp_ligne+"";}
			do{
				tmp_ligne=file_read.readLine();
				if(tmp_ligne!=null){chaine_lu=tmp_ligne+"";}					
			}while(tmp_ligne!=null);
			
			file_read.close();				
		} 
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return chaine_lu;
	}
	
	
	
	//chaine_write c'est la chaine à ecrire
	private void EcritureVma(String fichier, String chaine_write)
	{
		//Ecriture dans le fichier avec écrasement
		
		BufferedWriter writer_q = null;
		try 
		{
			// The FileOutputStream replaces any previous content, so the file holds only the
			// latest line, written without a line break.
			File dir = this.getDir("Elvizo", Context.MODE_PRIVATE);
		    File file_write=new File(dir.getAbsolutePath()+File.separator+fichier);
			// createNewFile does nothing when the file already exists; the stream opened next
			// truncates it.
			file_write.createNewFile();
			writer_q = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file_write)));
			writer_q.write(chaine_write);
			writer_q.close();
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			// Write failures show error 000011 instead of being rethrown, and the OK handler still
			// closes the screen afterwards.
			ErreurDialog("File write error", "000011");
		}
		finally
		{
			// Closes again when writing threw after the writer was created. A failure at this
			// close shows error 000012.
			if (writer_q != null) 
			{
				try 
				{
					writer_q.close();
				} 
				catch (IOException e) 
				{
					e.printStackTrace();
					ErreurDialog("File close error", "000012");
				}
			}
		}
	}
	
	
	
	//Affichage d'un message d'erreur.
	private void ErreurDialog(String Message, String Err_num)
	{
		// Shows the code before the message, as in "000011: File write error", under the
		// titre_erreurdialog title.
		AlertDialog.Builder adb = new AlertDialog.Builder(VmaActivity.this);
		adb.setIcon(android.R.drawable.stat_sys_warning);
		adb.setTitle(R.string.titre_erreurdialog);
		adb.setMessage(Err_num+": "+Message);
		adb.setPositiveButton(R.string.ok, new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.e(TAG, "ErreurDialog");					
			}
		});

		adb.show();
	}
		
}
