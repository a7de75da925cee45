package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import elvizo.v1.R;

public class AmisActivity extends Activity {

	private ListView amisListView;

	private String[] searchReponse;

	private String EXTRA_LOGIN = "login";
	private String EXTRA_PASSW = "passw";
	private String EXTRA_SEARCH = "search";
	String login = " ";
	String password = " ";
	String textSearch = "";

	String[] reponseAmis1;
	String[] reponseAmis2;

	Calendar rightNow;

	EditText et_searchLogin;
	private Button bouton_searchLogin;

	String[] monMenuItems = { "Accepter", "Refuser", "Retour" };
	String[] monMenuItems0 = { "Message", "Radier", "Retour" };
	String[] monMenuItems1 = { "Radier", "Retour" };

	String responseAmis = null;
	String tnameAmis = " ";
	String tlib = " ";
	String tlib2 = " ";

	private AdView adView;
	private String MY_AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_amis);

		// Necessaire pour les requêtes réseau synchrones
		GpsTrackActivity.RequetesSynchrones();

		Intent intent = getIntent();
		login = intent.getStringExtra(EXTRA_LOGIN);
		password = intent.getStringExtra(EXTRA_PASSW);

		adView = new AdView(this);
		adView.setAdUnitId(MY_AD_UNIT_ID);
		adView.setAdSize(AdSize.BANNER);
		LinearLayout layout = (LinearLayout) findViewById(R.id.pubLayout_amis);
		layout.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		et_searchLogin = (EditText) findViewById(R.id.editTextSearch);
		bouton_searchLogin = (Button) findViewById(R.id.button_search);

		monMenuItems[0] = getString(R.string.accepter);
		monMenuItems[1] = getString(R.string.refuser);
		monMenuItems[2] = getString(R.string.retour);
		monMenuItems0[0] = getString(R.string.message);
		monMenuItems0[1] = getString(R.string.radier);
		monMenuItems0[2] = getString(R.string.retour);
		monMenuItems1[0] = getString(R.string.radier);		
		monMenuItems1[1] = getString(R.string.retour);

		amisListView = (ListView) findViewById(R.id.listView_amis);
		ArrayList<HashMap<String, String>> listItemAmis = new ArrayList<HashMap<String, String>>();



		String parameters = "login=" + MsgActivity.encodeParam(login) + "&motdepasse=" + MsgActivity.encodeParam(password);

		String u = "https://app-server.example/requestcenter/request_searchamis.php";
		HttpURLConnection connection = null;
		try {
			URL url = new URL(u);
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
			responseAmis = sb.toString();

			if (responseAmis.equals("")
					| responseAmis.length() == 0
					| responseAmis.equals(null)
					| responseAmis.equals("null")) {
				Toast.makeText(
						this,
						getString(R.string.login_echec)
								+ "no response - Possible temporary server error"
								+ responseAmis, Toast.LENGTH_LONG)
						.show();
			} else {
				// A reply starting with "1" means success; entries follow the
				// 5-character prefix, separated by "_!!_", fields by ";"
				if (responseAmis.substring(0, 1).equals("1")) {

					if (responseAmis.trim().equals("1vide")) {
						HashMap<String, String> mapAmis = new HashMap<String, String>();
						mapAmis.put("fcm", getString(R.string.amis));						
						mapAmis.put("pvma", getString(R.string.pas_amis));
						mapAmis.put("img",
							String.valueOf(R.drawable.bt_rond_annuler_off));
							listItemAmis.add(mapAmis);				
					} else {

						reponseAmis1 = responseAmis.substring(5,
								responseAmis.length()).split("_!!_");

						int i = 0;
						do {
							reponseAmis2 = reponseAmis1[i].split(";");

							tnameAmis = reponseAmis2[5] + " ";

							if (reponseAmis2[5].trim().equals(
									reponseAmis2[7].trim())) {
								tnameAmis = reponseAmis2[6] + " ";

								if (reponseAmis2[2].trim().equals("request")) {
									tlib = getString(R.string.invitation_a) + " " + tnameAmis;
									tlib2 = getString(R.string.attendre_reponse)
											+ " (" + reponseAmis2[3] + ")";
								}
								if (reponseAmis2[2].trim().equals("ami")) {
									tlib = tnameAmis + " ";
									tlib2 = getString(R.string.depuis) + " "
											+ reponseAmis2[4];
								}
								if (reponseAmis2[2].trim().equals("run")) {
									tlib = tnameAmis + " (RUN!)";
									tlib2 = getString(R.string.depuis) + " "
											+ reponseAmis2[4];
								}
							} else {
								if (reponseAmis2[2].trim().equals("request")) {
									tlib = getString(R.string.invitation_de)
											+ " " + tnameAmis;
									tlib2 = getString(R.string.accepter_ou_refuser)
											+ " (" + reponseAmis2[3] + ")";
								}
								if (reponseAmis2[2].trim().equals("ami")) {
									tlib = tnameAmis + " ";
									tlib2 = getString(R.string.depuis)
											+ " "
											+ reponseAmis2[4];
								}
								if (reponseAmis2[2].trim().equals("run")) {
									tlib = tnameAmis + " (RUN!)";
									tlib2 = getString(R.string.depuis)
											+ " " + reponseAmis2[4];
								}
							}
							HashMap<String, String> mapAmis = new HashMap<String, String>();
							mapAmis.put("fcm", tlib);
							mapAmis.put("pvma", tlib2);

							if (reponseAmis2[2].equals("ami")) {
									mapAmis.put("img",
											String.valueOf(R.drawable.bt_rond_profil_off));
							}
							if (reponseAmis2[2].trim().equals("run")) {
									mapAmis.put("img",
											String.valueOf(R.drawable.bt_rond_erun_on));
							}
							if (reponseAmis2[2].equals("request")) {
								if (reponseAmis2[5].trim().equals(
										reponseAmis2[7].trim())) {
										mapAmis.put("img",
												String.valueOf(R.drawable.bt_rond_invitation_off));
								} else {
										mapAmis.put("img",
												String.valueOf(R.drawable.bt_rond_invitatque_off));
								}
							}

							listItemAmis.add(mapAmis);

							i++;
						} while (i < reponseAmis1.length);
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
									+ "Check your login user and pass"
									, Toast.LENGTH_LONG)
							.show();
				}
			}
			isr.close();
			reader.close();
			connection.disconnect();
		} catch (IOException e) {
			if (connection != null)
				connection.disconnect();
			Toast.makeText(
					this,
					getString(R.string.login_echec)
							+ " URL failed", Toast.LENGTH_LONG)
					.show();
		}

		SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(),
				listItemAmis, R.layout.test_listview, new String[] { "img",
						"fcm", "pvma" }, new int[] { R.id.img, R.id.fcm,
						R.id.pvma });

		amisListView.setAdapter(mSchedule);

		registerForContextMenu(amisListView);

		amisListView.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {


				HashMap<String, String> map = (HashMap<String, String>) amisListView
						.getItemAtPosition(position);

				String le_detail = map.get("pvma");
				if (le_detail.equals(getString(R.string.pas_amis))) {
					Toast.makeText(AmisActivity.this, le_detail,
							Toast.LENGTH_SHORT).show();
				} else {

					AlertDialog.Builder adb = new AlertDialog.Builder(
							AmisActivity.this);
					adb.setIcon(android.R.drawable.ic_dialog_info);
					adb.setTitle(R.string.info);

					if (map.get("img").equals(String.valueOf(R.drawable.bt_rond_profil_off))) {
						adb.setMessage(getString(R.string.amis) + "\n"
								+ getString(R.string.menu_long_click));
					}

					if (map.get("img").equals(String.valueOf(R.drawable.bt_rond_invitation_off))
							|| map.get("img").equals(String.valueOf(R.drawable.bt_rond_invitatque_off))) {
						adb.setMessage(getString(R.string.inviter) + "\n"
								+ getString(R.string.menu_long_click));
					}

					adb.setPositiveButton(R.string.ok,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							});

					adb.show();

				}
			}
		});
		
		bouton_searchLogin.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
					if (et_searchLogin.getText().toString().equals("")
							|| et_searchLogin.getText().toString().equals(" ")
							|| et_searchLogin.getText().length() == 0
							|| et_searchLogin.getText().equals(null)
							|| et_searchLogin.getText().toString().equals("null")) {
				
						AlertDialog.Builder adb = new AlertDialog.Builder(
								AmisActivity.this);
						adb.setIcon(android.R.drawable.ic_dialog_info);
						adb.setTitle(R.string.info);
						adb.setMessage(R.string.erreur_saisie);
						adb.setPositiveButton(R.string.ok,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										Log.e(getString(R.string.oups),
												"Info");
									}
								});
			
						adb.show();
						
					}else{
				
						textSearch = et_searchLogin.getText().toString() + "";
						
						Intent intent = new Intent(AmisActivity.this, InviterActivity.class);
	
						intent.putExtra(EXTRA_LOGIN, login);
						intent.putExtra(EXTRA_PASSW, password);
						intent.putExtra(EXTRA_SEARCH, textSearch);
						AmisActivity.this.startActivityForResult(intent, 1);
					}
			}
		});


	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenuInfo menuInfo) {
		if (v.getId() == R.id.listView_amis) {

			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			HashMap<String, String> map2 = (HashMap<String, String>) amisListView
					.getItemAtPosition(info.position);

			menu.setHeaderTitle(map2.get("fcm"));

			String le_detail = map2.get("pvma");

			if (le_detail.equals(getString(R.string.pas_amis))) {
				
				
				Toast.makeText(AmisActivity.this, le_detail,
						Toast.LENGTH_SHORT).show();

			} else {
				
				String[] repAmis = reponseAmis1[info.position].split(";");
				
				if(repAmis[2].trim().equals("ami")){
					for (int i = 0; i < monMenuItems0.length; i++) {
						menu.add(Menu.NONE, i, i, monMenuItems0[i]);
					}
				}else if(repAmis[2].trim().equals("request")){
					if (map2.get("img").equals(String.valueOf(R.drawable.bt_rond_invitation_off))) {
						for (int i = 0; i < monMenuItems1.length; i++) {
							menu.add(Menu.NONE, i, i, monMenuItems1[i]);
						}
					}
					if (map2.get("img")
							.equals(String.valueOf(R.drawable.bt_rond_invitatque_off))) {
						for (int i = 0; i < monMenuItems.length; i++) {
							menu.add(Menu.NONE, i, i, monMenuItems[i]);
						}
					}
				}
			}

		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
				.getMenuInfo();

		final int menuItemIndex = item.getItemId();

		String menuItemName;

		HashMap<String, String> map1 = (HashMap<String, String>) amisListView
				.getItemAtPosition(info.position);

		final int laPos = info.position;

		if (map1.get("img")
				.equals(String.valueOf(R.drawable.bt_rond_invitatque_off))) {
			menuItemName = monMenuItems[menuItemIndex];

		} else {
			if (map1.get("img").equals(String.valueOf(R.drawable.bt_rond_invitation_off))) {
				menuItemName = monMenuItems1[menuItemIndex];
			}else{
				menuItemName = monMenuItems0[menuItemIndex];
			}

		}
		
		



		if (menuItemName.equals(getString(R.string.accepter))) {
			AlertDialog.Builder adb = new AlertDialog.Builder(AmisActivity.this);
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setTitle(R.string.info);
			adb.setMessage("Accepter l'invitation pour");

			adb.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EnvoyerAcceptationInvitation(laPos);
						}
					});

			adb.setNegativeButton(R.string.plus_tard,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			adb.show();

		} else if (menuItemName.equals(getString(R.string.refuser))) {
			AlertDialog.Builder adb = new AlertDialog.Builder(AmisActivity.this);
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setTitle(R.string.info);
			adb.setMessage("Refuser l'invitation de");

			adb.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EnvoyerRefusInvitation(laPos);
						}
					});

			adb.setNegativeButton(R.string.plus_tard,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			adb.show();

		} else if (menuItemName.equals(getString(R.string.message))) {
			startActivity(MsgActivity.HistoriqueAmi(AmisActivity.this, login, password,
					reponseAmis1[laPos]));
		} else if (menuItemName.equals(getString(R.string.radier))) {
			AlertDialog.Builder adb = new AlertDialog.Builder(AmisActivity.this);
			adb.setIcon(android.R.drawable.ic_dialog_info);
			adb.setTitle(R.string.info);
			adb.setMessage(getString(R.string.radier));

			adb.setPositiveButton(R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							EnvoyerRefusInvitation(laPos);
						}
					});

			adb.setNegativeButton(R.string.plus_tard,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});

			adb.show();

		} else if (menuItemName.equals(getString(R.string.retour))) {

		}


		return true;
	}

	private void EnvoyerAcceptationInvitation(int lpos) {

		String laDateDemande = DateDemande();

		String[] repAmis = reponseAmis1[lpos].split(";");
		String parameters = "login=" + MsgActivity.encodeParam(login) + "&motdepasse=" + MsgActivity.encodeParam(password)
				+ "&values=" + MsgActivity.encodeParam(repAmis[0] + ";" + repAmis[1] + ";" + laDateDemande);
		String u = "https://app-server.example/requestcenter/request_acceptamis.php";
		HttpURLConnection connection = null;
		try {
			URL url = new URL(u);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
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
			responseAmis = sb.toString();

			if (responseAmis.equals("") | responseAmis.length() == 0
					| responseAmis.equals(null) | responseAmis.equals("null")) {

				Toast.makeText(
						this,
						getString(R.string.login_echec)
								+ " - Possible temporary server error"
								+ responseAmis, Toast.LENGTH_LONG).show();
			} else {
				if (responseAmis.substring(0, 1).equals("1")) {

					Toast.makeText(this, getString(R.string.mise_a_jour_termine),
						Toast.LENGTH_LONG).show();

					// Restart this activity to reload the list
					Intent intent2 = getIntent();
					finish();

					intent2.putExtra(EXTRA_LOGIN, login);
					intent2.putExtra(EXTRA_PASSW, password);

					AmisActivity.this.startActivityForResult(intent2, 1);

				} else {
					Toast.makeText(
							this,
							getString(R.string.login_echec) + "\n"
									+ getString(R.string.login) + ": '" + login
									+ "'\n" + "Check your login user and pass"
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

	private void EnvoyerRefusInvitation(int lpos) {

		String[] repAmis = reponseAmis1[lpos].split(";");
		String parameters = "login=" + MsgActivity.encodeParam(login) + "&motdepasse=" + MsgActivity.encodeParam(password)
				+ "&values=" + MsgActivity.encodeParam(repAmis[0] + ";" + repAmis[1]);
		String u = "https://app-server.example/requestcenter/request_rejectamis.php";

		HttpURLConnection connection = null;
		try {
			URL url = new URL(u);
			connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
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
			responseAmis = sb.toString();

			if (responseAmis.equals("") | responseAmis.length() == 0
					| responseAmis.equals(null) | responseAmis.equals("null")) {

				Toast.makeText(
						this,
						getString(R.string.login_echec)
								+ " - Possible temporary server error"
								+ responseAmis, Toast.LENGTH_LONG).show();
			} else {
				if (responseAmis.substring(0, 1).equals("1")) {


					Toast.makeText(this, getString(R.string.mise_a_jour_termine),
						Toast.LENGTH_LONG).show();

					// Restart this activity to reload the list
					Intent intent2 = getIntent();
					finish();

					intent2.putExtra(EXTRA_LOGIN, login);
					intent2.putExtra(EXTRA_PASSW, password);

					AmisActivity.this.startActivityForResult(intent2, 1);

				} else {
					Toast.makeText(
							this,
							getString(R.string.login_echec) + "\n"
									+ getString(R.string.login) + ": '" + login
									+ "'\n" + "Check your login user and pass"
									, Toast.LENGTH_LONG).show();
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
		rightNow = Calendar.getInstance();

		String second_ss = Integer.toString(rightNow.get(Calendar.SECOND));

		if (second_ss.length() == 1) {
			second_ss = "0" + second_ss;
		}

		String minute_mm = Integer.toString(rightNow.get(Calendar.MINUTE));

		if (minute_mm.length() == 1) {
			minute_mm = "0" + minute_mm;
		}

		String hour_hh = Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY));

		if (hour_hh.length() == 1) {
			hour_hh = "0" + hour_hh;
		}

		String day_dd = Integer.toString(rightNow.get(Calendar.DAY_OF_MONTH));

		if (day_dd.length() == 1) {
			day_dd = "0" + day_dd;
		}

		String month_mm = Integer.toString(rightNow.get(Calendar.MONTH) + 1);

		if (month_mm.length() == 1) {
			month_mm = "0" + month_mm;
		}

		String year_yyyy = Integer.toString(rightNow.get(Calendar.YEAR));

		return year_yyyy + "-" + month_mm + "-" + day_dd + " " + hour_hh + ":"
				+ minute_mm + ":" + second_ss;

	}
	



	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case (1): {
			Intent intent2 = getIntent();
			finish();

			intent2.putExtra(EXTRA_LOGIN, login);
			intent2.putExtra(EXTRA_PASSW, password);

			AmisActivity.this.startActivityForResult(intent2, 1);
			break;
		}
		}
	}

	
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

	  @Override
	  public void onDestroy() {
	    adView.destroy();
	    super.onDestroy();
	  }
	  
};
