/*
 * Loads the news items of one establishment from the backend and shows them in a RecyclerView. The
 * constructor stores the target view and the establishment id. doInBackground then sends an
 * authorized GET on the worker thread, parses the JSON array into ItemNews objects and records the
 * HTTP status in code. onPostExecute runs back on the UI thread and reads that shared status to
 * fill the list, show a message, or send the user to login. code is written only in
 * doInBackground, and AsyncTask runs onPostExecute after it finishes, so the status is settled
 * when it is read.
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

import com.lanvaria.CellItems.CellItemsNews;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemNews;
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

public class GetNewsRequestAllNewsByEstablishment extends AsyncTask<String, String, List<ItemNews>> {
    /**
     * Appended as the last path segment of the news URL.
     */
    private String establishmentId;
    private RecyclerView news;
    /**
     * Built in onPostExecute, and only on a 200 status; null until then.
     */
    private CellItemsNews cellItemsNews;
    FragmentManager fm;
    /**
     * Starts at 500 and is only overwritten once a response status is read. onPostExecute branches
     * on whatever value it holds then.
     */
    int code = 500;
    private Activity activity;

    /**
     * Only stores references; nothing is fetched until the task is executed.
     */
    public GetNewsRequestAllNewsByEstablishment(Activity activity, FragmentManager fm , RecyclerView news,
                                                String establishmentId) {
        this.activity = activity;
        this.fm = fm;
        this.establishmentId = establishmentId;
        this.news = news;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ItemNews> doInBackground(String... strings) {
        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);
        List<ItemNews> itemNewsList = new ArrayList<>();
        // For an id of 42 the path ends in establishments/get-news/42, after the base held in
        // FitcoApp.preUrl.
        String urlString = FitcoApp.preUrl + "establishments/get-news/" + establishmentId;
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
        // Sends the token kept in the session preferences as the Authorization header, exactly as
        // stored; no scheme prefix is added here.
        urlConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());
        try {
            // getResponseCode sends the request. For a 4xx or 5xx status, getInputStream on the
            // next line throws IOException, so the list stays empty while code keeps the status
            // for onPostExecute.
            code = urlConnection.getResponseCode();
            final BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Only the first line of the body is parsed, so the whole JSON array must arrive on
            // one line.
            final JSONArray arrayContent = new JSONArray(br.readLine());
            // getString throws JSONException when any of the six keys is missing. The catch below
            // then ends the loop, and the items parsed before that point are still returned.
            for (int i = 0; i < arrayContent.length(); i++) {
                final JSONObject jsonObject = arrayContent.getJSONObject(i);
                ItemNews itemNews = new ItemNews();
                itemNews.setId(jsonObject.getString("id"));
                itemNews.setEstablishmentId(jsonObject.getString("establishmentId"));
                itemNews.setTitle(jsonObject.getString("title"));
                itemNews.setDescription(jsonObject.getString("description"));
                itemNews.setLink(jsonObject.getString("link"));
                itemNews.setUrlFile(jsonObject.getString("urlFile"));
                itemNewsList.add(itemNews);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return itemNewsList;
    }

    @Override
    protected void onPostExecute(List<ItemNews> itemNewsList) {
        super.onPostExecute(itemNewsList);
        switch (code) {
            case 200:
                // An empty list still gets an adapter after the toast, so the view is reset to
                // show no rows.
                if(itemNewsList.isEmpty()){
                    Toast.makeText(activity, "No se encontraron Noticias", Toast.LENGTH_SHORT).show();
                }
                cellItemsNews = new CellItemsNews(activity, fm, itemNewsList);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                news.setLayoutManager(linearLayoutManager);

                news.setAdapter(cellItemsNews);

                break;
            case 400:
                Toast.makeText(activity, "No se encontraron Noticias", Toast.LENGTH_SHORT).show();
                break;
            // clearData runs first. The login screen then opens with flags that clear the current
            // task, and this activity finishes.
            case 401:
                final Functions functions = new Functions(activity);
                functions.clearData();

                Intent intentLogin = new Intent(activity, ActivityLogin.class);
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intentLogin);
                activity.finish();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            // Also reached when no status was read, since code keeps its initial 500. A status
            // with no case here shows nothing at all.
            case 500:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
