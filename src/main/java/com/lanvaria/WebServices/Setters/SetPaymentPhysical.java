/*
 * Registers an on-site plan purchase for the current user and reports the outcome in the UI.
 * onPreExecute puts up a blocking progress dialog on the UI thread. doInBackground then reads the
 * user, session and establishment ids from preferences and POSTs a JSON body on a worker thread.
 * onPostExecute maps the HTTP status kept in code to a dialog, a toast or a return to login, then
 * closes the progress dialog. The status field is the only state passed from the background step
 * to the UI step, and the returned list is always null.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemToken;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

/**
 * The parameter and progress types go unused, and the result is always null, so the outcome
 * travels only through code.
 */
public class SetPaymentPhysical extends AsyncTask<String,String,ArrayList<ItemToken>> {
    private Activity activity;
    /**
     * Starts at 500 so that any exception before getResponseCode, such as a failed connection, is
     * reported in onPostExecute as a server error; it changes only when a response status is
     * actually read.
     */
    private int code = 500;
    /**
     * Both plan values are inserted into the JSON body unquoted, so they must hold numeric text
     * for the body to be valid JSON.
     */
    private String planId;
    private String planPrice;
    /**
     * Created in onPreExecute, which AsyncTask always runs before onPostExecute, so it is non-null
     * when checked there.
     */
    private Dialog dialogReload = null;

    public SetPaymentPhysical(Activity activity, String planId, String planPrice) {
        this.activity = activity;
        this.planId = planId;
        this.planPrice = planPrice;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // setCancelable(false) stops back or an outside touch from closing it, so it stays up for
        // the whole request.
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemToken> doInBackground(String... arg0) {
        Context context = activity.getApplicationContext();
        PreferencesUser preferencesUser = new PreferencesUser(context);
        PreferencesSession preferencesSession = new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        String establishmentId = preferencesEstablishment.getId();
        String userId = preferencesUser.getId();
        // Today's date in the device's default time zone, zero-padded year-month-day, sent as
        // startDate.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfDate.format(new Date());

        try {
            // The path is appended to FitcoApp.preUrl with no separator, so the prefix must end
            // with a slash.
            URL url = new URL(FitcoApp.preUrl+"payments/process-online-sale");
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // The stored token is sent as the entire header value, so any scheme prefix must
            // already be part of it.
            conn.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

            // Ids and price go in unquoted as JSON numbers, and a null preference becomes the
            // literal null. The one user id fills insUser, sellerId and userEstablishmentId, while
            // flagOnsitePayment 1, discount 0 and endDate null are fixed.
            String input =
                    "{\n" +
                            "\t\"flagOnsitePayment\": 1,\n" +
                            "\t\"discount\": 0,\n" +
                            "\t\"endDate\": null,\n" +
                            "\t\"establishmentId\": "+establishmentId+",\n" +
                            "\t\"insUser\": "+userId+",\n" +
                            "\t\"planId\": "+planId+",\n" +
                            "\t\"planPrice\": "+planPrice+",\n" +
                            "\t\"realDiscount\": 0,\n" +
                            "\t\"roleId\": null,\n" +
                            "\t\"sellerId\": "+userId+",\n" +
                            "\t\"startDate\": \""+startDate+"\",\n" +
                            "\t\"typeMembership\": \"0\",\n" +
                            "\t\"userEstablishmentId\": "+userId+",\n" +
                            "\t\"invoiceStatus\": \"0\"\n" +
                            "}";
            // Writes the full request body to standard output.
            System.out.println("JSON: "+input);
            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(input.getBytes());
            os.flush();

            // Sends the request and blocks for the status. For a status of 400 or higher,
            // getInputStream on the next line throws, and the catch absorbs it after code has
            // already been set.
            code = conn.getResponseCode();

            new BufferedReader(new InputStreamReader(conn.getInputStream()));
        }catch (Exception e){
            e.printStackTrace();
        }
        // onPostExecute ignores this value and decides only from code.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemToken> result) {
        super.onPostExecute(result);
        // A status outside 200, 400, 401 and 500, such as 201 or 404, shows nothing and only
        // closes the progress dialog below.
        if (code == 200) {
            showDialogHurra();
        } else if (code == 400) {
            showDialogBadRequest();
        } else if (code == 401) {
            new Functions(activity).clearData();
            Intent pantalla = new Intent(activity, ActivityLogin.class);
            // These flags start login in a fresh task and clear the existing back stack, so back
            // cannot return to screens from the expired session.
            pantalla.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(pantalla);
            activity.finish();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        } else if (code == 500) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }

        // Runs after every branch, including the 401 path where the activity has already been
        // finished.
        if (dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }

    /**
     * Fills the screen with a transparent window background so the layout's own shapes show
     * through; tapping the close label dismisses it.
     */
    private void showDialogHurra() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_hurra);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Fonts are loaded from assets on each call; createFromAsset throws if a path does not
        // exist.
        Typeface Opensans_regular = Typeface.createFromAsset(activity.getAssets(),  "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface Opensans_bold = Typeface.createFromAsset(activity.getAssets(),  "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView title = (TextView)dialog.findViewById(R.id.textViewTitleHurra);
        title.setTypeface(Opensans_bold);

        TextView info = (TextView)dialog.findViewById(R.id.textViewInfoDialogRequest);
        info.setTypeface(Opensans_regular);
        info.setText("Tu compra se ha realizado con éxito");

        TextView close = (TextView)dialog.findViewById(R.id.textViewCloseDialogRequest);
        close.setTypeface(Opensans_bold);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Same window and font handling as showDialogHurra, but with the failure layout and message;
     * shown only for a 400.
     */
    private void showDialogBadRequest() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_bad_request);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface Opensans_regular = Typeface.createFromAsset(activity.getAssets(),  "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface Opensans_bold = Typeface.createFromAsset(activity.getAssets(),  "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView title = (TextView)dialog.findViewById(R.id.textViewTitleBad);
        title.setTypeface(Opensans_bold);

        TextView info = (TextView)dialog.findViewById(R.id.textViewInfoDialogRequestBad);
        info.setTypeface(Opensans_regular);
        info.setText("Tu compra no pudo ser completada");

        TextView close = (TextView)dialog.findViewById(R.id.textViewCloseDialogRequestBad);
        close.setTypeface(Opensans_bold);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
