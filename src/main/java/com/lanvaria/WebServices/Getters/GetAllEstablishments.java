/*
 * Fetches the establishment list over HTTP on a background thread and shows it in a RecyclerView.
 * onPreExecute shows a loading dialog. doInBackground picks the endpoint from FitcoApp state and
 * searchText, sends a GET with the stored authorization token, and turns the JSON array into
 * ItemLogin entries. onPostExecute reads the code field set by the background step to choose one
 * outcome: fill the list, show a toast, or log out to the login screen. The dialog is dismissed
 * after that branch whatever the code was.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CellItemAllEstabilishments;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemLogin;
import com.lanvaria.R;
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

/**
 * The String parameters passed to execute are ignored by doInBackground, no progress is published,
 * and the result is the filtered establishment list.
 */
public class GetAllEstablishments extends AsyncTask <String, String, ArrayList<ItemLogin>> {

    /**
     * The activity supplies the application context for preferences in the background step and
     * hosts the dialog, toasts, adapter and login redirect on the UI thread.
     */
    private Activity activity;
    /**
     * Starts at 500 and changes only when a response code is read. If the connection fails before
     * that, the "error de servidor" toast is shown.
     */
    private int code = HttpURLConnection.HTTP_INTERNAL_ERROR;
    /**
     * Gets an adapter and a vertical LinearLayoutManager only when the reply is 200 with at least
     * one kept entry.
     */
    private RecyclerView RVBranchOffice;
    /**
     * Passed through unchanged to the CellItemAllEstabilishments adapter.
     */
    private FragmentManager fm;
    private String searchText;

    /**
     * Created in onPreExecute and checked with isShowing at the end of onPostExecute, so it
     * depends on AsyncTask running onPreExecute before the other steps.
     */
    private Dialog dialogReload = null;

    public GetAllEstablishments(Activity activity, FragmentManager fm, RecyclerView RVBranchOffice, String searchText)  {
        this.activity = activity;
        this.fm = fm;
        this.RVBranchOffice = RVBranchOffice;
        this.searchText = searchText;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // setCancelable(false) stops the back button from closing the dialog, so it stays up until
        // onPostExecute dismisses it.
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemLogin> doInBackground(String... parameters) {

        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);

        ArrayList<ItemLogin> listEstablishments = new ArrayList<>();

        // This URL is built on every run, but it is only used when organizationIdBrandedApps is
        // non-empty.
        String newEndPoint = FitcoApp.getCentersFromEstablishment(FitcoApp.organizationIdBrandedApps);

        // With no branded-app organization id, searchText picks the endpoint: empty means the full
        // list, otherwise a name-ordered search with cbp=100 and page=1. With an organization id,
        // that organization's centers endpoint is used and searchText is ignored. searchText must be
        // non-null because equals is called on it.
        String endPointUrl = FitcoApp.organizationIdBrandedApps.isEmpty() ?
                searchText.equals("") ?
                        FitcoApp.preUrl + "establishments/getAll" : FitcoApp.preUrl + "establishments/getAll?cbp=100&page=1&string=" + Uri.encode(searchText) + "&orderby=name" : newEndPoint;

        URL url = null;
        try {
            url = new URL(endPointUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection)url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            urlConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        // The stored token is sent as the whole Authorization value; a 401 reply makes
        // onPostExecute clear data and return to login.
        urlConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

        try {

            // The status is stored before the body is read. For a 4xx or 5xx reply,
            // HttpURLConnection.getInputStream throws IOException, which the catch below handles,
            // so the list stays empty and onPostExecute branches on the stored code.
            code = urlConnection.getResponseCode();

            InputStream inputStream = urlConnection.getInputStream();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            // Only the first line of the body is parsed, so the whole JSON array must arrive on
            // one line; if it does not parse, a JSONException leaves the list empty.
            JSONArray responseEstablishments = new JSONArray(bufferedReader.readLine());

            for (int i = 0; i < responseEstablishments.length(); i++) {

                JSONObject rigthObject = responseEstablishments.getJSONObject(i);

                // An entry is kept only if the flag for the current mode is "Y": statusApp when
                // there is no organization id, statusBrandedApp when there is one. For example,
                // with no organization id, an object with statusApp "N" and statusBrandedApp "Y"
                // is skipped.
                if ((FitcoApp.organizationIdBrandedApps.isEmpty() && rigthObject.getString("statusApp").equals("Y"))
                        || (!FitcoApp.organizationIdBrandedApps.isEmpty() && rigthObject.getString("statusBrandedApp").equals("Y"))) {

                    ItemLogin itemLogin = new ItemLogin();

                    // Each key is read with getString, which throws JSONException if the key is
                    // absent; that stops the loop and keeps the entries added before it.
                    itemLogin.setEstablishmentId(rigthObject.getString("id"));
                    itemLogin.setEstablishmentName(rigthObject.getString("name"));
                    itemLogin.setLogoEstablishment(rigthObject.getString("photo"));
                    itemLogin.setStatusWaitingList(rigthObject.getString("statusWaitingList"));
                    itemLogin.setStatusOnsitePaymentMembership(rigthObject.getString("statusOnsitePaymentMembership"));
                    itemLogin.setStatusModeCine(rigthObject.getString("statusModeCine"));
                    itemLogin.setOrganizationId(rigthObject.getString("organizationId"));

                    listEstablishments.add(itemLogin);

                }
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        // The list is returned even after a caught failure, so onPostExecute receives a non-null
        // list.
        return listEstablishments;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemLogin> response) {
        super.onPostExecute(response);
        if (code == HttpURLConnection.HTTP_OK) {
            // A 200 reply in which no entry passed the status filter shows the no-records toast
            // and leaves the RecyclerView's current adapter in place.
            if (response.isEmpty()) {
                Toast.makeText(activity, "No se encontraron registros", Toast.LENGTH_SHORT).show();
            }
            else {
                CellItemAllEstabilishments cellItemAllEstabilishments = new CellItemAllEstabilishments(activity, fm, response);
                RVBranchOffice.setAdapter(cellItemAllEstabilishments);
                RVBranchOffice.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                RVBranchOffice.setLayoutManager(linearLayoutManager);
            }
        }
        else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
            Toast.makeText(activity, "Datos incorrectos. Volver a intentar ", Toast.LENGTH_SHORT).show();
        }
        else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Stored data is cleared first; then login starts with NEW_TASK and CLEAR_TASK so the
            // current back stack is dropped, and this activity finishes.
            Functions functions = new Functions(activity);
            functions.clearData();
            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(intent);
            activity.finish();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        }
        else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR ) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
        // Other codes, such as 403 or 404, show no message but still reach this dismissal.
        if (dialogReload.isShowing())
            dialogReload.dismiss();
    }
}
