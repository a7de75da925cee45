/*
 * Searches the backend for users matching a text passed in the launching Intent, and lets the user
 * send one of them an invitation. onCreate posts the login, password and search text to a search
 * endpoint on the calling thread, shows one list row per returned record, and keeps the raw
 * records in reponseUser1. Confirming the dialog on a row posts a request built from that row's
 * record, stores the reply in responseDemande, sets the result and finishes. onDestroy then reads
 * responseDemande to pick the toast and the result, and the lifecycle methods forward pause,
 * resume and destroy to the banner ad.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import elvizo.v1.R;

public class InviterActivity extends Activity {
    private ListView searchListView;
    Calendar rightNow;
    /**
     * Intent extra keys that onCreate reads the credentials and search text from; the launching
     * code must use the same keys.
     */
    private String EXTRA_LOGIN = "login";
    private String EXTRA_PASSW = "passw";
    private String EXTRA_SEARCH = "search";
    String login = " ";
    String password = " ";
    String textSearch = " ";
    /**
     * Raw search records in server order. The click handler indexes this array by list position,
     * so it must stay aligned with the rows built from it.
     */
    String[] reponseUser1;
    String[] reponseUser2;
    /**
     * Starts at "0" so that leaving without inviting makes onDestroy match neither "1" nor "3",
     * which shows no toast and sets no result there.
     */
    String responseDemande = "0";
    /**
     * Copied from the clicked position because the dialog's button listener runs later and reads
     * it from here.
     */
    int poslist=0;

    // The banner Ad
    private AdView adView;
    private String MY_AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_inviter);

        // Necessaire pour les requêtes réseau synchrones
        GpsTrackActivity.RequetesSynchrones();

        Intent intent = getIntent();
        // getStringExtra returns null for a missing extra; encodeParam then sends the literal text
        // "null".
        login = intent.getStringExtra(EXTRA_LOGIN);
        password = intent.getStringExtra(EXTRA_PASSW);
        textSearch = intent.getStringExtra(EXTRA_SEARCH);

        // Create the banner
        adView = new AdView(this);
        adView.setAdUnitId(MY_AD_UNIT_ID);
        adView.setAdSize(AdSize.BANNER);
        LinearLayout layout = ((LinearLayout) findViewById(R.id.pubLayout_inviter));
        layout.addView(adView);

        // Request for a banner
        AdRequest adRequest = new AdRequest.Builder().build();

        // Load the adView with the ad request.
        adView.loadAd(adRequest);

        searchListView = (ListView) findViewById(R.id.listView_inviter);
        ArrayList<HashMap<String, String>> listItemSearch = new ArrayList<HashMap<String, String>>();

        HttpURLConnection conn = null;
        // Every value is URL-encoded so that characters such as '&' or '=' in the password or
        // search text cannot split the form body into extra fields.
        String parameters = "login=" + encodeParam(login) + "&motdepasse=" + encodeParam(password) +"&search=" + encodeParam(textSearch);

        try {
            URL url = new URL(
                    "https://app-backend.example/requestcenter/request_searchuser.php");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded");
            conn.setRequestMethod("POST");
            OutputStreamWriter request = new OutputStreamWriter(
                    conn.getOutputStream());
            request.write(parameters);
            request.flush();
            request.close();

            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
            BufferedReader reader = new BufferedReader(isr);
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                sb.append(line + "\n");
            }

            // Response from server will be stored in response variable.
            String response = sb.toString();

            // An empty body, for example when the server answers with no content, lands here, and
            // the list is left empty.
            if (response.length() == 0 | response.equals("") | response.equals(null)| response.equals("null")) {
                Toast.makeText(this, getString(R.string.login_echec) + "no response - Possible temporary server error", Toast.LENGTH_LONG).show();
            } else {

                //response = 0 info = perdu ; response = 1 info = success
                if (response.substring(0, 1).equals("1")) {
                    // trim is needed because the read loop appends "\n" to every line, so the raw
                    // body is "1vide\n".
                    if (response.trim().equals("1vide")) {
                        Toast.makeText(this, R.string.vide, Toast.LENGTH_LONG).show();
                    } else {
                        // Drops the first five characters, then splits records on "_!!_". For a
                        // body of the form "1" + four more chars + "a;b;c;d_!!_e;f;g;h\n", this
                        // yields the records "a;b;c;d" and "e;f;g;h\n"; the last record keeps the
                        // newline from the read loop.
                        reponseUser1 = response.substring(5, response.length()).split("_!!_");
                        int i = 0;
                        // A do-while is enough because split always returns at least one element,
                        // so index 0 exists.
                        do {
                            reponseUser2 = reponseUser1[i].split(";");
                            HashMap<String, String> mapSearch = new HashMap<String, String>();
                            // Field 2 of a record is the name shown in the row and in the dialog,
                            // and field 3 is shown after the "depuis" text; a record with fewer
                            // than four fields throws ArrayIndexOutOfBoundsException.
                            mapSearch.put("fcm", reponseUser2[2]);
                            mapSearch.put("pvma", getString(R.string.depuis) + " " + reponseUser2[3]);
                            // SimpleAdapter accepts a numeric string for an image view and loads
                            // it as a resource id, so every row shows the same drawable.
                            mapSearch.put("img", String.valueOf(R.drawable.bouton_list_user));
                            listItemSearch.add(mapSearch);
                            i++;
                        } while (i < reponseUser1.length);
                    }
                }
            }
            isr.close();
            reader.close();
            conn.disconnect();

        } catch (IOException e)
        {
            if (conn != null) conn.disconnect();
            Toast.makeText(this, getString(R.string.login_echec) + " URL failed",Toast.LENGTH_LONG).show();
        }

        // The adapter pairs "img", "fcm" and "pvma" with R.id.img, R.id.fcm and R.id.pvma by their
        // order in the two arrays.
        SimpleAdapter mSchedule = new SimpleAdapter(this.getBaseContext(),
                listItemSearch, R.layout.test_listview, new String[] {"img", "fcm", "pvma"}, new int[] {R.id.img, R.id.fcm, R.id.pvma});
        searchListView.setAdapter(mSchedule);

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> adapter, View view, final int position, long id) {
                // Each item is one of the HashMaps added above, so the cast holds and "fcm"
                // returns the displayed name.
                String le_user = ((HashMap<String, String>) searchListView.getItemAtPosition(position)).get("fcm");
                poslist=position;
                AlertDialog.Builder adb = new AlertDialog.Builder(InviterActivity.this);
                adb.setIcon(android.R.drawable.ic_dialog_info);
                adb.setTitle(getString(R.string.inviter));
                adb.setMessage(getString(R.string.envoyer_invite) + " " + le_user);
                adb.setPositiveButton(getString(R.string.inviter), new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Works only because rows were added one per record in the same order, so
                        // row N is reponseUser1[N].
                        String[] reponseUser0 = reponseUser1[poslist].split(";");
                        // Builds "field0;request;<date>;0;field2"; for the record "a;b;c;d" that
                        // is "a;request;<date>;0;c".
                        String valuesDemandeAmis=reponseUser0[0]+";"+"request"+";"+DateDemande()+";0;"+reponseUser0[2];

                        // Send the friend request
                        HttpURLConnection conn = null;
                        // Reuses the credentials from the launching Intent; this endpoint receives
                        // the built line as "values".
                        String parameters = "login=" + encodeParam(login) + "&motdepasse=" + encodeParam(password) +"&values=" + encodeParam(valuesDemandeAmis);

                        try {
                            URL url = new URL("https://app-backend.example/requestcenter/request_insertamis.php");
                            conn = (HttpURLConnection) url.openConnection();
                            conn.setDoOutput(true);
                            conn.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
                            conn.setRequestMethod("POST");
                            OutputStreamWriter request = new OutputStreamWriter(conn.getOutputStream());
                            request.write(parameters);
                            request.flush();
                            request.close();

                            InputStreamReader isr = new InputStreamReader(conn.getInputStream());
                            BufferedReader reader = new BufferedReader(isr);
                            StringBuilder sb = new StringBuilder();
                            String line = null;
                            while ((line = reader.readLine()) != null) {
                                sb.append(line + "\n");
                            }
                            // Response from server; its toast is shown in onDestroy.
                            responseDemande = sb.toString();
                            isr.close();
                            reader.close();
                            conn.disconnect();
                        } catch (IOException e) {
                            if (conn != null) conn.disconnect();
                            responseDemande = ""; // no response: reported in onDestroy
                        }
                        // The caller gets the result only if it is set before finish()
                        setResult(responseDemande.startsWith("1") ? 1 : 0);
                        // finish leads to onDestroy, where responseDemande is checked again.
                        finish();
                    }
                });
                adb.setNegativeButton(R.string.plus_tard, new AlertDialog.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                adb.show();
            }
        });

    }

    // Form-encodes a request value; null is sent as "null".
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    //------ DATE Envoi demande amis -------

    private String DateDemande() {

        String day_dd;
        String month_mm;
        String year_yyyy;
        String hour_hh;
        String minute_mm;
        String second_ss;
        String request_date;

        // Stores the current local time in the rightNow field; nothing else in this class reads
        // that field.
        rightNow = Calendar.getInstance();
        second_ss = Integer.toString(rightNow.get(Calendar.SECOND));
        // Each field below is zero-padded to two digits, so 7 seconds becomes "07"; the year is
        // not padded.
        if (second_ss.length()==1) {second_ss="0" + second_ss;}
        minute_mm = Integer.toString(rightNow.get(Calendar.MINUTE));
        if (minute_mm.length()==1) {minute_mm="0" + minute_mm;}
        hour_hh = Integer.toString(rightNow.get(Calendar.HOUR_OF_DAY));
        if (hour_hh.length()==1) {hour_hh="0" + hour_hh;}
        day_dd = Integer.toString(rightNow.get(Calendar.DATE));
        if (day_dd.length()==1) {day_dd="0" + day_dd;}
        // Calendar.MONTH counts from 0, so adding 1 turns March, 2, into "03".
        month_mm = Integer.toString(rightNow.get(Calendar.MONTH)+1);
        if (month_mm.length()==1) {month_mm="0" + month_mm;}
        year_yyyy = Integer.toString(rightNow.get(Calendar.YEAR));

        // Produces "yyyy-MM-dd HH:mm:ss" in local time, for example a year, "03", "05", "09",
        // "07", "03" giving "<year>-03-05 09:07:03".
        request_date = year_yyyy + "-" + month_mm + "-" + day_dd + " " + hour_hh + ":" + minute_mm + ":" + second_ss;
        return request_date;
    }

    @Override
    protected void onDestroy() {

        // A failed send leaves "" here, which shows the error toast. The initial "0", or any reply
        // starting with a digit other than 1 or 3, matches no branch and shows nothing.
        if (responseDemande.length()==0 |responseDemande.equals("")|responseDemande.equals(null)|responseDemande.equals("null")){
            Toast.makeText(this, getString(R.string.login_echec) +"Possible temporary server error", Toast.LENGTH_LONG).show();
            setResult(0);
        }else{
            //response = 0 info = perdu ; response = 1 info = success
            if( responseDemande.substring(0,1).equals("1")){
                // Sets the result again, matching what the dialog listener set from the same
                // prefix.
                Toast.makeText(this, getString(R.string.demande_envoye), Toast.LENGTH_LONG).show();
                setResult(1);
            }else if( responseDemande.substring(0,1).equals("3")){
                // A reply starting with "3" is treated as an invitation that already exists.
                Toast.makeText(this, "La demande existe déjà", Toast.LENGTH_LONG).show();
                setResult(0);
            }
        }
        // Releases the banner created in onCreate; adView is never null here, since onCreate
        // assigns it before any request.
        adView.destroy();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The ad is paused before super.onPause and resumed after super.onResume, mirroring the
        // activity's own transitions.
        adView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adView.resume();
    }
}
