/*
 * Fetches the current user's unread notification count and shows it in the label of a bottom
 * navigation item. doInBackground builds the URL from the user id in PreferencesUser and sends an
 * authorized GET. It reads the unread integer, saves it back into PreferencesUser and returns it
 * as a string. onPostExecute uses the status saved in code to update the menu title, show a toast,
 * or send the user to login.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNotificationsUnread extends AsyncTask<String, String, String> {
    Activity activity;
    FragmentManager fm;
    /**
     * Starts at 200, so when no response status is read onPostExecute still takes the 200 branch.
     * The returned count is null in that case, and the title is left alone.
     */
    int code = 200;

    public GetNotificationsUnread(Activity activity, FragmentManager fm) {
        this.activity = activity;
        this.fm = fm;
    }

    @Override
    protected String doInBackground(String... strings) {
        final Context context = this.activity.getApplicationContext();
        PreferencesUser preferencesUser = new PreferencesUser(context);
        PreferencesSession preferencesSession = new PreferencesSession(context);
        // FitcoApp.notificationsUnRead builds the endpoint from the stored user id.
        String urlString = FitcoApp.notificationsUnRead(preferencesUser.getId());
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            urlConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        urlConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());
        String unread = null;
        try {
            // For a 4xx or 5xx status getInputStream throws IOException, so unread stays null and
            // nothing is saved to preferences.
            code = urlConnection.getResponseCode();
            final BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            final JSONObject responseObject = new JSONObject(br.readLine());
            // getInt reads the count as a number. A body of {"unread":5} gives the string 5, which
            // is stored in PreferencesUser before being returned.
            unread = String.valueOf(responseObject.getInt("unread"));
            preferencesUser.setNotificationsUnread(unread);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return unread;
    }

    @Override
    protected void onPostExecute(String response) {
        super.onPostExecute(response);
        switch (code) {
            case 200:
                BottomNavigationView bottomNavigationView = activity.findViewById(R.id.main_nav_menu);
                // A count of 0 or null leaves the title unchanged. With a count of 5, the third
                // menu item (index 2) reads as the menu_social label followed by (5).
                if(response != null && !response.equals("0")){
                    bottomNavigationView.getMenu().getItem(2).setTitle(String.format("%1$s(%2$s)",
                            activity.getString(R.string.menu_social), response));
                }
                break;
            case 400:
                Toast.makeText(this.activity, "error de cliente", Toast.LENGTH_SHORT).show();
                break;
            // clearData runs, login opens in a cleared task, and this activity finishes.
            case 401:
                final Functions functions = new Functions(this.activity);
                functions.clearData();

                Intent intentLogin = new Intent(this.activity, ActivityLogin.class);
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intentLogin);
                activity.finish();
                Toast.makeText(this.activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            case 500:
                Toast.makeText(this.activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
