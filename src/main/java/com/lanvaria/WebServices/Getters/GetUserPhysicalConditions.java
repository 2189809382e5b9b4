/*
 * Fetches the user's physical measurement records for a time window and draws the measurement
 * chosen by label as a line chart. onPreExecute shows a loading dialog that the user cannot
 * cancel. doInBackground builds a date range from time, sends a GET with the session token, and
 * keeps only records whose label id list contains label. It also stores the HTTP status in the
 * shared code field. onPostExecute branches on that code, drawing the chart through generateChart
 * on 200, and then dismisses the dialog.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemSpinnerMedidas;
import com.lanvaria.R;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUserPhysicalConditions extends AsyncTask<String, String, ArrayList<ItemSpinnerMedidas>>{

    /**
     * Chart that generateChart fills; it must already be laid out in the activity's view tree.
     */
    private LineChartView lineChartView;
    /**
     * Used only to build the y axis name, so it should already hold the unit text to display.
     */
    private String unit;
    /**
     * Expected to be "semana", "mes" or "tres". It sets both the date window and the chart title,
     * and each of the two falls back in its own way on any other value.
     */
    private String time;
    private Dialog dialogReload = null;
    /**
     * Stays 500 unless a response code is read, so a failure before the request completes takes
     * the server error branch.
     */
    int code = 500;
    FragmentManager fm;
    Activity activity;
    /**
     * Measurement id searched for in every record's labelsIds list, both when filtering records
     * and when picking the value to plot.
     */
    private int label;
    public GetUserPhysicalConditions(Activity activity, FragmentManager fm, LineChartView lineChartView, int label, String unit, String time) {
        this.activity = activity;
        this.fm = fm;
        this.lineChartView = lineChartView;
        this.label = label;
        this.unit = unit;
        this.time = time;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The dialog cannot be cancelled, so the screen stays blocked until onPostExecute
        // dismisses it.
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemSpinnerMedidas> doInBackground(String... strings) {
        Context context = activity.getApplicationContext();

        PreferencesUser pu= new PreferencesUser(context);
        PreferencesSession ps= new PreferencesSession(context);

        String idUser = pu.getId();

        // An unknown time key leaves days at 0, so fromDate and toDate are both today.
        int days = 0;

        switch (time){
            case "semana":
                days = 7;
                break;
            case "mes":
                days = 30;
                break;
            case "tres":
                days = 90;
                break;
        }

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        Calendar calendar = Calendar.getInstance();
        // Moves back by days to get the start of the range, then forward by the same amount to
        // return to today. For "mes", fromDate is 30 days before today and toDate is today, both
        // as yyyy-MM-dd.
        calendar.add(Calendar.DATE, -days);
        String fromDate = dateFormat.format(calendar.getTime());
        calendar.add(Calendar.DATE, days);
        String toDate = dateFormat.format(calendar.getTime());

        String urlPhysicalConditions = FitcoApp.getPhysicalConditions(idUser, fromDate, toDate);

        ArrayList<ItemSpinnerMedidas> itemSpinnerMedidasArrayList = new ArrayList<>();
        HttpURLConnection httpURLConnection = null;
        URL url = null;
        try {
            url = new URL(urlPhysicalConditions);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            httpURLConnection = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            httpURLConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        // The stored session token is sent as is in the Authorization header.
        httpURLConnection.setRequestProperty("Authorization", ps.getAuthorizationToken());

        try {
            // The code is stored before the body is read. HttpURLConnection's getInputStream
            // throws IOException for statuses of 400 and up, so in that case the list stays empty
            // and onPostExecute still sees the real status.
            code = httpURLConnection.getResponseCode();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(httpURLConnection.getInputStream()));
            // Only the first line of the body is parsed, so the whole JSON array must arrive on
            // one line.
            JSONArray jsonRoot = new JSONArray(bufferedReader.readLine());
            int size = jsonRoot.length();
            for (int i= 0; i < size; i++){
                JSONObject jsonChild = jsonRoot.getJSONObject(i);

                // labelsIds is a string that holds a JSON array, so it is parsed on its own.
                JSONArray jsonLabels = new JSONArray(jsonChild.getString("labelsIds"));

                boolean valid = false;

                for (int j =0; j< jsonLabels.length(); j++){
                    if (jsonLabels.getInt(j) == label){
                        valid=true;
                        break;
                    }
                }

                // Records whose id list lacks label are dropped, so every record that reaches
                // generateChart contains label.
                if (valid){
                    ItemSpinnerMedidas itemSpinnerMedidas = new ItemSpinnerMedidas();
                    itemSpinnerMedidas.setDate(jsonChild.getString("date"));
                    itemSpinnerMedidas.setLabels(jsonChild.getString("labels"));
                    itemSpinnerMedidas.setLabelsIds(jsonChild.getString("labelsIds"));
                    itemSpinnerMedidas.setValues(jsonChild.getString("values"));
                    itemSpinnerMedidas.setUnits(jsonChild.getString("units"));
                    itemSpinnerMedidasArrayList.add(itemSpinnerMedidas);
                }
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return itemSpinnerMedidasArrayList;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemSpinnerMedidas> itemSpinnerMedidas) {
        super.onPostExecute(itemSpinnerMedidas);

        if(code == 200){
            // An empty 200 result still goes to generateChart, which then draws a single zero
            // point.
            if(itemSpinnerMedidas.isEmpty()){
                Toast.makeText(activity, "Aún no hay registros para mostrar", Toast.LENGTH_SHORT).show();
            }

            generateChart(itemSpinnerMedidas);
        }else{if(code == 400){
            Toast.makeText(activity, "No se encontraron registros aún", Toast.LENGTH_SHORT).show();
        }else{
            if(code == 401){
                // On 401 the stored data is cleared and login opens in a new task with the old one
                // cleared. This activity is finished as well.
                Functions functions = new Functions(activity);
                functions.clearData();
                Intent intentLogin = new Intent(activity, ActivityLogin.class);
                intentLogin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intentLogin);
                activity.finish();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
            }else{
                if(code == 500){
                    Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                }
            }
        }

        }

        // Runs after every branch, including the 401 branch that finishes the activity.
        if (dialogReload.isShowing()){
            dialogReload.dismiss();
        }
    }

    /**
     * Plots one point per record at x = its list index. A JSONException or ParseException from any
     * record stops the method before setLineChartData, so the chart keeps its previous data.
     */
    public void generateChart(ArrayList<ItemSpinnerMedidas> itemSpinnerMedidasArrayList) {

        try {
            List<AxisValue> axisValues = new ArrayList<>();
            List<PointValue> pointValues = new ArrayList<>();

            int size = itemSpinnerMedidasArrayList.size();

            if(size>0){
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat sdf2 = new SimpleDateFormat("dd/MM");
                // labelIndex is not reset for each record. If a record's list lacks label, the index
                // found for the previous record is used.
                int labelIndex = 0;

                for (int i = 0; i < size; i++) {

                    JSONArray JsonLabels = new JSONArray(itemSpinnerMedidasArrayList.get(i).getLabelsIds());

                    for(int j = 0; j<JsonLabels.length(); j++){
                        if(JsonLabels.getInt(j) == label){
                            labelIndex=j;
                            break;
                        }
                    }

                    // Reformats yyyy-MM-dd to dd/MM, which drops the year and puts the day first.
                    String date = sdf2.format(sdf.parse(itemSpinnerMedidasArrayList.get(i).getDate()));
                    axisValues.add(new AxisValue(i, date.toCharArray()));

                    JSONArray jsonArray = new JSONArray(itemSpinnerMedidasArrayList.get(i).getValues());
                    // values runs parallel to the label id list: the entry at labelIndex is this
                    // record's measurement for label.
                    pointValues.add(new PointValue(i, Float.valueOf(jsonArray.get(labelIndex).toString())));
                }
            }else{
                // With no records, a single point at (0,0) with a blank axis label is used so the
                // chart still has data.
                axisValues.add(new AxisValue(0, "".toCharArray()));
                pointValues.add(new PointValue(0, 0));
            }



            // Color.parseColor needs the color resource's string form to be a # hex value such as
            // #RRGGBB.
            String colorSystem = activity.getResources().getString(R.color.colorSecondary);

            Line line = new Line(pointValues);
            line.setColor(Color.parseColor(colorSystem));
            line.setCubic(true);
            line.setHasLabels(true);
            line.setHasLines(true);

            List<Line> lines = new ArrayList<>();
            lines.add(line);

            LineChartData data = new LineChartData();
            data.setLines(lines);

            // The title is "mensual" for "mes" and "trimestral" for "tres"; anything else,
            // including unknown keys, keeps "semanal".
            String title = "semanal";

            if ("mes".equals(time)){
                title = "mensual";
            }else{
                if ("tres".equals(time)){
                    title = "trimestral";
                }
            }

            Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");

            String colorText = activity.getResources().getString(R.color.colorContentText);

            Axis axis = new Axis();
            axis.setName("Progreso " + title);
            axis.setTypeface(typeface);
            axis.setValues(axisValues);
            axis.setTextSize(15);
            axis.setTextColor(Color.parseColor(colorText));
            data.setAxisXBottom(axis);

            Axis yAxis = new Axis();
            yAxis.setName("Medidas  " + unit);
            yAxis.setTypeface(typeface);
            yAxis.setTextColor(Color.parseColor(colorText));
            yAxis.setTextSize(15);
            data.setAxisYLeft(yAxis);

            lineChartView.setLineChartData(data);

            // resetViewports makes the chart compute its maximum viewport from the new data before
            // that viewport is copied below.
            lineChartView.resetViewports();

            Viewport viewPort = new Viewport(lineChartView.getMaximumViewport());
            // Widens the right edge by 0.4 x units and pins the bottom at 0, so the y axis starts
            // at zero whatever the smallest value is. Both the maximum and the current viewport
            // are set, so the whole adjusted range is shown.
            viewPort.right +=0.4;
            viewPort.bottom = 0;
            lineChartView.setMaximumViewport(viewPort);
            lineChartView.setCurrentViewport(viewPort);
        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

    }
}
