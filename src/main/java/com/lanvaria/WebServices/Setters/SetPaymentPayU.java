/*
 * Builds a JSON payment request from the stored user, session and establishment preferences, the
 * card and the item, and posts it with the session token. It keeps the resulting status and, for a
 * 400, the server's message. onPostExecute turns these into a full-screen success or declined
 * dialog from showDialogRequest, a redirect to login on 401, or a toast on 500. It then closes the
 * payment loading dialog in every case.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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
import com.lanvaria.Items.ItemToBuy;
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
import java.util.Date;
import java.util.Objects;

import org.json.JSONObject;

/**
 * Posts a card payment for one item to "payments/payu" (same body as SetPaymentStripe plus the
 * card brand) and shows a success dialog, the declined message, a logout or a toast.
 */
public class SetPaymentPayU extends AsyncTask<String, String, String> {

    private Activity activity;
    private Card card;
    private ItemToBuy item;
    /**
     * Starts at HTTP_INTERNAL_ERROR, so an exception inside the try before a status arrives ends
     * as the server-error toast.
     */
    private int code = HttpURLConnection.HTTP_INTERNAL_ERROR;
    private Dialog dialogReload = null;
    /**
     * "message" of a 400 response body.
     */
    private String error;
    /**
     * The card form, closed only after a 200 response.
     */
    private Dialog dialogBefore;

    public SetPaymentPayU(Activity activity, Card card, ItemToBuy item, Dialog dialogBefore) {
        this.activity = activity;
        this.card = card;
        this.item = item;
        this.dialogBefore = dialogBefore;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload_payment);
        dialogReload.show();
    }

    @Override
    protected String doInBackground(String... params) {

        Context context = activity.getApplicationContext();
        PreferencesUser preferenceUser = new PreferencesUser(context);
        PreferencesSession preferenceUserSession = new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);

        WifiManager wifiMan = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMan.getConnectionInfo();
        String ip = Formatter.formatIpAddress(wifiInfo.getIpAddress());

        String currency = preferencesEstablishment.getCurrencyPayu();
        String establishmentId = preferencesEstablishment.getId();
        String idUser = preferenceUser.getId();
        // Always between 1 and 100 inclusive: Math.random() lies in [0,1), so 1 + x*100 lies in
        // [1,101), and the cast truncates it.
        int randomNum = (int) (1 + Math.random() * 100);
        // Today's date in the device's default time zone, formatted as yyyy-MM-dd. It is used only
        // as startData of the membership object.
        String startData = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String comment = "Compra por app del plan " + item.getName();

        try {
            URL url = new URL(FitcoApp.preUrl + "payments/payu");

            Log.d("url", String.valueOf(url));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", preferenceUserSession.getAuthorizationToken());

            // For example, establishment 5, item 12, user 40 and random number 7 give
            // "E5_SALEPLAN12_U40_R7".
            String reference = "E" + establishmentId + "_" + "SALEPLAN" + item.getId() + "_" + "U" + idUser + "_" + "R" + randomNum;

            // amount, establishmentId, planId, planPrice, userEstablishmentId and insUser go in raw,
            // as in SetPaymentStripe.
            String jsonInput = "{\n" +
                    "\t\"user\": {\n" +
                    "\t    \"name\": " + quote(preferenceUser.getName()) + ",\n" +
                    "\t\t\"lastName\": " + quote(preferenceUser.getLastName()) + ",\n" +
                    "\t\t\"email\": " + quote(preferenceUser.getEmail()) + ",\n" +
                    "\t\t\"celPhone\": " + quote(preferenceUser.getCellPhone()) + ",\n" +
                    "\t\t\"dni\": " + quote(idUser) + ",\n" +
                    "\t\t\"birthdate\": " + quote(preferenceUser.getBirthDate()) + "\n" +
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
                    "\t\t\"typeCard\": " + quote(card.getCardType()) + ",\n" +
                    "\t\t\"cardBrand\": " + quote(card.getCardBrand()) + "\n" +
                    " },\n" +
                    "\t\"establishmentId\": " + establishmentId + ",\n" +
                    "\t\"ipAddress\": " + quote(ip) + ",\n" +
                    // A product (type 1) is sent as productData, as SetKushkiPayment does.
                    (item.getType() == 1 ?
                    "\t\"productData\": {\n" +
                    "\t    \"type\": 1,\n" +
                    "\t    \"itemId\": " + item.getId() + ",\n" +
                    "\t    \"quantity\": 1,\n" +
                    "\t    \"totalPrice\": " + item.getPrice() + ",\n" +
                    "\t    \"commentPayment\": " + quote(comment) + ",\n" +
                    "\t    \"buyer\": " + idUser + "\n" +
                    " }\n" :
                    "\t\"membership\": {\n" +
                    "\t    \"planId\": " + item.getId() + ",\n" +
                    "\t    \"planPrice\": " + item.getPrice() + ",\n" +
                    "\t    \"typeMembership\": \"1\",\n" +
                    "\t    \"startData\": " + quote(startData) + ",\n" +
                    "\t    \"userEstablishmentId\": " + idUser + ",\n" +
                    "\t    \"establishmentId\": " + establishmentId + ",\n" +
                    "\t    \"commentPayment\": " + quote(comment) + ",\n" +
                    "\t    \"sellerId\": " + null + ",\n" +
                    "\t    \"discount\": 0,\n" +
                    "\t\t\"insUser\": " + idUser + "\n" +
                    " }\n") +
                    "}";

            // Every string value in the body passes through quote, so names or comments containing
            // quotes still form valid JSON. Both paymentMethod and typeCard carry
            // card.getCardType(). An item of type 1 sends productData with quantity 1. Any other
            // type sends a membership object with typeMembership "1", discount 0 and the user id
            // as insUser.
            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(jsonInput.getBytes());
            os.flush();
            // Sends the request and waits for the reply. The success body is never read, only the
            // status.
            code = conn.getResponseCode();

            if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                // A 400 body is read from getErrorStream, because getInputStream throws for error
                // statuses. Only its first line is parsed, and its "message" becomes error.
                BufferedReader in = new BufferedReader(new InputStreamReader(conn.getErrorStream()));
                error = new JSONObject(in.readLine()).getString("message");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * String.valueOf turns a null into the text "null", which is then quoted. A missing preference
     * is therefore sent as the string "null", not as JSON null.
     */
    private static String quote(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Only 200 closes the card form. On 400 the form stays open beneath the declined dialog.
        if (code == HttpURLConnection.HTTP_OK) {
            showDialogRequest(R.layout.dialog_hurra, R.id.textViewTitleHurra, R.id.textViewInfoDialogRequest, R.id.textViewCloseDialogRequest, "tu compra ha sido exitosa");
            dialogBefore.dismiss();
        } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
            showDialogRequest(R.layout.dialog_bad_request, R.id.textViewTitleBad, R.id.textViewInfoDialogRequestBad, R.id.textViewCloseDialogRequestBad, error);
        } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            Functions functions = new Functions(activity);
            functions.redirectToLogin();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            // Statuses not listed here, such as 403, show no message; only the loading dialog is
            // closed.
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }

        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }

    /**
     * Success (dialog_hurra) or declined (dialog_bad_request) dialog, full screen with a
     * transparent window background.
     */
    private void showDialogRequest(int layout, int titleId, int infoId, int closeId, String info) {

        // Serves both outcomes. The caller's title, message and close ids must exist in the given
        // layout, otherwise findViewById returns null and the setTypeface calls below fail.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both fonts are loaded from the app's assets on every call, and createFromAsset throws if
        // a file is missing.
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface faceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView txtTitle = dialog.findViewById(titleId);
        txtTitle.setTypeface(faceBold);

        TextView message = dialog.findViewById(infoId);
        message.setTypeface(face);
        message.setText(info);

        TextView textViewClose = dialog.findViewById(closeId);
        textViewClose.setTypeface(faceBold);
        // The close text only dismisses this result dialog; the card form is handled separately in
        // onPostExecute.
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
