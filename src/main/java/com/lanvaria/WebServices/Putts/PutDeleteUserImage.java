/*
 * Asks the backend to remove a user's profile photo and mirrors the result locally. onPreExecute
 * shows a non-cancelable loading dialog, and doInBackground sends a PUT carrying the user id in
 * the URL and again in a JSON body. onPostExecute reports the status and, on 200 only, clears the
 * stored photo from PreferencesUser. It finally dismisses the loading dialog. Because dialogReload
 * is created in onPreExecute, onPostExecute can use it without a null check.
 */
package com.lanvaria.WebServices.Putts;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemLogin;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PutDeleteUserImage extends AsyncTask<Void, Void, ItemLogin> {

    private int userId;
    private Activity activity;
    /**
     * This stays 500 when the request throws, which routes onPostExecute to the server-error
     * toast.
     */
    private int code = 500;
    private Dialog dialogReload = null;

    public PutDeleteUserImage(Activity activity, int userId){
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialogReload = new Dialog(activity,R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The dialog is non-cancelable so the back button cannot close it, and onPostExecute is
        // the only place that closes it.
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ItemLogin doInBackground(Void... voids) {
        ItemLogin item = new ItemLogin();
        PreferencesSession session = new PreferencesSession(activity);

        try {
            String url = FitcoApp.deleteUserPhoto(String.valueOf(userId));

            URL link = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization",session.getAuthorizationToken());
            // For userId 7 the body is {"userId": 7}, with the id sent as a JSON number.
            String jsonInputString = "{\n" +
                    "\"userId\": " + userId + "\n" +
                    "}";
            OutputStream os = connection.getOutputStream();
            byte[] input = jsonInputString.getBytes();
            os.write(input, 0, input.length);
            os.flush();

            // The status is stored before getInputStream, which throws for 4xx and 5xx responses.
            // The body stream is opened but never read.
            code = connection.getResponseCode();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    protected void onPostExecute(ItemLogin item) {
        super.onPostExecute(item);
        switch (code) {
            case 200:
                Toast.makeText(activity, "Foto fue eliminada",Toast.LENGTH_SHORT).show();

                Log.v("BCG","PutDeleteUserImage - onPostExecute - Begin");
                PreferencesUser preferencesUser = new PreferencesUser(activity.getApplicationContext());
                // Only a 200 clears the local photo, so on any other status the stored photo data
                // is left unchanged.
                preferencesUser.removePhoto();
                Log.v("BCG","PutDeleteUserImage - onPostExecute - End");
                break;

            case 400:
                Toast.makeText(activity, "Datos incorrectos",Toast.LENGTH_SHORT).show();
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

        // This runs after every branch, including the 401 redirect, so the loading dialog is
        // closed whatever the outcome.
        if(dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }
}
