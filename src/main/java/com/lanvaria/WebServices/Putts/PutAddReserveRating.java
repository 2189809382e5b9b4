/*
 * Sends a lesson rating for one reservation to the backend and reacts to the HTTP status on the UI
 * thread. The constructor captures the activity, fragment manager, reservation id and score.
 * doInBackground issues a PUT with a JSON body and records the status in code, and onPostExecute
 * switches on that status. On success a full-screen dialog appears, and closing it swaps the
 * attendance container to a fresh FragmentAsistenciasPasadas through the stored FragmentManager.
 */
package com.lanvaria.WebServices.Putts;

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
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemLogin;
import com.lanvaria.Layouts.Fragments.Reservar.FragmentAsistenciasPasadas;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import org.json.JSONObject;

public class PutAddReserveRating extends AsyncTask<Void, Void, ItemLogin> {
    private Activity activity;
    private String reserveId;
    /**
     * Starts at 500 so that any exception before a response arrives (malformed URL, no network)
     * leads onPostExecute to its default branch, which shows the server-error toast.
     */
    private int code = HttpURLConnection.HTTP_INTERNAL_ERROR;
    private int score;
    private int newScore;
    private FragmentManager fm;

    public PutAddReserveRating(Activity activity, FragmentManager fm, String reserveId, int score){
        this.activity = activity;
        this.reserveId = reserveId;
        this.score = score;
        this.fm = fm;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ItemLogin doInBackground(Void... voids) {
        Context context = activity.getApplicationContext();
        PreferencesSession session = new PreferencesSession(context);
        ItemLogin item =  new ItemLogin();

        try {
            // For reserveId "42" this is preUrl + "users/42/rate-lesson". The id is concatenated
            // as is, so it must already be valid inside a URL path.
            String url = FitcoApp.preUrl+"users/"+reserveId+"/rate-lesson";

            URL link = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) link.openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("PUT");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Authorization",session.getAuthorizationToken());
            // For score 4 the body is {"score": 4}. The int is written unquoted, so it goes out as
            // a JSON number.
            String jsonInputString = "{\n" +
                    "    \"score\": "+score+"\n" +
                    "}";
            OutputStream os = connection.getOutputStream();
            os.write(jsonInputString.getBytes());
            os.flush();

            int responseCode = connection.getResponseCode();
            // The status is recorded before the body is opened because getInputStream throws
            // IOException for codes of 400 and above. The catch then skips parsing, but code
            // already holds 400 or 401 for onPostExecute.
            code = connection.getResponseCode();
            BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            if (responseCode == HttpURLConnection.HTTP_OK) {
                // Only the first line of the body is parsed, so the response must be a one-line
                // JSON object with an integer newScore. Otherwise the JSONException is caught, and
                // code still reads 200.
                JSONObject jsonObject = new JSONObject(in.readLine());

                newScore = jsonObject.getInt("newScore");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        // The returned ItemLogin is never filled, and onPostExecute relies only on the code field.
        return item;
    }

    @Override
    protected void onPostExecute(ItemLogin item) {
        super.onPostExecute(item);

        switch (code) {
            case HttpURLConnection.HTTP_OK:
                showDialogHurra();
                break;

            case HttpURLConnection.HTTP_BAD_REQUEST:
                Toast.makeText(activity, "Datos incorrectos. Volver a intentar ",Toast.LENGTH_SHORT).show();
                break;
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                Functions functions = new Functions(activity);
                functions.redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado",Toast.LENGTH_SHORT).show();
                break;


            default:
                Toast.makeText(activity, "error de servidor",Toast.LENGTH_SHORT).show();
                break;

        }

    }

    private void showDialogHurra(){
        int layout = R.layout.dialog_hurra;

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(layout);
        // This must follow setContentView. The window is stretched to fill the screen and given a
        // transparent background, so only the layout's views are drawn.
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
                // This runs on click, after the request has finished. It replaces the container
                // with a new, argument-less FragmentAsistenciasPasadas and then closes the dialog.
                FragmentTransaction ft = fm.beginTransaction();
                ft.replace(R.id.containerButtonsAsistencias, new FragmentAsistenciasPasadas());
                ft.commit();
                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
