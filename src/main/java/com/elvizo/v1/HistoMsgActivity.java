/*
 * Shows the message history with one friend. onCreate sends the login, password and friend number
 * to a request script, parses the reply into list rows and binds them with a SimpleAdapter. All of
 * this runs synchronously in onCreate, so the network policy helper of GpsTrackActivity is called
 * first. The rest of the class only relays lifecycle calls to the banner.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import elvizo.v1.R;

// Historique des messages échangés avec un ami (appelé par MsgActivity,
// menu long click "Message")
public class HistoMsgActivity extends Activity {

	private AdView adView;

	private ListView histoListView;

	private TextView tv_titreHisto;

	/**
	 * Lower-case extra keys; the caller must send these exact names.
	 */
	private String EXTRA_LOGIN = "login";
	private String EXTRA_PASSW = "passw";
	private String EXTRA_SEARCH = "search";
	private String EXTRA_NAME = "name";

	String login = " ";
	String password = " ";
	String idSearch = ""; // numéro de l'ami (suivi d'un espace)
	String nameAmis = ""; // nom de l'ami (suivi d'un espace)

	String responseHisto = null;
	String[] reponseHisto1;
	String[] reponseHisto2;

	// Pub banniere
	private String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_histo_msg);

		Intent intent = getIntent();
		// Login and password are taken as given, while idSearch and nameAmis get a "" prefix, so a
		// missing extra becomes the text "null".
		login = intent.getStringExtra(EXTRA_LOGIN);
		password = intent.getStringExtra(EXTRA_PASSW);
		idSearch = "" + intent.getStringExtra(EXTRA_SEARCH);
		nameAmis = "" + intent.getStringExtra(EXTRA_NAME);

		// Necessaire pour les requêtes réseau synchrones
		GpsTrackActivity.RequetesSynchrones();

		// Pub banniere
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.pubLayout_histo);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// titre : nom de l'ami
		tv_titreHisto = (TextView) findViewById(R.id.textView_titreHisto);
		// trim drops the trailing space that the caller leaves on the name.
		tv_titreHisto.setText(getString(R.string.histo_messages) + " "
				+ nameAmis.trim());

		histoListView = (ListView) findViewById(R.id.listView_histo);
		// The adapter is built from this list in every case, so after any failure the screen shows
		// an empty list.
		ArrayList<HashMap<String, String>> listItemHisto = new ArrayList<HashMap<String, String>>();

		// Recherche des messages échangés avec l'ami
		String parameters = "login=" + MsgActivity.encodeParam(login) + "&motdepasse="
				+ MsgActivity.encodeParam(password) + "&search=" + MsgActivity.encodeParam(idSearch);

		try {
			responseHisto = GpsTrackActivity.EnvoiRequete(
					"https://app.example/requestcenter/request_searchmsg.php", parameters);

			// An empty or "null" reply counts as no response: a toast, and no rows.
			if (responseHisto.length() == 0 | responseHisto.equals("")
					| responseHisto.equals("null")) {
				Toast.makeText(
						this,
						getString(R.string.login_echec)
								+ "no response - Possible temporary server error",
						Toast.LENGTH_LONG).show();
			} else {
				// response = 1 info = success ; sinon echec du login
				if (responseHisto.substring(0, 1).equals("1")) {

					// "1vide" means no messages yet; it becomes one placeholder row headed by the
					// friend's name.
					if (responseHisto.trim().equals("1vide")) {
						// pas encore de message : une ligne "vide"
						HashMap<String, String> mapHisto = new HashMap<String, String>();
						mapHisto.put("fcm", nameAmis.trim());
						mapHisto.put("pvma", getString(R.string.pas_de_message));
						mapHisto.put("img",
								String.valueOf(R.drawable.bt_rond_annuler_off));
						listItemHisto.add(mapHisto);
					} else {

						// 1_!!_date;expediteur;texte_!!_date;expediteur;texte...
						reponseHisto1 = (responseHisto.substring(5,
								responseHisto.length()).trim()).split("_!!_");

						// Example: "1_!!_d;A;hi;there" loses its five-character prefix "1_!!_",
						// leaving one record, and split(";", 3) gives ["d", "A", "hi;there"].
						// split always returns at least one element, so the do-while can read
						// index 0.
						int i = 0;
						do {
							// le texte peut contenir des ';'
							reponseHisto2 = reponseHisto1[i].split(";", 3);
							// Records with fewer than three fields are dropped without notice.
							if (reponseHisto2.length == 3) {
								String la_date = reponseHisto2[0].trim();
								String expediteur = reponseHisto2[1].trim();

								HashMap<String, String> mapHisto = new HashMap<String, String>();
								mapHisto.put("fcm", expediteur + " - " + la_date);
								mapHisto.put("pvma", reponseHisto2[2].trim());
								// message de l'ami ou message envoyé
								if (expediteur.equals(nameAmis.trim())) {
									// A sender equal to the trimmed friend name gets the "on"
									// profile icon; any other sender, meaning the user's own
									// messages, gets the "off" icon.
									mapHisto.put("img", String
											.valueOf(R.drawable.bt_rond_profil_on));
								} else {
									mapHisto.put("img", String
											.valueOf(R.drawable.bt_rond_profil_off));
								}
								listItemHisto.add(mapHisto);
							}
							i++;
						} while (i < reponseHisto1.length);
					}

				} else {
					// A reply not starting with "1" is a login refusal; the toast shows the login
					// that was tried.
					Toast.makeText(
							this,
							getString(R.string.login_echec) + "\n"
									+ getString(R.string.login) + ": '" + login
									+ "'\n" + "Check your login user and pass",
							Toast.LENGTH_LONG).show();
				}
			}

		} catch (IOException e) {
			// A network failure gives a toast, and the list stays empty.
			Toast.makeText(this,
					getString(R.string.login_echec) + " URL failed",
					Toast.LENGTH_LONG).show();
		}

		// Create the Adapter
		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(),
				listItemHisto, R.layout.test_listview, new String[] { "img",
						"fcm", "pvma" }, new int[] { R.id.img, R.id.fcm,
						R.id.pvma });

		// Attach to our List
		histoListView.setAdapter(mSchedule);
	}

	// ============================= Publicite =======================================================
	@Override
	public void onPause() {
		// Same banner lifecycle as the other screens: pause before super, resume after.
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
		adView.destroy();
		super.onDestroy();
	}
}
