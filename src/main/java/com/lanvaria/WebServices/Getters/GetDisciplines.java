package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.CellItems.CellItemsDisciplines;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemFilterDisciplines;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDisciplines extends AsyncTask <String, String, ArrayList<ItemFilterDisciplines>> {

    Activity activity;
    private Spinner spinnerDisiplina;
    /**
     * Stays 500 unless a response code is read, so a connection failure before that ends in the
     * "error de servidor" toast.
     */
    int code = 500;
    private String idEstablishment;
    private String cbp;
    private String orderby;
    private String typeD;

    FragmentManager fm;

    public GetDisciplines (Activity activity, FragmentManager fm, Spinner spinnerDisiplina, String idEstablishment, String cbp, String orderby, String typeD) {
        this.activity = activity;
        this.fm = fm;
        this.idEstablishment = idEstablishment;
        this.spinnerDisiplina = spinnerDisiplina;
        this.cbp = cbp;
        this.orderby = orderby;
        this.typeD = typeD;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ItemFilterDisciplines> doInBackground(String... parameters) {

        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);

        ArrayList<ItemFilterDisciplines> listDisciplines = new ArrayList<>();

        // Values are concatenated without encoding, so cbp, orderby and typeD must already be
        // URL-safe. For example, id "7", cbp "all", orderby "name" and typeD "1" give preUrl +
        // "lessons/7/by-establishment?cbp=all&orderby=name&typeD=1".
        String endPointUrl = FitcoApp.preUrl + "lessons/" + idEstablishment + "/by-establishment?cbp=" + cbp +  "&orderby=" + orderby + "&typeD=" + typeD;

        URL url = null;
        try {
            url = new URL(endPointUrl);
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

        // The token goes in as the raw header value, as in the other getters here.
        urlConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

        try {

            // For a non-2xx status, getInputStream throws IOException, which is caught below; the
            // list stays empty and code keeps the status.
            code = urlConnection.getResponseCode();

            InputStream inputStream = urlConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            // The array must be on the first line of the body.
            JSONArray responseDisciplines = new JSONArray(bufferedReader.readLine());

            ItemFilterDisciplines itemAll = new ItemFilterDisciplines();
            itemAll.setId("");
            itemAll.setName("Todos");
            listDisciplines.add(itemAll);

            for (int i = 0; i < responseDisciplines.length(); i++) {

                JSONObject rigthObject = responseDisciplines.getJSONObject(i);

                ItemFilterDisciplines itemDisciplines = new ItemFilterDisciplines();
                // A missing "id" or "name" key throws JSONException; the loop stops and the
                // entries added so far are kept.
                itemDisciplines.setId(rigthObject.getString("id"));
                itemDisciplines.setName(rigthObject.getString("name"));
                listDisciplines.add(itemDisciplines);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return listDisciplines;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemFilterDisciplines> response) {
        super.onPostExecute(response);

        if (code == 200) {
            CellItemsDisciplines cellItemsDisciplines = new CellItemsDisciplines(activity, response);
            spinnerDisiplina.setAdapter(cellItemsDisciplines);
        }
        else if (code == 400) {
            Toast.makeText(activity, "No se encontraron servicios", Toast.LENGTH_SHORT).show();
        }
        else if (code == 401) {
            Functions functions = new Functions(activity);
            functions.clearData();
            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        }
        else if (code == 500 ) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
    }
}
