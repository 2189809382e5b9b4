package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.CellItems.CellItemsRooms;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemFilterRooms;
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

public class GetRooms extends AsyncTask<String, String, ArrayList<ItemFilterRooms>> {

    /**
     * Starts at 500, so if no response code is read, the server-error toast is shown and the
     * spinner keeps its list.
     */
    int code = 500;

    Activity activity;
    FragmentManager fm;

    Spinner spinnerSalon;
    String idEstablishment;

    public GetRooms(Activity activity, FragmentManager fm, Spinner spinnerSalon, String idEstablishment) {
        this.activity = activity;
        this.fm = fm;
        this.idEstablishment = idEstablishment;
        this.spinnerSalon = spinnerSalon;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ItemFilterRooms> doInBackground(String... strings) {
        final ArrayList<ItemFilterRooms> listdata = new ArrayList<>();

        Context contexto = activity.getApplicationContext();
        PreferencesSession session = new PreferencesSession(contexto);

        // For establishment 7 the path is preUrl + "lessons/by-establishment/7/rooms".
        String uriGet = FitcoApp.preUrl + "lessons/by-establishment/" + idEstablishment + "/rooms";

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

            // The status is kept even if reading or parsing fails, so a 200 still installs the
            // adapter. The list is empty when the array does not parse, and holds the entries read
            // so far when a later element fails.
            code = connectionGet.getResponseCode();

            BufferedReader readerGet = new BufferedReader(new InputStreamReader(connectionGet.getInputStream()));

            // Only the first line of the body is read, so the array must arrive on one line; the
            // reader is closed right after.
            JSONArray jsonArrayGet = new JSONArray(readerGet.readLine());
            readerGet.close();

            // Added only after the array parses and before any room, so when present it is first
            // in the spinner. Its id is empty rather than taken from the response.
            ItemFilterRooms itemFilter = new ItemFilterRooms();
            itemFilter.setId("");
            itemFilter.setName("Todos");
            listdata.add(itemFilter);

            for (int i=0; i < jsonArrayGet.length(); i++){
                JSONObject objJsonGet = jsonArrayGet.getJSONObject(i);

                ItemFilterRooms item = new ItemFilterRooms();
                item.setId(objJsonGet.getString("id"));
                item.setName(objJsonGet.getString("name"));

                listdata.add(item);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs after success or after either caught exception, releasing the connection before
            // the list is returned.
            connectionGet.disconnect();
        }

        return listdata;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemFilterRooms> items) {
        super.onPostExecute(items);
        // Statuses other than 200, 400, 401 and 500 leave the spinner as it was, with no message.
        if (code == 200) {
            CellItemsRooms adapter = new CellItemsRooms(activity, items);
            spinnerSalon.setAdapter(adapter);
        } else if (code == 400) {
            Toast.makeText(activity, "No se encontraron servicios", Toast.LENGTH_SHORT).show();

        } else if (code == 401) {

            // On 401 the task calls clearData, opens ActivityLogin in a cleared task, finishes
            // this activity and shows the session-expired toast.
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
