/*
 * Shows a list of people that a server returns for the login and password passed in the intent,
 * and lets the user send a text message to one of them over HTTPS form posts. onCreate posts the
 * credentials on the calling thread, splits the reply into records kept in reponseAmis1, and turns
 * each record into one list row, so row positions and record indexes match. A tap stores the row
 * in currentListPos for the Send button, and a long press offers a menu that opens the message
 * history through HistoriqueAmi. EnvoyerMessage posts the message and, on success, restarts this
 * screen so the list is fetched again. lalistvide guards every read of reponseAmis1.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import elvizo.v1.R;

public class MsgActivity extends Activity {

	private AdView adView;

	private ListView amisListView;

	private EditText et_envoyerMsg;
	private Button bouton_envoyer;

	private TextView tv_msgpour;

	/**
	 * Intent extra keys. onCreate reads the login and password back under these keys, and
	 * HistoriqueAmi and EnvoyerMessage write their extras under the same ones.
	 */
	private static String EXTRA_LOGIN = "login";
	private static String EXTRA_PASSW = "passw";
	private static String EXTRA_SEARCH = "search";
	private static String EXTRA_NAME = "name";

	Calendar rightNow;

	/**
	 * reponseAmis1 holds one ';'-separated record per list row, in row order. It stays null when
	 * the reply is empty, when the request fails, or when the reply is 1vide, which is why every
	 * read is guarded by lalistvide.
	 */
	String[] reponseAmis1;
	String[] reponseAmis2;

	String login = " ";
	String password = " ";
	String textSearch = "";

	/**
	 * onCreate replaces both entries with localized strings. Each index also serves as the
	 * context-menu item id, which onContextItemSelected maps back to a label.
	 */
	String[] monMenuItems = { "Message", "Retour" };

	String responseAmis = null;

	String tnameAmis = " ";
	String tlib = " ";
	String tlib2 = " ";
	int currentListPos = 0;

	/**
	 * True while the list holds no real record (only a placeholder or nothing). The row handlers
	 * check it before indexing reponseAmis1.
	 */
	boolean lalistvide = true;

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
		setContentView(R.layout.activity_msg);

		// Necessaire pour les requêtes réseau synchrones
		GpsTrackActivity.RequetesSynchrones();

		Intent intent = getIntent();
		login = intent.getStringExtra(EXTRA_LOGIN);
		password = intent.getStringExtra(EXTRA_PASSW);

		// Pub banniere
		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.pubLayout_msg);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		et_envoyerMsg = (EditText) findViewById(R.id.editTextMsg);
		bouton_envoyer = (Button) findViewById(R.id.button_envoyer);
		tv_msgpour = (TextView) findViewById(R.id.textView_titreMsg);

		monMenuItems[0] = getString(R.string.message);
		monMenuItems[1] = getString(R.string.retour);

		amisListView = (ListView) findViewById(R.id.listView_amis);

		// Create an ArrayList to hold the data
		ArrayList<HashMap<String, String>> listItemAmis = new ArrayList<HashMap<String, String>>();

		// Recherche nom / prenom amis
		String parameters = "login=" + encodeParam(login) + "&motdepasse=" + encodeParam(password);

		// Reset before the request so that every failure path leaves the list marked empty and the
		// handlers never touch reponseAmis1.
		lalistvide = true;

		HttpURLConnection connection = null;
		try {
			URL url = new URL(
					"https://app.example/requestcenter/request_searchmsgamis.php");
			connection = (HttpURLConnection) url
					.openConnection();
			// setDoOutput allows getOutputStream to carry the form body. The request is
			// synchronous and blocks until the whole reply is read.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestMethod("POST");
			OutputStreamWriter request = new OutputStreamWriter(
					connection.getOutputStream());
			request.write(parameters);
			request.flush();
			request.close();

			InputStreamReader isr = new InputStreamReader(
					connection.getInputStream());
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				// Every line gets a trailing \n, so any non-empty reply ends with one. The trim
				// calls below compare without it.
				sb.append(line + "\n");
			}

			responseAmis = sb.toString();

			// The | operators evaluate every test. A reply with no lines at all shows the
			// server-error toast and leaves the list empty.
			if (responseAmis.length() == 0 | responseAmis.equals("") | responseAmis.equals(null)
					| responseAmis.equals("null")) {
				Toast.makeText(
						this,
						getString(R.string.login_echec)
								+ "no response - Possible temporary server error"
								+ responseAmis, Toast.LENGTH_LONG).show();
			} else {
				// A reply starting with "1" is accepted. Anything else is reported as a login
				// failure.
				if (responseAmis.substring(0, 1).equals("1")) {

					// The exact reply 1vide (after trim) yields a single placeholder row with the
					// cancel icon and keeps lalistvide true.
					if (responseAmis.trim().equals("1vide")) {
						HashMap<String, String> mapAmis = new HashMap<String, String>();
						mapAmis.put("fcm", getString(R.string.amis));
						mapAmis.put("pvma", getString(R.string.pas_amis));
						mapAmis.put("img",
								String.valueOf(R.drawable.bt_rond_annuler_off));
						listItemAmis.add(mapAmis);
						lalistvide = true;
					} else {

						// The first five characters are skipped and the rest is split on _!!_ into
						// records. Each record needs at least eight ';' fields, indexes 0 to 7.
						reponseAmis1 = (responseAmis.substring(5,
								responseAmis.length())).split("_!!_");

						int i = 0;

						// Adds exactly one row per record, in order, so row i always corresponds
						// to reponseAmis1[i].
						do {
							reponseAmis2 = reponseAmis1[i].split(";");

							tnameAmis = reponseAmis2[5] + " ";

							// Field 5 is shown unless it equals field 7 after trimming, in which
							// case field 6 is shown. For example, fields 5, 6 and 7 of "N1", "N2"
							// and "N1" give "N2 ". HistoriqueAmi and EnvoyerMessage use the same
							// test to pick the id.
							if (reponseAmis2[5].trim()
									.equals(reponseAmis2[7].trim()))
								tnameAmis = reponseAmis2[6] + " ";
							// Field 2 equal to run appends (RUN!) to the title and, below, selects
							// the run icon instead of the profile icon.
							if (reponseAmis2[2].trim().equals("run")) {
								tlib = tnameAmis + " (RUN!)";
							} else {
								tlib = tnameAmis;
							}

							// The subtitle is the R.string.depuis text followed by field 4.
							tlib2 = getString(R.string.depuis) + " "
									+ reponseAmis2[4];

							HashMap<String, String> mapAmis = new HashMap<String, String>();
							mapAmis.put("fcm", tlib);
							mapAmis.put("pvma", tlib2);
							if (reponseAmis2[2].trim().equals("run")) {
								mapAmis.put("img", String
										.valueOf(R.drawable.bt_rond_erun_on));
							} else {
								mapAmis.put("img", String
										.valueOf(R.drawable.bt_rond_profil_on));
							}
							listItemAmis.add(mapAmis);
							i++;
						} while (i < reponseAmis1.length);
						// After the do-while, i is at least 1, so reaching this point marks the
						// list as holding real records.
						if (i > 0)
							lalistvide = false;
					}

				} else {
					Toast.makeText(
							this,
							getString(R.string.login_echec)
									+ "\n"
									+ getString(R.string.login)
									+ ": '"
									+ login
									+ "'\n"
									+ "Check your login user and pass",
							Toast.LENGTH_LONG).show();
				}
			}

			isr.close();
			reader.close();
			connection.disconnect();

		} catch (IOException e) {
			// Any IOException from connecting, writing or reading lands here. The list stays empty
			// because lalistvide is still true.
			if (connection != null)
				connection.disconnect();
			Toast.makeText(this,
					getString(R.string.login_echec) + " URL failed",
					Toast.LENGTH_LONG).show();
		}

		// Create the Adapter
		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(),
				listItemAmis, R.layout.test_listview, new String[] { "img",
						"fcm", "pvma" }, new int[] { R.id.img, R.id.fcm,
						R.id.pvma });

		// Attach to our List
		amisListView.setAdapter(mSchedule);

		// Long-pressing a row now calls onCreateContextMenu and then onContextItemSelected.
		registerForContextMenu(amisListView);

		amisListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@SuppressWarnings("unchecked")
					@Override
					public void onItemClick(AdapterView<?> a, View v, int i,
							long id) {

						@SuppressWarnings("rawtypes")
						HashMap map = (HashMap) amisListView
								.getItemAtPosition(i);
						String s = (String) map.get("fcm");

						if (lalistvide == true)
							Toast.makeText(MsgActivity.this,
									getString(R.string.pas_amis),
									Toast.LENGTH_SHORT).show();
						else {
							// Remembered for the Send button. It stays 0
							// until a real row is tapped, so the first record is the default
							// target.
							currentListPos = i;

							AlertDialog.Builder adb = new AlertDialog.Builder(
									MsgActivity.this);

							adb.setIcon(android.R.drawable.ic_dialog_info);
							adb.setTitle(R.string.info);
							adb.setMessage(getString(R.string.amis) + "\n"
									+ getString(R.string.menu_long_click));

							adb.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
										}
									});
							adb.show();

							// The label shows the row title, including any (RUN!) suffix. The Send
							// button later rewrites it from the record, without that suffix.
							tv_msgpour.setText(getString(R.string.message_pour)
									+ " " + (String) map.get("fcm"));
						}
					}
				});

		// Envoi du message a l'amis selectionne
		bouton_envoyer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only an empty field or a single space counts as no message. Other
				// whitespace-only text passes and is sent.
				if (et_envoyerMsg.getText().toString().equals("")
						|| et_envoyerMsg.getText().toString().equals(" ")
						|| et_envoyerMsg.getText().equals(null)) {
					AlertDialog.Builder adb = new AlertDialog.Builder(
							MsgActivity.this);

					adb.setIcon(android.R.drawable.ic_dialog_info);
					adb.setTitle(R.string.info);
					adb.setMessage(getString(R.string.f_saisir_message));
					adb.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									Log.e(getString(R.string.oups), "Info");
								}
							});
					adb.show();
				} else {
					if (lalistvide == true)
						Toast.makeText(MsgActivity.this,
								getString(R.string.pas_amis),
								Toast.LENGTH_SHORT).show();
					else {
						// currentListPos indexes reponseAmis1 directly, relying on row i matching
						// record i. If no row was tapped, the message goes to record 0.
						String[] repAmis = reponseAmis1[currentListPos]
								.split(";");
						String tnameAmis = repAmis[5] + " ";
						if (repAmis[5].trim().equals(repAmis[7].trim()))
							tnameAmis = repAmis[6] + " ";
						tv_msgpour.setText(getString(R.string.message_pour)
								+ " " + tnameAmis);
						EnvoyerMessage(currentListPos);
					}
				}
			}
		});

	}

	// longclick
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only the list view gets a menu. With lalistvide true, the header shows the placeholder
		// title but no items are added.
		if (v.getId() == R.id.listView_amis) {
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			menu.setHeaderTitle((String) ((HashMap) amisListView
					.getItemAtPosition(info.position)).get("fcm"));
			if (lalistvide != true)
				for (int i = 0; i < monMenuItems.length; i++) {
					// Item id and order equal the array index, so onContextItemSelected can look
					// the label up by id.
					menu.add(Menu.NONE, i, i, monMenuItems[i]);
				}
		}
	}

	// menu long click
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		int menuItemIndex = item.getItemId();
		@SuppressWarnings("rawtypes")
		HashMap itemAtPosition = (HashMap) amisListView
				.getItemAtPosition(info.position);

		if (lalistvide != true) {
			// Labels are compared with the localized strings loaded in onCreate, so the match
			// holds in any language.
			String menuItemName = monMenuItems[menuItemIndex];

			if (menuItemName.equals(getString(R.string.message))) {
				// Opens the history for the long-pressed record. info.position indexes
				// reponseAmis1 the same way row positions do.
				startActivityForResult(HistoriqueAmi(MsgActivity.this, login, password,
						reponseAmis1[info.position]), 1);
			} else if (menuItemName.equals(getString(R.string.retour))) {

			}
		}
		// Returning true marks the selection as handled, including the Retour choice, which does
		// nothing.
		return true;
	}

	// ============================= method =======================================================

	/*
	 * Historique des messages avec l'ami d'un enregistrement de la liste (aussi utilisé par
	 * AmisActivity)
	 */
	static Intent HistoriqueAmi(Activity activite, String login, String password, String enregistrement) {
		// Picks the other party from the record. Normally the name is field 5 and the id is field
		// 0, but when field 5 equals field 7 the name is field 6 and the id is field 1. For
		// example, "7;9;a;b;c;N1;N2;N1" gives nameto "N2 " and idSearch "9 ", each keeping its
		// trailing space.
		String[] repAmis = enregistrement.split(";");
		String nameto = repAmis[5] + " ";
		String idSearch = repAmis[0] + " ";
		if (repAmis[5].trim().equals(repAmis[7].trim())) {
			nameto = repAmis[6] + " ";
			idSearch = repAmis[1] + " ";
		}

		// The target activity receives the login, password, id and name under the login, passw,
		// search and name keys.
		Intent intent = new Intent(activite,
				HistoMsgActivity.class);
		intent.putExtra(EXTRA_LOGIN, login);
		intent.putExtra(EXTRA_PASSW, password);
		intent.putExtra(EXTRA_SEARCH, idSearch);
		intent.putExtra(EXTRA_NAME, nameto);
		return intent;
	}

	/*
	 * Form-encodes a request parameter value; null is sent as "null" (also used by AmisActivity and
	 * HistoMsgActivity).
	 */
	static String encodeParam(String value) {
		try {
			// String.valueOf turns null into "null" before encoding. For example, "a b&c" becomes
			// "a+b%26c". Every Java platform must support UTF-8, so the catch returns the raw
			// value only if that lookup ever fails.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/*
	 * Envoi du message a l'amis selectionne
	 */
	private void EnvoyerMessage(int lpos) {
		// Recomputes the name with the same field 5 versus field 7 test as HistoriqueAmi and
		// stores it in the shared tnameAmis.
		String[] repAmis = reponseAmis1[lpos].split(";");
		tnameAmis = repAmis[5] + " ";
		if (repAmis[5].trim().equals(repAmis[7].trim()))
			tnameAmis = repAmis[6] + " ";
		// The value is id;message;date;name, form-encoded as a single parameter. The id is field 1
		// or field 0, chosen by the same test as the name.
		String valuesMessage = (repAmis[5].trim().equals(repAmis[7].trim()) ? repAmis[1] : repAmis[0]) + ";" + et_envoyerMsg.getText()
				+ ";" + DateDemande() + ";" + tnameAmis; // id - Message -
														// Date - name
		String parameters = "login=" + encodeParam(login) + "&motdepasse=" + encodeParam(password)
				+ "&values=" + encodeParam(valuesMessage);
		HttpURLConnection connection = null;
		try {
			URL url = new URL(
					"https://app.example/requestcenter/request_insertmsg.php");
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			connection.setRequestMethod("POST");
			OutputStreamWriter request = new OutputStreamWriter(
					connection.getOutputStream());
			request.write(parameters);
			request.flush();
			request.close();

			InputStreamReader isr = new InputStreamReader(
					connection.getInputStream());
			BufferedReader reader = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = null;

			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}

			// Reuses the shared responseAmis field, replacing the list reply read in onCreate.
			responseAmis = sb.toString();

			if (responseAmis.length() == 0 | responseAmis.equals("") | responseAmis.equals(null)
					| responseAmis.equals("null")) {
				Toast.makeText(
						this,
						getString(R.string.login_echec)
								+ " - Possible temporary server error"
								+ responseAmis, Toast.LENGTH_LONG).show();
			} else {
				// On success, the activity finishes and starts its own intent again with the login
				// and password put back. A fresh instance then runs onCreate and fetches the list
				// again while this one closes.
				if (responseAmis.substring(0, 1).equals("1")) {

					Toast.makeText(this,
							getString(R.string.mise_a_jour_termine),
							Toast.LENGTH_LONG).show();
					Intent intent2 = getIntent();
					MsgActivity.this.finish();
					intent2.putExtra(EXTRA_LOGIN, login);
					intent2.putExtra(EXTRA_PASSW, password);
					startActivityForResult(intent2, 1);
				} else {
					Toast.makeText(
							this,
							getString(R.string.login_echec)
									+ "\n"
									+ getString(R.string.login)
									+ ": '"
									+ login
									+ "'\n"
									+ "Check your login user and pass"
									+ responseAmis, Toast.LENGTH_LONG).show();
				}
			}

			isr.close();
			reader.close();
			connection.disconnect();

		} catch (IOException e) {
			if (connection != null)
				connection.disconnect();
			Toast.makeText(this,
					getString(R.string.login_echec) + " URL failed",
					Toast.LENGTH_LONG).show();
		}
	}

	private String DateDemande() {
		String month_mm;
		String minute_mm;
		String hour_hh;
		String day_dd;
		String year_yyyy;
		String second_ss;

		String Smess = "";

		// Uses the device's default time zone and locale. Calendar.MONTH is zero-based, hence the
		// +1 below.
		this.rightNow = Calendar.getInstance();

		// Each part below 10 gets a leading zero. For example, hour 9, minute 5 and second 3 give
		// "09:05:03", and MONTH 0 gives "01".
		second_ss = Integer.toString(this.rightNow.get(Calendar.SECOND));
		if (second_ss.length() == 1)
			second_ss = "0" + second_ss;
		minute_mm = Integer.toString(this.rightNow.get(Calendar.MINUTE));
		if (minute_mm.length() == 1)
			minute_mm = "0" + minute_mm;
		hour_hh = Integer.toString(this.rightNow.get(Calendar.HOUR_OF_DAY));
		if (hour_hh.length() == 1)
			hour_hh = "0" + hour_hh;
		day_dd = Integer.toString(this.rightNow.get(Calendar.DATE));
		if (day_dd.length() == 1)
			day_dd = "0" + day_dd;
		month_mm = Integer.toString(this.rightNow.get(Calendar.MONTH) + 1);
		if (month_mm.length() == 1)
			month_mm = "0" + month_mm;
		year_yyyy = Integer.toString(this.rightNow.get(Calendar.YEAR));

		// yyyy-MM-dd HH:mm:ss
		Smess = year_yyyy + "-" + month_mm + "-" + day_dd + " " + hour_hh + ":"
				+ minute_mm + ":" + second_ss;

		return Smess;
	}

	// ============================= Publicite =======================================================
	@Override
	public void onPause() {
		// The ad is paused before the activity pauses and resumed after it resumes. onDestroy
		// releases it before the activity is torn down.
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
		adView.destroy();
		super.onDestroy();
	}
}
