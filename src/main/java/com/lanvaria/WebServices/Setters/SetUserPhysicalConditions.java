/*
 * Records one physical measurement, a numeric label and a float value, for the current user by
 * POSTing to "users/{userId}/physical-conditions". doInBackground stamps today's date and reads
 * the user id, session token and establishment id from preferences. It sends the JSON body and
 * keeps only the HTTP status. onPostExecute shows a success dialog and clears the two number
 * inputs on 200, shows a failure dialog on 400, sends the user to login on 401, and shows a toast
 * on 500. This task shows no loading dialog while the request runs.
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
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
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

public class SetUserPhysicalConditions extends AsyncTask<String, String, String> {

    private Activity activity;
    /**
     * Defaults to 500, so a request that throws before a response ends in the server-error toast.
     */
    private int code = 500;

    /**
     * Both are sent as bare JSON numbers under the keys label and value.
     */
    private int label;
    private float value;

    public SetUserPhysicalConditions(Activity activity, int label, float value) {
        this.activity = activity;
        this.label = label;
        this.value = value;
    }

    protected void onPreExecute(String strings) {
        super.onPostExecute(strings);
    }

    @Override
    protected String doInBackground(String... strings) {

        Context context = activity.getApplicationContext();
        PreferencesUser user = new PreferencesUser(context);
        PreferencesSession session = new PreferencesSession(context);
        PreferencesEstablishment establishment = new PreferencesEstablishment(context);

        // Today's date as formatted by SimpleDateFormat in the device's default time zone, sent
        // under the key "date".
        SimpleDateFormat sdf_get_format = new SimpleDateFormat("yyyy-MM-dd");
        String date = sdf_get_format.format(new Date());

        // The stored establishment id must be numeric text; for "12" this gives 12, which the body
        // below writes back in quotes as "12". This conversion runs before the try block.
        Integer establishmentId = Integer.valueOf(establishment.getId());
        String userId = user.getId();
        // The same user id appears in the path and again in both insUser and userEstablishmentId.
        String url_final = FitcoApp.preUrl + "users/" + userId + "/physical-conditions";


        try{
            URL url = new URL(url_final);
            Log.d("url",String.valueOf(url));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Authorization",session.getAuthorizationToken());
            urlConnection.setRequestProperty("Content-Type", "application/json");

            // value is printed with Java float formatting, so 72.5f is sent as 72.5 and 70f as
            // 70.0; establishmentId is the one field quoted as a string.
            String jsonputDetail = "{\"date\": \"" + date + "\"," +
                    "\"establishmentId\": \"" +  establishmentId  + "\"," +
                    "\"insUser\": " + userId + "," +
                    "\"label\": " + label + "," +
                    "\"userEstablishmentId\": " + userId + "," +
                    "\"value\": " + value + "}";

            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonputDetail.getBytes());
            os.flush();
            // The request is sent here and only the status is kept; for error statuses the
            // getInputStream call below throws after code is already stored.
            code = urlConnection.getResponseCode();
            new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));

        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String strings) {
        super.onPostExecute(strings);
        // Statuses other than 200, 400, 401 and 500 fall through with no feedback.
        if(code == 200)
        {
            showDialogHurra();
            // On success, both inputs in the activity's layout are emptied so the next measurement
            // starts blank; the activity must contain edtTxtNumeroEntero and edtTxtNumeroDecimal.
            EditText editTextNumeroEntero = activity.findViewById(R.id.edtTxtNumeroEntero);
            editTextNumeroEntero.setText("");
            EditText editTextNumeroDecimal = activity.findViewById(R.id.edtTxtNumeroDecimal);
            editTextNumeroDecimal.setText("");
        }else if(code == 400)
        {
            showDialogBadRequest();
        }else if(code == 401)
        {
            // A 401 clears stored data, starts login in a new task with the back stack cleared,
            // finishes this activity, and then shows the toast.
            Functions functions = new Functions(activity);
            functions.clearData();
            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        }else if(code == 500)
        {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Full-screen dialog_hurra with a transparent background; its info text is replaced with a
     * message about the measurements, and its close label dismisses it.
     */
    private void showDialogHurra() {

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_hurra);
        // requireNonNull checks the window once, and the getWindow() call on the next line relies
        // on it.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface tfegularTitle = Typeface.createFromAsset(activity.getAssets(),
                "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface tfBoldTitle = Typeface.createFromAsset(activity.getAssets(),
                "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView textViewTitleHurra = (TextView) dialog.findViewById(R.id.textViewTitleHurra);
        textViewTitleHurra.setTypeface(tfBoldTitle);

        TextView textViewInfoDialogRequest = (TextView) dialog.findViewById(R.id.textViewInfoDialogRequest);
        textViewInfoDialogRequest.setTypeface(tfegularTitle);
        textViewInfoDialogRequest.setText("¡Las medidas se registraron correctamente!");

        TextView tvCloseDialogRequest = (TextView) dialog.findViewById(R.id.textViewCloseDialogRequest);
        tvCloseDialogRequest.setTypeface(tfBoldTitle);
        tvCloseDialogRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
    /**
     * Same layout handling as the success dialog, but built from dialog_bad_request with the ids
     * ending in Bad and a failure message about the measurements.
     */
    private void showDialogBadRequest() {

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_bad_request);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface tfegularTitle = Typeface.createFromAsset(activity.getAssets(),
                "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface tfBoldTitle = Typeface.createFromAsset(activity.getAssets(),
                "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView textViewTitleBad = (TextView) dialog.findViewById(R.id.textViewTitleBad);
        textViewTitleBad.setTypeface(tfBoldTitle);

        TextView textViewInfoDialogRequest = (TextView) dialog.findViewById(R.id.textViewInfoDialogRequestBad);
        textViewInfoDialogRequest.setTypeface(tfegularTitle);
        textViewInfoDialogRequest.setText("No se pudo realizar el registro de las medidas");

        TextView tvCloseDialogRequest = (TextView) dialog.findViewById(R.id.textViewCloseDialogRequestBad);
        tvCloseDialogRequest.setTypeface(tfBoldTitle);
        tvCloseDialogRequest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
