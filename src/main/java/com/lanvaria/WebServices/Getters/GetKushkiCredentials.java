/*
 * Fetches the payment credentials of the current establishment on a worker thread behind a loading
 * dialog that cannot be cancelled. It stores one public key in the establishment preferences, and
 * no result goes back to the UI thread. Before reading the establishment id, it waits until the UI
 * thread has processed everything already queued, so it depends on the order in which the caller
 * stores preferences and starts the task. onPostExecute only reports session expiry or a server
 * error and closes the dialog if the activity is still alive.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the payment credentials of the establishment stored in PreferencesEstablishment and keeps
 * the Kushki public key (origin "1") with setCredentialKushki.
 */
public class GetKushkiCredentials extends AsyncTask<String, String, String> {

    private Activity activity;
    private Dialog dialogReload = null;
    /**
     * Starts at 200, so a failure before any status arrives shows no message at all.
     */
    private int code = 200;

    public GetKushkiCredentials(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected String doInBackground(String... params) {
        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);

        try {
            // CellItemBranchByUser starts this task before it stores the chosen establishment, so
            // the id is read only after the UI thread has finished that click.
            CountDownLatch uiDone = new CountDownLatch(1);
            // Called from the worker thread, runOnUiThread posts countDown to the end of the UI
            // message queue. await then blocks the worker until that message runs, so any UI work
            // queued before it has already finished.
            activity.runOnUiThread(uiDone::countDown);
            uiDone.await();

            URL url = new URL(FitcoApp.preUrl + "establishments/" + preferencesEstablishment.getId() + "/credentials");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

            // The status is saved before the body is read, because getInputStream throws for error
            // statuses. The catch then leaves code holding a value such as 401 for onPostExecute.
            code = urlConnection.getResponseCode();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Only the first line of the body is parsed, so the array must arrive on a single
            // line.
            JSONArray credentials = new JSONArray(bufferedReader.readLine());
            for (int i = 0; i < credentials.length(); i++) {
                JSONObject credential = credentials.getJSONObject(i);
                // Every entry with origin "1" overwrites the stored key, so when several match,
                // the last one in the array wins. When none match, setCredentialKushki is never
                // called.
                if (credential.getString("origin").equals("1")) {
                    preferencesEstablishment.setCredentialKushki(credential.getJSONObject("keys").getString("publicKey"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The credentials are handled in doInBackground, so a 200 needs no UI work here.
        if (code == 401) {
            Functions functions = new Functions(activity);
            functions.redirectToLogin();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        } else if (code == 500) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
        // The caller finishes its activity right after starting this task; a dialog of a finished
        // activity is removed with its window and must not be dismissed again.
        if (!activity.isFinishing() && dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }
}
