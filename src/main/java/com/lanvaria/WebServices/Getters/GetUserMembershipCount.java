/*
 * Fetches the number of memberships for the user stored in preferences on a worker thread, behind
 * a loading dialog that cannot be cancelled. The count is returned as text to onPostExecute, which
 * writes it into one text view of the activity, or handles a 401 or 500 status. The dialog is
 * closed after handling any status.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads how many memberships the user stored in PreferencesUser holds and shows the number on the
 * LOGROS memberships page.
 */
public class GetUserMembershipCount extends AsyncTask<String, String, String> {

    private Activity activity;
    private Dialog dialogReload = null;
    /**
     * Starts at 200, so if the request fails before a status arrives, the 200 branch runs with a
     * null total and leaves the view unchanged.
     */
    private int code = 200;

    public GetUserMembershipCount(Activity activity, FragmentManager fm) {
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
        PreferencesUser preferencesUser = new PreferencesUser(context);
        String total = null;

        try {
            // The user id is read from the stored preferences when the worker runs, not taken from
            // the caller.
            URL url = new URL(FitcoApp.preUrl + "users/" + preferencesUser.getId() + "/memberships/count");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

            // Saved before the body is read, because getInputStream throws for error statuses.
            code = urlConnection.getResponseCode();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // getInt requires a numeric total. The number is turned into text here so
            // onPostExecute can set it directly; for example, {"total":3} shows "3".
            total = String.valueOf(new JSONObject(bufferedReader.readLine()).getInt("total"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return total;
    }

    @Override
    protected void onPostExecute(String total) {
        super.onPostExecute(total);

        if (code == 200) {
            // The page is in the activity's view tree; it is gone if the user left it meanwhile.
            TextView memberships = activity.findViewById(R.id.textViewProfileNumberMemberships);
            // A missing view or a null total leaves the screen unchanged.
            if (memberships != null && total != null) {
                memberships.setText(total);
            }
        } else if (code == 401) {
            Functions functions = new Functions(activity);
            functions.redirectToLogin();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        } else if (code == 500) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }
}
