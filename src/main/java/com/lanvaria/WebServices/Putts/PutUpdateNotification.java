/*
 * Marks one notification as read on the backend. On success it decrements the locally stored
 * unread count and relabels the third item of the bottom navigation. doInBackground sends a PUT
 * with no body and keeps only the status code, which onPostExecute switches on. The activity
 * passed in must host a BottomNavigationView with id main_nav_menu, because the success path looks
 * it up there.
 */
package com.lanvaria.WebServices.Putts;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PutUpdateNotification extends AsyncTask<Void, Void, JSONObject> {

    private Activity activity;
    private String idNotification;
    /**
     * The default of 500 means a URL or network exception ends in the server-error toast.
     */
    private int code = 500;
    private FragmentManager fm;
    private String TAG = "UpdateStatusNotification";

    public PutUpdateNotification(Activity activity, FragmentManager fm, String idNotification){
        this.activity = activity;
        this.idNotification = idNotification;
        this.fm = fm;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {
        Context context = activity.getApplicationContext();
        PreferencesSession session = new PreferencesSession(context);

        try {
            String url = FitcoApp.updateStatusNotification(idNotification);

            URL link = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization",session.getAuthorizationToken());

            // No body is written even though output is enabled. getResponseCode connects, sends
            // the request and returns the status.
            code = connection.getResponseCode();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject item) {
        super.onPostExecute(item);

        switch (code) {
            case 200:
                Log.v(TAG,"Exito");

                PreferencesUser preferencesUser = new PreferencesUser(activity.getApplicationContext());

                // The count is kept as a string. A stored "3" yields 2, and the title becomes the
                // menu_social text followed by "(2)".
                int countAux = Integer.parseInt(preferencesUser.getNotificationsUnread()) - 1;
                String count = String.valueOf(countAux);

                preferencesUser.setNotificationsUnread(count);
                BottomNavigationView navigation = activity.findViewById(R.id.main_nav_menu);
                // When the count reaches "0" (from a stored "1"), the parenthesised number is
                // dropped and only the menu text remains.
                if(count.equals("0")){
                    // getItem(2) picks the third entry by position, so reordering the menu changes
                    // which entry gets relabelled.
                    navigation.getMenu().getItem(2).setTitle(String.format("%1$s",activity.getString(R.string.menu_social)));
                } else {
                    navigation.getMenu().getItem(2).setTitle(String.format("%1$s(%2$s)",activity.getString(R.string.menu_social),count));
                }
                // falls through

            case 400:
                // This is reached by a 400 and also after a successful update, so a success ends
                // here with log output only and no toast.
                Log.v(TAG,"Bad Request");
                break;
            case 401:
                Functions functions = new Functions(activity);
                functions.redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado",Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(activity, "error de servidor",Toast.LENGTH_SHORT).show();
                break;

        }

    }
}
