/*
 * Edits and stores the app's login and password, and can check them against the backend. onCreate
 * reads the last line of loginpass.txt in the app's private "Elvizo" directory, splits it on ';'
 * into login, password and three setting values, and fills the two text fields. The test button
 * posts the entered pair to a login endpoint and reports the outcome in a toast. The save button
 * writes the five values back as one line, sets result 1 and finishes, whether or not a test was
 * run. File write and close failures are shown through ErreurDialog.
 */
package com.elvizo.v1;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import elvizo.v1.R;

public class LogsiteActivity extends Activity {

    private EditText et_login; // EditText qui va recevoir le login
    private EditText et_passw; // EditText qui va recevoir le passw
    private Button bt_test;
    private Button bt_enreg;
    /**
     * Last line read from loginpass.txt; the save button rebuilds it from the fields before
     * writing.
     */
    String sval_loginpass="";
    String[] login_et_pass={"",""};
    String[] reponseDecoupe;
    /**
     * The three setting values are not edited here. They are read from the file and written back
     * unchanged, or "0" when the file does not hold them.
     */
    String sval_voix="0";
    String sval_public="0";  //"0" par defaut

    String sval_codeobjectifalerte="0";

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logsite);

        // Necessaire pour les requêtes réseau synchrones
        GpsTrackActivity.RequetesSynchrones();

        et_login = (EditText) findViewById(R.id.editText_login);
        et_passw = (EditText) findViewById(R.id.editText_pass);
        bt_test = (Button) findViewById(R.id.button_test);
        bt_enreg = (Button) findViewById(R.id.button_enregistrer);

        // getDir creates the directory when it does not exist yet, so the read below only fails
        // when the file itself is missing.
        File dir = getDir("Elvizo", MODE_PRIVATE);
        sval_loginpass=LectureFichier(dir,"loginpass.txt");

        // With no stored line, the fields stay empty and the settings keep their "0" defaults.
        if (sval_loginpass.length()==0 |sval_loginpass .equals("")|sval_loginpass.equals(null)|sval_loginpass.equals("null"))
        {
        } else {
            // split drops trailing empty strings, so "user;pass;;;" gives length 2. A ';' inside a
            // stored login or password yields more parts, and a count above 5 matches none of the
            // cases below.
            login_et_pass= sval_loginpass.split(";");
            // The cases are exclusive. Each one restores as many leading values as the line holds;
            // values it does not set keep their defaults.
            if(login_et_pass.length==5){
                et_login.setText(login_et_pass[0]);
                et_passw.setText(login_et_pass[1]);
                sval_voix=login_et_pass[2];
                sval_public=login_et_pass[3];
                sval_codeobjectifalerte=login_et_pass[4];
            }
            if(login_et_pass.length==4){
                et_login.setText(login_et_pass[0]);
                et_passw.setText(login_et_pass[1]);
                sval_voix=login_et_pass[2];
                sval_public=login_et_pass[3];
            }
            if(login_et_pass.length==3){
                et_login.setText(login_et_pass[0]);
                et_passw.setText(login_et_pass[1]);
                sval_voix=login_et_pass[2];
            }
            if(login_et_pass.length==2){
                et_login.setText(login_et_pass[0]);
                et_passw.setText(login_et_pass[1]);
                sval_voix="0";
            }
            if(login_et_pass.length==1){
                et_login.setText(login_et_pass[0]);
                // A line with only a login puts a single space in the password field. That space
                // passes the emptiness checks, so it would be saved back as the password.
                et_passw.setText(" ");
                sval_voix="0";
            }
        }

        bt_test.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String sval_login=et_login.getText().toString();
                String sval_passw=et_passw.getText().toString();

                // Both fields must be non-empty, and the literal text "null" is rejected as well;
                // otherwise only a dialog is shown.
                if (sval_login.length()==0|sval_login .equals("")|sval_login.equals(null)|sval_login.equals("null")
                        |sval_passw .equals("")|sval_passw.length()==0|sval_passw.equals(null)|sval_passw.equals("null"))
                {
                    AlertDialog.Builder adb=new AlertDialog.Builder(LogsiteActivity.this);
                    adb.setIcon(android.R.drawable.ic_dialog_info);
                    adb.setTitle(R.string.info);
                    adb.setMessage(R.string.login_erreur);
                    adb.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e(getString(R.string.oups),"Info");
                        }
                    });
                    adb.show();
                }else{
                    // Runs the network call directly inside the click handler, so the UI waits
                    // until the reply or an IOException arrives.
                    tryLogin(sval_login, sval_passw);
                }

            }
        });

        bt_enreg.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String sval_login=et_login.getText().toString();
                String sval_passw=et_passw.getText().toString();

                if (sval_login.length()==0|sval_login .equals("")|sval_login.equals(null)|sval_login.equals("null")
                        |sval_passw .equals("")|sval_passw.length()==0|sval_passw.equals(null)|sval_passw.equals("null"))
                {
                    AlertDialog.Builder adb=new AlertDialog.Builder(LogsiteActivity.this);
                    adb.setIcon(android.R.drawable.ic_dialog_info);
                    adb.setTitle(R.string.info);
                    adb.setMessage(R.string.login_erreur);
                    adb.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Log.e(getString(R.string.oups),"Info");
                        }
                    });
                    adb.show();
                }else{
                    // Always writes all five values, so the next read takes the length-5 case. A
                    // ';' typed into login or password would shift the fields on the next read.
                    sval_loginpass=sval_login+";"+sval_passw+";"+sval_voix+";"+sval_public+";"+sval_codeobjectifalerte;
                    EcritureLogin("loginpass.txt", sval_loginpass);
                    setResult(1);
                    finish();
                }
            }
        });
    }

    //---------------- Lecture / Ecriture Fichier login ---------------
    // Returns the last line of the file, or "" if it can't be read.
    private String LectureFichier(File dir,String fichier) {
        File nfile_read;
        BufferedReader file_read;
        String chaine_lu ="";
        // The path matches the one EcritureLogin writes to, since both use getDir("Elvizo",
        // MODE_PRIVATE).
        nfile_read = new File(dir.getAbsolutePath() + File.separator + fichier);

        try {

            // A missing file throws FileNotFoundException, an IOException, so the catch below
            // returns "".
            file_read = new BufferedReader(new InputStreamReader(new FileInputStream(nfile_read)));
            String line = file_read.readLine();

            if (line != null) {
                chaine_lu=line;
            }

            // Overwrites chaine_lu with every non-null line, so only the last line of a multi-line
            // file is kept.
            do {
                line = file_read.readLine();

                if (line != null) {
                    chaine_lu=line;
                }

            }while (line != null);
            file_read.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return chaine_lu;
    }

    private void EcritureLogin(String fichier, String chaine_write){

        // Ecriture Fichier
        BufferedWriter writer_q = null;
        try {
            File dir = getDir("Elvizo", MODE_PRIVATE);
            File file_write = new File(dir.getAbsolutePath() + File.separator + fichier);
            // createNewFile returns false when the file exists; FileOutputStream then truncates
            // it, so the file ends up holding only the new line, without a newline at the end.
            file_write.createNewFile();
            writer_q =  new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file_write)));
            writer_q.write(chaine_write);
            writer_q.close();
        } catch (Exception e) {
            e.printStackTrace();
            ErreurDialog("File write error","000011");
        } finally {
            // On success the writer is already closed; closing a BufferedWriter again does
            // nothing. On failure this close releases the file.
            if (writer_q != null) try {
                writer_q.close();
            } catch (IOException e) {
                e.printStackTrace();
                ErreurDialog("File close error","000012");
            }
        }
    }

    //---------------- Connection site pour login
    protected void tryLogin (String mUsername, String mPassword){

        HttpURLConnection conn = null;
        // Sends the values as typed, URL-encoded. The saved file is not used here.
        String parameters = "login=" + encodeParam(mUsername) + "&motdepasse=" + encodeParam(mPassword);
        try {
            URL url = new URL(	"https://app-backend.example/requestcenter/request_log.php");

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

            // Response from server after login process will be stored in response variable.
            String response = sb.toString();

            // An empty body shows the server-error toast, and the method goes on to close the
            // streams.
            if (response.length()==0 |response.equals("")|response.equals(null)|response.equals("null"))
            {
                Toast.makeText(this, getString(R.string.login_echec) +"no response - Possible temporary server error", Toast.LENGTH_LONG).show();
            } else {
                //response = 0 info = perdu ; response = 1 info = success
                if( response.substring(0,1).equals("1"))
                {
                    // A successful reply is split on "_!!_", and the third part is shown as the
                    // welcome name; a "1" reply with fewer than three parts throws
                    // ArrayIndexOutOfBoundsException.
                    reponseDecoupe=response.split("_!!_");
                    Toast.makeText(this, getString(R.string.login_success) +"\n"+getString(R.string.login_welcome)+  " " + reponseDecoupe[2], Toast.LENGTH_LONG).show();
                } else {
                    // Any non-empty reply not starting with "1" is reported as a failed login that
                    // names the entered login.
                    Toast.makeText(this, getString(R.string.login_echec) +"\n"+ getString(R.string.login) +": '" + mUsername + "'" + "\nCheck your login user and pass", Toast.LENGTH_LONG).show();
                }
            }
            isr.close();
            reader.close();
            conn.disconnect();

        } catch (IOException e)
        {
            // Covers connection, write and read failures, including an HTTP error status, which
            // makes getInputStream throw.
            Toast.makeText(this, getString(R.string.login_echec) +" URL failed", Toast.LENGTH_LONG).show();
            if (conn != null) conn.disconnect();
        }

    }

    // Form-encodes a request value; null is sent as "null".
    private static String encodeParam(String value) {
        try {
            // UTF-8 is a charset every Java platform must provide, so the fallback branch is not
            // reached in practice.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    // ------------------------- ErreurDialog --------------
    private void ErreurDialog(String Message, String Err_num) {

        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setIcon(android.R.drawable.stat_sys_warning);
        adb.setTitle(R.string.titre_erreurdialog);
        // The message reads "code: text", for example "000011: File write error"; the OK button
        // only logs.
        adb.setMessage(Err_num+": "+Message);

        adb.setPositiveButton(R.string.ok, new AlertDialog.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Log.e(getString(R.string.oups),"ErreurDialog");
            }
        });

        adb.show();
    }
}
