/*
 * Fetches a user's membership invoices on a worker thread and shows them in a RecyclerView on the
 * UI thread. doInBackground sends a GET with the stored authorization token, reads the body as a
 * JSON array and maps each object to an ItemUnpaidsMemberships. It records the HTTP status in
 * code. onPostExecute then chooses a toast, an adapter or a redirect to login from that status
 * alone. option picks the endpoint variant, the empty-result wording and which adapter displays
 * the rows.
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

import com.lanvaria.CellItems.CellItemUserPaidsMemberships;
import com.lanvaria.CellItems.CellItemUserUnpaidsMemberships;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemUnpaidsMemberships;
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

public class GetUserUnpaidsMemberships extends AsyncTask<String,String, List<ItemUnpaidsMemberships>> {


    private Activity activity;
    private FragmentManager fm;
    private RecyclerView recyclerViewMyDeudasMemberships;
    /**
     * A value of 0 selects the unpaid adapter and any other value selects the paid one. The
     * empty-result text tests option != 1 instead, so a value such as 2 shows the debts wording
     * but the paid adapter.
     */
    private int option;
    private String idUser;
    /**
     * Stays 500 unless getResponseCode returns, and a body that does not parse sets it back to
     * 500. onPostExecute branches only on this value.
     */
    private int code = 500;

    public GetUserUnpaidsMemberships(Activity activity, FragmentManager fm, RecyclerView recyclerViewMyDeudasMemberships, String idUser, int option) {
        this.activity = activity;
        this.fm = fm;
        this.recyclerViewMyDeudasMemberships = recyclerViewMyDeudasMemberships;
        this.idUser = idUser;
        this.option = option;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ItemUnpaidsMemberships> doInBackground(String... strings) {

        // Returned even when reading or parsing fails, so onPostExecute never gets null, only a
        // possibly empty or partial list, which a parse failure leaves unshown.
        List<ItemUnpaidsMemberships> listTJunpaidsMemberships = new ArrayList<>();

        Context context = activity.getApplicationContext();
        PreferencesSession preferencesSession = new PreferencesSession(context);

        // The endpoint depends on both idUser and option, and the same option later chooses the
        // messages and the adapter.
        String enlace = FitcoApp.getDebtsOrPaymentsFromMemberships(idUser,option);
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
            // getResponseCode sends the request. For a status of 400 or more,
            // HttpURLConnection.getInputStream throws IOException, so code keeps that status and
            // the list stays empty.
            code = urlConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));

            // Only the first line of the body is read, so the JSON array has to arrive on a single
            // line.
            String line = reader.readLine();

            JSONArray jsonObjectArray = new JSONArray(line);

            for (int i = 0; i < jsonObjectArray.length(); i++) {

                // getString throws JSONException on a missing key, which ends the loop and sets
                // code to 500.
                JSONObject jsonObjectTJunpaidsMemberships = jsonObjectArray.getJSONObject(i);

                ItemUnpaidsMemberships tempTJpayments= new ItemUnpaidsMemberships();
                tempTJpayments.setInvId(jsonObjectTJunpaidsMemberships.getString("invId"));
                tempTJpayments.setInvMembId(jsonObjectTJunpaidsMemberships.getString("invMembId"));
                tempTJpayments.setInvNum(jsonObjectTJunpaidsMemberships.getString("invNum"));
                tempTJpayments.setIdMemberships(jsonObjectTJunpaidsMemberships.getString("idMemberships"));
                tempTJpayments.setInsDate(jsonObjectTJunpaidsMemberships.getString("insDate"));
                tempTJpayments.setLessonName(jsonObjectTJunpaidsMemberships.getString("lessonName"));
                tempTJpayments.setPrice(jsonObjectTJunpaidsMemberships.getString("price"));
                tempTJpayments.setPaid(jsonObjectTJunpaidsMemberships.getString("paid"));
                tempTJpayments.setAmount(jsonObjectTJunpaidsMemberships.getString("amount"));

                // A negative amount makes the row's values be rebuilt. price becomes the absolute
                // amount and amount becomes price minus paid. For example, amount "-150" with paid
                // "50" gives price "150.0", paid "50.0" and amount "100.0". A zero or positive
                // amount leaves all three strings as received.
                Double temp = Double.parseDouble(tempTJpayments.getAmount());
                if (temp < 0) {
                    Double price = temp * -1;
                    tempTJpayments.setPrice(price.toString());
                    Double price2 = Double.parseDouble(tempTJpayments.getPrice());
                    Double paid = Double.parseDouble(tempTJpayments.getPaid());
                    Double amount = price2 - paid;
                    tempTJpayments.setPaid(paid.toString());
                    tempTJpayments.setAmount(amount.toString());

                }

                listTJunpaidsMemberships.add(tempTJpayments);
            }


        }
        catch (IOException | JSONException e) {
            e.printStackTrace();
            // Only a parse failure overrides the status. An IOException keeps whatever
            // getResponseCode returned, or 500 if it never returned.
            if (e instanceof JSONException) code = 500;
        }

        return listTJunpaidsMemberships;
    }

    @Override
    protected void onPostExecute(List<ItemUnpaidsMemberships> listTJunpaidsMemberships) {
        super.onPostExecute(listTJunpaidsMemberships);

        if (code==200){

            // A 200 with an empty array only shows a toast, and the RecyclerView keeps whatever
            // adapter it already had.
            if (listTJunpaidsMemberships.isEmpty()){
                Toast.makeText(activity,(option != 1) ? "No se encontraron membresías con deudas":"No se encontraron membresías con pagos",Toast.LENGTH_SHORT).show();
            }else{

                if(option == 0){
                    CellItemUserUnpaidsMemberships cellItemUserUnpaidsMemberships = new CellItemUserUnpaidsMemberships(activity,fm,listTJunpaidsMemberships);
                    recyclerViewMyDeudasMemberships.setAdapter(cellItemUserUnpaidsMemberships);
                }else{
                    CellItemUserPaidsMemberships cellItemUserPaidsMemberships = new CellItemUserPaidsMemberships(activity,fm,listTJunpaidsMemberships);
                    recyclerViewMyDeudasMemberships.setAdapter(cellItemUserPaidsMemberships);
                }


                recyclerViewMyDeudasMemberships.setHasFixedSize(true);
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                recyclerViewMyDeudasMemberships.setLayoutManager(linearLayoutManager);}



        }if(code==400){
            // This check belongs to a separate if chain, so after a 200 none of its branches
            // match. A 400 gets the same "not found" text as an empty 200. Statuses other than
            // 200, 400, 401 and 500 show nothing.
            Toast.makeText(activity,(option != 1) ? "No se encontraron membresías con deudas":"No se encontraron membresías con pagos",Toast.LENGTH_SHORT).show();
        }else if (code==401){
           // On a 401 the code calls clearData and then starts the login screen. The new-task and
           // clear-task flags leave login as the only screen in the task, and this activity
           // finishes.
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
