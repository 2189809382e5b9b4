/*
 * Searches establishments by name on the server and shows the matches as ItemLogin rows in the
 * given RecyclerView. The AsyncTask steps run in order: onPreExecute opens a blocking loading
 * dialog, doInBackground does the GET and parsing off the UI thread and stores the HTTP status in
 * code, and onPostExecute uses code to choose the outcome and then closes the dialog. Besides the
 * returned list, code is the only state handed from the background step to the result step.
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

import com.lanvaria.CellItems.CellItemBranch;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemLogin;
import com.lanvaria.R;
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

public class GetSearchEstablishments extends AsyncTask<String, String, ArrayList<ItemLogin>> {
    private FragmentManager fm;
    private Activity activity;
    private RecyclerView RVBranchOffice;
    /**
     * Stays 500 if no response code is read, so onPostExecute then takes the server error branch.
     */
    private int code = HttpURLConnection.HTTP_INTERNAL_ERROR;

    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute, so it is set whenever
     * onPostExecute reads it.
     */
    private Dialog dialogReload = null;
    private String search;

    public GetSearchEstablishments(Activity activity, FragmentManager fm, String search, RecyclerView RVBranchOffice){
        this.activity = activity;
        this.fm = fm;
        this.RVBranchOffice = RVBranchOffice;
        this.search = search;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity,R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back cannot close it while the request runs and only onPostExecute
        // dismisses it.
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemLogin> doInBackground(String... strings) {
        ArrayList<ItemLogin> dataBranchOffice = new ArrayList<ItemLogin>();
        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);
        // Asks for the first page only, ordered by name, and Uri.encode keeps spaces or ampersands
        // in the search text from breaking the query string.
        String url = FitcoApp.preUrl + "establishments/getAll?cbp=100&page=1&string="+Uri.encode(search) +"&orderby=name";

        // For branded apps the whole URL is replaced by the one FitcoApp builds from the
        // organization id, and the search text is not passed to it.
        if (!FitcoApp.organizationIdBrandedApps.isEmpty()){
            url = FitcoApp.getCentersFromEstablishment(FitcoApp.organizationIdBrandedApps);
        }

        URL urlObject = null;
        try {
            urlObject = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) urlObject.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            con.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        con.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

        try {
            // The status is stored before the body is read because getInputStream throws
            // IOException on 4xx and 5xx, so the catch keeps that status and the list stays empty.
            code = con.getResponseCode();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            // Only the first line of the body is parsed, so the server must send the JSON array on
            // one line.
            JSONArray jsonArrayLogin = new JSONArray(br.readLine());
            for (int i = 0; i < jsonArrayLogin.length(); i++) {
                JSONObject jsonObjectLogin = jsonArrayLogin.getJSONObject(i);
                // Without a branded organization id an entry needs statusApp Y; with one it needs
                // statusBrandedApp Y, so an entry with statusApp Y and statusBrandedApp N shows
                // only in the general app.
                if ((FitcoApp.organizationIdBrandedApps.isEmpty() && jsonObjectLogin.getString("statusApp").equals("Y") || (!FitcoApp.organizationIdBrandedApps.isEmpty() && jsonObjectLogin.getString("statusBrandedApp").equals("Y")))) {
                    ItemLogin itemLogin = new ItemLogin();
                    itemLogin.setEstablishmentId(jsonObjectLogin.getString("id"));
                    itemLogin.setEstablishmentName(jsonObjectLogin.getString("name"));
                    itemLogin.setLogoEstablishment(jsonObjectLogin.getString("photo"));
                    dataBranchOffice.add(itemLogin);
                }
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // A JSONException leaves code as read, so a 200 body that fails midway still shows the
        // entries parsed before the error.
        return dataBranchOffice;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemLogin> response) {
        super.onPostExecute(response);

        // Statuses other than 200, 400, 401 and 500 show no message; only the loading dialog is
        // closed.
        switch (code){

            case HttpURLConnection.HTTP_OK:

                // An empty list still gets an adapter below, which clears earlier results from the
                // view.
                if (response.isEmpty()){
                    Toast.makeText(activity,"No se encontraron resultados",Toast.LENGTH_SHORT).show();
                }

                CellItemBranch cellItemBranch = new CellItemBranch(activity,fm,response);
                RVBranchOffice.setAdapter(cellItemBranch);
                RVBranchOffice.setHasFixedSize(true);
                RVBranchOffice.setLayoutManager(new LinearLayoutManager(activity));
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
                Toast.makeText(activity,"No se encontraron resultados",Toast.LENGTH_SHORT).show();
                break;

            case HttpURLConnection.HTTP_UNAUTHORIZED:

                // Session data is cleared and login starts in a new task with the old back stack
                // removed, so back cannot return here.
                Functions functions = new Functions(activity);
                functions.clearData();
                final Intent i = new Intent(activity, ActivityLogin.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(i);
                activity.finish();
                Toast.makeText(activity,"La sesión ha expirado", Toast.LENGTH_SHORT).show();

                break;

            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                Toast.makeText(activity,"error de servidor",Toast.LENGTH_SHORT).show();
                break;
        }

        if (dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }
}
