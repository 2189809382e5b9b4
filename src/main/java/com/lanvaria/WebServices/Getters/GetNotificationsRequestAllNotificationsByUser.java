/*
 * Requests the notification list for a user-establishment id and binds it to a RecyclerView
 * through CellItemsNotifications. onPreExecute puts up a non-cancelable loading dialog on the UI
 * thread. doInBackground performs the authorized GET, turns each JSON object into an
 * ItemNotifications and stores the HTTP status in code. onPostExecute reacts to that status and
 * then dismisses the dialog. The dialog and the status are the state shared between the three
 * phases. The dialog is created before the request starts, so it can be dismissed whatever status
 * comes back.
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

import com.lanvaria.CellItems.CellItemsNotifications;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemNotifications;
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
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the notifications for the given user id and fills the RecyclerView. A loading
 * dialog covers the screen while the request runs.
 */
public class GetNotificationsRequestAllNotificationsByUser extends AsyncTask<String, String,
        ArrayList<ItemNotifications>> {

    private RecyclerView notifications;
    private String userEstablishmentId;
    private CellItemsNotifications cellItemsNotificaciones;
    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute.
     */
    private Dialog dialogReload = null;
    Activity activity;
    FragmentManager fm;
    /**
     * HTTP_INTERNAL_ERROR is 500. It stays at that value unless a response status is read, so
     * failures before any response reach the server-error toast.
     */
    int code = HttpURLConnection.HTTP_INTERNAL_ERROR;

    public GetNotificationsRequestAllNotificationsByUser(Activity activity, FragmentManager fm , RecyclerView notifications,
                                                         String userEstablishmentId) {
        this.activity = activity;
        this.fm = fm;
        this.userEstablishmentId= userEstablishmentId;
        this.notifications = notifications;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Because setCancelable(false) follows, neither back nor an outside touch closes the
        // dialog. Only onPostExecute removes it.
        dialogReload = new Dialog(this.activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemNotifications> doInBackground(String... strings) {
        ArrayList<ItemNotifications> itemNotificationsArrayList = new ArrayList<>();
        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);
        // For an id of 42 the request goes to FitcoApp.preUrl followed by
        // establishments/get-notifications/42.
        String urlString = FitcoApp.preUrl + "establishments/get-notifications/" + userEstablishmentId;
        URL url = null;
        try {
            url = new URL(urlString);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            urlConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        urlConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());
        try {
            // getResponseCode sends the request. For a 4xx or 5xx status getInputStream throws
            // IOException, so the list comes back empty and only code carries the outcome.
            code = urlConnection.getResponseCode();
            final BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // The body is expected as a single-line JSON array, because only its first line is
            // read.
            final JSONArray arrayContent = new JSONArray(br.readLine());
            for (int i = 0; i < arrayContent.length(); i++) {
                final JSONObject jsonObject = arrayContent.getJSONObject(i);
                ItemNotifications itemNotifications = new ItemNotifications();
                itemNotifications.setNotificationUserId(jsonObject.getString("notificationUserId"));
                itemNotifications.setTitle(jsonObject.getString("title"));
                itemNotifications.setText(jsonObject.getString("text"));
                itemNotifications.setDate(jsonObject.getString("date"));
                itemNotifications.setTime(jsonObject.getString("time"));
                // The status is read from the statusNtUser key. A missing key in any object throws
                // JSONException and stops the loop, and the items parsed before it are returned.
                itemNotifications.setStatus(jsonObject.getString("statusNtUser"));
                itemNotificationsArrayList.add(itemNotifications);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return itemNotificationsArrayList;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemNotifications> itemNotificationsArrayList) {
        super.onPostExecute(itemNotificationsArrayList);

        switch (code) {
            case HttpURLConnection.HTTP_OK:
                // The adapter is still set on an empty list, which replaces any rows shown before.
                if(itemNotificationsArrayList.isEmpty()){
                    Toast.makeText(this.activity, "No hay notificaciones", Toast.LENGTH_SHORT).show();
                }
                cellItemsNotificaciones = new CellItemsNotifications(activity, fm,
                        itemNotificationsArrayList);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
                notifications.setLayoutManager(linearLayoutManager);
                notifications.setAdapter(cellItemsNotificaciones);

                break;
            case HttpURLConnection.HTTP_BAD_REQUEST:
                Toast.makeText(this.activity, "No hay notificaciones",
                        Toast.LENGTH_SHORT).show();
                break;
            // clearData runs before the login screen starts with flags that clear the current
            // task, and then this activity finishes.
            case HttpURLConnection.HTTP_UNAUTHORIZED:
                final Functions functions = new Functions(this.activity);
                functions.clearData();

                Intent intentLogin = new Intent(this.activity, ActivityLogin.class);
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intentLogin);
                activity.finish();
                Toast.makeText(this.activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            case HttpURLConnection.HTTP_INTERNAL_ERROR:
                Toast.makeText(this.activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }
        // Runs after every branch, including statuses with no case, so the loading dialog is
        // removed whatever the outcome.
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }
}
