/*
 * Registers a new account by POSTing to "auth/signUp" and, on success, goes straight on to
 * SetLogin with the same email and password. onPreExecute shows a loading dialog that cannot be
 * cancelled. doInBackground builds the JSON body, including the client credentials from FitcoApp,
 * and stores only the HTTP status. onPostExecute picks a toast or a redirect from that status and
 * then closes the loader. The result passed between the steps is always null, so the code field is
 * the only thing linking them.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemToken;
import com.lanvaria.R;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONObject;

public class SetSignUp extends AsyncTask<String, String, ArrayList<ItemToken>> {

    private Activity activity;
    private Dialog dialogReload = null;
    /**
     * Starts as 500, which matches no branch in onPostExecute, so a request that throws only
     * closes the loader and shows no message.
     */
    private int code = HttpURLConnection.HTTP_INTERNAL_ERROR;


    private String idEstablishment, name, lastName, phone, email, password;

    public SetSignUp(Activity activity, String idEstablishment, String name, String lastName, String phone, String email, String password) {

        this.activity = activity;
        this.idEstablishment = idEstablishment;
        this.name = name;
        this.lastName = lastName;
        this.phone = phone;
        this.email = email;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemToken> doInBackground(String... params) {


        // Fixed values sent with every sign-up: typeUser "0" and status "2", both as JSON strings.
        String typenumber = "0";
        String status = "2";
        String credsClientId = FitcoApp.clientId;
        String credsClientSecret = FitcoApp.clientSecret;
        String credsAudience = FitcoApp.audience;
        // When phone is empty the celPhone line is left out of the body; otherwise cel supplies
        // the key, giving for phone "555" the line "celPhone": "555",. A null phone throws at
        // equals, which the catch below absorbs with code still at 500.
        String celphone = "";
        String cel = "\t\"celPhone\": ";
        String url_final = FitcoApp.preUrl+"auth/signUp";



        URL url = null;
        try {
            url = new URL(url_final);
            Log.d("url",String.valueOf(url));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            // In the body, establishmentId is inserted without quotes, so it must already be
            // numeric text. The credentials object holds FitcoApp's client id, secret and audience
            // as quoted strings.
            urlConnection.setRequestProperty("Content-Type", "application/json");


            // User-entered values are quoted and escaped so they cannot break the JSON body
            String jsonputDetail = "{\n" +
                    "\t\"email\": " + JSONObject.quote(email) + ",\n" +
                    "\t\"establishmentId\": " + idEstablishment + ",\n" +
                    "\t\"lastName\": " + JSONObject.quote(lastName) + ",\n" +
                    "\t\"name\": " + JSONObject.quote(name) + ",\n" +
                            ((!phone.equals(""))?cel + JSONObject.quote(phone) + ",\n":celphone) +
                    "\t\"password\": " + JSONObject.quote(password) + ",\n" +
                    "\t\"typeUser\": \"" + typenumber + "\",\n" +
                    "\t\"status\": \"" + status + "\",\n" +
                    "\t\"credentials\": {\n" +
                    "\t\t\"clientId\":\"" + credsClientId + "\",\n" +
                    "\t\t\"clientSecret\":\"" + credsClientSecret + "\",\n" +
                    "\t\t\"audience\": \"" + credsAudience + "\"\n" +
                    "\t}\n" + "}";


            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonputDetail.getBytes());
            os.flush();
            // Two calls to getResponseCode are made: the first sends the request and waits, and
            // the second returns the same status without another request.
            System.out.println("HTTP_OK{} " + urlConnection.getResponseCode());
            code = urlConnection.getResponseCode();
            // No body is read. For error statuses getInputStream throws, but code has already been
            // stored by then.
            new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always null; onPostExecute does not use its argument.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemToken> itemToken) {
        super.onPostExecute(itemToken);

        if(code == HttpURLConnection.HTTP_OK)
        {
            Toast.makeText(activity, "El registro ha sido exitoso", Toast.LENGTH_SHORT).show();
            // Logs in automatically with the email and password that were just registered.
            SetLogin setLogin = new SetLogin(activity, email, password);
            setLogin.execute();
        }else if(code == HttpURLConnection.HTTP_BAD_REQUEST)
        {
            Toast.makeText(activity, "El usuario ya existe", Toast.LENGTH_SHORT).show();
        }else if(code == HttpURLConnection.HTTP_UNAUTHORIZED)
        {
            Functions functions = new Functions(activity);
            functions.clearData();
            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        }
        // The loader is closed after whichever branch ran; in the 401 branch the activity has
        // already been finished at this point.
        if(dialogReload.isShowing())
        {
            dialogReload.dismiss();
        }
    }
}
