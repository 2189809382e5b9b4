/*
 * Loads the signed-in user's profile and shows its name and email in the calling activity.
 * doInBackground reads the user id and authorization token from the preference wrappers, sends GET
 * users/{id} and parses the first line of the body as a JSON array. It leaves the HTTP status in
 * code and the parsed values in itemPerfil. onPostExecute reads both fields on the UI thread, then
 * either fills two TextViews or reacts to an error status.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemProfile;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRequestAllUserInfo extends AsyncTask<String, String, ArrayList<ItemProfile>>  {

    /**
     * Starts at 500, so if no response code is ever read, onPostExecute takes the server error
     * branch.
     */
    private int code = 500;

    private Activity activity;
    /**
     * Written in doInBackground and read in onPostExecute. The views are filled from this field,
     * not from the returned list.
     */
    private ItemProfile itemPerfil;

    public GetRequestAllUserInfo(Activity activity, FragmentManager fm) {
        this.activity = activity;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ItemProfile>  doInBackground(String... strings) {
        Context contexto = activity.getApplicationContext();
        PreferencesUser pref = new PreferencesUser(contexto);
        PreferencesSession session = new PreferencesSession(contexto);

        itemPerfil = new ItemProfile();
        // For a user id of 42 the request goes to FitcoApp.preUrl + "users/42".
        String uriGet = FitcoApp.preUrl + "users/" + pref.getId();
        final ArrayList<ItemProfile> listdata = new ArrayList<>();

        URL url = null;
        try {
            url = new URL(uriGet);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection connectionGet = null;
        try {
            connectionGet = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }


        try {
            connectionGet.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        connectionGet.setRequestProperty("Authorization", session.getAuthorizationToken());


        try {

            // The status is stored before the body is read, so code keeps it even when reading or
            // parsing throws. A 200 with a bad body still takes the success branch, showing
            // whatever itemPerfil holds.
            code = connectionGet.getResponseCode();

            BufferedReader readerGet = new BufferedReader(new InputStreamReader(connectionGet.getInputStream()));

            // Only the first line of the body is read, so the whole array must arrive on one line.
            JSONArray jsonArrayGet = new JSONArray(readerGet.readLine());

            // The same itemPerfil object is filled and added for every element. With two elements,
            // both list entries and the field hold the second element's name, email and photo.
            for (int i = 0; i < jsonArrayGet.length(); i++) {
                JSONObject objJsonGet = jsonArrayGet.getJSONObject(i);

               itemPerfil.setName(objJsonGet.getString("name"));
               itemPerfil.setEmail(objJsonGet.getString("email"));
               itemPerfil.setImgPrefile(objJsonGet.getString("photo"));

                listdata.add(itemPerfil);
            }


        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return listdata;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemProfile> items) {
        super.onPostExecute(items);

        // Statuses other than 200, 400, 401 and 500 show nothing.
        if (code == 200) {
            try {
                // If either view is missing from the activity's current layout, findViewById
                // returns null and the resulting exception is caught and logged.
                TextView nombrePrincipal = (TextView) activity.findViewById(R.id.textViewNamePrincipal);
                nombrePrincipal.setText(itemPerfil.getName());

                TextView emailSecundario = (TextView) activity.findViewById(R.id.textViewNameSecundary);
                emailSecundario.setText(itemPerfil.getEmail());

            } catch (Exception exception){
                exception.printStackTrace();
            }
        } else if (code == 400) {
            Toast.makeText(activity, "No se encontraron datos", Toast.LENGTH_SHORT).show();

        } else if (code == 401) {
            // On 401 the task calls clearData and opens ActivityLogin as a new task with the old
            // task cleared. It then finishes this activity so back does not return here, and the
            // toast says the session has expired.
            Functions functions = new Functions(activity);
            functions.clearData();

            Intent inicio = new Intent(activity, ActivityLogin.class);
            inicio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(inicio);
            activity.finish();

            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();

        } else if (code == 500) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
    }

}
