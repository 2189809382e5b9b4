/*
 * Searches the current establishment's services by text and shows the matches in a full-screen
 * dialog. It follows the same three phases as the product search: a loading dialog in
 * onPreExecute, an authorized GET and JSON parse in doInBackground, and a status switch in
 * onPostExecute. Here the URL is built inline with the search text encoded, the reader is closed,
 * and the connection is always disconnected. Only a 200 with at least one item reaches
 * showDialogSearchServices.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CellItemsSearchServices;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchServices extends AsyncTask<String, String, ArrayList<ItemServices>> {

    private Activity activity;
    private FragmentManager fm;
    /**
     * Defaults to 500, so a request that fails before a status is read is reported as a server
     * error.
     */
    private int code = HttpURLConnection.HTTP_INTERNAL_ERROR;
    private Dialog dialogReload = null;
    /**
     * Encoded with Uri.encode when the URL is built; the strings given to execute() are not used.
     */
    private String searchText;

    public GetSearchServices(Activity activity,FragmentManager fm,String searchText) {
        this.activity = activity;
        this.fm = fm;
        this.searchText = searchText;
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

        // Uri.encode percent-encodes the text so spaces or '&' cannot break the query; for example
        // "yoga & spa" becomes "yoga%20%26%20spa". The other query parameters are fixed values
        // sent on every search.
        String endPointUrl = FitcoApp.preUrl+"schedules/search/"+idEstablishment+"/by-establishment/?find="+Uri.encode(searchText)+"&cbp=ALL&orderby=id&typeD=1";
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

            // Read before getInputStream, which throws for error statuses, so a 400 or 401 status
            // is kept while the list stays empty.
            code = connection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first line is read, so the array must arrive on one line; the reader is
            // closed before parsing because the string is all that is needed.
            String temp = reader.readLine();
            reader.close();
            JSONArray json = new JSONArray(temp);

            // Each element needs id, name and description; a missing key throws JSONException and
            // stops the loop, returning the items parsed so far.
            for(int i =0;i<json.length();i++) {
                JSONObject jsonObject = json.getJSONObject(i);

                servicesBean = new ItemServices();

                servicesBean.setId(jsonObject.getString("id"));
                servicesBean.setName(jsonObject.getString("name"));
                String description = jsonObject.getString("description");
                // getString yields the text "null" for a JSON null, and that becomes an empty
                // description.
                if(description.equals("null")){
                    description = "";
                }
                servicesBean.setDescription(description);

                servicesBeanArrayList.add(servicesBean);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // Runs after success or any caught exception, so the connection is released either
            // way.
            connection.disconnect();
        }

        return servicesBeanArrayList;
    }

    @Override
    protected void onPostExecute(final ArrayList<ItemServices> servicesArrayList) {
        super.onPostExecute(servicesArrayList);
        // An empty list under 200 and a 400 both end in the same "no results" toast.
        if(code == HttpURLConnection.HTTP_OK){
            if (servicesArrayList.isEmpty()) {
                Toast.makeText(activity, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
            } else {

                showDialogSearchServices(servicesArrayList);
            }
        }
        else if(code == HttpURLConnection.HTTP_BAD_REQUEST) {
            Toast.makeText(activity, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
        }
        else if(code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // A 401 clears stored data, opens login with flags that clear the task, and finishes
            // this activity, so back cannot return here.
            Functions fs = new Functions(activity);
            fs.clearData();
            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        }
        else if(code == HttpURLConnection.HTTP_INTERNAL_ERROR){
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
        // The loading dialog is closed after every branch, including statuses that get no message.
        if(dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }

    /**
     * Builds a new full-screen dialog on each call. It must run on the UI thread, which holds
     * because its only caller is onPostExecute. The window is sized after setContentView so
     * MATCH_PARENT applies to the inflated layout, and the close button only dismisses the dialog.
     */
    private void showDialogSearchServices(final ArrayList<ItemServices> servicesArrayList){
        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_search_services);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorWhite);

        Button btnCloseSearchServicesDialog = (Button) dialog.findViewById(R.id.btnCloseSearchServicesDialog);

        // The adapter gets the FragmentManager for use by the service rows.
        CellItemsSearchServices adapter = new CellItemsSearchServices(activity,fm,servicesArrayList);
        RecyclerView RVSearchServices = (RecyclerView) dialog.findViewById(R.id.RVSearchServices);
        RVSearchServices.setAdapter(adapter);
        RVSearchServices.setHasFixedSize(true);
        RVSearchServices.setLayoutManager(new LinearLayoutManager(activity));

        // Button to close Dialog
        btnCloseSearchServicesDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
