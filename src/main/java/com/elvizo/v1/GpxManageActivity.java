/*
 * Lists the run files found in the Elvizo folder of external storage, newest first, and lets a
 * long press show a run's summary, send the file to the site or delete it. onCreate reads the
 * login extras, sets up the banner and the list, then ChargeListe builds the adapter rows. The
 * context menu handlers read those row maps back by their keys, and a delete calls ChargeListe
 * again. dir_sd is set by ChargeListe and must be set before any menu action builds a file path.
 * Summaries, login and upload all go through static helpers of GpsTrackActivity.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import elvizo.v1.R;

// Gestion des parcours enregistrés sur la carte SD (<carte SD>/Elvizo) :
// liste, info, envoi vers le site, suppression
public class GpxManageActivity extends Activity {

	private ListView gpxListView;

	/**
	 * Intent extra keys: the caller must use these exact names, or both values become the text
	 * "null" and the upload entry is hidden.
	 */
	private String EXTRA_LOGIN = "LOGIN";
	private String EXTRA_PASSW = "PASSW";
	String login = "";
	String password = "";
	/**
	 * True only when both login and password are non-empty; it picks which label array the context
	 * menu uses, so it decides whether sending to the site is offered.
	 */
	boolean avec_login = false;

	// menu long click : sans login, pas d'envoi vers le site
	String[] monMenuItems = { "Info", "Envoyer vers le site", "Supprimer" };
	/**
	 * A label's position in each array is the item id added in onCreateContextMenu, and
	 * onContextItemSelected maps the id back through the same array, so both arrays must keep this
	 * order.
	 */
	String[] monMenuItems0 = { "Info", "Supprimer" };

	// répertoire des parcours sur la carte SD
	File dir_sd = null;

	// Pub banniere
	private AdView adView;
	private String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gpx_manage);

		Intent intent = getIntent();
		// Concatenating with "" turns a missing extra into the text "null", which is why the test
		// below checks for "null" as well as the empty string.
		login = "" + intent.getStringExtra(EXTRA_LOGIN);
		password = "" + intent.getStringExtra(EXTRA_PASSW);
		if (login.equals("") | login.equals("null") | password.equals("")
				| password.equals("null")) {
			avec_login = false;
		} else {
			avec_login = true;
		}

		// Necessaire pour les requêtes réseau synchrones
		GpsTrackActivity.RequetesSynchrones();

		// Création espace de publicité
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.pubLayout_gpx);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// libellés du menu, comparés ensuite aux getString
		monMenuItems[0] = getString(R.string.info);
		monMenuItems[1] = getString(R.string.envoisite);
		monMenuItems[2] = getString(R.string.supprimer);
		monMenuItems0[0] = getString(R.string.info);
		monMenuItems0[1] = getString(R.string.supprimer);

		gpxListView = (ListView) findViewById(R.id.listView_gpx);

		// ChargeListe needs gpxListView to be already found, and it also sets dir_sd, which the
		// menu actions use.
		ChargeListe();

		// menu sur appui long
		registerForContextMenu(gpxListView);

		gpxListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int i, long id) {
				Toast.makeText(GpxManageActivity.this,
						getString(R.string.menu_long_click), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	// *****************
	// liste des fichiers du répertoire Elvizo de la carte SD (le plus récent
	// en premier) : résumé de la course puis nom du fichier
	private void ChargeListe() {
		ArrayList<HashMap<String, String>> listItemGpx = new ArrayList<HashMap<String, String>>();

		File sdcard = Environment.getExternalStorageDirectory();
		// The folder path is rebuilt on each reload; listFiles gives null when the folder is
		// missing, which leads to the single placeholder row.
		dir_sd = new File(sdcard.getAbsolutePath() + File.separator + "Elvizo");

		File[] la_liste = null;
		// Read-only media is still listed, since listing needs no write access; any other state
		// gives a toast and an empty list.
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)
				|| Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			la_liste = dir_sd.listFiles();
		} else {
			Toast.makeText(this, getString(R.string.cartesd_indispo),
					Toast.LENGTH_LONG).show();
		}

		if (la_liste != null && la_liste.length > 0) {
			// noms AAAAMMJJ_RS_HHMMSS.gpx : l'ordre des noms est l'ordre des dates
			Arrays.sort(la_liste);
			// Walking backwards from the end of the sorted array puts the name with the latest
			// date and time first.
			for (int i = la_liste.length - 1; i >= 0; i--) {
				// Sub-folders are skipped; only plain files become rows.
				if (la_liste[i].isFile()) {
					String nom_fichier = la_liste[i].getName();
					String recap = LectureRecap(nom_fichier);
					if (recap.equals(""))
						recap = nom_fichier;
					HashMap<String, String> mapGpx = new HashMap<String, String>();
					// "fcm" and "pvma" feed the row's two text views; "pvma" keeps the bare file
					// name that the menu handler turns into a path, and "Topic" becomes the
					// context menu title.
					mapGpx.put("fcm", recap);
					mapGpx.put("pvma", nom_fichier);
					// The image id is stored as text because SimpleAdapter binds a string to an
					// ImageView by parsing it as a resource id.
					mapGpx.put("img", String.valueOf(R.drawable.distance_32));
					mapGpx.put("Topic", nom_fichier);
					listItemGpx.add(mapGpx);
				}
			}
		}

		// pas de parcours : une ligne "vide"
		if (listItemGpx.size() == 0) {
			HashMap<String, String> mapGpx = new HashMap<String, String>();
			mapGpx.put("fcm", getString(R.string.aucune_course));
			mapGpx.put("pvma", getString(R.string.vide));
			mapGpx.put("img", String.valueOf(R.drawable.bt_rond_annuler_off));
			mapGpx.put("Topic", getString(R.string.vide));
			listItemGpx.add(mapGpx);
		}

		// Keys and view ids pair by position: img to R.id.img, fcm to R.id.fcm, pvma to R.id.pvma.
		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(),
				listItemGpx, R.layout.test_listview, new String[] { "img",
						"fcm", "pvma" }, new int[] { R.id.img, R.id.fcm,
						R.id.pvma });
		gpxListView.setAdapter(mSchedule);
	}

	// *****************
	// résumé de la course (date, distance, durée, allure, calories) lu par
	// GpsTrackActivity ; un fichier mal formé donne un résumé vide
	private String LectureRecap(String fichier) {
		try {
			// Any RuntimeException while reading the summary is logged and gives "", which
			// ChargeListe replaces with the file name.
			return GpsTrackActivity.LectureFichierRecap(this, dir_sd, fichier);
		} catch (RuntimeException e) {
			Log.e(getString(R.string.oups), "Recap " + fichier);
			return "";
		}
	}

	// MENU

	// longclick
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listView_gpx) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			// The row map is read back by position; the cast holds because every row built by
			// ChargeListe is a HashMap<String, String>.
			menu.setHeaderTitle(((HashMap<String, String>) gpxListView
					.getItemAtPosition(info.position)).get("Topic"));
			// Same choice as in onContextItemSelected, so item ids line up with labels.
			String[] menuItems = monMenuItems;
			if (!avec_login)
				menuItems = monMenuItems0;
			for (int i = 0; i < menuItems.length; i++) {
				menu.add(Menu.NONE, i, i, menuItems[i]);
			}
		}
	}

	// menu long click
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = item.getItemId();
		String le_fichier = ((HashMap<String, String>) gpxListView
				.getItemAtPosition(info.position)).get("pvma");
		String[] menuItems = monMenuItems;
		if (!avec_login)
			menuItems = monMenuItems0;
		// The label, not the id, picks the action below; both sides come from getString, so the
		// match works in any language.
		String menuItemName = menuItems[menuItemIndex];

		// la ligne "vide" n'est pas un fichier
		if (le_fichier.equals(getString(R.string.vide))) {
			Toast.makeText(this, le_fichier, Toast.LENGTH_SHORT).show();
			return true;
		}

		if (menuItemName.equals(getString(R.string.info))) {
			AlertDialog.Builder adb = new AlertDialog.Builder(this);
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setTitle(R.string.info);
			adb.setMessage(le_fichier + "\n" + LectureRecap(le_fichier));
			adb.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Log.e(getString(R.string.oups), "Info");
				}
			});
			adb.show();
		} else if (menuItemName.equals(getString(R.string.envoisite))) {
			EnvoiSite(le_fichier);
		} else if (menuItemName.equals(getString(R.string.supprimer))) {
			File file_supp = new File(dir_sd.getAbsolutePath() + File.separator
					+ le_fichier);
			// delete returns false when the file is absent or cannot be removed; in both cases the
			// list is reloaded afterwards so the screen matches the folder.
			boolean deleted = file_supp.delete();

			if (deleted) {
				Toast.makeText(this, getString(R.string.suppression_faite),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, getString(R.string.suppression_echec),
						Toast.LENGTH_SHORT).show();
			}

			// mise à jour de la liste
			ChargeListe();
		}
		return true;
	}

	// *****************
	// connexion au site puis envoi FTP du fichier dans le répertoire
	// R<numéro utilisateur>, comme GpsTrackActivity en fin de course
	private void EnvoiSite(String le_fichier) {
		String response = "";
		String[] reponseDecoupe = null;

		try {
			// On IOException an error dialog appears and response stays "", so the login failure
			// toast below is shown as well.
			response = GpsTrackActivity.ConnexionLogin(login, password);
		} catch (IOException e) {
			GpsTrackActivity.ErreurDialog(this,
					getString(R.string.err_connexion), " login network");
		}

		// response = 1_!!_<numéro>_!!_<nom> si succès
		if (!(response.length() <= 0)) {
			// Only replies starting with "1" are split; for example "1_!!_42_!!_Name" gives ["1",
			// "42", "Name"] and the folder "R42".
			if (response.substring(0, 1).equals("1")) {
				reponseDecoupe = response.split("_!!_");
			}
		}

		if (reponseDecoupe != null && reponseDecoupe.length > 1) {
			String dirUti = "R" + reponseDecoupe[1].trim();
			// Uploads the full local path under the same file name into the user's R folder; a
			// toast appears only when the helper returns true, nothing is shown here otherwise.
			if (GpsTrackActivity.EnvoiFichierFTP(this, dir_sd.getAbsolutePath()
					+ File.separator + le_fichier, le_fichier, dirUti, false,
					false))
				Toast.makeText(this, R.string.gps_envoi_reussi, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(this, R.string.login_echec, Toast.LENGTH_SHORT).show();
		}
	}

	// ============================= Publicite =======================================================
	@Override
	public void onPause() {
		// The banner is paused before the activity pauses and resumed only after it resumes.
		adView.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		adView.resume();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// The banner is destroyed before the activity itself goes away.
		adView.destroy();
		super.onDestroy();
	}
}
