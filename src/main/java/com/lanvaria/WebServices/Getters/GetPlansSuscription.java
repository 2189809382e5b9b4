/*
 * Fetches the current establishment's subscription plans from the web service and shows them in a
 * RecyclerView, as an AsyncTask. onPreExecute puts up a blocking loading dialog. doInBackground
 * sends an authorized GET, stores the HTTP status in the code field and parses the JSON array into
 * ItemMemberships objects. onPostExecute runs back on the UI thread and picks the outcome from
 * that status: fill the list, show a toast, or on 401 send the user to the login screen. The
 * dialog is dismissed last, whatever the status.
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

import com.lanvaria.CellItems.CellItemsSuscription;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemMemberships;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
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

public class GetPlansSuscription extends AsyncTask<String,String,ArrayList<ItemMemberships>> {

    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute, so onPostExecute relies
     * on onPreExecute having set it.
     */
    private Dialog dialogReload = null;
    private Activity activity;
    private RecyclerView RVPlans;
    private FragmentManager fm;
    /**
     * Holds the HTTP status for onPostExecute. It starts at 500, so if no status is ever read, the
     * result is handled as a server error.
     */
    private int code = 500;

    /**
     * Keeps the activity for the dialog, toasts and navigation, the fragment manager handed on to
     * the adapter, and the RecyclerView that receives the plans.
     */
    public GetPlansSuscription(Activity activity, FragmentManager fm, RecyclerView RVPlans) {
        this.activity = activity;
        this.fm = fm;
        this.RVPlans = RVPlans;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so a back press doesn't close it while the request runs; only
        // onPostExecute removes it.
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemMemberships> doInBackground(String... strings) {
        // Estableciendo preferencias desde el contexto de la aplicación
        Context context = activity.getApplicationContext();
        // Session preferences supply the Authorization header value, and establishment preferences
        // supply the id put into the path.
        PreferencesSession preferencesSession = new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);

        // Array para contener los resultados
        ArrayList<ItemMemberships> resultado = new ArrayList<>();

        String idEstablishment = preferencesEstablishment.getId();

        // Generar el endpoint
        String path = FitcoApp.preUrl+"establishments/"+ idEstablishment+"/plans?type=subscription";
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // abriendo la conexión
        HttpURLConnection myConnection = null;

        try {
            myConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // declarando el request method
        try {
            myConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        // declarando las cabeceras del request
        myConnection.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

        // Leer la respuesta y obtener los elementos
        try {
            // The status is read before the body, so code is set even when getInputStream throws,
            // as HttpURLConnection does for error statuses; a 401 response therefore still reaches
            // the 401 branch in onPostExecute.
            code = myConnection.getResponseCode();
            BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
            // Only the first line of the body is parsed, so the whole JSON array must arrive on
            // one line.
            String salida = reader.readLine();
            JSONArray jsonarray = new JSONArray(salida);

            // Each array element becomes one ItemMemberships. getString throws JSONException for a
            // missing key, which ends the loop but keeps the items already added.
            for (int i =0; i<jsonarray.length(); i++){
                JSONObject json_data = jsonarray.getJSONObject(i);
                ItemMemberships itemPlansSuscription = new ItemMemberships();

                itemPlansSuscription.setId(json_data.getString("id"));
                itemPlansSuscription.setName(json_data.getString("name"));
                itemPlansSuscription.setDescription(json_data.getString("description"));
                itemPlansSuscription.setPrice(json_data.getString("price"));
                itemPlansSuscription.setSessions(json_data.getString("sessions"));
                itemPlansSuscription.setMonths(json_data.getString("months"));
                itemPlansSuscription.setDays(json_data.getString("days"));
                // Every item built here gets the fixed type 2.
                itemPlansSuscription.setType(2);

                resultado.add(itemPlansSuscription);
            }
        } catch (IOException e) {
            // Failures are only logged, and the list is returned as far as it got, so
            // onPostExecute decides by code alone. For example, status 200 with a bad second
            // element shows just the first plan.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultado;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemMemberships> listPlans) {
        super.onPostExecute(listPlans);
            // Only 200, 400, 401 and 500 have a case. Any other status, such as 404, shows nothing
            // and only reaches the dialog dismissal below.
            switch (code) {
                case 200: // manejo de respuestas exitosas
                    // A 200 with an empty array shows the same toast as a 400.
                    if (listPlans.isEmpty()){
                        Toast.makeText(activity, "No se encontraron membresías de subscripción", Toast.LENGTH_SHORT).show();
                    }else {
                        CellItemsSuscription adaptadorSuscription = new CellItemsSuscription(activity, fm , listPlans);
                        RVPlans.setAdapter(adaptadorSuscription);
                        RVPlans.setHasFixedSize(true);
                        RVPlans.setLayoutManager(new LinearLayoutManager(activity));
                    }
                    break;
                case 400: // valores inválidos o necesarios
                    Toast.makeText(activity, "No se encontraron membresías de subscripción", Toast.LENGTH_SHORT).show();

                    break;
                case 401: // sesión expirada
                    // On an expired session Functions.clearData runs first. Then ActivityLogin
                    // starts with NEW_TASK plus CLEAR_TASK, so the existing task is replaced, and
                    // this activity is finished.
                    new Functions(activity).clearData();
                    Intent loginIntent = new Intent(activity, ActivityLogin.class);
                    loginIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(loginIntent);
                    activity.finish();
                    Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                    break;
                case 500: // error de servidor
                    Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                    break;
            }

        if(dialogReload.isShowing()){
            dialogReload.dismiss();
        }

    }
}
