/*
 * Sends a card payment for a plan purchase as one JSON POST on a background thread and reports the
 * outcome with dialogs. onPreExecute shows a loading dialog that cannot be cancelled.
 * doInBackground reads user, session and establishment values from preferences, builds the body,
 * and stores the response status in the code field. onPostExecute branches on that status alone,
 * because the background result is always null. On 200 a success dialog opens and the caller's
 * dialog from the constructor is dismissed; after every branch the loading dialog is closed if it
 * is still showing.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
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

import org.json.JSONObject;

/**
 * The String parameters given to execute are not read, and doInBackground returns null, so callers
 * get nothing back through the ItemToken list type.
 */
public class SetPaymentStripe extends AsyncTask<String, String, ArrayList<ItemToken>> {

    /**
     * Supplies the context for preferences, Wi-Fi info, dialogs, font assets and the login
     * redirect.
     */
    private Activity activity;
    /**
     * Every card value, including number and security code, is copied into the card section of the
     * request body.
     */
    private Card card;
    /**
     * The plan being bought; its id and price feed both the payment and the membership sections,
     * and its name feeds the purchase comment.
     */
    private ItemToBuy item;
    /**
     * Starts at 500 and is overwritten only when a response status is read, so it keeps 500 if the
     * request throws before that point.
     */
    private int code = HttpURLConnection.HTTP_INTERNAL_ERROR;
    /**
     * Created in onPreExecute, which runs before onPostExecute, so it is set by the time it is
     * checked there.
     */
    private Dialog dialogReload = null;
    /**
     * Text of the msg field from a 400 response body, shown by showDialogBadRequest; it stays null
     * when no 400 body was parsed.
     */
    private String error;
    /**
     * The caller's dialog, dismissed here only after a 200 response; on any other outcome it is
     * left open.
     */
    private Dialog dialogBefore;


    public SetPaymentStripe(Activity activity, Card card, ItemToBuy item, Dialog dialogBefore) {
        this.activity = activity;
        this.card = card;
        this.item = item;
        this.dialogBefore = dialogBefore;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built on the UI thread before the request starts; setCancelable(false) keeps back
        // presses from closing it while the payment is in progress.
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload_payment);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemToken> doInBackground(String... params) {

        Context context = activity.getApplicationContext();
        PreferencesUser preferenceUser = new PreferencesUser(context);
        PreferencesSession preferenceUserSession = new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);

        // The device's Wi-Fi address comes back as an int and is formatted as dotted text for the
        // ipAddress field.
        WifiManager wifiMan = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        int ipAddress = wifiInfo.getIpAddress();
        String ip = Formatter.formatIpAddress(ipAddress);

        String currency = preferencesEstablishment.getCurrency();
        String establishmentId = preferencesEstablishment.getId();
        String idUser = preferenceUser.getId();
        String name = preferenceUser.getName();
        String lastName = preferenceUser.getLastName();
        String membershipId = String.valueOf(item.getId());
        String celPhone = preferenceUser.getCellPhone();
        String email = preferenceUser.getEmail();
        // Gives a whole number from 1 to 100: Math.random() lies in [0,1), times 100 plus 1 lies
        // in [1,101), and the cast truncates. For 0.5 this gives 51. The number is used only to
        // vary the reference code.
        int randomNum = (int) (float) (1 + Math.random() * ((100 - 1) + 1));
        // The membership start date is today in the device's default time zone, written as
        // year-month-day.
        String startDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String birthDate = preferenceUser.getBirthDate();
        // The same text is sent twice, as the payment description and as the membership
        // commentPayment.
        String comment = "Compra por app del plan " + item.getName();

        JSONObject jsonObject = null;
        try {

            // POSTs to the payments path under the shared base URL, with the session token as the
            // Authorization header.
            URL url = new URL(FitcoApp.preUrl + "payments/stripe");

            Log.d("url", String.valueOf(url));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", preferenceUserSession.getAuthorizationToken());

            // Joins establishment, plan, user and the random number. For example, establishment 3,
            // plan 12, user 7 and random 51 give E3_SALEPLAN12_U7_R51.
            String reference = "E" + establishmentId + "_" + "SALEPLAN" + item.getId() + "_" + "U" + idUser + "_" + "R" + randomNum;

            // The body is built by string concatenation. Text values go through quote, so quotes
            // and backslashes are escaped. The amount, planPrice, establishmentId, planId,
            // userEstablishmentId and insUser values are inserted bare, so they must already be
            // valid JSON numbers. sellerId concatenates null, which writes the JSON literal null.
            String jsonInput = "{\n" +
                    "\t\"user\": {\n" +
                    "\t    \"name\": " + quote(name) + ",\n" +
                    "\t\t\"lastName\": " + quote(lastName) + ",\n" +
                    "\t\t\"email\": " + quote(email) + ",\n" +
                    "\t\t\"celPhone\": " + quote(celPhone) + ",\n" +
                    "\t\t\"dni\": " + quote(idUser) + ",\n" +
                    "\t\t\"birthdate\": " + quote(birthDate) + "\n" +
                    " },\n" +
                    "\t\"payment\": {\n" +
                    "\t    \"amount\": " + item.getPrice() + ",\n" +
                    "\t\t\"currency\": " + quote(currency) + ",\n" +
                    "\t\t\"description\": " + quote(comment) + ",\n" +
                    "\t\t\"referenceCode\": " + quote(reference) + "\n" +
                    " },\n" +
                    "\t\"card\": {\n" +
                    "\t    \"paymentMethod\": " + quote(card.getCardType()) + ",\n" +
                    "\t    \"name\": " + quote(card.getCardHolder()) + ",\n" +
                    "\t    \"cardNumber\": " + quote(card.getCardNumber()) + ",\n" +
                    "\t    \"expirationDate\": " + quote(card.getCardExpirationDate()) + ",\n" +
                    "\t    \"securityCode\": " + quote(card.getCardSecurityCode()) + ",\n" +
                    "\t\t\"typeCard\": " + quote(card.getCardType()) + "\n" +
                    " },\n" +
                    "\t\"establishmentId\": " + establishmentId + ",\n" +
                    "\t\"ipAddress\": " + quote(ip) + ",\n" +
                    "\t\"membership\": {\n" +
                    "\t    \"planId\": " + membershipId + ",\n" +
                    "\t    \"planPrice\": " + item.getPrice() + ",\n" +
                    "\t    \"typeMembership\": \"1\",\n" +
                    "\t    \"startData\": " + quote(startDate) + ",\n" +

                    "\t    \"userEstablishmentId\": " + idUser + ",\n" +
                    "\t    \"establishmentId\": " + establishmentId + ",\n" +
                    "\t    \"commentPayment\": " + quote(comment) + ",\n" +
                    "\t    \"sellerId\": " + null + ",\n" +
                    "\t    \"discount\": 0,\n" +
                    "\t\t\"insUser\": " + idUser + "\n" +
                    " }\n" +
                    "}";

            // getBytes encodes the body with the platform default charset.
            OutputStream os = conn.getOutputStream();
            os.write(jsonInput.getBytes());
            os.flush();
            // getResponseCode sends the request and waits for the status. Because code is assigned
            // only here, any exception before this point leaves it at 500, which onPostExecute
            // reports as a server error.
            int responseCode = conn.getResponseCode();
            code = conn.getResponseCode();


            // Only a 400 body is read. Its first line is parsed as one JSON object, and the msg
            // field becomes the error dialog's text; a 200 body is never read.
            if (responseCode == HttpURLConnection.HTTP_BAD_REQUEST) {

                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                jsonObject = new JSONObject(in.readLine());
                error = jsonObject.getString("msg");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // onPostExecute works from the code field, not from this value.
        return null;
    }

    /**
     * String.valueOf turns a null argument into the text null, so a missing preference is sent as
     * the quoted string "null" rather than a JSON null.
     */
    private static String quote(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    @Override
    protected void onPostExecute(ArrayList<ItemToken> result) {
        super.onPostExecute(result);

        // Only the status decides the branch; a status other than 200, 400, 401 or 500 shows no
        // message, and only the loading dialog is closed.
        if (code == HttpURLConnection.HTTP_OK) {
            showDialogHurra();
            // The caller's dialog is dismissed after the success dialog is shown, and only on 200.
            dialogBefore.dismiss();
        } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
            showDialogBadRequest();
        } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // 401 means the session token was rejected. Stored data is cleared, the login screen
            // starts in a new task that replaces the current one, and this activity finishes
            // before the toast is shown.
            Functions functions = new Functions(activity);
            functions.clearData();
            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();

        }

        // Closed last, after the result dialog, redirect or toast has been started, so the screen
        // is never left without feedback in between.
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }

    }

    /**
     * Full-screen success dialog on a transparent window background with a fixed message; both
     * fonts are loaded from assets on each call.
     */
    private void showDialogHurra() {

        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_hurra);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface faceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView txtTitle = dialog.findViewById(R.id.textViewTitleHurra);
        txtTitle.setTypeface(faceBold);

        TextView infoDialogRequest = dialog.findViewById(R.id.textViewInfoDialogRequest);
        infoDialogRequest.setTypeface(face);
        infoDialogRequest.setText("tu compra ha sido exitosa");

        TextView textViewClose = dialog.findViewById(R.id.textViewCloseDialogRequest);
        textViewClose.setTypeface(faceBold);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Uses the same layout setup as the success dialog, but shows the msg text captured from the
     * 400 response instead of a fixed message.
     */
    private void showDialogBadRequest() {

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_bad_request);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface faceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView txtTitle = dialog.findViewById(R.id.textViewTitleBad);
        txtTitle.setTypeface(faceBold);

        TextView message = dialog.findViewById(R.id.textViewInfoDialogRequestBad);
        message.setTypeface(face);
        message.setText(error);
        TextView textViewClose = dialog.findViewById(R.id.textViewCloseDialogRequestBad);
        textViewClose.setTypeface(faceBold);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

}
