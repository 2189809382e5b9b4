/*
 * Uploads a profile photo for a user and shows the stored result. doInBackground POSTs the photo
 * string and user id to "users/uploadImage" with the stored authorization token. On a 200 response
 * it parses one line of the reply as JSON and returns its imgProfile value. onPostExecute then
 * loads that image into imageViewProfile as a circle with Picasso, saves it in PreferencesUser,
 * and closes the loading dialog after whichever status branch ran.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.lanvaria.Functionality.CircleTransform;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class SetUploadUserImage extends AsyncTask<Void, Void, String> {

    private Activity activity;
    private Dialog dialogReload = null;
    /**
     * Defaults to 500, so a request that throws before any response lands in the default branch of
     * onPostExecute.
     */
    private int code = 500;
    private String photo;
    private int userId;

    public SetUploadUserImage(Activity activity, String photo, int userId) {
        this.activity = activity;
        this.photo = photo;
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
    protected String doInBackground(Void... voids) {

        // Stays empty unless a 200 response is parsed, so an empty string is what comes back on
        // any failure.
        String imgProfile = "";
        String url = FitcoApp.preUrl + "users/uploadImage";

        PreferencesSession session = new PreferencesSession(this.activity);

        try{
            URL uri = new URL(url);
            HttpURLConnection urlConnection = (HttpURLConnection) uri.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json");
            urlConnection.setRequestProperty("Authorization", session.getAuthorizationToken());
            // photo is placed between quotes exactly as given, and userId is written as a bare
            // number.
            String updateProfileImage= "{\n" +
                    "\"photo\": \""+ photo +"\"," +
                    "\"userId\": " + userId + "\n" + "}";

            OutputStream os = urlConnection.getOutputStream();
            os.write(updateProfileImage.getBytes());
            os.flush();
            code = urlConnection.getResponseCode();
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));

            if(code == 200){
                // Only the first line of the body is parsed, so the reply must carry the JSON
                // object on one line with an imgProfile string; a parse error is caught below.
                String jsonSrt = reader.readLine();
                JSONObject json = new JSONObject(jsonSrt);
                imgProfile = json.getString("imgProfile");
            }

        }catch(Exception e){
            e.printStackTrace();
        }
        return imgProfile;
    }

    @Override
    protected void onPostExecute(String imgProfile) {
        super.onPostExecute(imgProfile);

        // Any status other than 200, 400 and 401, including the default 500, shows the
        // server-error toast.
        switch (code){
            case 200:
                // The view is looked up in the activity's own layout, so the caller must show
                // imageViewProfile.
                ImageView imageViewProfile = activity.findViewById(R.id.imageViewProfile);
                Picasso.with(activity).load(imgProfile).
                        fit().
                        transform(new CircleTransform()).
                        into(imageViewProfile);
                Toast.makeText(activity, "Felicidades foto actualizada", Toast.LENGTH_SHORT).show();
                Log.v("BCG", "SetUploadUserImage - postExecute - Begin");
                // Saves the returned image so later screens read the new photo from preferences.
                new PreferencesUser(activity).setPhoto(imgProfile);
                Log.v("BCG", "SetUploadUserImage - postExecute - End");
                break;

            case 400:
                Toast.makeText(activity, "Datos incorrectos", Toast.LENGTH_SHORT).show();
                break;
            case 401:
                Functions functions = new Functions(activity);
                // Session expiry is handed to redirectToLogin, and the toast follows it.
                functions.redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }

        // The loader is closed after the switch, whatever the status was.
        if(dialogReload.isShowing())
        {
            dialogReload.dismiss();
        }
    }
}
