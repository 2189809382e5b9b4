/*
 * Books a recurring reservation for a lesson, first creating the lesson record on the server when
 * the lesson has no id yet. onPreExecute shows a loading dialog that the user cannot cancel.
 * doInBackground posts the record when needed, stores the returned id on the lesson object, then
 * posts the recurring reservation for that id. The outcome travels two ways, the HTTP status in
 * the code field and the returned JSON body, and onPostExecute reads both to hide the loading
 * dialog and show a result dialog or toast. onPostExecute uses the dialog made in onPreExecute, so
 * AsyncTask's order onPreExecute, doInBackground, onPostExecute is required.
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
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemLessons;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetReservationRecurrentLesson extends AsyncTask<Void, Void, JSONObject> {
    private Activity activity;
    private FragmentManager fm;
    private ItemLessons objLesson;
    private String endDateLesson, sessions;
    /**
     * Starts at 200 and is overwritten by each request's status; if the reservation request fails
     * before getResponseCode, it keeps the record step's status or this 200.
     */
    private int code = 200;

    /**
     * onPostExecute dismisses this without a null check, so onPreExecute must have run first, as
     * AsyncTask.execute ensures.
     */
    private Dialog dialogReload = null;

    /**
     * endDateLesson and sessions go straight into the reservation body; sessions is inserted
     * unquoted, so it must be number text.
     */
    public SetReservationRecurrentLesson(Activity activity, FragmentManager fragmentManager, ItemLessons objLesson,
                                         String endDateLesson, String sessions) {
        this.activity = activity;
        this.objLesson = objLesson;
        this.endDateLesson = endDateLesson;
        this.sessions = sessions;
        this.fm = fragmentManager;

    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back cannot close it while the requests run; only onPostExecute dismisses it.
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected JSONObject doInBackground(Void... voids) {

        JSONObject data = null;
        Context context = activity.getApplicationContext();
        PreferencesUser preferencesUser = new PreferencesUser(context);
        PreferencesSession preferencesSession = new PreferencesSession(context);

        String userId = preferencesUser.getId();
        // An empty id means the lesson has no record on the server yet.
        String idLesson = objLesson.getId();

        // Only here is the record created first; a lesson that already has an id goes straight to
        // the reservation request below.
        if (idLesson.isEmpty()) {
            try {
                URL url = new URL(FitcoApp.preUrl + "lessons/lesson-record");
                Log.d("url", String.valueOf(url));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());
                conn.setRequestProperty("Content-Type", "application/json");

                ArrayList<String> arrayInstructores;
                String jsonInstructors = "";
                arrayInstructores = objLesson.getInstructorIds();
                // Each instructor id becomes an object followed by a comma. For example, ids 4 and
                // 9 give {"id":4},{"id":9}, and the substring below drops the final comma; no ids
                // give an empty list. The ids are inserted unquoted.
                for (int i = 0; arrayInstructores.size() > i; i++) {
                    jsonInstructors = jsonInstructors + String.format("{\"id\":%1$s},", arrayInstructores.get(i));
                }
                jsonInstructors = jsonInstructors.substring(0, Math.max(0, jsonInstructors.length() - 1));

                // startDate and untilDate both take the lesson's date, so the record covers one
                // day; lessonId, occupancy and the room id are unquoted, while insUser is sent as
                // a quoted string.
                String jsonInputString = "{" +
                        "\"lessonId\": " + objLesson.getLessonId() +
                        "," + "\"startDate\": \"" + objLesson.getDate() + "\"" +
                        "," + "\"untilDate\": \"" + objLesson.getDate() + "\"" +
                        "," + "\"startTime\": \"" + objLesson.getHourStart() + "\"" +
                        "," + "\"endTime\": \"" + objLesson.getHourFinish() + "\"" +
                        "," + "\"occupancy\": " + objLesson.getOccupancy() +
                        "," + "\"romId\": " + objLesson.getIdRoom() +
                        "," + "\"insUser\": \"" + userId + "\"" +
                        "," + "\"instructors\": [" + jsonInstructors + "]" +
                        "}";
                OutputStream os = conn.getOutputStream();
                os.write(jsonInputString.getBytes());
                os.flush();
                // getResponseCode sends the body and blocks for the status, which decides whether
                // the input stream or the error stream is read below.
                this.code = conn.getResponseCode();

                Log.d("JSON", jsonInputString);
                Log.d("code", String.valueOf(this.code));

                if (this.code == 200) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getInputStream()));

                    // Only the first line of the body is parsed, so the server's JSON must arrive
                    // on a single line.
                    JSONObject aux = new JSONObject(in.readLine());
                    try {
                        //Obtain id of the lesson record
                        idLesson = aux.getJSONObject("data").get("id").toString();
                        // setId changes the caller's lesson object, so a later run with the same
                        // object skips the record step.
                        objLesson.setId(idLesson);
                        data = aux;
                    } catch (Exception e) {
                        // A 200 body without data.id is treated as a bad request and returned
                        // whole, so onPostExecute looks for a title in it and shows the generic
                        // message if it has none.
                        this.code = 400;
                        return aux;
                    }
                } else if (this.code == 400) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(conn.getErrorStream()));
                    // For a 400 the body comes from the error stream; its title field picks the
                    // message in onPostExecute.
                    data = new JSONObject(in.readLine());
                    return data;
                } else {
                    // So does any other status, such as 401 or 500, for onPostExecute to report.
                    return null;
                }

            } catch (Exception e) {
                // Any failure in the record step, such as a malformed body, becomes a 400 with no
                // body, which onPostExecute shows as the generic problem message.
                this.code = 400;
                return null;
            }
        }

        // Create the recurrent reservation for the lesson record
        String establishmentId = new PreferencesEstablishment(context).getId();

        try {
            // idLesson is either the lesson's own id or the one just created above.
            URL url = new URL(FitcoApp.preUrl + "lessons/" + idLesson + "/membership-lesson-recurrent");
            Log.d("url", String.valueOf(url));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());
            conn.setRequestProperty("Content-Type", "application/json");

            // sessions, establishmentId and userId are inserted unquoted, so sessions "4" gives
            // "sessions": 4; time and both dates are quoted strings.
            String jsonInputString = "{\"time\":\"" + objLesson.getHourStart() + "\"" +
                    ",\"startDate\": \"" + objLesson.getDate() + "\"" +
                    ",\"endDate\": \"" + endDateLesson + "\"" +
                    ",\"sessions\": " + sessions +
                    ",\"establishment\": " + establishmentId +
                    ",\"discipline\": " + objLesson.getDisciplineId() +
                    ",\"userEstablishment\": " + userId +
                    ",\"lessonId\": " + objLesson.getLessonId() + "\r\n" +
                    "}";

            OutputStream os = conn.getOutputStream();
            os.write(jsonInputString.getBytes());
            os.flush();
            this.code = conn.getResponseCode();

            // For a status other than 200 or 400, data keeps the record step's body or null, and
            // onPostExecute goes by the status alone.
            if (this.code == 200) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getInputStream()));

                String response = in.readLine();
                // An empty array means no reservation was made: data becomes null and
                // onPostExecute shows the could-not-book dialog despite the 200. Otherwise only
                // the first element is kept, and onPostExecute checks it only for null.
                if(response.equals("[]"))
                    data = null;
                else {
                    JSONArray jsonArray = new JSONArray(response);
                    data = jsonArray.getJSONObject(0);
                }

            } else if (this.code == 400) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(conn.getErrorStream()));

                data = new JSONObject(in.readLine());
            }

        } catch (Exception e) {
            e.printStackTrace();
            // The record creation's body is dropped: with no body, a code still at 200 (from the
            // start or the creation) leads to the "No se pudo realizar la reserva" dialog.
            data = null;
        }


        return data;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);
        // Dismissed here as well as at the end, because the result dialogs are opened in between.
        if (this.code == 200) {
            dialogReload.dismiss();
            if (jsonObject != null) {
                showDialogHurra("¡HURRA!", "Tu reserva recurrente se realizó satisfactoriamente");
            } else {
                showDialogBadRequest("¡Lo sentimos!", "No se pudo realizar la reserva", R.mipmap.iconsad);
            }
        } else if (this.code == 400) {
            dialogReload.dismiss();
            try {
                // A null body gives the empty key and so the default message; a body without title
                // throws JSONException, which leads to the same message.
                String key = jsonObject != null ? jsonObject.getString("title") : "";
                // Each known server title maps to its own Spanish message, and any other title
                // falls to the generic one.
                switch (key) {
                    case "RECURSIVE_RESERVES.ERROR.INPUT_MUST_BE_MORE_THAN_ZERO":
                        showDialogBadRequest("¡Lo sentimos!", "Ingrese una cantidad de sesiones mayor a 0", R.mipmap.iconsad);
                        break;
                    case "RECURSIVE_RESERVES.ERROR.ERROR_GET_FUTURE_RECORDS":
                        showDialogBadRequest("¡Lo sentimos!", "Ocurrió un error calculando las próximas clases a reservar", R.mipmap.iconsad);
                        break;
                    default:
                        showDialogBadRequest("¡Lo sentimos!", "Ocurrió un problema durante la operación", R.mipmap.iconsad);
                        break;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                showDialogBadRequest("¡Lo sentimos!", "Ocurrió un problema durante la operación", R.mipmap.iconsad);

            }
        } else if (this.code == 401) {
            //funcions
            Functions functions = new Functions(activity);
            functions.clearData();
            //intent, final activity
            Intent intent = new Intent(activity, ActivityLogin.class);
            // Clearing the task and starting login in a new one leaves no way back to the app's
            // earlier screens, and finish closes the current one.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();

            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        } else if (this.code == 500) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
        // Covers the branches above that leave the loading dialog open: 401, 500 and any status
        // without a handler, such as 404.
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }

    /**
     * Builds the full-screen success dialog with the given title and message; tapping the close
     * text dismisses it.
     */
    private void showDialogHurra(String titleVar, String messageVar) {

        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_hurra);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface openSansRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface openSansBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");


        TextView title = (TextView) dialog.findViewById(R.id.textViewTitleHurra);
        title.setTypeface(openSansBold);
        title.setText(titleVar);

        TextView message = (TextView) dialog.findViewById(R.id.textViewInfoDialogRequest);
        message.setTypeface(openSansRegular);
        message.setText(messageVar);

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
     * Like showDialogHurra but on the bad-request layout, with iconVar set into imgIcon; every
     * call in this class passes R.mipmap.iconsad.
     */
    private void showDialogBadRequest(String titleVar, String messageVar, int iconVar) {

        final Dialog dialog = new Dialog(activity);

        dialog.setContentView(R.layout.dialog_bad_request);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        Typeface openSansRegular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface openSansBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        ImageView img = (ImageView) dialog.findViewById(R.id.imgIcon);
        img.setImageResource(iconVar);

        TextView title = (TextView) dialog.findViewById(R.id.textViewTitleBad);
        title.setTypeface(openSansBold);
        title.setText(titleVar);

        TextView message = (TextView) dialog.findViewById(R.id.textViewInfoDialogRequestBad);
        message.setTypeface(openSansRegular);
        message.setText(messageVar);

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
