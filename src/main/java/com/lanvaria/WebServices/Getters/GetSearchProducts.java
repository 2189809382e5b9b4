/*
 * Searches the current establishment's products for a text and shows the matches in a full-screen
 * dialog. onPreExecute puts up a loading dialog on the UI thread. doInBackground reads the
 * establishment id and authorization token from preferences, sends a GET and turns the JSON array
 * into ItemProducts. onPostExecute then branches on the HTTP status saved by doInBackground: it
 * shows the results, shows a toast, or sends the user to login. The code field is written on the
 * background thread and read on the UI thread, an order AsyncTask enforces; the loading dialog is
 * closed at the end of every branch.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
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
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchProducts extends AsyncTask<String, String, List<ItemProducts>> {

    Activity activity;
    FragmentManager fm;
    /**
     * Starts at 500, so if getResponseCode throws and no status is ever read, onPostExecute falls
     * into the server-error toast branch.
     */
    int code = HttpURLConnection.HTTP_INTERNAL_ERROR;
    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute, so onPostExecute relies
     * on onPreExecute having run first.
     */
    private Dialog dialogReload = null;
    /**
     * Passed to the URL builder as is; the strings given to execute() are ignored.
     */
    private String searchedText;

    public GetSearchProducts(Activity activity,FragmentManager fm, String searchedText){
        this.activity = activity;
        this.fm = fm;
        this.searchedText = searchedText;
    }

    @Override
    protected void onPreExecute(){
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back or an outside tap cannot hide the spinner while the request is
        // still running.
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected List<ItemProducts> doInBackground(String... strings) {

        Context context = activity.getApplicationContext();
        PreferencesSession sp_session = new PreferencesSession(context);
        PreferencesEstablishment sp_establishment = new PreferencesEstablishment(context);

        List<ItemProducts> productsBeanList = new ArrayList<>();
        ItemProducts productsBean;

        // The establishment id stored in preferences limits the search to that establishment.
        final String idEstablishment = sp_establishment.getId();

        // The search text goes into FitcoApp.itemsByEstablishmentWithFilter unencoded at this
        // point, unlike GetSearchServices, which calls Uri.encode itself.
        String Url = FitcoApp.itemsByEstablishmentWithFilter(idEstablishment, searchedText);
        URL url = null;
        try {
            url = new URL(Url);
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
        } catch (ProtocolException e) {
            e.printStackTrace();
        }


        //Request headers
        connection.setRequestProperty("Authorization", sp_session.getAuthorizationToken());

        try {

            // The status is read before the body because HttpURLConnection.getInputStream throws
            // IOException on 4xx and 5xx. A 401 therefore still leaves code at 401, with an empty
            // list.
            code = connection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()));
            // Only the first line is read, so the body must be a single-line JSON array; a body
            // split across lines fails to parse and the list stays empty.
            String temp = reader.readLine();
            JSONArray json = new JSONArray(temp);

            // Each element needs id, title, categoryName, description and price. A missing key
            // throws JSONException, which ends the loop and returns only the products parsed
            // before it.
            for(int i =0;i<json.length();i++) {
                JSONObject object = json.getJSONObject(i);

                productsBean = new ItemProducts();

                productsBean.setId(object.getString("id"));
                productsBean.setName(object.getString("title"));
                productsBean.setCategoryName(object.getString("categoryName"));

                String description = object.getString("description");
                // org.json's getString returns the text "null" for a JSON null, so that value is
                // turned into an empty description.
                if(description.equals("null")){
                    description = "";
                }

                productsBean.setDescription(description);
                productsBean.setPrice(object.getString("price"));
                productsBean.setType(1);

                productsBeanList.add(productsBean);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return productsBeanList;
    }

    @Override
    protected void onPostExecute(final List<ItemProducts> list) {
        super.onPostExecute(list);
        // A 200 whose body failed to parse also arrives here with an empty list and gets the "not
        // found" toast.
        if(code == HttpURLConnection.HTTP_OK){

            if (list.isEmpty()) {
                Toast.makeText(activity, "No se encontraron productos", Toast.LENGTH_SHORT).show();
            } else {
                final Dialog dialog = new Dialog(activity);

                // The font is loaded from assets on each successful search and applied only to the
                // title.
                Typeface typeFace = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
                dialog.setContentView(R.layout.dialog_search_products);
                // The layout is sized after setContentView so the dialog fills the screen instead
                // of wrapping its content.
                Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                dialog.getWindow().setBackgroundDrawableResource(R.color.colorWhite);

                Button btnCloseProductsDialog = (Button) dialog.findViewById(R.id.btnCloseProductsDialog);

                // The FragmentManager is passed through to the adapter for use by the product
                // rows.
                CellItemsProductos adapter = new CellItemsProductos(activity,fm,list);
                TextView txtTitulo      = (TextView) dialog.findViewById(R.id.tvTitle);
                txtTitulo.setTypeface(typeFace);
                RecyclerView RVSearchProducts = (RecyclerView) dialog.findViewById(R.id.RVSearchProducts);
                RVSearchProducts.setAdapter(adapter);
                RVSearchProducts.setHasFixedSize(true);
                RVSearchProducts.setLayoutManager(new LinearLayoutManager(activity));

                // Button to close Dialog

                btnCloseProductsDialog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        }
        else if(code == HttpURLConnection.HTTP_BAD_REQUEST) {
            Toast.makeText(activity, "No se encontraron productos", Toast.LENGTH_SHORT).show();
        }
        else if(code == HttpURLConnection.HTTP_UNAUTHORIZED) {
            // On 401 stored data is cleared and login starts with task-clearing flags, so back
            // cannot return to this screen; this activity is then finished.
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
        if(dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }
}
