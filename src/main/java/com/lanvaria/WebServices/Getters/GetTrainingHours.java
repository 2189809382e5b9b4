/*
 * Fetches the user's total training hours on a worker thread while a loading dialog that cannot be
 * cancelled is shown. The value is returned to onPostExecute as a string. onPostExecute writes it
 * into one text view of the activity, or handles a 401 or 500 status, and then closes the dialog.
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
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the hours the user has trained and shows them on the LOGROS hours page.
 */
public class GetTrainingHours extends AsyncTask<String, String, String> {

    private Activity activity;
    private String userId;
    private Dialog dialogReload = null;
    /**
     * Starts at 200, so if the request fails before a status arrives, the 200 branch runs with a
     * null value and leaves the view unchanged.
     */
    private int code = 200;

    public GetTrainingHours(Activity activity, FragmentManager fm, String userId) {
        this.activity = activity;
        this.userId = userId;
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
        // Stays null unless the body is read and parsed, and onPostExecute checks for that before
        // writing.
        String totalHours = null;

        try {
            URL url = new URL(FitcoApp.preUrl + "users/" + userId + "/training-hours");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

            // Saved before the body is read, because getInputStream throws for error statuses and
            // the catch would otherwise lose the status.
            code = urlConnection.getResponseCode();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Only the first line of the body is parsed, as a JSON object whose totalHours field
            // is taken as text and shown unchanged.
            totalHours = new JSONObject(bufferedReader.readLine()).getString("totalHours");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return totalHours;
    }

    @Override
    protected void onPostExecute(String totalHours) {
        super.onPostExecute(totalHours);

        // Statuses other than 200, 401 and 500 show nothing and only close the dialog.
        if (code == 200) {
            // The page is in the activity's view tree; it is gone if the user left it meanwhile.
            TextView hours = activity.findViewById(R.id.txtVwProfileAchievementsHoursNumberAsisted);
            // A missing view or a null value from a failed parse leaves the screen as it was.
            if (hours != null && totalHours != null) {
                hours.setText(totalHours);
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
