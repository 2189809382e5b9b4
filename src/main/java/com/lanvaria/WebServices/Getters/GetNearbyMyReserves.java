/*
 * Requests the upcoming reserves for a user id supplied by the caller and fills a RecyclerView
 * with them. A blocking dialog comes first, then an authorized GET is parsed into
 * ItemAsistenciasProximas on the worker thread, and finally a status switch runs on the UI thread.
 * The code field carries the HTTP status from doInBackground to onPostExecute, which then shows
 * rows, logs the user out or shows a toast.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CellItemsAsistenciasProximas;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemAsistenciasProximas;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the upcoming reserves of idUser from the current date and time and shows them
 * in RVReservs. It differs from GetNearbyReserves only in taking the user id from the constructor.
 */
public class GetNearbyMyReserves extends AsyncTask<String, String, ArrayList<ItemAsistenciasProximas>> {
    private Activity activity;
    private Dialog dialogReload = null;
    private RecyclerView RVReservs;
    /**
     * Stays 500 when no status was read, so a connection failure ends in the server error toast.
     */
    private int code = 500;
    private FragmentManager fm;
    private String idUser;

    /**
     * idUser is placed into the URL path exactly as given, with no encoding.
     */
    public GetNearbyMyReserves(Activity activity, FragmentManager fm, RecyclerView RVReservs, String idUser) {
        this.activity = activity;
        this.fm = fm;
        this.RVReservs = RVReservs;
        this.idUser = idUser;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shown on the UI thread before the request and dismissed at the end of onPostExecute in
        // every case. setCancelable(false) stops the back key from closing it.
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemAsistenciasProximas> doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        Context context = activity.getApplicationContext();
        PreferencesSession prefs = new PreferencesSession(context);
        String token = prefs.getAuthorizationToken();
        ArrayList<ItemAsistenciasProximas> items = new ArrayList<>();

        // Date and time are read from the device clock when the request is built, as yyyy-MM-dd
        // and HH:mm:ss, and each becomes its own path segment.
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        String date = sdfDate.format(now);
        SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss");
        Date hour = new Date();
        String time = sdfTime.format(hour);

        // The path is users/{idUser}/reserves/{date}/{time}/30. The date and time strings contain
        // only digits, dashes and colons, so they go in unencoded.
        String urlRequest = FitcoApp.preUrl + "users/" + idUser + "/reserves/" + date + "/" + time + "/30";
        URL uri = null;
        try {
            uri = new URL(urlRequest);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            urlConnection = (HttpURLConnection) uri.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            urlConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        // The token header must be set before getResponseCode, because that call sends the
        // request.
        urlConnection.setRequestProperty("Authorization", token);

        try {
            // code is set before the body is read. For an error status getInputStream throws, so
            // items stays empty and onPostExecute acts on the status alone.
            code = urlConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Only the first line of the response is parsed as the JSON array.
            JSONArray jsonArray = new JSONArray(reader.readLine());
            reader.close();

            // Each array element becomes one item. A missing key makes getString throw, which ends
            // the loop but keeps the items built before it.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);

                ItemAsistenciasProximas item = new ItemAsistenciasProximas();
                item.setClase(jsonObject.getString("disciplineName"));
                item.setInstructor(jsonObject.getString("instructorName"));
                item.setDate(jsonObject.getString("dateLesson"));
                item.setHour(jsonObject.getString("startTime"));
                item.setTipo(jsonObject.getString("typeReserve"));
                item.setReserveId(jsonObject.getString("reserveId"));
                item.setLessonRecordId(jsonObject.getString("lessonRecordId"));
                item.setRoomLayout(jsonObject.getString("roomLayoutPosition"));
                items.add(item);
            }
        } catch (IOException | JSONException e ) {
            e.printStackTrace();
        } finally {
            urlConnection.disconnect();
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemAsistenciasProximas> items) {
        super.onPostExecute(items);
        switch (code) {
            case 200: {
                // An empty 200 only shows a toast. The adapter is not replaced, so rows from an
                // earlier load stay visible.
                if (items.isEmpty()) {
                    Toast.makeText(activity, "No se encontraron asistencias próximas", Toast.LENGTH_SHORT).show();
                } else {
                    CellItemsAsistenciasProximas CIAP = new CellItemsAsistenciasProximas(activity, fm, items);
                    RVReservs.setAdapter(CIAP);
                    RVReservs.setHasFixedSize(true);
                    RVReservs.setLayoutManager(new LinearLayoutManager(activity));
                }
                break;
            }
            case 401: {
                Functions functions = new Functions(activity);
                // A 401 clears stored data, starts the login screen in a new task that replaces
                // the current one, and finishes this activity. The toast still uses this activity
                // as its context.
                functions.clearData();
                Intent intent = new Intent(activity, ActivityLogin.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                activity.finish();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            }
            case 400: {
                Toast.makeText(activity, "No se encontraron asistencias próximas", Toast.LENGTH_SHORT).show();
                break;
            }
            // Statuses other than 200, 401, 400 and 500 match no case and only close the dialog.
            case 500: {
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
            }
        }
        // Dismissal runs after every branch, including after the 401 branch has finished the
        // activity.
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }
}
