/*
 * Registers the current device for a user on the server. onPreExecute shows a non-cancelable
 * loading dialog. doInBackground posts one JSON object to the user's devices endpoint with a
 * device part (Android ID, model, OS release, manufacturer and the token passed in) and a user
 * part. onPostExecute logs the outcome by status, sends the user to login on 401 and closes the
 * dialog. The task must run through execute so that the dialog exists before onPostExecute
 * dismisses it.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class SetDeviceUser extends AsyncTask<String, String, JSONObject> {

    final String TAG= "SetDeviceUser-Log";

    private Activity activity;
    /**
     * Starts at 200 and stays there if the request throws before a status is read; onPostExecute
     * then takes the 200 branch.
     */
    private int code=200;
    private Dialog dialogReload =null;
    private String userId;
    private String name, lastName, email;
    private String token;

    public SetDeviceUser(Activity activity, String userId, String name, String lastName, String email, String token){
        this.activity = activity;
        this.userId = userId;
        this.name = name;
        this.lastName = lastName;
        this.email = email;
        this.token = token;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity,R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected JSONObject doInBackground(String... strings) {

        Context context=activity.getApplicationContext();
        PreferencesSession preferencesSession =new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment=new PreferencesEstablishment(context);

        // ANDROID_ID is read from the system's secure settings and is sent twice, as both the
        // device id and the serial.
        String newDeviceId =
                Settings.Secure.getString(activity.getContentResolver(),
                        Settings.Secure.ANDROID_ID);

        JSONObject resultado = new JSONObject();
        try {
            // userId is placed directly in the path, for example users/42/devices, and is sent
            // again as the quoted user.id in the body.
            URL url = new URL(FitcoApp.preUrl + "users/" + this.userId + "/devices");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

            //Create new json object

            StringBuilder deviceBody = new StringBuilder();
            // platform is always the text Android and isVirtual is always false. Model, release
            // and manufacturer come from android.os.Build.
            deviceBody.append("{");
            deviceBody.append("\n\t\"id\": " + jsonString(newDeviceId) + ",");
            deviceBody.append("\n\t\"model\": " + jsonString(Build.MODEL) + ",");
            deviceBody.append("\n\t\"platform\": " + "\"Android\",");
            deviceBody.append("\n\t\"version\": " + jsonString(Build.VERSION.RELEASE) + ",");
            deviceBody.append("\n\t\"manufacturer\": " + jsonString(Build.MANUFACTURER) + ",");
            deviceBody.append("\n\t\"serial\": " + jsonString(newDeviceId) + ",");
            deviceBody.append("\n\t\"isVirtual\": false,");
            deviceBody.append("\n\t\"token\": " + jsonString(this.token));
            deviceBody.append("\n}");

            StringBuilder userBody = new StringBuilder();
            userBody.append("{");
            userBody.append("\n\t\"id\": " + jsonString(this.userId) + ",");
            // The establishment id is written without quotes, so it must be numeric text for the
            // body to be valid JSON.
            userBody.append("\n\t\"establishmentId\": " + preferencesEstablishment.getId() + ",");
            userBody.append("\n\t\"name\": " + jsonString(this.name) + ",");
            userBody.append("\n\t\"lastName\": " + jsonString(this.lastName) + ",");
            userBody.append("\n\t\"email\": " + jsonString(this.email));
            userBody.append("\n}");

            // String concatenation calls toString on each builder, so the two objects are nested
            // under device and user.
            StringBuilder jsonInput = new StringBuilder();
            jsonInput.append("{");
            jsonInput.append("\n\t\"device\": " + deviceBody + ",");
            jsonInput.append("\n\t\"user\": " + userBody);
            jsonInput.append("\n}");

            //end Create json object

            //Set data to body

            OutputStream os = conn.getOutputStream();
            os.write(jsonInput.toString().getBytes());
            os.flush();
            //end add data

            /**read reponse*/
            code = conn.getResponseCode();
            // The status is saved before getInputStream, which throws for 400 and above. On
            // success only the first line of the reply is parsed, and it replaces the empty
            // object.
            BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            resultado = new JSONObject(br.readLine());

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // On any exception, the empty JSONObject created above is returned; onPostExecute does not
        // look at it either way.
        return resultado;
    }

    private static String jsonString(Object value) {
        return JSONObject.quote(String.valueOf(value));
    }


    @Override
    protected void onPostExecute(JSONObject result) {
        super.onPostExecute(result);

        if (code == 200) {
            Log.d(TAG, "Device registered");
        }
        else if (code==401){
            Functions functions= new Functions(activity);
            functions.clearData();

            // NEW_TASK together with CLEAR_TASK makes ActivityLogin the root of a fresh task, so
            // back cannot return here. The current activity is also finished after the stored data
            // is cleared.
            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            Log.e(TAG, "La sesión ha expirado");
        }else if (code==400){
            Log.e(TAG, "Device couldn't be registered");
        }else if (code==500){
            Log.e(TAG, "There was a problem during transaction");
        }
        // This still runs after finish on the 401 path, so the dialog is closed on every branch.
        if (dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }
}
