/*
 * Exchanges a client id, secret and audience for an access token on a background thread, with a
 * non-cancelable loading dialog shown while it runs. onPreExecute creates and shows the dialog.
 * doInBackground posts the credentials and, on status 200, parses access_token and token_type from
 * the reply and passes them to PreferencesSession. onPostExecute maps the saved status to a toast
 * or a return to login, then closes the dialog. The task has to be started through execute so that
 * onPreExecute has created the dialog that onPostExecute dismisses.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemToken;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SetAccesToken extends AsyncTask<Void,Void,ArrayList<ItemToken>> {

    private Activity activity;
    private String clientId, clientSecret, audience;
    private ArrayList<ItemToken> listdata = new ArrayList<>();
    /**
     * Starts at 200. A request that fails before any status is read therefore ends with no
     * message, only the dialog closing.
     */
    private int code=200;
    private Dialog dialogReload=null;

    public SetAccesToken(Activity activity, String clientId, String clientSecret, String audience) {
        this.activity = activity;
        this.clientId = clientId;
        this.clientSecret = clientSecret;
        this.audience = audience;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // setCancelable(false) stops back presses and outside taps from closing the dialog, so
        // only onPostExecute removes it.
        dialogReload = new Dialog(activity,R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemToken> doInBackground(Void... voids) {


        try {
            URL url = new URL(FitcoApp.preUrl+"auth/client");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            //Create new JSon Object
            StringBuilder jsonInput = new StringBuilder();
            jsonInput.append("{\"clientId\":");
            // Each value passes through jsonString, so quotes or backslashes in the secret cannot
            // break the JSON.
            jsonInput.append(jsonString(clientId));
            jsonInput.append(",\"clientSecret\": ");
            jsonInput.append(jsonString(clientSecret));
            jsonInput.append(",\"audience\": ");
            jsonInput.append(jsonString(audience));
            jsonInput.append("\r\n}");
            //end create object

            //Set object to request
            OutputStream os = conn.getOutputStream();
            os.write(jsonInput.toString().getBytes());
            os.flush();

            //read response
            int responseCode = conn.getResponseCode();
            // The status is stored in code before getInputStream, which throws for 400 and above.
            // A 401 therefore still reaches onPostExecute even though the catch handles the
            // exception.
            code=conn.getResponseCode();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            if (responseCode == 200) {

                // Only the first line of the reply is parsed, so the JSON must arrive on a single
                // line.
                JSONObject response = new JSONObject(br.readLine());
                ItemToken itemToken = new ItemToken();
                itemToken.setToken(response.getString("access_token"));
                itemToken.setTokenType(response.getString("token_type"));

                // The token and its type go to a three-argument PreferencesSession constructor;
                // the object it creates is not kept.
                new PreferencesSession(activity.getApplicationContext(),itemToken.getToken(),itemToken.getTokenType());
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // listdata is never filled here, so the result is an empty list; onPostExecute decides
        // from code alone.
        return listdata;
    }

    private static String jsonString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    @Override
    protected void onPostExecute(ArrayList<ItemToken> result) {
        super.onPostExecute(result);

        // Only 400, 401 and 500 produce feedback. Status 200 and every other status just close the
        // dialog.
        if (code==400){
            Toast.makeText(activity,"Datos incorrectos. Volver a intentar ",Toast.LENGTH_SHORT).show();
        }else if (code==401){
            Functions functions= new Functions(activity);
            functions.redirectToLogin();
            Toast.makeText(activity,"La sesión ha expirado",Toast.LENGTH_SHORT).show();
        }else if (code==500){
            Toast.makeText(activity,"error de servidor",Toast.LENGTH_SHORT).show();
        }
        if (dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }
}
