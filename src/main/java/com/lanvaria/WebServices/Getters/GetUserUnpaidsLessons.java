/*
 * Fetches a user's single-lesson debts or payments, chosen by option, and shows them in a
 * RecyclerView. doInBackground gets the URL from FitcoApp.getDebtsOrPaymentsFromLessons, sends a
 * GET with the session token and maps each JSON object to an ItemUserUnpaidLessons. It stores the
 * HTTP status in code. onPostExecute branches on that code: a 200 with items picks the debts or
 * payments adapter by option and installs a linear layout, an empty 200 or a 400 shows a message
 * worded by option, and 401 ends the session.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CellItemUserPaidsLessons;
import com.lanvaria.CellItems.CellItemUserUnpaidsLessons;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemUserUnpaidLessons;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserUnpaidsLessons extends AsyncTask<String, String, List<ItemUserUnpaidLessons>> {

    private RecyclerView recyclerViewMyDeudasLessons;
    private Activity activity;
    private FragmentManager fm;
    private String idUser;

    /**
     * Passed to the URL builder and used again in onPostExecute. 0 picks the debts adapter and any
     * other value the payments adapter, but only 1 switches the message wording. So option 2 uses
     * the payments adapter with the debts message.
     */
    private int option;
    /**
     * Stays 500 unless a response code is read, and a body that does not parse sets it back to
     * 500, so a failure takes the server error branch.
     */
    private int code = 500;

    public GetUserUnpaidsLessons(Activity activity, FragmentManager fm, RecyclerView recyclerViewMyDeudasLessons, String idUser, int option) {
        this.activity = activity;
        this.fm = fm;
        this.recyclerViewMyDeudasLessons = recyclerViewMyDeudasLessons;
        this.idUser = idUser;
        this.option = option;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ItemUserUnpaidLessons> doInBackground(String... strings) {
        Context context = activity.getApplicationContext();

        PreferencesSession preferencesSession = new PreferencesSession(context);

        List<ItemUserUnpaidLessons> itemUserUnpaidLessonsList = new ArrayList<>();

        // The same option that decides the adapter is passed here, so the URL and the display stay
        // in step.
        String url = FitcoApp.getDebtsOrPaymentsFromLessons(idUser, option);

        HttpURLConnection httpURLConnection = null;
        URL LocalURL = null;
        try {
            LocalURL = new URL(url);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            httpURLConnection = (HttpURLConnection) LocalURL.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            httpURLConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        httpURLConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

        try {
            // Stored before the body is read. For statuses of 400 and up, getInputStream throws
            // IOException, and the catch leaves that status in code.
            code = httpURLConnection.getResponseCode();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            // Parses only the first line of the response body, so the array must be sent on one
            // line.
            JSONArray jsonRoot = new JSONArray(bufferedReader.readLine());

            for(int i = 0; i<jsonRoot.length(); i++){
                JSONObject jsonChild = jsonRoot.getJSONObject(i);
                ItemUserUnpaidLessons itemUserUnpaidLessons = new ItemUserUnpaidLessons();
                // Every key is required. A missing one throws JSONException, which stops parsing
                // and sets code to 500.
                itemUserUnpaidLessons.setId(jsonChild.getString("id"));
                itemUserUnpaidLessons.setPrice(jsonChild.getString("price"));
                itemUserUnpaidLessons.setAmount(jsonChild.getString("amount"));
                itemUserUnpaidLessons.setInsDate(jsonChild.getString("insDate"));
                itemUserUnpaidLessons.setLessonName(jsonChild.getString("lessonName"));
                itemUserUnpaidLessonsList.add(itemUserUnpaidLessons);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // Only a JSONException resets code. An IOException keeps whatever status was already
            // read, so a 401 still reaches the session branch.
            if (e instanceof JSONException) code = 500;
        }

        return itemUserUnpaidLessonsList;
    }

    @Override
    protected void onPostExecute(List<ItemUserUnpaidLessons> itemUserUnpaidLessonsList) {
        super.onPostExecute(itemUserUnpaidLessonsList);

        if(code == 200){
            if(itemUserUnpaidLessonsList.isEmpty()){
                String msj = "No se encontraron clases sueltas con deudas";

                // Only option 1 switches the wording to payments; every other value keeps the
                // debts wording.
                if(option == 1){
                    msj = "No se encontraron clase sueltas con pagos";
                }

                Toast.makeText(activity, msj, Toast.LENGTH_SHORT).show();
            }else{
                // Chooses the row layout by option. 0 shows debts and any other value shows
                // payments, over the same item list.
                if(option == 0){
                    CellItemUserUnpaidsLessons cellItemUserUnpaidsLessons = new CellItemUserUnpaidsLessons(activity, fm, itemUserUnpaidLessonsList);
                    recyclerViewMyDeudasLessons.setAdapter(cellItemUserUnpaidsLessons);
                }else{
                    CellItemUserPaidsLessons cellItemUserPaidsLessons = new CellItemUserPaidsLessons(activity, fm, itemUserUnpaidLessonsList);
                    recyclerViewMyDeudasLessons.setAdapter(cellItemUserPaidsLessons);
                }

                // These run only when there are items. An empty result leaves the previous adapter
                // and layout manager untouched, so earlier rows stay visible under the message.
                recyclerViewMyDeudasLessons.setHasFixedSize(true);
                recyclerViewMyDeudasLessons.setLayoutManager( new LinearLayoutManager(activity));
            }
        }else{
            // A 400 is treated like an empty 200 result and shows the option-specific message.
            if(code == 400){
                String msj = "No se encontraron clases sueltas con deudas";

                if(option == 1){
                    msj = "No se encontraron clase sueltas con pagos";
                }

                Toast.makeText(activity, msj, Toast.LENGTH_SHORT).show();
            }else{
                if(code == 401){
                    // On 401 the stored data is cleared and login opens in a new task with the old
                    // one cleared. The calling activity is then finished.
                    Functions functions = new Functions(activity);
                    functions.clearData();
                    Intent intentLogin = new Intent(activity, ActivityLogin.class);
                    intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intentLogin);
                    activity.finish();
                    Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                }else{
                    // Codes other than 200, 400, 401 and 500 show no message.
                    if(code == 500){
                        Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

    }
}
