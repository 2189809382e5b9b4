/*
 * Saves edited profile fields for one user on the backend. On success it writes them to local
 * preferences and shows a confirmation dialog. doInBackground converts the raw form values for
 * birth date and gender into the server's format, builds a JSON body, sends it with PUT and keeps
 * only the status code. onPostExecute switches on that code and always closes the blocking loading
 * dialog opened in onPreExecute.
 */
package com.lanvaria.WebServices.Putts;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemLogin;
import com.lanvaria.R;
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

public class PutUpdateUserProfile extends AsyncTask<Void, Void, ItemLogin> {
    private String name;
    private String lastName;
    /**
     * This arrives as dd-MM-yyyy and is overwritten in doInBackground with its yyyy-MM-dd form,
     * which is also the value onPostExecute stores locally.
     */
    private String birthDate;
    private String gender;
    private String cellPhone;
    private int idUser;
    private Activity activity;
    /**
     * This stays 500 until a response arrives, so a date parse failure, a null gender or a network
     * error each lead to the server-error toast.
     */
    private int code = 500;
    private Dialog dialogReload = null;
    private int establishmentId;


    public PutUpdateUserProfile(Activity activity,int idUser, int establishmentId, String name, String lastName, String birthDate, String gender ,String cellPhone){
        this.activity = activity;
        this.idUser = idUser;
        this.establishmentId = establishmentId;
        this.name = name;
        this.lastName = lastName;
        this.birthDate = birthDate;
        this.gender = gender;
        this.cellPhone = cellPhone;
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
    protected ItemLogin doInBackground(Void... voids) {
        ItemLogin item = new ItemLogin();
        String preUrl = FitcoApp.preUrl;
        PreferencesSession session = new PreferencesSession(activity);

        try {
            // For idUser 15 this is preUrl + "users/update/15".
            String url = preUrl+"users/update/"+idUser;

            URL link = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization",session.getAuthorizationToken());
            String jsonInputString = "";

            SimpleDateFormat sdf1 = new SimpleDateFormat("dd-MM-yyyy");
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");
            String dateInString1 = birthDate;
            // Input not in dd-MM-yyyy form throws ParseException, and the catch skips the rest, so
            // no request is sent. SimpleDateFormat is lenient by default, so "31-02-1990" parses
            // as 3 March 1990.
            Date date1 = sdf1.parse(dateInString1);
            // For example, "25-12-1990" becomes "1990-12-25" and replaces the field's old value.
            birthDate = sdf2.format(date1);

            String genderLetter = "";
            // Switching on a null gender throws NullPointerException, which is caught below like
            // any other failure. "Otro" and any unmatched value leave genderLetter empty, so the
            // body carries "gender": "".
            switch (gender){
                case "Masculino":
                    genderLetter = "M";
                    break;
                case "Femenino":
                    genderLetter = "F";
                    break;
                case "Otro":
                    break;
            }

            // name and lastName pass through JSONObject.quote so quotes and backslashes are
            // escaped. birthDate and genderLetter are wrapped in plain quotes, since their values
            // come only from the formatter and the switch above. establishmentId is sent as a
            // number.
            jsonInputString = "{\n" +
                    "    \"establishmentId\": "+ establishmentId +",\n" +
                    "    \"name\": "+JSONObject.quote(name)+",\n" +
                    "    \"lastName\": "+JSONObject.quote(lastName)+",\n" +
                    "    \"birthDate\": \""+birthDate+"\",\n" +
                    "    \"gender\": \""+genderLetter+"\",\n" +
                    "    \"celPhone\": " + phoneValue(cellPhone) +"\n" +
                    "}";
            OutputStream os = connection.getOutputStream();
            byte[] input = jsonInputString.getBytes();
            os.write(input, 0, input.length);
            os.flush();

            // The status is captured before getInputStream, which throws for 4xx and 5xx
            // responses. The response body is never read.
            code = connection.getResponseCode();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    protected void onPostExecute(ItemLogin item) {
        super.onPostExecute(item);
        switch (code) {
            case 200:
                Log.v("BCG","PutUpdateUserProfile - onPostExecute - Begin");
                // This receives the original gender word, not the letter sent to the server, and
                // the converted yyyy-MM-dd birthDate. The instance is not used after this
                // statement.
                PreferencesUser preferencesUser = new PreferencesUser(
                        activity.getApplicationContext(),
                        name,lastName,cellPhone,
                        birthDate,gender);

                Log.v("BCG","PutUpdateUserProfile - onPostExecute - End");
                showDialogHurra();
                break;

            case 400:
                Toast.makeText(activity, "Datos incorrectos. Volver a intentar ",Toast.LENGTH_SHORT).show();

                break;
            case 401:
                Functions functions = new Functions(activity);
                functions.redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado",Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(activity, "error de servidor",Toast.LENGTH_SHORT).show();
                break;

        }

        // This runs after every status, including the 401 redirect, so the non-cancelable loading
        // dialog is always closed.
        if(dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }


    /**
     * Writes the phone as a bare JSON number when it reads back the same as a number, e.g.
     * "5512345678" stays unquoted. Anything else, such as "+5512345678", "0551234567",
     * "55 1234 5678" or an empty string, is quoted as a JSON string.
     */
    private static String phoneValue(String phone) {
        try {
            // Digit strings outside the long range, such as twenty 9s, make parseLong throw and
            // are quoted as well.
            return String.valueOf(Long.parseLong(phone)).equals(phone) ? phone : JSONObject.quote(phone);
        } catch (NumberFormatException e) {
            return JSONObject.quote(phone);
        }
    }

    private void showDialogHurra(){
        int layout = R.layout.dialog_hurra;

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        // This is called after setContentView. The window fills the screen with a transparent
        // background, so only the layout's views are drawn.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Bold.ttf");

        TextView textViewTitle = dialog.findViewById(R.id.textViewTitleHurra);
        textViewTitle.setTypeface(typefaceBold);

        TextView textViewInfo = dialog.findViewById(R.id.textViewInfoDialogRequest);
        textViewInfo.setTypeface(typeface);
        textViewInfo.setText("¡Tu información ha sido actualizada con exito!.");

        TextView textViewClose = dialog.findViewById(R.id.textViewCloseDialogRequest);
        textViewClose.setTypeface(typefaceBold);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the close action in PutAddReserveRating, this one only dismisses the
                // dialog and leaves the fragments unchanged.
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
