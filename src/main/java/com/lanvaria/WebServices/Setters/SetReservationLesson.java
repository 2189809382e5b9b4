/*
 * Books the user into a lesson on a background thread. When the lesson has no id, it first creates
 * the lesson record on the server, then posts the reservation for that id. Both POST requests
 * write their status into the shared code field, and doInBackground returns the parsed body of
 * whichever response ended the work. onPostExecute branches on code: on 200 the request mode
 * chooses between a success dialog and a follow-up SetReservationMC task; on 400 the body's title
 * picks a message; on 401 the session is cleared and login opens; on 500 a toast appears.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemLessons;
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
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes no parameters; the JSONObject result is the server body that onPostExecute reads to pick
 * the 400 message.
 */
public class SetReservationLesson extends AsyncTask<Void, Void, JSONObject> {

    private Activity activity;
    /**
     * The lesson to book; after the record is created it receives the new id, which the request 2
     * follow-up then parses.
     */
    private ItemLessons objLesson;
    private FragmentManager fm;
    /**
     * Position read from room preferences in doInBackground; it is used only when starting the
     * request 2 follow-up.
     */
    private String place;
    /**
     * Holds the status of the last request made. It is forced to 400 when creating the record
     * fails, and set to 500 before the reservation request, so one that gets no status takes the
     * server-error branch.
     */
    private int code = HttpURLConnection.HTTP_OK;
    private Dialog dialogReload = null;
    /**
     * Mode chosen by the caller: 1 shows the success dialog and 2 starts SetReservationMC. Any
     * other value does nothing on success beyond closing the loading dialog.
     */
    private int request;

    public SetReservationLesson(Activity activity, FragmentManager fm, ItemLessons objLesson, int request) {
        this.activity = activity;
        this.objLesson = objLesson;
        this.fm = fm;
        this.request = request;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built on the UI thread with setCancelable(false), so back presses cannot close it while
        // the requests run.
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected JSONObject doInBackground(Void... params) {

        Context context = activity.getApplicationContext();
        PreferencesSession preferenceUserSession = new PreferencesSession(context);
        PreferencesUser preferenceUser = new PreferencesUser(context);
        String insUser = preferenceUser.getId();
        String lessonId = objLesson.getId();
        JSONObject jsonObject = null;

        // The lesson has no id yet: create its record first
        if (lessonId.isEmpty()) {
            // Record creation posts the lesson, date, times, occupancy, room and instructors; the
            // returned id replaces lessonId so the reservation below targets the new record.
            try {
                java.net.URL url = new URL(FitcoApp.preUrl + "lessons/lesson-record");
                Log.d("url", String.valueOf(url));
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setDoOutput(true);
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Authorization", preferenceUserSession.getAuthorizationToken());
                conn.setRequestProperty("Content-Type", "application/json");

                // For example, ids [5, 9] build {"id":5},{"id":9}, before the trailing comma is
                // removed. An empty list stays empty.
                String idSelectedInstructor = "";
                int sizeArrayInstructor = objLesson.getInstructorIds().size();
                ArrayList<String> arrayListIds = objLesson.getInstructorIds();
                for (int i = 0; i < sizeArrayInstructor; i++) {
                    idSelectedInstructor += String.format("{\"id\":%1$s},", arrayListIds.get(i));
                }

                //remove last comma
                idSelectedInstructor = idSelectedInstructor.substring(0, Math.max(0, idSelectedInstructor.length() - 1));

                // Date and time values are wrapped in quotes without escaping, while lessonId,
                // occupancy and romId are inserted bare and must be numeric text. The same date
                // fills startDate and untilDate, so the record covers a single day.
                String jsonBody = "{\"lessonId\": " + objLesson.getLessonId() + "," +
                        "\"startDate\": \"" + objLesson.getDate() + "\"," +
                        "\"untilDate\": \"" + objLesson.getDate() + "\"," +
                        "\"startTime\": \"" + objLesson.getHourStart() + "\"," +
                        "\"endTime\": \"" + objLesson.getHourFinish() + "\"," +
                        "\"occupancy\": " + objLesson.getOccupancy() + "," +
                        "\"romId\": " + objLesson.getIdRoom() + "," +
                        "\"insUser\": \"" + insUser + "\"," +
                        "\"instructors\": [" + idSelectedInstructor + "]}";

                OutputStream os = conn.getOutputStream();
                os.write(jsonBody.getBytes());
                os.flush();

                // The creation status is stored at once, so a 401 or 500 here reaches
                // onPostExecute unchanged.
                code = conn.getResponseCode();
                InputStreamReader in = null;

                Log.d("JSON", jsonBody);
                Log.d("code", String.valueOf(code));

                // The success body's data.id, whatever its JSON type, is turned into text and
                // stored both in lessonId and on the lesson object.
                if (code == HttpURLConnection.HTTP_OK) {
                    in = new InputStreamReader(conn.getInputStream());
                    jsonObject = new JSONObject(new BufferedReader(in).readLine());
                    lessonId = jsonObject.getJSONObject("data").get("id").toString();
                    objLesson.setId(lessonId);
                } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                    in = new InputStreamReader(conn.getErrorStream());
                    return new JSONObject(new BufferedReader(in).readLine());
                } else {
                    // Any other status, such as 401 or 500, also skips the reservation and is
                    // reported as it came.
                    return null;
                }
            } catch (Exception e) {
                code = HttpURLConnection.HTTP_BAD_REQUEST;
                return jsonObject;
            }

        }

        // Read only after record creation has succeeded or been skipped.
        place = new PreferencesRoomModeCine(context).getPosition();
        // Client-side time with milliseconds and no zone, sent as the now field.
        String currentDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date());

        // Reset to 500 so that a failure before a status is read is reported as a server error,
        // instead of keeping the 200 left over from record creation.
        code = HttpURLConnection.HTTP_INTERNAL_ERROR;
        try {

            // The lesson id, either existing or just created, goes into the path.
            java.net.URL url = new URL(FitcoApp.preUrl + "lessons/" + lessonId + "/membership-lesson");
            Log.d("url", String.valueOf(url));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Authorization", preferenceUserSession.getAuthorizationToken());
            conn.setRequestProperty("Content-Type", "application/json");


            // insUser is quoted in one field and bare as userId, so it must be numeric text for
            // the body to be valid JSON.
            String jsonBody = "{\"insUser\":\"" + insUser + "\"," +
                    "\"now\": \"" + currentDate + "\"," +
                    "\"status\": 1," +
                    "\"userId\": " + insUser + "\r\n}";

            OutputStream os = conn.getOutputStream();
            os.write(jsonBody.getBytes());
            os.flush();

            code = conn.getResponseCode();
            InputStreamReader in = null;

            Log.d("JSON", jsonBody);
            Log.d("code", String.valueOf(code));

            // Only 200 and 400 bodies are read, each parsed from its first line as one JSON
            // object.
            if (code == HttpURLConnection.HTTP_OK) {
                in = new InputStreamReader(conn.getInputStream());
            } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {
                in = new InputStreamReader(conn.getErrorStream());
            }

            jsonObject = new JSONObject(new BufferedReader(in).readLine());

        } catch (Exception e) {
            e.printStackTrace();
        }


        return jsonObject;
    }

    @Override
    protected void onPostExecute(JSONObject jsonObject) {
        super.onPostExecute(jsonObject);

        if (code == HttpURLConnection.HTTP_OK) {

            // The loading dialog is dismissed before the success dialog opens; the check at the
            // end of the method then skips it.
            if (request == 1) {
                dialogReload.dismiss();
                showDialogHurra("¡HURRA!", "Tu reserva se realizó satisfactoriamente");
            }

            if (request == 2) {
                // The room and lesson ids are parsed as ints, so both must be numeric text or
                // parseInt throws. The loading dialog is closed at the end of this method while
                // the follow-up task runs on its own.
                new SetReservationMC(activity, place, Integer.parseInt(objLesson.getIdRoom()), Integer.parseInt(objLesson.getId())).execute();
            }

        } else if (code == HttpURLConnection.HTTP_BAD_REQUEST) {

            String title = "";
            dialogReload.dismiss();
            try {
                // A null body, as after a failed record creation, gives an empty title and falls
                // through to the default message.
                title = jsonObject == null ? "" : jsonObject.getString("title");

                switch (title) {

                    case "NO_AVAIBLE_MEMBERSHIP":
                        showDialogBadRequest("¡Lo sentimos!", "No cuentas con una membresía activa para esta disciplina", R.mipmap.iconsad);
                        break;

                    case "RESERVES.ERROR_USER_IN_LESSON":
                        showDialogBadRequest("¡Recuerda!", "Ya te encuentras registrado en la clase", R.mipmap.ic_close_circle_outline_black_36dp);
                        break;

                    // Shows the same message as the already-registered-in-class title.
                    case "RESERVES.ALREADY.CALENDAR":
                        showDialogBadRequest("¡Recuerda!", "Ya te encuentras registrado en la clase", R.mipmap.ic_close_circle_outline_black_36dp);
                        break;

                    case "RESERVES.ERROR_OCCUPANCY":
                        showDialogBadRequest("¡Lo sentimos!", "La clase se encuentra llena", R.mipmap.iconsad);
                        break;

                    case "RESERVES.ERROR_LOGINONSITE_LIMIT_REACHED":
                        showDialogBadRequest("¡Lo sentimos!", "No pudiste reservar porque cuentas con deuda pendiente", R.mipmap.iconsad);
                        break;

                    case "WAINTING.LIST.ALREADY":
                        showDialogBadRequest("¡Recuerda!", "Ya te encuentras registrado en lista de espera", R.mipmap.ic_close_circle_outline_black_36dp);
                        break;

                    // A waiting-list result arrives with status 400. A null data.listWaitingList
                    // is shown as already listed; otherwise the addition is shown as a success.
                    case "WAINTING.LIST.ADDED":
                        if (jsonObject.getJSONObject("data").isNull("listWaitingList")) {
                            showDialogBadRequest("¡Recuerda!", "Ya te encuentras registrado en lista de espera", R.mipmap.ic_close_circle_outline_black_36dp);
                        } else {
                            showDialogHurra("¡Hurra!", "Tu registro en lista de espera se realizó satisfactoriamente");
                        }
                        break;

                    default:
                        showDialogBadRequest("¡Lo sentimos!", "Ocurrió un problema durante la operación", R.mipmap.iconsad);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                showDialogBadRequest("¡Lo sentimos!", "Ocurrió un problema durante la operación", R.mipmap.iconsad);
            }

        } else if (code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // 401 means the session token was rejected. Stored data is cleared, login starts in a
            // new task that replaces the current one, and this activity finishes.
            Functions functions = new Functions(activity);
            functions.clearData();
            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        } else if (code == HttpURLConnection.HTTP_INTERNAL_ERROR) {
            // Any status other than 200, 400, 401 or 500 shows no message at all.
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }

        // Some branches above have already dismissed it, so isShowing keeps this call from closing
        // it a second time.
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }

    /**
     * Success dialog with a title and text chosen by the caller, laid out full screen on a
     * transparent window background.
     */
    private void showDialogHurra(String title, String messageTxt) {

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_hurra);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface faceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView txtTitle = dialog.findViewById(R.id.textViewTitleHurra);
        txtTitle.setTypeface(faceBold);
        txtTitle.setText(title);

        TextView message = dialog.findViewById(R.id.textViewInfoDialogRequest);
        message.setTypeface(face);
        message.setText(messageTxt);

        TextView textViewClose = dialog.findViewById(R.id.textViewCloseDialogRequest);
        textViewClose.setTypeface(faceBold);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    /**
     * Error dialog that also takes an icon resource, so each title in onPostExecute can show its
     * own image beside the message.
     */
    private void showDialogBadRequest(String title, String messageTxt, int icon) {

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_bad_request);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface faceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        ImageView imgIcon = dialog.findViewById(R.id.imgIcon);
        imgIcon.setImageResource(icon);

        TextView txtTitle = dialog.findViewById(R.id.textViewTitleBad);
        txtTitle.setTypeface(faceBold);
        txtTitle.setText(title);

        TextView message = dialog.findViewById(R.id.textViewInfoDialogRequestBad);
        message.setTypeface(face);
        message.setText(messageTxt);

        TextView textViewClose = dialog.findViewById(R.id.textViewCloseDialogRequestBad);
        textViewClose.setTypeface(faceBold);
        textViewClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

}
