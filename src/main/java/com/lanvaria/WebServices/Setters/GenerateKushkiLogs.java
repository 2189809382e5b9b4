/*
 * Records a failed payment on the server, then tells the user about it. The constructor stores the
 * failure's code and message, the payer's full name, the product name and a loading dialog that
 * the caller owns. doInBackground reads the signed-in user from the preference stores and posts
 * one JSON document to the payment log endpoint. onPostExecute, on the UI thread, shows an error
 * dialog with the failure message and closes the caller's dialog. What the log request returns
 * changes nothing on screen, because any exception is only printed.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONObject;

public class GenerateKushkiLogs extends AsyncTask<String,String,ArrayList<ItemToken>> {

    private Activity activity;
    /**
     * Starts at 200 and is overwritten only once a response status arrives. The error dialog does
     * not depend on it: the payment failed whatever the log request answers.
     */
    private int code=200;
    private Dialog dialogReload=null;
    private String transactionCode, transactionMessage, name, nameProduct;


    /**
     * dialogReload must not be null, because onPostExecute calls isShowing on it. The caller
     * creates and shows that dialog; this task only dismisses it.
     */
    public GenerateKushkiLogs(Activity activity, String transactionCode, String transactionMessage,String name, String nameProduct,Dialog dialogReload) {
        this.activity = activity;
        this.transactionCode=transactionCode;
        this.transactionMessage=transactionMessage;
        this.name=name;
        this.nameProduct=nameProduct;
        this.dialogReload=dialogReload;
    }

    @Override
    protected ArrayList<ItemToken> doInBackground(String... strings) {

        // These preference objects are built from the application context inside the background
        // thread, and only their getters are read.
        Context context=activity.getApplicationContext();
        PreferencesUser preferencesUser =new PreferencesUser(context);
        PreferencesSession preferencesSession =new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment=new PreferencesEstablishment(context);

        // Only the first two space-separated words are used. "Ana María López" gives firstName
        // "Ana" and lastName "María". A one-word name gives an empty lastName, and "Ana  López"
        // with two spaces splits into an empty second word, so lastName is "".
        String name = this.name;
        String[] parts = name.split(" ");
        String firstName = parts[0];
        String lastName = parts.length > 1 ? parts[1] : "";

        // The establishment id and user id are written into the body without quotes, here and in
        // userLogged.id. They must be numeric text for the document to parse as JSON.
        String establishmentId=preferencesEstablishment.getId();
        String userId= preferencesUser.getId();
        String name_=preferencesUser.getName();
        String lastName_= preferencesUser.getLastName();
        String celPhone_=preferencesUser.getCellPhone();
        String email_=preferencesUser.getEmail();
        String birthDate_=preferencesUser.getBirthDate();
        String dni_= preferencesUser.getDni();

        try {
            URL url = new URL(FitcoApp.preUrl+"payments/kushki/addlogs");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // The session's stored authorization value is sent unchanged in the Authorization
            // header.
            conn.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

            //Create new json object

            StringBuilder jsonInput = new StringBuilder();
            // The body has two parts. responseError carries the failure's code and message.
            // bodySendError holds userLogged, built from the stored profile, and userPayment,
            // whose name comes from the split constructor argument while email, phone, dni and
            // birthdate come from the stored profile.
            jsonInput.append("{");
            jsonInput.append("\n\t\"establishmentId\": " + establishmentId+",");
            jsonInput.append("\n\t\"userEstablishmentId\": " + userId+",");
            jsonInput.append("\n\t\"responseError\": {");
            jsonInput.append("\n\t\t\"code\": " + jsonString(transactionCode) + ",");
            jsonInput.append("\n\t\t\"message\": " + jsonString(transactionMessage) + ",");
            jsonInput.append("\n\t\t\"error\": " +"\"" +""+ "\"");
            jsonInput.append("\n\t},");
            jsonInput.append("\n\t\"bodySendError\": {");
            jsonInput.append("\n\t    \"userLogged\": {");
            jsonInput.append("\n\t\t    \"name\": " + jsonString(name_) + ",");
            jsonInput.append("\n\t\t    \"id\": " + userId + ",");
            jsonInput.append("\n\t\t    \"lastName\": " + jsonString(lastName_) + ",");
            jsonInput.append("\n\t\t    \"email\": " + jsonString(email_));
            jsonInput.append("\n\t    },");
            jsonInput.append("\n\t    \"userPayment\": {");
            jsonInput.append("\n\t\t    \"name\": " + jsonString(firstName) + ",");
            jsonInput.append("\n\t\t    \"lastName\": " + jsonString(lastName) + ",");
            jsonInput.append("\n\t\t    \"email\": " + jsonString(email_) + ",");
            jsonInput.append("\n\t\t    \"celPhone\": " + jsonString(celPhone_) + ",");
            jsonInput.append("\n\t\t    \"dni\": " + jsonString(dni_) + ",");
            jsonInput.append("\n\t\t    \"birthdate\": " + jsonString(birthDate_));
            jsonInput.append("\n\t    },");
            // planName sits inside bodySendError, beside the two user objects, because the line
            // that follows closes only that inner object.
            jsonInput.append("\n\t\t\"planName\":" + jsonString(nameProduct));
            jsonInput.append("\n\t  }");
            jsonInput.append("\n}");

            //end Create json object

            //Set data to body

            OutputStream os = conn.getOutputStream();
            // String.getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(jsonInput.toString().getBytes());
            os.flush();
            //end add data

            /**read reponse*/
            code = conn.getResponseCode();
            // HttpURLConnection.getInputStream throws for any status of 400 or above. The status
            // is already saved in code by then, and the catch below absorbs the exception.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The result is always null, and onPostExecute does not read it.
        return null;
    }

    /**
     * JSONObject.quote adds the surrounding quotes and escapes quotes, backslashes and control
     * characters. String.valueOf turns null into the text null, so a missing value is sent as the
     * string "null", not as JSON null.
     */
    private static String jsonString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }

    @Override
    protected void onPostExecute(ArrayList<ItemToken> result) {
        super.onPostExecute(result);

        // The error dialog opens first and the loading dialog closes after it, so the screen is
        // never left without one of them.
        showDialogBadRequest();
        if (dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }

    /**
     * Builds a full-screen dialog from dialog_bad_request. It styles the title, message and close
     * label with the bundled fonts and puts the stored failure message in the body; tapping the
     * close label dismisses it.
     */
    private void showDialogBadRequest(){

        final Dialog dialog=new Dialog(activity);
        dialog.setContentView(R.layout.dialog_bad_request);
        // MATCH_PARENT on both axes. The transparent background leaves only the layout's
        // views visible.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Both typefaces are loaded from the app's assets every time this dialog is built.
        final Typeface typeface= Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Regular.ttf");
        final Typeface typefaceBold= Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Bold.ttf");

        TextView textViewTitle=dialog.findViewById(R.id.textViewTitleBad);
        textViewTitle.setTypeface(typefaceBold);

        TextView textViewInfo=dialog.findViewById(R.id.textViewInfoDialogRequestBad);
        textViewInfo.setTypeface(typeface);
        // The message shown is the one handed to the constructor, not anything returned by the log
        // request.
        textViewInfo.setText(transactionMessage);

        TextView textViewClose=dialog.findViewById(R.id.textViewCloseDialogRequestBad);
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
