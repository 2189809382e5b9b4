/*
 * Loads every service of the current establishment and binds them to a RecyclerView given by the
 * caller, rather than opening a dialog. A blocking loading dialog covers the background GET, which
 * uses the stored authorization token. The JSON array is turned into ItemServices, and
 * onPostExecute picks the UI reaction from the saved status. On 401 it hands off to
 * Functions.redirectToLogin instead of building the login intent itself.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CellItemsServices;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemServices;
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

public class GetServices extends AsyncTask<String, String, ArrayList<ItemServices>> {

    private Activity activity;
    private FragmentManager fm;
    /**
     * Defaults to 500, so a failure before any status is read ends in the server-error toast.
     */
    private int code = HttpURLConnection.HTTP_INTERNAL_ERROR;
    private Dialog dialogReload = null;
    /**
     * Owned by the caller; each successful run replaces its adapter and layout manager.
     */
    private RecyclerView RVServices;

    public GetServices(Activity activity,FragmentManager fm,RecyclerView RVServices) {
        this.activity = activity;
        this.fm = fm;
        this.RVServices = RVServices;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemServices> doInBackground(String... strings) {

        Context context = activity.getApplicationContext();
        PreferencesSession sp_session = new PreferencesSession(context);
        PreferencesEstablishment sp_establishment = new PreferencesEstablishment(context);

        ArrayList<ItemServices> servicesBeanArrayList = new ArrayList<>();
        ItemServices servicesBean;

        final String idEstablishment = sp_establishment.getId();

        // Unlike the search tasks, this URL has no search text: only the establishment id and
        // fixed query parameters.
        String endPointUrl = FitcoApp.preUrl+"schedules/"+idEstablishment+"/by-establishment?cbp=ALL&orderby=id&typeD=1";
        URL url = null;
        try {
            url = new URL(endPointUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // CONNECTION
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        //Set method
        try {
            connection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }


        //Request headers
        connection.setRequestProperty("Authorization", sp_session.getAuthorizationToken());
        try {

            // Read first because getInputStream throws on error statuses; the status then decides
            // the branch in onPostExecute.
            code = connection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // The body must be a one-line JSON array, since only its first line is parsed.
            String temp = reader.readLine();
            JSONArray json = new JSONArray(temp);

            // Each element needs id, name and description; a missing key throws JSONException and
            // stops the loop early, keeping the items already added.
            for(int i =0;i<json.length();i++) {
                JSONObject jsonObject = json.getJSONObject(i);

                servicesBean = new ItemServices();

                servicesBean.setId(jsonObject.getString("id"));
                servicesBean.setName(jsonObject.getString("name"));
                String description = jsonObject.getString("description");
                // A JSON null comes back from getString as the text "null" and is shown as an
                // empty description.
                if(description.equals("null")){
                    description = "";
                }
                servicesBean.setDescription(description);

                servicesBeanArrayList.add(servicesBean);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return servicesBeanArrayList;
    }

    @Override
    protected void onPostExecute(final ArrayList<ItemServices> servicesArrayList) {
        super.onPostExecute(servicesArrayList);
        if(code == HttpURLConnection.HTTP_OK){
            // An empty result still falls through to binding an adapter, so any rows from an
            // earlier run are replaced by an empty list next to the toast.
            if (servicesArrayList.isEmpty()) {
                Toast.makeText(activity, "No se encontraron servicios", Toast.LENGTH_SHORT).show();
            }

            CellItemsServices adapter = new CellItemsServices(activity,fm,servicesArrayList);
            RVServices.setAdapter(adapter);
            // setHasFixedSize tells RecyclerView that item changes do not resize the list view
            // itself.
            RVServices.setHasFixedSize(true);
            RVServices.setLayoutManager(new LinearLayoutManager(activity));
        }
        else if(code == HttpURLConnection.HTTP_BAD_REQUEST) {
            Toast.makeText(activity, "No se encontraron servicios", Toast.LENGTH_SHORT).show();
        }
        else if(code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Functions fs = new Functions(activity);
            // The logout and navigation are delegated to Functions.redirectToLogin; the toast is
            // shown afterwards.
            fs.redirectToLogin();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        }
        else if(code == HttpURLConnection.HTTP_INTERNAL_ERROR){
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
        // Closed after every branch, including statuses that have no branch of their own.
        if(dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }
}
