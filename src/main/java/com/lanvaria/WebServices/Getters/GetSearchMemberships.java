/*
 * Searches the membership plans of the establishment saved in preferences by text and type, and
 * lists them in a full-screen dialog. doInBackground maps each JSON entry to an ItemMemberships
 * tagged 2 for subscription and 3 otherwise, and records the HTTP status in code. onPostExecute
 * uses code to open one of the two dialog builders, show a message, or send the user to login,
 * then closes the loading dialog that onPreExecute opened.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CellItemsSearchMemberships;
import com.lanvaria.CellItems.CellItemsSearchMembershipsSuscription;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchMemberships extends AsyncTask<String, String, ArrayList<ItemMemberships>> {
    private Activity activity;
    private FragmentManager fm;
    /**
     * Stays 500 unless a status is read, and is set back to 500 on a JSON error; onPostExecute
     * branches on it.
     */
    private int code = 500;
    /**
     * type is expected to be subscription or normal: it picks the dialog, the type number on each
     * item and the empty-result message.
     */
    private String type, search;
    private Dialog dialogReload = null;

    public GetSearchMemberships(Activity activity, FragmentManager fm, String type, String search) {
        this.activity = activity;
        this.fm = fm;
        this.type = type;
        this.search = search;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so only onPostExecute closes the loading dialog.
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemMemberships> doInBackground(String... strings) {

        ArrayList<ItemMemberships> dataMemberships = new ArrayList<ItemMemberships>();
        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        String idEstablishment = preferencesEstablishment.getId();

        // search is percent-encoded but type is appended as is, so type must not hold characters
        // that break the query string.
        String url = FitcoApp.preUrl + "establishments/" + idEstablishment + "/plans?search=" + Uri.encode(this.search) + "&type=" + this.type;
        URL urlSearch = null;
        try {
            urlSearch = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) urlSearch.openConnection();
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

            // The status is stored before the body because getInputStream throws IOException on
            // 4xx and 5xx, leaving that status and an empty list.
            code = con.getResponseCode();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            // Only the first line of the body is parsed, so the JSON array must arrive on one
            // line.
            JSONArray jsonArrayPlans = new JSONArray(br.readLine());
            for (int i = 0; i < jsonArrayPlans.length(); i++) {
                JSONObject jsonObject = jsonArrayPlans.getJSONObject(i);
                ItemMemberships dataMembership = new ItemMemberships();
                dataMembership.setId(jsonObject.getString("id"));
                dataMembership.setName(jsonObject.getString("name"));
                dataMembership.setDescription(jsonObject.getString("description"));
                dataMembership.setPrice(jsonObject.getString("price"));
                dataMembership.setSessions(jsonObject.getString("sessions"));
                dataMembership.setMonths(jsonObject.getString("months"));
                dataMembership.setDays(jsonObject.getString("days"));

                // Any type other than subscription, normal included, gets type 3.
                if(type.equals("subscription")){
                    dataMembership.setType(2);
                }else{
                    dataMembership.setType(3);
                }

                dataMemberships.add(dataMembership);

            }

        } catch (IOException | JSONException e) {
            // An unparseable body maps to 500 even after a 200 status, so entries added before the
            // error are never shown.
            if (e instanceof JSONException) code = 500;
            e.printStackTrace();
        }

        return dataMemberships;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemMemberships> dataMemberships) {
        super.onPostExecute(dataMemberships);
        // Statuses other than 200, 400, 401 and 500 show nothing and only close the loading
        // dialog.
        switch (code) {
            case 200:
                if (dataMemberships.isEmpty()){
                    // Empty results show a message and open no dialog; the wording depends only on
                    // whether type is subscription.
                    String msjEmptyRVP = "subscription".equals(type) ? "No se encontraron membresías de subscripción" : "No se encontraron membresías normales";
                    Toast.makeText(activity, msjEmptyRVP, Toast.LENGTH_SHORT).show();
                } else {
                    if(type.equals("subscription")){
                        showDialogSearchMembershipsSuscription(dataMemberships);
                    }else if(type.equals("normal")){
                        showDialogSearchMemberships(dataMemberships);
                    }
                }
                break;

            case 400:
                String msjEmptyRVP = "subscription".equals(type) ? "No se encontraron membresías de subscripción" : "No se encontraron membresías normales";
                Toast.makeText(activity, msjEmptyRVP, Toast.LENGTH_SHORT).show();
                break;

            case 401:
                Functions functions = new Functions(activity);
                // Session data is cleared and login starts in a new task with the old back stack
                // removed, so back cannot return here.
                functions.clearData();

                final Intent i = new Intent(activity, ActivityLogin.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                       | Intent.FLAG_ACTIVITY_CLEAR_TOP
                       | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(i);
                activity.finish();

                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;

            case 500:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }

        // Runs after every branch, including the 401 branch that finished the activity.
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }

    }

    /**
     * Builds the full-screen white dialog for normal plans; the title keeps the text from the
     * layout and only gets the OpenSans font.
     */
    private void showDialogSearchMemberships(ArrayList<ItemMemberships> dataMemberships){
        final Dialog dialogSearchMemberships = new Dialog(activity);
        // The font is loaded from assets each time a dialog is built.
        final Typeface typeFace = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Regular.ttf");
        dialogSearchMemberships.setContentView(R.layout.dialog_search_memberships);
        Objects.requireNonNull(dialogSearchMemberships.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dialogSearchMemberships.getWindow().setBackgroundDrawableResource(R.color.colorWhite);

        Button btnClose = dialogSearchMemberships.findViewById(R.id.btnCloseMembreshipsDialog);
        CellItemsSearchMemberships cellItemsSearchMemberships = new CellItemsSearchMemberships(activity,fm,dataMemberships);

        TextView tvTitle = dialogSearchMemberships.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(typeFace);

        RecyclerView RVSearchMemberships = dialogSearchMemberships.findViewById(R.id.RVSearchMemberships);
        RVSearchMemberships.setAdapter(cellItemsSearchMemberships);
        RVSearchMemberships.setHasFixedSize(true);
        RVSearchMemberships.setLayoutManager(new LinearLayoutManager(activity));

        // Close dismisses this dialog, and the next search builds a new one with a new adapter.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSearchMemberships.dismiss();

            }
        });

        dialogSearchMemberships.show();

    }

    /**
     * Same layout and setup as showDialogSearchMemberships, but it uses the subscription adapter
     * and sets the title to Suscripción.
     */
    private void showDialogSearchMembershipsSuscription(ArrayList<ItemMemberships> dataMemberships){
        final Dialog dialogSearchMemberships = new Dialog(activity);
        final Typeface typeFace = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Regular.ttf");
        dialogSearchMemberships.setContentView(R.layout.dialog_search_memberships);
        Objects.requireNonNull(dialogSearchMemberships.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        dialogSearchMemberships.getWindow().setBackgroundDrawableResource(R.color.colorWhite);

        Button btnClose = dialogSearchMemberships.findViewById(R.id.btnCloseMembreshipsDialog);
        CellItemsSearchMembershipsSuscription cellItemsSearchMemberships = new CellItemsSearchMembershipsSuscription(activity,fm,dataMemberships);

        TextView tvTitle = dialogSearchMemberships.findViewById(R.id.tvTitle);
        tvTitle.setTypeface(typeFace);
        tvTitle.setText("Suscripción");

        RecyclerView RVSearchMemberships = dialogSearchMemberships.findViewById(R.id.RVSearchMemberships);
        RVSearchMemberships.setAdapter(cellItemsSearchMemberships);
        RVSearchMemberships.setHasFixedSize(true);
        RVSearchMemberships.setLayoutManager(new LinearLayoutManager(activity));

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogSearchMemberships.dismiss();

            }
        });

        dialogSearchMemberships.show();

    }

}
