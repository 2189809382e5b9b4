/*
 * Charges a tokenized card payment for one item and reports the result. The caller supplies the
 * payment token, the payer's full name, the ItemToBuy and a loading dialog it is already showing.
 * doInBackground reads currency, ids and profile data from the preference stores, builds one of
 * two JSON bodies depending on item.getType(), and posts it with the session's Authorization
 * header. onPostExecute, on the UI thread, turns the saved status into a success dialog, a toast
 * or a return to login, then closes the caller's dialog.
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
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemToBuy;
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

import org.json.JSONObject;

public class SetKushkiPayment extends AsyncTask<String,String,ArrayList<ItemToken>> {

    private Activity activity;
    /**
     * Stays 500 unless a response status is read. An exception before that leads onPostExecute
     * to the server error message.
     */
    private int code=500;
    /**
     * The caller owns this dialog. It must not be null, because onPostExecute calls isShowing on
     * it.
     */
    private Dialog dialogReload=null;
    private String tokenPay, name;
    private ItemToBuy item;


    public SetKushkiPayment(Activity activity, String tokenPay, String name, ItemToBuy item, Dialog dialogReload) {
        this.activity = activity;
        this.tokenPay=tokenPay;
        this.name=name;
        this.item=item;
        this.dialogReload=dialogReload;
    }

    @Override
    protected ArrayList<ItemToken> doInBackground(String... strings) {

        Context context=activity.getApplicationContext();
        PreferencesUser preferencesUser =new PreferencesUser(context);
        PreferencesSession preferencesSession =new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment=new PreferencesEstablishment(context);

        // The first word becomes firstName, the second word (if any) becomes lastName, and later
        // words are dropped. "Ana María López" sends Ana and María, and a one-word name sends an
        // empty lastName.
        String name = this.name;
        String[] parts = name.split(" ");
        String firstName = parts[0];
        String lastName = parts.length > 1 ? parts[1] : "";

        String currency = preferencesEstablishment.getCurrency();
        String establishmentId=preferencesEstablishment.getId();
        String userId= preferencesUser.getId();
        String name_= preferencesUser.getName();
        String lastName_= preferencesUser.getLastName();
        String celPhone_= preferencesUser.getCellPhone();
        String email_= preferencesUser.getEmail();
        // Today's date in the device's default time zone, zero-padded as year-month-day. Only the
        // membership body uses it.
        String startDate=new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String dni_= preferencesUser.getDni();
        // This comment goes with a product purchase; a membership sends the item description as
        // its comment instead.
        String commentPayment= "Compra del Producto "+item.getName();

        try {
            URL url = new URL(FitcoApp.preUrl+"payments/kushki");
            Log.d("url", String.valueOf(url));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // The same stored authorization value that the other requests use is sent here
            // unchanged.
            conn.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

            //Create new json object

            String json;

            // Type 1 sends a productData section for exactly one unit of the item. Every other
            // type value sends a membership section for the plan. The remaining sections,
            // including userPayment (the split name plus stored contacts) and userLogged (the
            // stored profile), are identical in both bodies.
            if (item.getType() == 1) {
                // Prices are appended without quotes, so the string form of item.getPrice()
                // becomes a JSON number. The whole price goes into subtotalIva0, with subtotalIva,
                // ice and iva fixed at 0. The same value repeats as totalAmount, metadata.price,
                // payment.amount and productData.totalPrice. voucherId, paymentMethodId and
                // voucherNumber all carry the stored dni. userId and establishmentId are unquoted
                // and need to be numeric text.
                json = "{" +
                        "\n\t\"token\": " + jsonString(tokenPay) + "," +
                        "\n\t\"totalAmount\": " + item.getPrice() + "," +
                        "\n\t\"currency\": " + jsonString(currency) + "," +
                        "\n\t\"amount\": {" +
                        "\n\t    \"subtotalIva\": " + 0 + "," +
                        "\n\t\t\"subtotalIva0\": " + item.getPrice() + "," +
                        "\n\t\t\"ice\": " + 0 + "," +
                        "\n\t\t\"iva\": " + 0 + "," +
                        "\n\t\t\"currency\": " + jsonString(currency) +
                        "\n }," +
                        "\n\t\"metadata\": {" +
                        "\n\t    \"client\": " + jsonString(name_) + "," +
                        "\n\t\t\"planName\": " + jsonString(item.getName()) + "," +
                        "\n\t\t\"center\": " + "\"" + "" + "\"" + "," +
                        "\n\t\t\"price\": " + item.getPrice() + "" +
                        "\n }," +
                        "\n\t\"payment\": {" +
                        "\n\t    \"amount\": " + item.getPrice() + "," +
                        "\n\t    \"currency\": " + jsonString(currency) + "," +
                        "\n\t\t\"description\": " + jsonString(item.getDescription()) +
                        "\n }," +
                        "\n\t\"productData\": {" +
                        "\n\t    \"type\": 1," +
                        "\n\t    \"itemId\": " + item.getId() + "," +
                        "\n\t    \"quantity\": " + 1 + "," +
                        "\n\t    \"totalPrice\": " + item.getPrice() + "," +
                        "\n\t    \"commentPayment\": " + jsonString(commentPayment) + "," +
                        "\n\t    \"buyer\": " + userId + "," +
                        "\n\t    \"voucherId\": " + jsonString(dni_) + "," +
                        "\n\t    \"paymentMethodId\": " + jsonString(dni_) + "," +
                        "\n\t    \"voucherNumber\": " + jsonString(dni_) + "" +
                        "\n }," +
                        "\n\t\"userPayment\": {" +
                        "\n\t    \"name\": " + jsonString(firstName) + "," +
                        "\n\t\t\"lastName\": " + jsonString(lastName) + "," +
                        "\n\t\t\"email\": " + jsonString(email_) + "," +
                        "\n\t\t\"celPhone\": " + jsonString(celPhone_) + "," +
                        "\n\t\t\"dni\": " + jsonString(dni_) +
                        "\n }," +
                        "\n\t\"userLogged\": {" +
                        "\n\t    \"id\": " + userId + "," +
                        "\n\t    \"name\": " + jsonString(name_) + "," +
                        "\n\t\t\"lastName\": " + jsonString(lastName_) + "," +
                        "\n\t\t\"email\": " + jsonString(email_) + "," +
                        "\n\t\t\"celPhone\": " + jsonString(celPhone_) + "," +
                        "\n\t\t\"dni\": " + jsonString(dni_) +
                        "\n }," +
                        "\n\t\"establishmentId\": " + establishmentId +
                        "\n}";

            } else {

                // In the membership body, planId is the item id and planPrice the item price.
                // typeMembership is the string "1", startDate is today's date from above, and both
                // userEstablishmentId and insUser are the stored user id. sellerId is built as
                // text plus null, which Java renders as null, so the server receives JSON null.
                // discount is 0.
                json = "{" +
                        "\n\t\"token\": " + jsonString(tokenPay) + "," +
                        "\n\t\"totalAmount\": " + item.getPrice() + "," +
                        "\n\t\"currency\": " + jsonString(currency) + "," +
                        "\n\t\"amount\": {" +
                        "\n\t    \"subtotalIva\": " + 0 + "," +
                        "\n\t\t\"subtotalIva0\": " + item.getPrice() + "," +
                        "\n\t\t\"ice\": " + 0 + "," +
                        "\n\t\t\"iva\": " + 0 + "," +
                        "\n\t\t\"currency\": " + jsonString(currency) +
                        "\n }," +
                        "\n\t\"metadata\": {" +
                        "\n\t    \"client\": " + jsonString(name_) + "," +
                        "\n\t\t\"planName\": " + jsonString(item.getName()) + "," +
                        "\n\t\t\"center\": " + "\"" + "" + "\"" + "," +
                        "\n\t\t\"price\": " + item.getPrice() + "" +
                        "\n }," +
                        "\n\t\"payment\": {" +
                        "\n\t    \"amount\": " + item.getPrice() + "," +
                        "\n\t    \"currency\": " + jsonString(currency) + "," +
                        "\n\t\t\"description\": " + jsonString(item.getDescription()) +
                        "\n }," +
                        "\n\t\"membership\": {" +
                        "\n\t    \"planId\": " + item.getId() + "," +
                        "\n\t    \"planPrice\": " + item.getPrice() + "," +
                        "\n\t    \"typeMembership\": " + "\"" + "1" + "\"" + "," +
                        "\n\t    \"startDate\": " + jsonString(startDate) + "," +
                        "\n\t    \"userEstablishmentId\": " + userId + "," +
                        "\n\t    \"establishmentId\": " + establishmentId + "," +
                        "\n\t    \"commentPayment\": " + jsonString(item.getDescription()) + "," +
                        "\n\t    \"sellerId\": " + null + "," +
                        "\n\t    \"discount\": " + 0 + "," +
                        "\n\t\t\"insUser\": " + userId + "" +
                        "\n }," +
                        "\n\t\"userPayment\": {" +
                        "\n\t    \"name\": " + jsonString(firstName) + "," +
                        "\n\t\t\"lastName\": " + jsonString(lastName) + "," +
                        "\n\t\t\"email\": " + jsonString(email_) + "," +
                        "\n\t\t\"celPhone\": " + jsonString(celPhone_) + "," +
                        "\n\t\t\"dni\": " + jsonString(dni_) +
                        "\n }," +
                        "\n\t\"userLogged\": {" +
                        "\n\t    \"id\": " + userId + "," +
                        "\n\t    \"name\": " + jsonString(name_) + "," +
                        "\n\t\t\"lastName\": " + jsonString(lastName_) + "," +
                        "\n\t\t\"email\": " + jsonString(email_) + "," +
                        "\n\t\t\"celPhone\": " + jsonString(celPhone_) + "," +
                        "\n\t\t\"dni\": " + jsonString(dni_) +
                        "\n }," +
                        "\n\t\"establishmentId\": " + establishmentId +
                        "\n}";

            }

            //end Create json object

            //Set data to body

            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(json.getBytes());
            os.flush();
            //end add data

            /**read reponse*/
            System.out.println("HTTP_OK{} "+conn.getResponseCode());

            // The status was already fetched for the log line above, and HttpURLConnection returns
            // that cached value without sending again. It is saved before getInputStream, which
            // throws for 400 and above, so 400, 401 and 500 still reach onPostExecute.
            code = conn.getResponseCode();
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

        } catch (Exception e) {
            // Every exception from building, sending or reading ends here, so onPostExecute always
            // runs and always closes the loading dialog.
            e.printStackTrace();
        }

        // The result is always null; onPostExecute works only from code.
        return null;
    }

    private static String jsonString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    @Override
    protected void onPostExecute(ArrayList<ItemToken> result) {
        super.onPostExecute(result);

        // 400 and 500 show the same server-error toast. Any status other than 200, 400, 401 and
        // 500 shows nothing and only closes the loading dialog.
        if (code==200){
            showDialogHurra();
        }
        else if (code==400){
            Toast.makeText(activity,"error de servidor",Toast.LENGTH_SHORT).show();
        }else if (code==401){
            // On 401, stored data is cleared first. ActivityLogin then starts as the root of a new
            // task, this activity finishes, and the toast is shown after the redirect has begun.
            Functions functions= new Functions(activity);
            functions.clearData();

            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            Toast.makeText(activity,"La sesión ha expirado",Toast.LENGTH_SHORT).show();
        }else if (code==500){
            Toast.makeText(activity,"error de servidor",Toast.LENGTH_SHORT).show();
        }
        // This runs on every branch, including after finish on 401.
        if (dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }

    /**
     * Full-screen success dialog from dialog_hurra. It uses the bundled regular and bold fonts and
     * a fixed success message. Tapping the close label only dismisses it; nothing else follows.
     */
    private void showDialogHurra(){

        final Dialog dialog=new Dialog(activity);
        dialog.setContentView(R.layout.dialog_hurra);
        // MATCH_PARENT on both axes. The transparent background leaves only the layout's
        // views visible.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both typefaces are loaded from the app's assets each time this dialog is built.
        final Typeface typeface= Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Regular.ttf");
        final Typeface typefaceBold= Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Bold.ttf");

        TextView textViewTitle=dialog.findViewById(R.id.textViewTitleHurra);
        textViewTitle.setTypeface(typefaceBold);

        TextView textViewInfo=dialog.findViewById(R.id.textViewInfoDialogRequest);
        textViewInfo.setTypeface(typeface);
        textViewInfo.setText("tu compra ha sido exitosa");

        TextView textViewClose=dialog.findViewById(R.id.textViewCloseDialogRequest);
        textViewClose.setTypeface(typefaceBold);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();

    }
}
