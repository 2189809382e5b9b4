/*
 * Fetches two attendance counters for a user id on a worker thread while a loading dialog that
 * cannot be cancelled is shown. The counters travel to onPostExecute inside an
 * ItemTrainingAssistance. onPostExecute writes them into two text views looked up in the
 * activity's current view tree, or handles a 401 or 500 status. The loading dialog is closed after
 * handling any status.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemTrainingAssistance;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the user's attendance counters and shows the classes attended and the classes reserved
 * on the LOGROS attendance page.
 */
public class GetTrainingAssistence extends AsyncTask<String, String, ItemTrainingAssistance> {

    private Activity activity;
    private int userId;
    private Dialog dialogReload = null;
    /**
     * Starts at 200, so if the request fails before a status arrives, the 200 branch still runs
     * and shows whatever values the fresh item holds.
     */
    private int code = 200;

    public GetTrainingAssistence(Activity activity, FragmentManager fm, int userId) {
        this.activity = activity;
        this.userId = userId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ItemTrainingAssistance doInBackground(String... params) {
        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);
        // Created before the request so that doInBackground always returns a non-null item, even
        // when the call or the parsing fails.
        ItemTrainingAssistance item = new ItemTrainingAssistance();

        try {
            URL url = new URL(FitcoApp.preUrl + "users/" + userId + "/training-assistance");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

            // Saved before the body is read, because getInputStream throws for error statuses. A
            // 401 or 500 status therefore survives into onPostExecute.
            code = urlConnection.getResponseCode();

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Expects a one-line body such as {"totalAsists":7,"totalReserves":10}, which displays
            // 7 attended and 10 reserved.
            JSONObject response = new JSONObject(bufferedReader.readLine());
            // If totalReserves is missing or not a number, totalAsists is already set when the
            // JSONException is thrown, so the item can be partly filled.
            item.setTotalAsists(response.getInt("totalAsists"));
            item.setTotalReserves(response.getInt("totalReserves"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    protected void onPostExecute(ItemTrainingAssistance item) {
        super.onPostExecute(item);

        // Every status other than 200, 401 and 500 only closes the dialog.
        if (code == 200) {
            // The page is in the activity's view tree; it is gone if the user left it meanwhile.
            TextView assisted = activity.findViewById(R.id.textViewProfileAchievementsAssistedNumberLessons);
            TextView total = activity.findViewById(R.id.txtVwProfileAchievementsTotalNumberLessons);
            // Both views must be found; if either is missing, neither one is written.
            if (assisted != null && total != null) {
                assisted.setText(String.valueOf(item.getTotalAsists()));
                total.setText(String.valueOf(item.getTotalReserves()));
            }
        } else if (code == 401) {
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
