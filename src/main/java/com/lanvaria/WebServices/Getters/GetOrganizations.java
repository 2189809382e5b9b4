package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.CellItems.CellItemsCenters;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemFilterCenters;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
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

public class GetOrganizations extends AsyncTask<String, String, ArrayList<ItemFilterCenters>> {

    Activity activity;
    private Spinner spinnerCenters;
    FragmentManager fm;
    /**
     * Stays 500 when no response status is read, so such failures show the server-error toast.
     */
    int code = 500;
    private int positionCenterCurrent = 0;

    public GetOrganizations(Activity activity, FragmentManager fm, Spinner spinnerCenters) {
        this.activity = activity;
        this.fm = fm;
        this.spinnerCenters = spinnerCenters;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ItemFilterCenters> doInBackground(String... strings) {
        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        ArrayList<ItemFilterCenters> centersFromEstablishment = new ArrayList<>();
        // The request is keyed by the organization id. The establishment id read later only
        // decides which entry is selected.
        final String urlCenterFromEstablishment = FitcoApp.getCentersFromEstablishment(preferencesEstablishment.getOrganizationId());
        URL url = null;
        try {
            url = new URL(urlCenterFromEstablishment);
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
        try {
            code = urlConnection.getResponseCode();
            final BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            final JSONArray arrayContent = new JSONArray(br.readLine());
            // The whole body must be on its first line, because only one line is read before the
            // reader is closed.
            br.close();
            ArrayList<String> idCentros = new ArrayList<>();
            final String establishmentId = preferencesEstablishment.getId();
            for (int i = 0; i < arrayContent.length(); i++) {
                final JSONObject jsonObject = arrayContent.getJSONObject(i);
                ItemFilterCenters itemFilterCenters = new ItemFilterCenters();
                itemFilterCenters.setId(jsonObject.getString("id"));
                idCentros.add(jsonObject.getString("id"));
                // Worked case: for ids 7, 9 and 12 with stored establishment id 9, the match is at
                // i = 1, so positionCenterCurrent becomes 2. After the insert below, index 2 is
                // center 9.
                if(jsonObject.getString("id").equals(establishmentId)){
                    // Offset by one for the "Todos" entry inserted at position 0
                    positionCenterCurrent = i+1;
                }
                itemFilterCenters.setName(jsonObject.getString("name"));
                centersFromEstablishment.add(itemFilterCenters);
            }
            ItemFilterCenters itemFilterCenters = new ItemFilterCenters();
            itemFilterCenters.setId(TextUtils.join(",", idCentros));
            itemFilterCenters.setName("Todos");
            // Inserted after the loop, so every index recorded there lines up with the +1 offset.
            centersFromEstablishment.add(0, itemFilterCenters);
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }
        return centersFromEstablishment;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemFilterCenters> itemCenters) {
        super.onPostExecute(itemCenters);
        switch (code) {
            case 200:
                CellItemsCenters centers = new CellItemsCenters(activity, itemCenters);
                spinnerCenters.setAdapter(centers);
                // Must follow setAdapter, because the index refers to the adapter's items.
                spinnerCenters.setSelection(positionCenterCurrent);
                break;
            case 400:
                Toast.makeText(activity, "No se encontraron servicios", Toast.LENGTH_SHORT).show();
                break;
            case 401:
                final Functions functions = new Functions(activity);
                functions.clearData();

                Intent intentLogin = new Intent(activity, ActivityLogin.class);
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intentLogin);
                activity.finish();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            case 500:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
