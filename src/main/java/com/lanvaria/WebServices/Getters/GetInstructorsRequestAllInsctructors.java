package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.CellItems.CellItemsIntructors;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemFilterInstructors;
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

public class GetInstructorsRequestAllInsctructors extends AsyncTask <String, String, ArrayList<ItemFilterInstructors>> {

    private Activity activity;
    private Spinner spinnerInstructor;
    /**
     * Stays 500 unless a response code is read, so a connection failure ends in the "error de
     * servidor" toast.
     */
    private int code = 500;
    private String idEstablishment;
    private FragmentManager fm;

    public GetInstructorsRequestAllInsctructors(Activity activity, FragmentManager fm, Spinner spinnerInstructor, String idEstablishment) {
        this.activity = activity;
        this.fm = fm;
        this.idEstablishment = idEstablishment;
        this.spinnerInstructor = spinnerInstructor;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ItemFilterInstructors> doInBackground(String... parameters) {

        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);

        ArrayList<ItemFilterInstructors> listInstructors = new ArrayList<>();

        // The URL has no query string; for example, id "7" gives preUrl +
        // "lessons/by-establishment/7/instructors".
        String endPointUrl = FitcoApp.preUrl +"lessons/by-establishment/" + idEstablishment + "/instructors";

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

        urlConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

        try {

            // For a non-2xx status, getInputStream throws IOException, which the first catch
            // handles; the list stays empty and code holds the status.
            code = urlConnection.getResponseCode();

            InputStream inputStream = urlConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            // The whole array must be on the first line of the body.
            JSONArray responseInstructors = new JSONArray(bufferedReader.readLine());

            ItemFilterInstructors itemAll = new ItemFilterInstructors();
            itemAll.setInstructorId("");
            itemAll.setInstructorName("Todos");
            listInstructors.add(itemAll);

            for (int i = 0; i < responseInstructors.length(); i++) {

                JSONObject rigthObject = responseInstructors.getJSONObject(i);

                ItemFilterInstructors itemFilterInstructors = new ItemFilterInstructors();

                // The keys here are instructorId and instructorName, not the id and name keys used
                // for disciplines; a missing key throws JSONException and the loop stops.
                itemFilterInstructors.setInstructorId(rigthObject.getString("instructorId"));
                itemFilterInstructors.setInstructorName(rigthObject.getString("instructorName"));

                listInstructors.add(itemFilterInstructors);
            }


        } catch (IOException e) {
            // Both catches only print the trace, so the list is returned with whatever had been
            // added before the failure.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return listInstructors;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemFilterInstructors> response) {
        super.onPostExecute(response);
        if (code == 200) {

            CellItemsIntructors cellItemsIntructors = new CellItemsIntructors(activity, response);
            spinnerInstructor.setAdapter(cellItemsIntructors);
        }
        else if (code == 400) {
            Toast.makeText(activity, "No se encontraron servicios", Toast.LENGTH_SHORT).show();
        }
        else if (code == 401) {
            // Stored data is cleared, the login screen replaces the task stack, and this activity
            // finishes.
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
