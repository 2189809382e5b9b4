/*
 * Posts the email and password as JSON on a worker thread. On a 200 response it builds one
 * ItemLogin per entry of the response's data array, and the list goes back to the UI thread.
 * onPostExecute shows the list in a full-screen dialog through CellItemBranchByUser with the
 * search row hidden, and passes the adapter that dialog so a pick can close it. Other statuses
 * show a toast, and a 401 also redirects to login. The loading dialog is closed after handling any
 * status.
 */
package com.lanvaria.WebServices.Setters;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CellItemBranchByUser;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemLogin;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Logs the user in at auth/login, stores the session token and shows the user's centres in a
 * dialog; picking one (CellItemBranchByUser) stores user and centre and opens the main screen.
 */
public class SetLogin extends AsyncTask<String, String, ArrayList<ItemLogin>> {

    private Activity activity;
    private Dialog dialogReload = null;
    /**
     * Starts at 500, so a network failure before any status arrives is reported as a server error.
     */
    private int code = 500;
    private String email, password;

    public SetLogin(Activity activity, String email, String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemLogin> doInBackground(String... params) {

        // Always returned, even when empty. If a row fails to parse, the rows added before it stay
        // in the list, and because code is already 200 the dialog still opens with that partial
        // list.
        ArrayList<ItemLogin> listBranch = new ArrayList<>();

        try {
            URL url = new URL(FitcoApp.preUrl + "auth/login");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");

            // JSONObject.quote escapes quotes, backslashes and control characters, so an email or
            // password containing a double quote still yields valid JSON.
            String jsonInput = "{\"email\":" + JSONObject.quote(email) + ",\"password\":" + JSONObject.quote(password) + "}";

            OutputStream os = conn.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            os.write(jsonInput.getBytes());
            os.flush();

            // Reading the status sends the request. The body is read only on 200, so nothing is
            // read for error statuses.
            code = conn.getResponseCode();
            if (code == 200) {
                BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                // Only the first line of the body is parsed, so the response must arrive as
                // one-line JSON.
                JSONObject response = new JSONObject(br.readLine());

                // Runs before any row is parsed, so the token from this response is handled even
                // if a later row fails.
                new PreferencesSession(activity.getApplicationContext(), response.getString("access_token"), response.getString("token_type"));

                // One row per centre of the user.
                JSONArray data = response.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    JSONObject row = data.getJSONObject(i);

                    ItemLogin item = new ItemLogin();
                    // Every field is read with getString, so a row that lacks any of these keys
                    // throws a JSONException and ends the loop at that row.
                    item.setIdUser(row.getString("idUser"));
                    item.setEstablishmentId(row.getString("establishmentId"));
                    item.setEstablishmentName(row.getString("establishmentName"));
                    item.setOrganizationId(row.getString("organizationId"));
                    item.setLogoEstablishment(row.getString("logoEstablishment"));
                    item.setInsUser(row.getString("insUser"));
                    item.setDni(row.getString("dni"));
                    item.setCurrency(row.getString("currency"));
                    item.setName(row.getString("name"));
                    item.setLastname(row.getString("lastname"));
                    item.setCellphone(row.getString("cellphone"));
                    item.setBirthDate(row.getString("birthDate"));
                    item.setGender(row.getString("gender"));
                    item.setPhoto(row.getString("photo"));
                    item.setPlatform(row.getString("platform"));
                    item.setEmail(row.getString("email"));
                    item.setCurrencyPayu(row.getString("currencyPayu"));
                    item.setCurrencyStripe(row.getString("currencyStripe"));
                    item.setStatusRecurrentClients(row.getString("statusRecurrentClients"));
                    item.setStatusWaitingList(row.getString("statusWaitingList"));
                    item.setStatusModeCine(row.getString("statusModeCine"));
                    item.setStatusOnsitePaymentMembership(row.getString("statusOnsitePaymentMembership"));
                    item.setShareBd(row.getString("shareBd"));
                    // The credentials array is kept as its JSON text.
                    item.setCredentials(row.getString("credentials"));
                    listBranch.add(item);
                }
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return listBranch;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemLogin> listBranch) {
        super.onPostExecute(listBranch);

        // On 200 the dialog opens even when the data array was empty.
        if (code == 200) {
            final Dialog dialog = new Dialog(activity);
            dialog.setContentView(R.layout.dialog_list_all_estabilishments);
            // Full-screen layout; requireNonNull makes a dialog without a window fail at this
            // point.
            Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setBackgroundDrawableResource(R.drawable.button_degrad);

            RelativeLayout relativeLayoutSearch = dialog.findViewById(R.id.rlSearchCenter);
            // The layout's search row is hidden, so only the list is shown.
            relativeLayoutSearch.setVisibility(View.GONE);

            RecyclerView recyclerVwListBranchOffice = dialog.findViewById(R.id.recyclerVwListBranchOffice);
            recyclerVwListBranchOffice.setAdapter(new CellItemBranchByUser(activity, listBranch, dialog));
            recyclerVwListBranchOffice.setHasFixedSize(true);
            // The layout manager is set after the adapter; the list is drawn once the dialog is
            // shown.
            recyclerVwListBranchOffice.setLayoutManager(new LinearLayoutManager(activity));
            dialog.show();
        } else if (code == 400) {
            Toast.makeText(activity, "Datos incorrectos. Volver a intentar ", Toast.LENGTH_SHORT).show();
        } else if (code == 401) {
            // A 401 from the login call itself takes the same redirect-and-toast path as the other
            // tasks.
            Functions functions = new Functions(activity);
            functions.redirectToLogin();
            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
        } else if (code == 500) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }
}
