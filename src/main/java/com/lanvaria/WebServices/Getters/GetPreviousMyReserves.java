/*
 * Loads a given user's past reserves from the web service and lists them in a RecyclerView, as an
 * AsyncTask. onPreExecute shows a blocking loading dialog. doInBackground stamps the request path
 * with the device's current date and time, sends an authorized GET, stores the HTTP status in code
 * and turns the JSON array into ItemAsistenciasPasadas objects. onPostExecute then acts on that
 * status on the UI thread: it fills the list, shows a toast, or on 401 returns to login. The
 * dialog is dismissed after every outcome.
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

import com.lanvaria.CellItems.CellItemsAsistenciasPasadas;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemAsistenciasPasadas;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetPreviousMyReserves extends AsyncTask<String,String,ArrayList<ItemAsistenciasPasadas>> {

    /**
     * Created in onPreExecute and dismissed at the end of onPostExecute, which relies on it having
     * been set first.
     */
    private Dialog dialogReload = null;
    private Activity activity;
    private RecyclerView RVReservs;
    private FragmentManager fm;
    /**
     * Holds the HTTP status for onPostExecute. It starts at 500, so if no status is ever read, the
     * result is handled as a server error.
     */
    private int code = 500;
    /**
     * User whose reserves are requested; it comes from the caller and goes into the path
     * unchanged.
     */
    private String idUser;

    public GetPreviousMyReserves(Activity activity, FragmentManager fm, RecyclerView RVReservs, String idUser) {
        this.activity = activity;
        this.fm = fm;
        this.RVReservs = RVReservs;
        this.idUser = idUser;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so the user can't close it by pressing back while the request is in
        // flight.
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemAsistenciasPasadas> doInBackground(String... strings) {
        // Estableciendo preferencias desde el contexto de la aplicación
        Context context = activity.getApplicationContext();
        // Only session preferences are read here, for the Authorization header; the user id comes
        // from the constructor.
        PreferencesSession preferencesSession = new PreferencesSession(context);

        // Array para contener los resultados
        ArrayList<ItemAsistenciasPasadas> resultado = new ArrayList<>();

        // Fecha y hora actuales (zona horaria del dispositivo) para consultar las reservas pasadas
        String currentDate;
        String currentTime;
        // Both formats use the device's default locale and time zone. HH is the 24-hour field, so
        // 3:05:09 pm becomes 15:05:09.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        currentDate = dateFormat.format(new Date());
        // Date and time come from two separate Date objects, each taken when its own format call
        // runs.
        currentTime = timeFormat.format(new Date());

        // Generar el endpoint
        String path = FitcoApp.preUrl+"users/"+ idUser+"/reserves/"+currentDate+"/"+currentTime+"/-30";
        // The path ends with the current date, the current time and a fixed -30 segment, for
        // example users/<id>/reserves/<yyyy-MM-dd>/15:05:09/-30.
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
            // Reading the status first keeps code set even if getInputStream then throws, as
            // HttpURLConnection does for error statuses, so onPostExecute can still react to 400
            // or 401.
            code = myConnection.getResponseCode();
            BufferedReader reader = new BufferedReader(new InputStreamReader(myConnection.getInputStream()));
            // Only the first line of the body is parsed, so the JSON array has to arrive on a
            // single line.
            String salida = reader.readLine();
            JSONArray jsonarray = new JSONArray(salida);

            for (int i =0; i<jsonarray.length(); i++){
                JSONObject json_data = jsonarray.getJSONObject(i);
                ItemAsistenciasPasadas itemAsistensiaPasadas = new ItemAsistenciasPasadas();

                // Nine fields are copied under names that differ from the JSON keys; for example,
                // disciplineName goes to setClase and typeReserve to setTipo. getString returns
                // the text form of non-string values, so a numeric rating of 4 arrives as "4".
                itemAsistensiaPasadas.setClase(json_data.getString("disciplineName"));
                itemAsistensiaPasadas.setInstructor(json_data.getString("instructorName"));
                itemAsistensiaPasadas.setDate(json_data.getString("dateLesson"));
                itemAsistensiaPasadas.setHour(json_data.getString("startTime"));
                itemAsistensiaPasadas.setStars(json_data.getString("rating"));
                itemAsistensiaPasadas.setTipo(json_data.getString("typeReserve"));
                itemAsistensiaPasadas.setReserveId(json_data.getString("reserveId"));
                itemAsistensiaPasadas.setLessonRecordId(json_data.getString("lessonRecordId"));
                itemAsistensiaPasadas.setRoomLayout(json_data.getString("roomLayoutPosition"));

                resultado.add(itemAsistensiaPasadas);
            }
        } catch (IOException e) {
            // Errors are only logged, and the items parsed so far are still returned. A missing
            // key in the third element, for example, leaves two rows to show when the status was
            // 200.
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resultado;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemAsistenciasPasadas> listAsistenciasPasadas) {
        super.onPostExecute(listAsistenciasPasadas);
            // Runs on the UI thread after doInBackground. Statuses other than 200, 400, 401 and
            // 500 match no case and only lead to the dialog being dismissed.
            switch (code) {
                case 200: // manejo de respuestas exitosas
                    if (listAsistenciasPasadas.isEmpty()){
                        Toast.makeText(activity, "No se encontraron asistencias pasadas", Toast.LENGTH_SHORT).show();
                    }else {
                        CellItemsAsistenciasPasadas adaptadorAsistenciasPasadas = new CellItemsAsistenciasPasadas(activity, fm, listAsistenciasPasadas);
                        RVReservs.setAdapter(adaptadorAsistenciasPasadas);
                        RVReservs.setHasFixedSize(true);
                        RVReservs.setLayoutManager(new LinearLayoutManager(activity));
                    }
                    break;
                case 400: // valores inválidos o necesarios
                    Toast.makeText(activity, "No se encontraron asistencias pasadas", Toast.LENGTH_SHORT).show();

                    break;
                case 401: // sesión expirada
                    // Functions.clearData runs before navigation. ActivityLogin then opens with
                    // NEW_TASK and CLEAR_TASK, which replace the current task, and this activity
                    // finishes.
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
