/*
 * Fetches a user's unpaid single lessons for one establishment and shows them in a RecyclerView.
 * doInBackground sends a GET to a path built from FitcoApp.preUrl, the establishment id and the
 * user id, using the session token. It turns each object of the JSON array response into an
 * ItemUserUnpaidLesson and stores the HTTP status in code. onPostExecute reads that field to
 * decide whether to set the adapter, show a message or end the session. No loading indicator is
 * shown.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CellItemProfileMyMyLeasson;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemUserUnpaidLesson;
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

public class GetUserUnpaidLessons extends AsyncTask<String, String, ArrayList<ItemUserUnpaidLesson>> {

    /**
     * Receives the adapter on a 200 response; this class never sets a layout manager on it.
     */
    private RecyclerView recyclerViewProfileMyLooseLessons;
    private String idEstablisment;
    private String idUser;

    /**
     * Stays 500 unless a response code is read, so a connection failure reaches the server error
     * branch. A parse failure after a 200 still reaches the success branch with whatever was
     * collected.
     */
    int code = 500;

    FragmentManager fm;
    Activity activity;
    public GetUserUnpaidLessons(Activity activity, FragmentManager fm, RecyclerView recycler, String idEstablisment, String idUser){
        this.activity=activity;
        this.fm=fm;
        this.idUser = idUser;
        recyclerViewProfileMyLooseLessons = recycler;
        this.idEstablisment = idEstablisment;
    }

    @Override
    protected void onPreExecute() {
        // Does nothing beyond the AsyncTask default; nothing is shown while the request runs.
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ItemUserUnpaidLesson> doInBackground(String... strings) {
        Context context = activity.getApplicationContext();

        PreferencesSession preferencesSession = new PreferencesSession(context);

        ArrayList<ItemUserUnpaidLesson> itemUserUnpaidLessonList = new ArrayList<>();

        // With establishment "3" and user "7", the path after preUrl is
        // "users/unpaid/3/7/by-user-all".
        String url = FitcoApp.preUrl + "users/unpaid/" + idEstablisment + "/" + idUser + "/by-user-all";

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
            // The status is read first. For 4xx and 5xx responses getInputStream throws
            // IOException, so the list stays empty while code keeps the real status.
            code = httpURLConnection.getResponseCode();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            // Only the first line of the body is parsed, so the array must come on a single line.
            JSONArray jsonRoot = new JSONArray(bufferedReader.readLine());

            // Each of the nine keys is required. A missing key throws at that object and drops it
            // along with every later one.
            for(int i = 0; i<jsonRoot.length(); i++){
                JSONObject jsonChild = jsonRoot.getJSONObject(i);
                ItemUserUnpaidLesson itemUserUnpaidLesson = new ItemUserUnpaidLesson();
                itemUserUnpaidLesson.setInsDate(jsonChild.getString("insDate"));
                itemUserUnpaidLesson.setAmount(jsonChild.getString("amount"));
                itemUserUnpaidLesson.setLessonName(jsonChild.getString("lessonName"));
                itemUserUnpaidLesson.setType(jsonChild.getString("type"));
                itemUserUnpaidLesson.setStartTime(jsonChild.getString("startTime"));
                itemUserUnpaidLesson.setEndTime(jsonChild.getString("endTime"));
                itemUserUnpaidLesson.setDateLesson(jsonChild.getString("dateLesson"));
                itemUserUnpaidLesson.setInstructor(jsonChild.getString("instructor"));
                itemUserUnpaidLesson.setName(jsonChild.getString("name"));
                itemUserUnpaidLessonList.add(itemUserUnpaidLesson);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return itemUserUnpaidLessonList;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemUserUnpaidLesson> itemUserUnpaidLessonList) {
        super.onPostExecute(itemUserUnpaidLessonList);

        // The adapter is set even for an empty list, which replaces any earlier rows with none.
        // Rows appear only if the RecyclerView already has a layout manager.
        if(code == 200){

            if(itemUserUnpaidLessonList.isEmpty()){
                Toast.makeText(activity, "No se encontraron clases sueltas compradas", Toast.LENGTH_SHORT).show();
            }

            CellItemProfileMyMyLeasson cellItemProfileMyMyLeasson = new CellItemProfileMyMyLeasson(activity, fm, itemUserUnpaidLessonList);
            recyclerViewProfileMyLooseLessons.setAdapter(cellItemProfileMyMyLeasson);
        }else{if(code == 400){
            // A 400 shows the same message as an empty 200 result but leaves the current adapter
            // in place.
            Toast.makeText(activity, "No se encontraron clases sueltas compradas", Toast.LENGTH_SHORT).show();
        }else{
            if(code == 401){
                // On 401 the stored data is cleared and login opens in a new task with the old one
                // cleared. The calling activity is then finished.
                Functions functions = new Functions(activity);
                functions.clearData();
                Intent intentLogin = new Intent(activity, ActivityLogin.class);
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intentLogin);
                activity.finish();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
            }else{
                // Codes other than 200, 400, 401 and 500 show nothing.
                if(code == 500){
                    Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                }
            }
        }

        }

    }
}
