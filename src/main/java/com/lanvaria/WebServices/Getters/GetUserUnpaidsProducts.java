/*
 * Loads a user's product invoices in the background and lists them in a RecyclerView.
 * doInBackground builds the URL from idUser and option and sends a GET carrying the session's
 * authorization token. It turns each element of the one-line JSON array into an
 * ItemUserUnpaidProducts. onPostExecute reads only the status saved in code to decide between
 * showing the list, a toast or sending the user back to login.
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

import com.lanvaria.CellItems.CellItemUserPaidsProducts;
import com.lanvaria.CellItems.CellItemUserUnpaidsProducts;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemUserUnpaidProducts;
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

public class GetUserUnpaidsProducts extends AsyncTask<String,String, List<ItemUserUnpaidProducts>> {


    private Activity activity;
    private FragmentManager fm;
    private RecyclerView recyclerViewMyDeudasProducts;
    /**
     * A value of 0 shows rows with the unpaid adapter and any other value with the paid adapter.
     * The empty-result message tests option != 1 instead.
     */
    private int option;
    private String idUser;
    /**
     * Stays 500 unless getResponseCode returns. The result handling branches only on this value.
     */
    private int code = 500;

    public GetUserUnpaidsProducts(Activity activity, FragmentManager fm, RecyclerView recyclerViewMyDeudasProducts, String idUser, int option) {
        this.activity = activity;
        this.fm = fm;
        this.recyclerViewMyDeudasProducts = recyclerViewMyDeudasProducts;
        this.idUser = idUser;
        this.option = option;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ItemUserUnpaidProducts> doInBackground(String... strings) {

        List<ItemUserUnpaidProducts> listTJunpaidProducts = new ArrayList<>();



        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);

        String enlace = FitcoApp.getDebtsOrPaymentsFromProducts(idUser,option);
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
            // For statuses of 400 and above, getInputStream throws IOException, so the list comes
            // back empty while code holds the real status.
            code = urlConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // Only the first line of the response is parsed, and any text after a newline is
            // ignored.
            String line = reader.readLine();

            JSONArray jsonObjectArray = new JSONArray(line);

            for (int i = 0; i < jsonObjectArray.length(); i++) {

                // A missing key makes getString throw JSONException, which stops the loop but
                // keeps the items already added.
                JSONObject jsonObjectTJunpaidProducts = jsonObjectArray.getJSONObject(i);

                ItemUserUnpaidProducts tempTJpayments= new ItemUserUnpaidProducts();
                tempTJpayments.setInvId(jsonObjectTJunpaidProducts.getString("invId"));
                tempTJpayments.setPrice(jsonObjectTJunpaidProducts.getString("price"));
                tempTJpayments.setPaid(jsonObjectTJunpaidProducts.getString("paid"));
                tempTJpayments.setInsDate(jsonObjectTJunpaidProducts.getString("insDate"));
                tempTJpayments.setProductName(jsonObjectTJunpaidProducts.getString("productName"));

                listTJunpaidProducts.add(tempTJpayments);
            }


        }
        catch (IOException | JSONException e) {
            // code is not touched here. A 200 whose body fails to parse partway through therefore
            // still reaches the display branch with the items built before the failure.
            e.printStackTrace();
        }

        return listTJunpaidProducts;
    }

    @Override
    protected void onPostExecute(List<ItemUserUnpaidProducts> listTJunpaidProducts) {
        super.onPostExecute(listTJunpaidProducts);

        if (code==200){

            // An empty array only produces a toast, and the adapter already on the RecyclerView
            // stays in place.
            if (listTJunpaidProducts.isEmpty()){
                Toast.makeText(activity,(option != 1) ? "No se encontraron productos con deudas":"No se encontraron productos con pagos",Toast.LENGTH_SHORT).show();
            }else {

                if(option == 0){
                    CellItemUserUnpaidsProducts cellItemUserUnpaidsProducts = new CellItemUserUnpaidsProducts(activity,fm,listTJunpaidProducts);
                    recyclerViewMyDeudasProducts.setAdapter(cellItemUserUnpaidsProducts);
                }else{
                    CellItemUserPaidsProducts cellItemUserPaidsProducts = new CellItemUserPaidsProducts(activity,fm,listTJunpaidProducts);
                    recyclerViewMyDeudasProducts.setAdapter(cellItemUserPaidsProducts);
                }

                recyclerViewMyDeudasProducts.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                recyclerViewMyDeudasProducts.setLayoutManager(linearLayoutManager);
            }



        }if(code==400){
            // This if is separate from the 200 check, so a 200 falls through without matching.
            // Statuses outside 200, 400, 401 and 500 produce no feedback.
            Toast.makeText(activity,(option != 1) ? "No se encontraron productos con deudas":"No se encontraron productos con pagos",Toast.LENGTH_SHORT).show();
        }else if (code==401){
           // On a 401 the code calls clearData and then opens the login screen with the task
           // cleared so that nothing earlier remains behind it. This activity is finished as well.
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
