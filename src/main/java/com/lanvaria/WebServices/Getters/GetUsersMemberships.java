/*
 * Retrieves a user's purchased memberships filtered by status and binds them to a RecyclerView.
 * doInBackground builds the request from preUrl, idUser and status and sends it as a GET with the
 * stored authorization token. It maps each JSON object to an ItemMyMemberships. The HTTP status
 * saved in code is the only input onPostExecute uses to pick between showing the list, a toast or
 * the login redirect.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CellItemProfileMyMemberships;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemMyMemberships;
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

public class GetUsersMemberships extends AsyncTask<String,String, ArrayList<ItemMyMemberships>> {

    Activity activity;
    FragmentManager fm;
    private String idUser;
    /**
     * This value is appended as the status query parameter without encoding. "INACTIVE" selects
     * the inactive wording of the empty message, and any other value selects the active wording.
     */
    private String status;
    private RecyclerView recyclerViewProfileMyMemberships;
    /**
     * Remains 500 unless getResponseCode returns; onPostExecute branches only on this value.
     */
    int code = 500;

    public GetUsersMemberships(Activity activity, FragmentManager fm, RecyclerView recyclerViewProfileMyMemberships,String idUser, String status) {
        this.activity = activity;
        this.fm = fm;
        this.idUser = idUser;
        this.status = status;
        this.recyclerViewProfileMyMemberships = recyclerViewProfileMyMemberships;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ItemMyMemberships> doInBackground(String... strings) {

        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);

        ArrayList<ItemMyMemberships> listMemberships = new ArrayList<>();

        // For example, idUser "42" and status "ACTIVE" give preUrl +
        // "users/42/memberships?status=ACTIVE".
        String enlace = FitcoApp.preUrl + "users/" + idUser + "/memberships?status="+status;

        URL url = null;
        try {
            url = new URL(enlace);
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
            // For statuses of 400 and above, getInputStream throws IOException, so code keeps that
            // status and the list stays empty.
            code = urlConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // Only the first line of the body is parsed as the JSON array.
            String line = reader.readLine();

            JSONArray jsonObjectArray = new JSONArray(line);

            for (int i = 0; i < jsonObjectArray.length(); i++) {

                JSONObject jsonObjectMemberships = jsonObjectArray.getJSONObject(i);

                ItemMyMemberships tempMemberships= new ItemMyMemberships();
                tempMemberships.setDateStarMembership(jsonObjectMemberships.getString("startDate"));
                tempMemberships.setDateEndMembership(jsonObjectMemberships.getString("endDate"));
                tempMemberships.setSessionsAssistsTotal(jsonObjectMemberships.getString("sessions"));
                // The membership price field is filled from the "price" key.
                tempMemberships.setPriceMembership(jsonObjectMemberships.getString("price"));
                tempMemberships.setPlanName(jsonObjectMemberships.getString("planName"));

                listMemberships.add(tempMemberships);
            }


        }
        catch (IOException | JSONException e) {
            // A parse failure leaves code unchanged. A 200 whose body breaks partway still shows
            // the entries parsed before the failure.
            e.printStackTrace();
        }

        return listMemberships;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemMyMemberships> listMemberships) {
        super.onPostExecute(listMemberships);

        if (code==200){

            // The adapter is set even when the list is empty, so an empty 200 replaces any
            // previously shown memberships as well as showing the toast.
            if (listMemberships.isEmpty()){
                Toast.makeText(activity,(status.equals("INACTIVE")) ? "No se encontraron membresías compradas inactivas":"No se encontraron membresías compradas activas",Toast.LENGTH_SHORT).show();
            }

            CellItemProfileMyMemberships cellItemProfileMyMemberships = new CellItemProfileMyMemberships(activity,fm,listMemberships);
            recyclerViewProfileMyMemberships.setAdapter(cellItemProfileMyMemberships);

        }if(code==400){

            // This is a separate if from the 200 check. A 400 leaves the list empty because
            // getInputStream threw, so this branch shows the not-found toast.
            if (listMemberships.isEmpty()){
                Toast.makeText(activity,(status.equals("INACTIVE")) ? "No se encontraron membresías compradas inactivas":"No se encontraron membresías compradas activas",Toast.LENGTH_SHORT).show();
            }

        }else if (code==401){
            // On a 401 the code calls clearData, starts login in a cleared task and finishes this
            // activity before the expiry toast is shown.
            Functions functions = new Functions(activity);
            functions.clearData();

            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            Toast.makeText(activity,"La sesión ha expirado",Toast.LENGTH_SHORT).show();

        }else if (code==500){
            Toast.makeText(activity,"error de servidor",Toast.LENGTH_SHORT).show();

        }
    }
}
