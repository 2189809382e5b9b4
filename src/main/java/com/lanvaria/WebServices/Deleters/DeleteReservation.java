/*
 * Sends an authorized DELETE request for one reservation on a worker thread while a loading dialog
 * that cannot be cancelled covers the screen. The HTTP status is the only result passed from
 * doInBackground to onPostExecute, and it travels through the code field. onPostExecute reads that
 * status on the UI thread and chooses an outcome. On success, the FragmentManager given to the
 * constructor is passed on to GetNearbyReserves when the list is reloaded.
 */
package com.lanvaria.WebServices.Deleters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.WebServices.Getters.GetNearbyReserves;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Cancels one upcoming reservation of the user. On success the details dialog closes and the
 * upcoming list of the ASISTENCIAS tab is loaded again.
 */
public class DeleteReservation extends AsyncTask<String, String, String> {

    private Activity activity;
    private FragmentManager fm;
    private int lessonRecordId, reserveId;
    private Dialog dialogBefore;
    private Dialog dialogReload = null;
    /**
     * Starts at 500, so an IOException before any status arrives is reported as a server error in
     * onPostExecute.
     */
    private int code = 500;

    public DeleteReservation(Activity activity, FragmentManager fm, int lessonRecordId, int reserveId, Dialog dialogBefore) {
        this.activity = activity;
        this.fm = fm;
        this.lessonRecordId = lessonRecordId;
        this.reserveId = reserveId;
        this.dialogBefore = dialogBefore;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built on the UI thread before the request starts. onPostExecute closes it after handling
        // any status, so the screen stays blocked until the response is handled.
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected String doInBackground(String... params) {
        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);

        try {
            // For example, lessonRecordId 12 and reserveId 34 give preUrl followed by
            // "lessons/12/membership-lesson/34". No body is sent and the response body is never
            // read, so only the status matters.
            URL url = new URL(FitcoApp.preUrl + "lessons/" + lessonRecordId + "/membership-lesson/" + reserveId);
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("DELETE");
            urlConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

            // Calling getResponseCode sends the request and waits for the reply.
            code = urlConnection.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // The caller's dialog is closed only on 200. Statuses not handled below, such as 403, show
        // no message and only close the loading dialog.
        if (code == 200) {
            dialogBefore.dismiss();
            Toast.makeText(activity, "La reservación fue cancelada", Toast.LENGTH_SHORT).show();

            // The upcoming list lives in the activity's view tree while its sub-tab is shown. It is
            // emptied first because GetNearbyReserves keeps the old rows when nothing comes back.
            RecyclerView RVReservesProx = activity.findViewById(R.id.RVReservesProx);
            if (RVReservesProx != null) {
                RVReservesProx.setAdapter(null);
                new GetNearbyReserves(activity, fm, RVReservesProx).execute();
            }
        } else if (code == 400 || code == 404) {
            Toast.makeText(activity, "No se pudo cancelar la reservación", Toast.LENGTH_SHORT).show();
        } else if (code == 401) {
            // A 401 sends the user back to login through Functions and then shows the expiry
            // toast.
            Functions functions = new Functions(activity);
            functions.redirectToLogin();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        } else if (code == 500) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }
}
