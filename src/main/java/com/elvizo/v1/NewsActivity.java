package com.elvizo.v1;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

import elvizo.v1.R;

public class NewsActivity extends Activity {

	private AdView adView;

	private TextView tv_date;
	private TextView tv_texte;

	private String sval_news_fic;
	private String[] sval_news = { "", "" };

	private String fileNews_lang = "rsnews";
	private String laLangue = "";

	/**
	 * Publicite Banniere
	 */
	private String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);

		// Pub banniere
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.pubLayout4);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		tv_date = (TextView) findViewById(R.id.textView_date);
		tv_texte = (TextView) findViewById(R.id.textView_news);

		laLangue = Locale.getDefault().getLanguage() + "";
		fileNews_lang = "rsnews";
		// Only these four languages have their own file. Every other language falls back to the
		// base name, so "fr" gives "rsnews.txt" and "es" gives "rsnews-es.txt".
		if (laLangue.equals("en") | laLangue.equals("es") | laLangue.equals("pt") | laLangue.equals("it"))
			fileNews_lang = fileNews_lang + "-" + laLangue;
		fileNews_lang = fileNews_lang + ".txt";

		// Lecture du fichier news
		try {
			File dir = getDir("Elvizo", Context.MODE_PRIVATE);
			sval_news_fic = LectureFichier(dir, fileNews_lang) + "";
		} catch (Exception e) {
			Log.e("File read error", e.toString());
		}

		// A missing or empty file yields "", which is replaced by a two-field welcome text so the
		// split below still produces a date slot and a text slot.
		if (sval_news_fic.equals(""))
			sval_news_fic = " " + ";" + getString(R.string.bienvenue);

		// The stored line is expected to be "date;text". Only the first two fields are displayed;
		// a line without text after the date leaves the text empty.
		sval_news = sval_news_fic.split(";", -1);

		tv_date.setText(sval_news[0]);
		tv_texte.setText(sval_news.length > 1 ? sval_news[1] : "");
	}

	/**
	 * Reads the news file and returns its last line, or an empty string.
	 */
	private String LectureFichier(File dir, String fichier) {
		String chaine_lu = "";

		// Reads from the private directory that getDir returns for "Elvizo".
		final File nfile_read = new File(dir.getAbsolutePath() + File.separator + fichier);
		try {
			// The file is decoded as ISO-8859-1, not as UTF-8.
			BufferedReader file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read), "ISO-8859-1"));
			String line = file_read.readLine();
			if (line != null) {
				chaine_lu = line + "";
			}
			// Each line read overwrites the previous one, so only the last line of the file is
			// kept.
			do {
				line = file_read.readLine();
				if (line != null) {
					chaine_lu = line + "";
				}
			} while (line != null);
			file_read.close();
		} catch (IOException io) {
			io.printStackTrace();
		}

		return chaine_lu;
	}

	// ============================= Publicite =======================================================
	@Override
	public void onPause() {
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	/**
	 * Called before the activity is destroyed.
	 */
	@Override
	public void onDestroy() {
		// Destroy the AdView.
		adView.destroy();
		super.onDestroy();
	}

}
