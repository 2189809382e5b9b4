/*
 * Loads the establishment's plans of type normal and lists them in a RecyclerView with
 * CelItemsPagoUnico. A non-cancelable loading dialog covers the screen while the request runs.
 * onPreExecute shows the dialog. doInBackground sends an authorized GET built from the stored
 * establishment id and turns each JSON object into an ItemMemberships. onPostExecute branches on
 * the status kept in code and then dismisses the dialog. The dialog and code carry state from one
 * phase to the next.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CelItemsPagoUnico;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemMemberships;
import com.lanvaria.R;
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

public class GetPlansNormal extends AsyncTask<String, String, ArrayList<ItemMemberships>> {

    /**
     * Stays 500 unless a response status is read, so a failure before any response shows the
     * server-error toast.
     */
    private int code = 500;
    private Activity activity;
    private RecyclerView RVPlans;
    private FragmentManager fm;

    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute.
     */
    private Dialog dialogReload = null;

    public GetPlansNormal(Activity activity, FragmentManager fm , RecyclerView RVPlans) {
        this.activity = activity;
        this.fm = fm;
        this.RVPlans = RVPlans;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(this.activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        // Because the dialog is not cancelable, the user cannot close it; onPostExecute must
        // remove it.
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemMemberships> doInBackground(String... strings) {
        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        ArrayList<ItemMemberships> plansList = new ArrayList<>();
        final String establishmentId = preferencesEstablishment.getId();
        // With establishment id 42 the request goes to FitcoApp.preUrl followed by
        // establishments/42/plans?type=normal.
        final String urlMembership = FitcoApp.preUrl + "establishments/" + establishmentId + "/plans?type=normal";
        URL url = null;
        try {
            url = new URL(urlMembership);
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
            // For a 4xx or 5xx status getInputStream throws IOException, so plansList stays empty
            // and only code tells onPostExecute what happened.
            code = urlConnection.getResponseCode();
            final BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Only the first line is parsed, so the array must arrive on one line.
            final JSONArray arrayContent = new JSONArray(br.readLine());
            for (int i = 0; i < arrayContent.length(); i++) {
                final JSONObject jsonObject = arrayContent.getJSONObject(i);
                ItemMemberships itemMemberships = new ItemMemberships();
                itemMemberships.setId(jsonObject.getString("id"));
                itemMemberships.setName(jsonObject.getString("name"));
                itemMemberships.setDescription(jsonObject.getString("description"));
                itemMemberships.setPrice(jsonObject.getString("price"));
                // sessions, months and days are read with getString, so numeric JSON values become
                // their text form. A missing key throws JSONException, ends the loop, and keeps
                // the plans parsed before it.
                itemMemberships.setSessions(jsonObject.getString("sessions"));
                itemMemberships.setMonths(jsonObject.getString("months"));
                itemMemberships.setDays(jsonObject.getString("days"));
                // Every plan from this request gets the same type value, 3.
                itemMemberships.setType(3);
                plansList.add(itemMemberships);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return plansList;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemMemberships> itemMemberships) {
        super.onPostExecute(itemMemberships);
        switch (code) {
            case 200:
                // An empty result only shows the toast and sets no adapter, so whatever the
                // RecyclerView showed before stays on screen.
                if(itemMemberships.isEmpty()){
                    Toast.makeText(activity, "No se encontraron membresías normales", Toast.LENGTH_SHORT).show();
                }else {
                    CelItemsPagoUnico celItemsPagoUnico = new CelItemsPagoUnico(activity, fm, itemMemberships);
                    RVPlans.setAdapter(celItemsPagoUnico);
                    // Tells the RecyclerView that its own size does not change with the adapter
                    // contents.
                    RVPlans.setHasFixedSize(true);
                    RVPlans.setLayoutManager(new LinearLayoutManager(activity));
                }
                break;
            case 400:
                Toast.makeText(activity, "No se encontraron membresías normales", Toast.LENGTH_SHORT).show();
                break;
            // clearData runs, login opens in a cleared task, and this activity finishes. The
            // dialog is still dismissed below.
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
        // Reached after every case and for statuses with no case, so the dialog is removed
        // whatever the status.
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }
}
