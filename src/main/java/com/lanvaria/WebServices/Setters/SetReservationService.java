/*
 * Posts a lesson reservation to the "schedules/lesson-record-and-membership" endpoint and reacts
 * to the HTTP status on the UI thread. onPreExecute shows a loading dialog that cannot be
 * cancelled. doInBackground builds a JSON body from the constructor fields plus the stored user id
 * and authorization token, and keeps only the response status. onPostExecute closes the loader and
 * branches on that status: on 200 it shows a success dialog and reloads the services list inside
 * the dialog passed in as dialogBefore through GetServicesInfo, while 400, 401 and 500 each get
 * their own feedback. The list the task returns is always the empty listdata.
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
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemServices;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.WebServices.Getters.GetServicesInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

public class SetReservationService extends AsyncTask<Void, Void, ArrayList<ItemServices>> {
    private Activity activity;
    private Dialog dialogReload = null;
    /**
     * Starts at 500 so that a request that throws before getResponseCode leaves onPostExecute on
     * the server-error branch.
     */
    private int code = 500;
    private FragmentManager fm;
    /**
     * Returned unchanged from doInBackground; nothing in this class adds items to it.
     */
    private ArrayList<ItemServices> listdata = new ArrayList<>();
    private String dateLesson, end, start;
    private Integer instructorId, lessonId, disciplineId, roomId, ocupancy;
    /**
     * Dialog whose content holds the RVServicesInfo list; onPostExecute looks that list up here
     * after a successful reservation and hands it to GetServicesInfo.
     */
    private Dialog dialogBefore;

    /**
     * Only stores the arguments; no request is made until execute() is called.
     */
    public SetReservationService(Activity activity, FragmentManager fm, String dateLesson,
                                 String end, Integer instructorId, Integer lessonId,
                                 Integer ocupancy, Integer roomId,
                                 Integer disciplineId, String start, Dialog dialogBefore) {
        this.activity = activity;
        this.fm = fm;
        this.dateLesson = dateLesson;
        this.lessonId = lessonId;
        this.disciplineId = disciplineId;
        this.start = start;
        this.end = end;
        this.instructorId = instructorId;
        this.ocupancy = ocupancy;
        this.roomId = roomId;
        this.dialogBefore = dialogBefore;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The loader uses CustomDialogTheme with no title and cannot be cancelled, so the user
        // cannot close it while the request runs; it is closed only at the start of onPostExecute.
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();

    }

    @Override
    protected ArrayList<ItemServices> doInBackground(Void... voids) {
        // User id and authorization token are read from preferences on every run, so the request
        // carries whatever session is stored when the task executes.
        Context context = activity.getApplicationContext();
        PreferencesUser user = new PreferencesUser(context);
        PreferencesSession session = new PreferencesSession(context);

        String userId = user.getId();
        String url_final = FitcoApp.preUrl + "schedules/lesson-record-and-membership";


        try{
            URL url = new URL(url_final);
            Log.d("url", String.valueOf(url));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setDoOutput(true);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Authorization",session.getAuthorizationToken());
            urlConnection.setRequestProperty("Content-Type", "application/json");
            // The three time fields are written inside quotes, while the ids, occupancy and userId
            // are written bare; for instructorId 7 the piece becomes "instructorId": 7, and a null
            // Integer becomes the literal null. status is always sent as the string "0".
            String jsonputDetail = "{\"dateLesson\": \"" + dateLesson + "\"," +
                    "\"endTime\": \"" + end + "\"," +
                    "\"instructorId\": " + instructorId + "," +
                    "\"lessonId\": " + lessonId + "," +
                    "\"occupancy\": " + ocupancy + "," +
                    "\"romId\": " + roomId + "," +
                    "\"scheduleDisciplineId\": " + disciplineId + "," +
                    "\"startTime\": \"" + start + "\"," +
                    "\"status\": \"0\"," +
                    "\"userId\": " + userId + "\r\n" + "}";
            OutputStream os = urlConnection.getOutputStream();
            os.write(jsonputDetail.getBytes());
            os.flush();
            // getResponseCode sends the request and blocks until the status arrives; only this
            // number is used afterwards.
            code = urlConnection.getResponseCode();
            // The reader only opens the input stream and no body is read. For error statuses
            // getInputStream throws an IOException that is caught below, but code has already been
            // set, so onPostExecute still sees 400 or 401.
            new BufferedReader(
                    new InputStreamReader(urlConnection.getInputStream()));

        }catch(MalformedURLException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }catch(Exception e){
            e.printStackTrace();
        }

        return listdata;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemServices> itemServices) {
        super.onPostExecute(itemServices);
        // The loader is closed first, so every branch below runs with it already gone.
        dialogReload.dismiss();
        // Statuses other than 200, 400, 401 and 500, such as 404, match no branch and leave the
        // user with no message.
        if(code == 200)
        {
            showDialogHurra();
            RecyclerView rv = dialogBefore.findViewById(R.id.RVServicesInfo);
            // Only the text before the first space of dateLesson goes to GetServicesInfo; a value
            // with no space yields a one-element array, so the whole string is passed.
            String[] dateParts = dateLesson.split(" ");

            // disciplineId.toString() needs a non-null disciplineId at this point.
            new GetServicesInfo(activity, fm, disciplineId.toString(), rv, dateParts[0], dialogBefore).execute();

        }else if(code == 400)
        {
           showDialogBadRequest();
        }else if(code == 401)
        {
            // A 401 is treated as an expired session: stored data is cleared, login is started in
            // a fresh task with the back stack cleared, this activity is finished, and then the
            // toast is shown.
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
     * Builds a full-screen dialog from dialog_hurra with a transparent background, loads both
     * OpenSans fonts from assets on every call, and closes the dialog when its close label is
     * tapped.
     */
    private void showDialogHurra() {

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_hurra);
        // requireNonNull checks the window once, and the second getWindow() call below relies on
        // that check.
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
     * Same construction as showDialogHurra, but it uses dialog_bad_request and the view ids ending
     * in Bad, and it keeps the text already in the layout.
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

        TextView textViewInfoDialogRequestBad = (TextView) dialog.findViewById(R.id.textViewInfoDialogRequestBad);
        textViewInfoDialogRequestBad.setTypeface(tfegularTitle);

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
