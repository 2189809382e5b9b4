/*
 * Fetches the available sessions of one service on a given date for the current establishment. It
 * drops the sessions the logged-in user already appears in and binds the rest to the caller's
 * RecyclerView. The flow is a loading dialog first, then an authorized GET whose JSON array is
 * filtered by the user's id, then a status switch. On 200 and on 400 the list is bound through
 * CellItemsServicesInfo, which also receives dialogBefore. On 401 the session is cleared and login
 * opened.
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

import com.lanvaria.CellItems.CellItemsServicesInfo;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemServicesInfo;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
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

public class GetServicesInfo extends AsyncTask<String, String, ArrayList<ItemServicesInfo>> {

    private Activity activity;
    private FragmentManager fm;
    private Dialog dialogReload = null;
    private Dialog dialogBefore;
    /**
     * Defaults to 500, so a request that fails before a status is read is reported as a server
     * error.
     */
    private int code = HttpURLConnection.HTTP_INTERNAL_ERROR;
    private RecyclerView RVServicesInfo;
    /**
     * idService and date are only used together with the establishment id to build the
     * availability URL.
     */
    private String idService;
    private String date;

    /**
     * dialogBefore is kept and handed to every adapter built here.
     */
    public GetServicesInfo(Activity activity, FragmentManager fm, String idService, RecyclerView RVServicesInfo, String date,Dialog dialogBefore) {
        this.activity = activity;
        this.fm = fm;
        this.idService = idService;
        this.date = date;
        this.RVServicesInfo = RVServicesInfo;
        this.dialogBefore = dialogBefore;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        dialogReload = new Dialog(activity,R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemServicesInfo> doInBackground(String... strings) {

        Context context = activity.getApplicationContext();
        PreferencesUser sp_user = new PreferencesUser(context);
        PreferencesSession sp_session = new PreferencesSession(context);
        PreferencesEstablishment sp_establishment = new PreferencesEstablishment(context);

        ArrayList<ItemServicesInfo> servicesInfoBeanArrayList = new ArrayList<>();
        ItemServicesInfo servicesInfoBean;

        final String idEstablishment = sp_establishment.getId();
        // The endpoint is built from three values: the establishment id from preferences, and the
        // service id and date given to the constructor.
        String endPointUrl = FitcoApp.servicesAvailables(idEstablishment,idService,date);
        URL url = null;
        try {
            url = new URL(endPointUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // CONNECTION
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        //Set method
        try {
            connection.setRequestMethod("GET");
            // The Content-Type header is set inside the same try as the method; a GET sends no
            // body.
            connection.setRequestProperty("Content-Type","application/json");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        //Request headers
        connection.setRequestProperty("Authorization", sp_session.getAuthorizationToken());
        try {

            // Read before getInputStream, which throws on 4xx and 5xx, so the status survives
            // while the list stays empty.
            code = connection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            String temp = reader.readLine();
            // Only the first line of the body is parsed, so the array must arrive on a single
            // line.
            JSONArray json = new JSONArray(temp);
            int len = json.length();
            // The user id is read from preferences only when at least one session came back.
            if(len > 0) {
                String idDB = sp_user.getId();
                // Wrapping the id in quotes makes the contains test match a whole JSON string
                // element. For example, id 42 gives "\"42\"", which is found in ["42","7"] but not
                // in ["142"]. It also does not match an array holding the bare number 42.
                String quotedUserId = String.format("\"%1$s\"", idDB);
                for(int i =0;i<len;i++) {
                    JSONObject jsonObject = json.getJSONObject(i);

                    // Sessions that list the current user are skipped. A session with no users key
                    // throws JSONException, which ends the loop and keeps the sessions added so
                    // far.
                    if(!jsonObject.getJSONArray("users").toString().contains(quotedUserId)) {
                        servicesInfoBean = new ItemServicesInfo();

                        // Every listed key must be present or parsing stops. The room id is read
                        // from the key "romId" exactly as spelled.
                        servicesInfoBean.setDisciplineid(jsonObject.getString("disciplineId"));
                        servicesInfoBean.setName(jsonObject.getString("disciplineName"));
                        servicesInfoBean.setDescription(jsonObject.getString("instructorName"));
                        servicesInfoBean.setStart(jsonObject.getString("start"));
                        servicesInfoBean.setEnd(jsonObject.getString("end"));
                        servicesInfoBean.setRoom(jsonObject.getString("roomName"));
                        servicesInfoBean.setInstructorId(jsonObject.getString("instructorId"));
                        servicesInfoBean.setOcupancy(jsonObject.getString("occupancy"));
                        servicesInfoBean.setRoomId(jsonObject.getString("romId"));
                        servicesInfoBean.setLessonRecord(jsonObject.getString("lessonRecordId"));
                        servicesInfoBean.setLessonId(jsonObject.getString("lessonId"));

                        servicesInfoBeanArrayList.add(servicesInfoBean);
                    }
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return servicesInfoBeanArrayList;
    }

    @Override
    protected void onPostExecute(final ArrayList<ItemServicesInfo> arrayList) {
        super.onPostExecute(arrayList);
        if(code == HttpURLConnection.HTTP_OK){
            // An empty result still binds an adapter below, which clears earlier rows alongside
            // the toast.
            if (arrayList.isEmpty()) {
                Toast.makeText(activity, "No se encontraron servicios", Toast.LENGTH_SHORT).show();
            }
                CellItemsServicesInfo adapter = new CellItemsServicesInfo(activity,fm,arrayList,dialogBefore);
                RVServicesInfo.setAdapter(adapter);
                RVServicesInfo.setHasFixedSize(true);
                RVServicesInfo.setLayoutManager(new LinearLayoutManager(activity));

        }
        else if(code == HttpURLConnection.HTTP_BAD_REQUEST) {
            Toast.makeText(activity, "No se encontraron servicios", Toast.LENGTH_SHORT).show();
            // Under 400 the list is empty, because getInputStream threw before any parsing, so
            // this binds an empty list and clears what was shown.
            CellItemsServicesInfo adapter = new CellItemsServicesInfo(activity,fm,arrayList,dialogBefore);
            RVServicesInfo.setAdapter(adapter);
            RVServicesInfo.setHasFixedSize(true);
            RVServicesInfo.setLayoutManager(new LinearLayoutManager(activity));
        }
        else if(code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // Stored data is cleared and login is opened with task-clearing flags; finishing this
            // activity keeps back from returning to it.
            Functions fs = new Functions(activity);
            fs.clearData();
            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        }
        else if(code == HttpURLConnection.HTTP_INTERNAL_ERROR){
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
        // Closed after every branch, including statuses that have no branch of their own.
        if(dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }
}
