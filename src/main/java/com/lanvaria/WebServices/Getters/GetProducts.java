/*
 * Fetches the items sold by the current establishment and shows them in a RecyclerView, as an
 * AsyncTask. onPreExecute shows a blocking loading dialog. doInBackground sends an authorized GET
 * for the establishment's items, keeps the HTTP status in code and maps the JSON array to
 * ItemProducts objects. onPostExecute, on the UI thread, uses that status to fill the list, show a
 * toast or send the user to login after a 401, and dismisses the dialog afterwards in every case.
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

import com.lanvaria.CellItems.CellItemsProductos;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemProducts;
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
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetProducts extends AsyncTask<String,String,List<ItemProducts>> {
    Activity activity;
    FragmentManager fm;
    /**
     * Built in onPreExecute and dismissed at the end of onPostExecute, which depends on it having
     * been created first.
     */
    private Dialog dialogReload = null;
    private RecyclerView tiendaProductos;
    private String idUser;
    /**
     * Holds the HTTP status for onPostExecute. It starts at 500, so if no status is ever read, the
     * result is handled as a server error.
     */
    int code = 500;

    /**
     * Keeps the activity for dialog, toasts and navigation, the fragment manager passed to the
     * adapter, and the RecyclerView that will show the products.
     */
    public GetProducts(Activity activity, FragmentManager fm, RecyclerView tiendaProductos, String idUser) {
        this.activity = activity;
        this.fm = fm;
        this.idUser = idUser;
        this.tiendaProductos = tiendaProductos;
    }

    @Override
    protected void onPreExecute() {
        // Este método se ejecuta antes de que arranque el proceso
        // sirve para habilitar los recursos y adaptar las vistas

        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user can't dismiss it with back while products load.
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected List<ItemProducts> doInBackground(String... strings) {


        // Estableciendo preferencias desde el contexto de la aplicación
        Context context = activity.getApplicationContext();
        // Obtenemos datos de sesión y establecimiento actual
        PreferencesSession preferencesSession = new PreferencesSession(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        // Products are requested per establishment; this stored id becomes a path segment.
        String idEst = preferencesEstablishment.getId();
        // Array para contener los resultados
        List<ItemProducts> resultado = new ArrayList<>();
        // Generar el endpoint
        String path = FitcoApp.preUrl+"establishments/"+ idEst+"/items";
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
            // code is taken before the body because getInputStream throws on error statuses in
            // HttpURLConnection, and onPostExecute still needs the status to handle 401.
            code = myConnection.getResponseCode();
            BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
            // Only the first line is parsed, so the server's JSON array must be on one line.
            String salida = reader.readLine();
            JSONArray jsonarray = new JSONArray(salida);



            for (int i =0; i<jsonarray.length(); i++){
                JSONObject json_data = jsonarray.getJSONObject(i);
                ItemProducts itemProducts = new ItemProducts();
                // getString throws JSONException for a missing key, which stops the loop with
                // earlier products kept.
                itemProducts.setId(json_data.getString("id"));
                // The product name is read from the JSON key title.
                itemProducts.setName(json_data.getString("title"));
                itemProducts.setCategoryName(json_data.getString("categoryName"));
                String descricpcion = json_data.getString("description");
                // getString returns a JSON null as the text "null", so that text becomes an empty
                // description; for example, {"description": null} ends up as "".
                if (descricpcion.equals("null")) { descricpcion = ""; }
                itemProducts.setDescription(descricpcion);
                itemProducts.setPrice(json_data.getString("price"));
                // Every product gets the fixed type 1.
                itemProducts.setType(1);


                resultado.add(itemProducts);
            }



        } catch (IOException e) {
            // Errors are only logged, and the list returned holds whatever was parsed before the
            // failure.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultado;
    }

    @Override
    protected void onPostExecute(List<ItemProducts> listProducts) {
        super.onPostExecute(listProducts);
        // Only 200, 400, 401 and 500 have a case. Another status such as 404 shows nothing, and
        // the dialog is still dismissed after the switch.
        switch (code) {
            case 200: // manejo de respuestas exitosas
                // A 200 with an empty array shows the same toast as a 400.
                if (listProducts.isEmpty()){
                    Toast.makeText(activity, "No se encontraron productos disponibles", Toast.LENGTH_SHORT).show();
                }else {
                    CellItemsProductos adaptadorProductos = new CellItemsProductos(activity, fm, listProducts);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
                    // A vertical LinearLayoutManager is set before the adapter, so items are laid
                    // out one per row.
                    tiendaProductos.setLayoutManager(linearLayoutManager);
                    tiendaProductos.setAdapter(adaptadorProductos);
                }
                break;
            case 400: // valores inválidos o necesarios
                Toast.makeText(activity, "No se encontraron productos disponibles", Toast.LENGTH_SHORT).show();

                break;
            case 401: // sesión expirada
                // Functions.clearData runs first. Then ActivityLogin opens with NEW_TASK plus
                // CLEAR_TASK, which replaces the current task, and this activity is finished.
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
