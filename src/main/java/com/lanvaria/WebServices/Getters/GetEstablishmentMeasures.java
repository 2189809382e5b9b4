/*
 * Loads the measurement types set up for the current establishment and binds them to a Spinner. If
 * there are none, the fragment switches to its no-data layout. doInBackground reads the
 * establishment id from PreferencesEstablishment, sends an authorized GET for all measurements
 * with cbp=all, and maps each JSON object to an ItemEstablishmentMeasures. onPostExecute then
 * branches on the status code stored in the code field by the background step.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.CellItems.CellEstablishmentMeasures;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemEstablishmentMeasures;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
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
import java.util.List;

import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetEstablishmentMeasures extends AsyncTask <String, String, List<ItemEstablishmentMeasures>> {

    /**
     * Stays 500 unless a response code is read, so a failure before the response reports "error de
     * servidor".
     */
    int code = 500;
    Activity activity;
    FragmentManager fm;

    private Spinner spinnerMedidas;
    /**
     * Root view that is searched for the two progress layouts switched when no measures come back.
     */
    private View viewFragment;
    private LineChartView lineChartView;

    public GetEstablishmentMeasures (Activity activity, FragmentManager fm, View viewFragment, LineChartView lineChartView, Spinner spinnerMedidas) {
        this.activity = activity;
        this.fm = fm;
        this.spinnerMedidas = spinnerMedidas;
        this.viewFragment = viewFragment;
        this.lineChartView = lineChartView;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ItemEstablishmentMeasures> doInBackground(String... parameters) {

        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);

        // The stored id must parse as an int; otherwise parseInt throws NumberFormatException
        // before any request is made.
        int idEstablishment = Integer.parseInt(preferencesEstablishment.getId());

        List<ItemEstablishmentMeasures> itemEstablishmentMeasures = new ArrayList<>();

        // For example, id 12 gives preUrl + "establishments/12/measurements?cbp=all".
        String endPointUrl = FitcoApp.preUrl + "establishments/" + idEstablishment + "/measurements?cbp=all";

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

            // For a 4xx or 5xx status, getInputStream throws IOException, which is caught below,
            // so the list stays empty while code keeps the status for onPostExecute.
            code = urlConnection.getResponseCode();

            InputStream inputStream = urlConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            // The whole array must be on the first line of the response body.
            JSONArray responseMeasures = new JSONArray(bufferedReader.readLine());

            for (int i = 0; i < responseMeasures.length(); i++) {

                JSONObject measureObject = responseMeasures.getJSONObject(i);

                ItemEstablishmentMeasures itemMeasures = new ItemEstablishmentMeasures();
                // All ten keys are read with getString, so one missing key throws JSONException;
                // the loop ends and the measures added before that object are kept.
                itemMeasures.setId(measureObject.getString("id"));
                itemMeasures.setLabel(measureObject.getString("label"));
                itemMeasures.setUnit(measureObject.getString("unit"));
                itemMeasures.setEstablishmentId(measureObject.getString("establishmentId"));
                itemMeasures.setInsDate(measureObject.getString("insDate"));
                itemMeasures.setInsUser(measureObject.getString("insUser"));
                itemMeasures.setUpdDate(measureObject.getString("updDate"));
                itemMeasures.setUpdUser(measureObject.getString("updUser"));
                itemMeasures.setDisDate(measureObject.getString("disDate"));
                itemMeasures.setDisUser(measureObject.getString("disUser"));

                itemEstablishmentMeasures.add(itemMeasures);
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // The returned list is never null, even after a caught failure.
        return itemEstablishmentMeasures;
    }

    @Override
    protected void onPostExecute(List<ItemEstablishmentMeasures> response) {
        super.onPostExecute(response);

        if (code == 200) {
            // On 200 with no measures, the no-condition layout is shown and the measures layout is
            // hidden. The empty adapter is still set on the spinner afterwards.
            if (response.size() == 0) {
                LinearLayout linearLayoutNoCondition = viewFragment.findViewById(R.id.linearLayoutProfilelProgressNoCondition);
                LinearLayout linearLayoutMedidas = viewFragment.findViewById(R.id.linearLayoutProfilelProgress);
                linearLayoutNoCondition.setVisibility(View.VISIBLE);
                linearLayoutMedidas.setVisibility(View.GONE);
            }
            // Runs for every 200 reply, including an empty one.
            CellEstablishmentMeasures cellEstablishmentMeasures = new CellEstablishmentMeasures(activity, response);
            spinnerMedidas.setAdapter(cellEstablishmentMeasures);
        }
        else if (code == 400) {
            Toast.makeText(activity, "No se encontraron servicios", Toast.LENGTH_SHORT).show();
        }
        else if (code == 401) {
            // Stored data is cleared, the login screen replaces the whole task, and this activity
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
