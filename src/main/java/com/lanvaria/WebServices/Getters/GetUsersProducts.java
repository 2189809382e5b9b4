/*
 * Downloads the products a user has bought and fills a RecyclerView with them. doInBackground
 * issues a GET to the user's products endpoint with the stored authorization header. It parses the
 * first line of the reply as a JSON array of ItemProductsUser entries. onPostExecute looks only at
 * the status kept in code to choose between binding the list, showing a toast or forcing a return
 * to login.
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

import com.lanvaria.CellItems.CellItemProfileUserMyProducts;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemProductsUser;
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

public class GetUsersProducts extends AsyncTask<String,String, List<ItemProductsUser>> {

    Activity activity;
    FragmentManager fm;
    private String IdUser;
    private RecyclerView recyclerViewProfileMyProducts;
    /**
     * Remains 500 unless getResponseCode returns. onPostExecute branches only on this value.
     */
    int code = 500;

    public GetUsersProducts(Activity activity, FragmentManager fm, RecyclerView recyclerViewProfileMyProducts,String idUser) {
        this.activity = activity;
        this.fm = fm;
        this.recyclerViewProfileMyProducts = recyclerViewProfileMyProducts;
        this.IdUser = idUser;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ItemProductsUser> doInBackground(String... strings) {

        ArrayList<ItemProductsUser> listProducts = new ArrayList<>();

        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);

        // For example, idUser "42" gives preUrl + "users/42/products".
        String enlace = FitcoApp.preUrl + "users/"+ IdUser + "/products";

        URL url = null;
        try {
            url = new URL(enlace);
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
            // For statuses of 400 and above, getInputStream throws IOException, so the list
            // returns empty while code records the status.
            code = urlConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // A body spread over several lines would be cut at the first line break, because only
            // one line is read.
            String line = reader.readLine();

            JSONArray jsonObjectArray = new JSONArray(line);

            for (int i = 0; i < jsonObjectArray.length(); i++) {

                JSONObject jsonObjectProductsUser = jsonObjectArray.getJSONObject(i);

                ItemProductsUser tempProducts= new ItemProductsUser();
                // Every field, including quantity and total, is read with getString, so a missing
                // key throws JSONException and ends the loop.
                tempProducts.setEstablishmentId(jsonObjectProductsUser.getString("establishmentId"));
                tempProducts.setDate(jsonObjectProductsUser.getString("date"));
                tempProducts.setId(jsonObjectProductsUser.getString("id"));
                tempProducts.setTitle(jsonObjectProductsUser.getString("title"));
                tempProducts.setQuantity(jsonObjectProductsUser.getString("quantity"));
                tempProducts.setTotal(jsonObjectProductsUser.getString("total"));


                listProducts.add(tempProducts);
            }
        }
        catch (IOException | JSONException e) {
            // code is left as is here, so after a 200 a partly parsed array is still displayed.
            e.printStackTrace();
        }

        return listProducts;
    }

    @Override
    protected void onPostExecute(List<ItemProductsUser> listProducts) {
        super.onPostExecute(listProducts);

        if (code==200){

            // An empty 200 shows the toast and still binds an empty adapter, clearing earlier
            // rows.
            if (listProducts.isEmpty()){
                Toast.makeText(activity,"No se encontraron productos comprados",Toast.LENGTH_SHORT).show();
            }

            // Each 200 installs a fresh LinearLayoutManager and adapter, replacing whatever the
            // RecyclerView held before.
            CellItemProfileUserMyProducts cellItemProfileUserMyProducts = new CellItemProfileUserMyProducts(activity,fm,listProducts);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
            recyclerViewProfileMyProducts.setLayoutManager(linearLayoutManager);
            recyclerViewProfileMyProducts.setAdapter(cellItemProfileUserMyProducts);

        }if(code==400){
            // This if is separate from the 200 check, so a 200 matches none of these branches. A
            // 400 shows the same text as an empty 200.
            Toast.makeText(activity,"No se encontraron productos comprados",Toast.LENGTH_SHORT).show();
        }else if (code==401){
            // On a 401 the code calls clearData, opens login in a cleared task so that no earlier
            // screen remains, and finishes this activity.
            Functions functions = new Functions(activity);
            functions.clearData();

            Intent intent = new Intent(activity, ActivityLogin.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();

            Toast.makeText(activity,"La sesión ha expirado",Toast.LENGTH_SHORT).show();

        }else if (code==500){
            Toast.makeText(activity,"error de servidor",Toast.LENGTH_SHORT).show();

        }
    }
}
