/*
 * Submits a card payment for one plan purchase and reports the result to the user. onPreExecute
 * shows a blocking progress dialog only when no card token is given. doInBackground builds a JSON
 * body from the card, the item, the stored user and establishment ids and the device's Wi-Fi IP
 * address, then POSTs it on a worker thread. onPostExecute turns the status held in code into a
 * dialog, a toast or a return to login. The token decides both whether a card_token field is sent
 * and which dialog is closed at the end: the local progress dialog or the caller's dialogBefore.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemToBuy;
import com.lanvaria.Items.ItemToken;
import com.lanvaria.Models.Card;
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
 * doInBackground always returns null, so the outcome travels to onPostExecute only through code.
 */
public class SetPaymentRecurrent extends AsyncTask<String,String,ArrayList<ItemToken>> {
    private Activity activity;
    /**
     * Defaults to 500 so a failure before a status is read, such as a malformed expiration date or
     * a dropped connection, ends in the server-error toast.
     */
    private int code = 500;
    private Card card;
    /**
     * An empty string means no saved token: a progress dialog is created here and card_token is
     * left out of the body. It must be non-null, since isEmpty is called on it in both UI steps.
     */
    private String token;
    private ItemToBuy item;
    private Dialog dialogReload = null;
    /**
     * The caller's dialog. With an empty token it is the card form, dismissed only after a 200, so
     * it stays open on every other outcome. With a token it is the caller's progress dialog, which
     * is dismissed on every outcome.
     */
    private Dialog dialogBefore;

    public SetPaymentRecurrent(Activity activity, String token, Card card, ItemToBuy item, Dialog dialogBefore) {
        this.activity = activity;
        this.token = token;
        this.card = card;
        this.item = item;
        this.dialogBefore = dialogBefore;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // With a token, the caller's own progress dialog (dialogBefore) is already showing, so
        // none is created here and dialogReload stays null.
        if (token.isEmpty()){
            dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
            dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogReload.setCancelable(false);
            dialogReload.setContentView(R.layout.dialog_reload_payment);
            dialogReload.show();
        }
    }

    @Override
    protected ArrayList<ItemToken> doInBackground(String... arg0) {
        Context context = activity.getApplicationContext();
        PreferencesUser preferencesUser = new PreferencesUser(context);
        PreferencesSession preferencesSession = new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        // formatIpAddress turns the int from WifiManager into dotted IPv4 text; when the device is
        // not on Wi-Fi the int is 0 and the text is 0.0.0.0.
        WifiManager wm = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ipAddress = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        String establishmentId = preferencesEstablishment.getId();
        String userId = preferencesUser.getId();
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        String startDate = sdfDate.format(new Date());
        // A fixed value, sent quoted as a JSON string rather than a number.
        String voucherId = "2";
        String detail = "Compra por app del plan " + item.getName();

        try {
            URL url = new URL(FitcoApp.preUrl+"payments/pay");
            Log.d("url", String.valueOf(url));
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

            // Expects year first, so a value A/B gives anio A and mes B. Without a slash, index 1
            // throws ArrayIndexOutOfBoundsException before any request is sent, the catch absorbs
            // it, and code stays at 500.
            String cc_exp_form[] = card.getCardExpirationDate().split("/");
            String mes = cc_exp_form[1];
            String anio = cc_exp_form[0];
            // With a non-empty token, a card_token entry leads the object; the card object is sent
            // in both cases. item.getPrice() fills subTotal, total, paid, unitPrice and
            // totalPrice, which agree for the single line with quantity 1. Concatenating null
            // writes the literal null for endDate.
            String input =
                    "{\n" +
                            (token.isEmpty() ? "": "\t\"card_token\": \""+token+"\",\n") +
                            "\t\"card\": {\n" +
                            "\t    \"card_number\": \""+card.getCardNumber()+"\",\n" +
                            "\t    \"expiration_month\": \""+mes+"\",\n" +
                            "\t    \"expiration_year\": \""+anio+"\",\n" +
                            "\t    \"cvv\": \""+card.getCardSecurityCode()+"\"\n" +
                            " },\n" +
                            "\t\"userEstablishmentId\": "+userId+",\n" +
                            "\t\"subTotal\": "+item.getPrice()+",\n" +
                            "\t\"total\": "+item.getPrice()+",\n" +
                            "\t\"lines\": [\n" +
                            "\t    {\n" +
                            "\t    \"type\": \""+"M"+"\",\n" +
                            "\t    \"planId\": "+item.getId()+",\n" +
                            "\t    \"paid\": "+item.getPrice()+",\n" +
                            "\t    \"typeMembership\": \""+"1"+"\",\n" +
                            "\t    \"unitPrice\": "+item.getPrice()+",\n" +
                            "\t    \"startDate\": \""+startDate+"\",\n" +
                            "\t    \"endDate\": "+null+",\n" +
                            "\t    \"quantity\": "+1+",\n" +
                            "\t\t\"totalPrice\": "+item.getPrice()+"\n" +
                            "     }\n" +
                            " ],\n" +
                            "\t\"establishmentId\": "+establishmentId+",\n" +
                            "\t\"ipAddress\": " + "\""+ipAddress+"\""+",\n" +
                            "\t\"voucherId\": "+"\""+voucherId+"\""+",\n" +
                            "\t\"comment\": "+"\""+detail+"\""+",\n" +
                            "\t\"insUser\": "+userId+",\n" +
                            "\t\"type_charge\": "+1+"\n" +
                            "}";
            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset, UTF-8 on Android, so accented characters
            // in the plan name in comment are sent as UTF-8.
            os.write(input.getBytes());
            os.flush();

            // Sends the body and waits for the status. For 400 and above, getInputStream below
            // throws into the catch with code already set.
            code = conn.getResponseCode();

            new BufferedReader(new InputStreamReader(conn.getInputStream()));
        }catch (Exception e){
            e.printStackTrace();
        }
        // Always null; the caller learns the outcome only from the dialogs and toasts in
        // onPostExecute.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemToken> result) {
        super.onPostExecute(result);
        // The success dialog is shown first, then the caller's dialog is closed. Other statuses
        // leave the card form open (see the end of this method for a caller's progress dialog).
        if (code == 200) {
            showDialogHurra();
            dialogBefore.dismiss();
        } else if (code == 400) {
            showDialogBadRequest();
        } else if (code == 401) {
            // The session has expired: stored data is cleared and login starts in a new task with
            // the back stack cleared, then the current activity is finished.
            new Functions(activity).clearData();
            Intent pantalla = new Intent(activity, ActivityLogin.class);
            pantalla.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(pantalla);
            activity.finish();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        } else if (code == 500) {
            // Other statuses, such as 404, show nothing; only the dialog closing below runs.
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }

        // Mirrors the condition in onPreExecute. dialogReload is non-null only when token is
        // empty; otherwise dialogBefore is the caller's progress dialog.
        if (token.isEmpty()){
            dialogReload.dismiss();
        } else {
            dialogBefore.dismiss();
        }
    }

    /**
     * Fills the screen with a transparent window background, and tapping the close label dismisses
     * it. It is shown before onPostExecute closes dialogBefore, so the two briefly overlap.
     */
    private void showDialogHurra() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_hurra);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface Opensans_regular = Typeface.createFromAsset(activity.getAssets(),  "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface Opensans_bold = Typeface.createFromAsset(activity.getAssets(),  "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView title = (TextView)dialog.findViewById(R.id.textViewTitleHurra);
        title.setTypeface(Opensans_bold);

        TextView info = (TextView)dialog.findViewById(R.id.textViewInfoDialogRequest);
        info.setTypeface(Opensans_regular);
        info.setText("tu compra ha sido exitosa");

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
     * Shown only for a 400, with a message about incorrect data. Without a token the card form
     * stays open behind it, so the user can correct the entry and try again.
     */
    private void showDialogBadRequest() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_bad_request);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Fonts are loaded from assets on each call; createFromAsset throws if a path does not
        // exist.
        Typeface Opensans_regular = Typeface.createFromAsset(activity.getAssets(),  "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface Opensans_bold = Typeface.createFromAsset(activity.getAssets(),  "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView title = (TextView)dialog.findViewById(R.id.textViewTitleBad);
        title.setTypeface(Opensans_bold);

        TextView info = (TextView)dialog.findViewById(R.id.textViewInfoDialogRequestBad);
        info.setTypeface(Opensans_regular);
        info.setText("Los datos ingresados son incorrectos");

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
