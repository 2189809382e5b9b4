/*
 * Sends the user's chosen place in a custom room layout to the server in the background, then
 * reports the result on screen. doInBackground splits the place text into x and y and reads the
 * layout position, user id and authorization token from stored preferences. It posts these as JSON
 * and keeps only the HTTP status, in the code field. onPostExecute, which AsyncTask runs on the
 * main thread afterwards, chooses a success dialog, an error dialog, a return to login or a toast
 * from that status alone, since the result list is always null.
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
import com.lanvaria.Items.ItemToken;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesRoomModeCine;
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

public class SetReservationMC extends AsyncTask<String, String, ArrayList<ItemToken>> {

    private Activity activity;
    private String place;
    private int roomLayoutId;
    private int lessonRecordId;
    /**
     * Carries the HTTP status from the background step to onPostExecute. It starts at 500, so if
     * building the URL, connecting or writing throws before getResponseCode, the server error
     * toast is shown.
     */
    private int code = 500;

    /**
     * Package-private, so only classes in this package can create the task; place is expected as
     * "x,y" text.
     */
    SetReservationMC(Activity activity, String place, int roomLayoutId, int lessonRecordId) {
        this.activity = activity;
        this.place = place;
        this.roomLayoutId = roomLayoutId;
        this.lessonRecordId = lessonRecordId;
    }

    @Override
    protected ArrayList<ItemToken> doInBackground(String... params) {

        Context context = activity.getApplicationContext();
        PreferencesUser preferencesUser = new PreferencesUser(context);
        PreferencesSession preferencesSession = new PreferencesSession(context);

        PreferencesRoomModeCine preferencesRoomModeCine = new PreferencesRoomModeCine(context);

        // place must hold at least one comma: "3,5" gives x "3" and y "5", and any text after a
        // second comma is ignored.
        String[] parts = place.split(",");

        Log.d("place", "place: " + place);
        Log.d("place", "place0: " + parts[0]);
        String x = parts[0];
        Log.d("place", "place1: " + parts[1]);
        String y = parts[1];

        // The stored layout position goes into the body exactly as read, without quotes.
        String position = preferencesRoomModeCine.getRoomLayout();

        String userId = preferencesUser.getId();


        try {
            URL url = new URL(FitcoApp.preUrl + "lessons/custom-layout-position");
            Log.d("url", String.valueOf(url));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());


            // The body is built by concatenation, so x, y, position and userId go in unquoted and
            // must already be JSON number text, while type is always the string "2". For
            // roomLayoutId 7, place "3,5" and lessonRecordId 12, the body begins {"roomLayoutId":
            // 7, "x": 3, "y": 5, "type": "2", "lessonRecordId": 12.
            String jsonInputString = "{\n" +
                    "\t\"roomLayoutId\": " + roomLayoutId + ",\n" +
                    "\t\"x\": " + x + ",\n" +
                    "\t\"y\": " + y + ",\n" +
                    "\t\"type\": \"2\",\n" +
                    "\t\"lessonRecordId\": " + lessonRecordId + ",\n" +
                    "\t\"position\": " + position + ",\n" +
                    "\t\"userId\": " + userId + "\n" +
                    "}";

            OutputStream os = conn.getOutputStream();
            os.write(jsonInputString.getBytes());
            os.flush();
            // getResponseCode sends the request and blocks for the status; the response body is
            // not parsed, so this status is all onPostExecute receives.
            this.code = conn.getResponseCode();
            BufferedReader in = new BufferedReader(
                    new InputStreamReader(conn.getInputStream()));

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Always null; the outcome travels only through the code field.
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemToken> itemTokens) {
        super.onPostExecute(itemTokens);

        // Only 200, 400, 401 and 500 have handlers; any other status, such as 404, ends the task
        // with nothing shown.
        if (this.code == 200) {
            showDialogHurra();
        } else if (this.code == 400) {
            showDialogBadRequest();
        } else if (this.code == 401) {
            //funcions
            Functions functions = new Functions(activity);
            functions.clearData();
            //intent, final activity
            Intent intent = new Intent(activity, ActivityLogin.class);
            // NEW_TASK with CLEAR_TASK starts login in a fresh task and removes the app's existing
            // screens, so back cannot return to them.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();

            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        } else if (this.code == 500) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the full-screen success dialog with the texts already in its layout; only the fonts
     * are set here, and tapping the close text dismisses it.
     */
    private void showDialogHurra() {

        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_hurra);
        // requireNonNull fails at once if the dialog has no window, and the transparent background
        // removes the default frame behind the layout.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface openSansRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface openSansBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");


        TextView title = (TextView) dialog.findViewById(R.id.textViewTitleHurra);
        title.setTypeface(openSansBold);

        TextView message = (TextView) dialog.findViewById(R.id.textViewInfoDialogRequest);
        message.setTypeface(openSansRegular);

        TextView textViewClose = (TextView) dialog.findViewById(R.id.textViewCloseDialogRequest);
        textViewClose.setTypeface(openSansBold);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Built the same way as the success dialog, but with the bad-request layout and its own view
     * ids.
     */
    private void showDialogBadRequest() {

        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_bad_request);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        Typeface openSansRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface openSansBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");


        TextView title = (TextView) dialog.findViewById(R.id.textViewTitleBad);
        title.setTypeface(openSansBold);

        TextView message = (TextView) dialog.findViewById(R.id.textViewInfoDialogRequestBad);
        message.setTypeface(openSansRegular);

        TextView textViewClose = (TextView) dialog.findViewById(R.id.textViewCloseDialogRequestBad);
        textViewClose.setTypeface(openSansBold);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }
}
