/*
 * Shows the seat layout of a lesson as a grid of cells and lets the user pick one seat. If the
 * lesson has no id yet, doInBackground first POSTs a lesson record built from objLesson and stores
 * the returned id in it. It then GETs the room's custom layout for that lesson, collecting
 * occupied positions in listocuped, the layout's positions in posicionesList and the grid size in
 * rows and cols. onPostExecute reacts to code; on 200, createMC fills the TableLayout, marking
 * occupied and instructor positions and handling taps through the shared pressed field.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Inicio.ActivityLogin;
import com.lanvaria.Items.ItemLessons;
import com.lanvaria.Items.ItemRoomJsonString;
import com.lanvaria.Items.ItemRoomLayout_ModoCine;
import com.lanvaria.Items.ItemRoomOcuped;
import com.lanvaria.Items.ItemRoomPosiciones;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesRoomModeCine;
import com.lanvaria.SharedPreferences.PreferencesSession;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.FitcoApp;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetRoomLayout_ModoCine extends AsyncTask<String, String, List<ItemRoomPosiciones>> {
    /**
     * Starts at 200 so a lesson that already has an id goes straight to the layout request. Both
     * requests overwrite it.
     */
    int code = 200;

    /**
     * Holds the layout string of the last entry in the layout response. That string supplies rows,
     * cols and positions, and it is echoed in the createMC error log.
     */
    private String layoutJson = "";
    /**
     * Tag of the selected cell in "col,row" form, or "-1,-1" when none is selected. The click
     * handlers of every cell share it, so only one seat can be picked at a time.
     */
    private String pressed = "-1,-1";

    private List<ItemRoomPosiciones> posicionesList = new ArrayList<>();
    private List<ItemRoomLayout_ModoCine> listdata = new ArrayList<>();
    private List<ItemRoomOcuped> listocuped = new ArrayList<>();

    private int cols = 0;
    private int rows = 0;

    private ItemLessons objLesson;
    private TableLayout modoCine;

    Activity activity;
    FragmentManager fm;

    public GetRoomLayout_ModoCine(Activity activity, FragmentManager fm, ItemLessons objLesson, TableLayout modoCine) {
        this.activity = activity;
        this.fm = fm;
        this.objLesson = objLesson;
        this.modoCine = modoCine;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<ItemRoomPosiciones>  doInBackground(String... strings) {
        Context contexto = activity.getApplicationContext();
        PreferencesSession session = new PreferencesSession(contexto);
        PreferencesUser pref = new PreferencesUser(contexto);

        String insUser = pref.getId();

        URL urlPost = null;
        HttpURLConnection connectionPost = null;

        // An empty id means no record exists for this lesson yet. The POST creates one so the
        // layout request below has a lesson id for its query string.
        if (objLesson.getId().isEmpty()) {
            try {
                urlPost = new URL(FitcoApp.preUrl + "lessons/lesson-record");
                Log.d("url", String.valueOf(urlPost));
                connectionPost = (HttpURLConnection)urlPost.openConnection();
                connectionPost.setDoOutput(true);
                connectionPost.setRequestMethod("POST");
                connectionPost.setRequestProperty("Authorization", session.getAuthorizationToken());
                connectionPost.setRequestProperty("Content-Type", "application/json");

                ArrayList<String> instructorIds = objLesson.getInstructorIds();
                String instructors = "";
                int countInstructors = instructorIds.size();
                // Each id is inserted unquoted: for ids 3 and 7 the loop builds {"id":3},{"id":7},
                // and the substring below removes the final comma.
                for(int i = 0; i < countInstructors; i++){
                    instructors = instructors + String.format("{\"id\":%1$s}," ,instructorIds.get(i));
                }

                // With no instructor ids, instructors stays empty and so does the JSON array.
                int lengthInstructors = Math.max(0, instructors.length() - 1);
                instructors = instructors.substring(0, lengthInstructors);

                // The body is concatenated by hand. The date and times are quoted, while ids and
                // occupancy go in bare. The same date fills both startDate and untilDate, so the
                // record covers a single day.
                String stringPost = "{\"lessonId\": " + objLesson.getLessonId()
                        + ",\"startDate\": \"" + objLesson.getDate()
                        + "\",\"untilDate\": \"" + objLesson.getDate()
                        + "\",\"startTime\": \"" + objLesson.getHourStart()
                        + "\",\"endTime\": \"" + objLesson.getHourFinish()
                        + "\",\"occupancy\": " + objLesson.getOccupancy()
                        + ",\"romId\": " + objLesson.getIdRoom()
                        + ",\"insUser\": \"" + insUser
                        + "\",\"instructors\": [" + instructors
                        + "]}" ;

                OutputStream os = connectionPost.getOutputStream();
                os.write(stringPost.getBytes());
                os.flush();

                // Reading the status sends the request. Only 200 continues on to the layout
                // request.
                code = connectionPost.getResponseCode();
                Log.d("JSON", stringPost);
                Log.d("code", String.valueOf(code));
                if (code == 200) {
                    InputStreamReader salida = new InputStreamReader(connectionPost.getInputStream());
                    BufferedReader readerBuffered = new BufferedReader(salida);
                    JSONObject objJsonPost = new JSONObject(readerBuffered.readLine());
                    // The new id is written into objLesson itself, so the caller's object now has
                    // an id and another run with the same object skips the POST.
                    objLesson.setId(objJsonPost.getJSONObject("data").get("id").toString());

                } else if (code == 400) {
                    InputStreamReader salida = new InputStreamReader(connectionPost.getErrorStream());
                    return posicionesList;
                } else {
                    // Any other status, such as 401 or 500, ends the task too; onPostExecute
                    // reports it.
                    return posicionesList;
                }

            } catch (Exception e) {
                // Any failure while building, sending or reading the record, including a 200 body
                // without data.id, is reported as 400, which shows the no-places toast.
                code = 400;
                return posicionesList;
            }
        }

        // The object is not kept; only the constructor call matters. It receives the no-selection
        // value "-1,-1" and an empty label before the grid exists, while a cell tap later passes
        // the current selection and the cell's text.
        PreferencesRoomModeCine prefMC = new PreferencesRoomModeCine(contexto,"-1,-1", "");

        // For room 5 and lesson 12 this gives preUrl + "lessons/5/custom-layout?lesson=12".
        String uriGet = FitcoApp.preUrl + "lessons/" + objLesson.getIdRoom() + "/custom-layout?lesson=" + objLesson.getId();

        URL url = null;
        try {
            url = new URL(uriGet);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection connectionGet = null;
        try {
            connectionGet = (HttpURLConnection) url.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }


        try {
            connectionGet.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
        connectionGet.setRequestProperty("Authorization", session.getAuthorizationToken());


        // A record created above left code at 200: the layout's own status replaces it, and a
        // request that gets none takes the server-error branch.
        code = 500;
        try {

            // As in the record request, the status is kept when the body later fails to parse. A
            // 200 with a bad body still calls createMC with whatever rows, cols and positions were
            // read before the failure.
            code = connectionGet.getResponseCode();

            BufferedReader readerGet = new BufferedReader(new InputStreamReader(connectionGet.getInputStream()));

            JSONObject jsonObjectGet = new JSONObject(readerGet.readLine());

            JSONArray jsonArrayGet = jsonObjectGet.getJSONArray("data");

            // Every entry adds one item to listdata and one occupied position to listocuped.
            // layoutJson is overwritten on each pass, so only the last entry's layout is drawn.
            for (int i = 0; i < jsonArrayGet.length(); i++) {
                JSONObject objJsonGet = jsonArrayGet.getJSONObject(i);

                ItemRoomLayout_ModoCine itemRoomModoCine = new ItemRoomLayout_ModoCine();
                ItemRoomOcuped itemRoomOcuped = new ItemRoomOcuped();

                itemRoomModoCine.setId(objJsonGet.getString("id"));
                itemRoomModoCine.setLayout(objJsonGet.getString("layout"));
                itemRoomModoCine.setRoomOccupacy(objJsonGet.getString("roomOccupacy"));
                itemRoomModoCine.setLayoutPositionType(objJsonGet.getString("layoutPositionType"));

                itemRoomOcuped.setXo(objJsonGet.getString("layoutPositionX"));
                itemRoomOcuped.setYo(objJsonGet.getString("layoutPositionY"));

                layoutJson = objJsonGet.getString("layout");

                listdata.add(itemRoomModoCine);
                listocuped.add(itemRoomOcuped);
            }

            // The layout JSON carries cols, rows and a positions array, where each position has x,
            // y, type and number.
            JSONObject jsonObject = new JSONObject(layoutJson);

            ItemRoomJsonString itemRoomJsonModoCine = new ItemRoomJsonString();
            itemRoomJsonModoCine.setCols(jsonObject.getInt("cols"));
            cols = itemRoomJsonModoCine.getCols();
            itemRoomJsonModoCine.setRows(jsonObject.getInt("rows"));
            rows = itemRoomJsonModoCine.getRows();

            JSONArray jsonArray = jsonObject.getJSONArray("positions");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject c = jsonArray.getJSONObject(i);

                ItemRoomPosiciones itemRoomPosiciones = new ItemRoomPosiciones();
                itemRoomPosiciones.setX(c.getInt("x"));
                itemRoomPosiciones.setY(c.getInt("y"));
                itemRoomPosiciones.setType(c.getString("type"));
                itemRoomPosiciones.setNumber(c.getInt("number"));
                posicionesList.add(itemRoomPosiciones);
            }


        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return posicionesList;
    }

    @Override
    protected void onPostExecute(List<ItemRoomPosiciones> items) {
        super.onPostExecute(items);
        // Statuses other than 200, 400, 401 and 500 show nothing.
        if (code == 200) {
            createMC();
        } else if (code == 400) {
            Toast.makeText(activity, "No se encontraron lugares disponibles", Toast.LENGTH_SHORT).show();

        } else if (code == 401) {
            // On 401 the task calls clearData, replaces the task with ActivityLogin, finishes this
            // activity and then shows the session-expired toast.
            Functions functions = new Functions(activity);
            functions.clearData();

            Intent inicio = new Intent(activity, ActivityLogin.class);
            inicio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(inicio);
            activity.finish();

            Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();

        } else if (code == 500) {
            Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Adds rows TableRows of cols cells each to modoCine. Cells start invisible, so only cells
     * named in posicionesList appear. Any exception or error thrown while building is caught and
     * logged together with layoutJson.
     */
    private void createMC(){

        try {
            for (int row = 0; row < rows; row++) {

                // row
                TableRow rowElement = new TableRow(activity);
                modoCine.addView(rowElement);

                for (int col = 0; col < cols; col++) {
                    // The column comes first so tags match the positions' "x,y" strings: with 3
                    // cols and 2 rows, the first row holds "0,0", "1,0" and "2,0".
                    final String cellTag = "" + col + "," + row;

                    final TextView cellToAdd = new TextView(activity);
                    cellToAdd.setGravity(Gravity.CENTER);
                    cellToAdd.setPadding(10, 10, 10, 10);
                    cellToAdd.setBackgroundResource(R.color.colorTerciary);
                    Resources resources = activity.getResources();
                    Drawable drawable = resources.getDrawable(R.drawable.border_items);
                    cellToAdd.setTextColor(Color.BLACK);
                    cellToAdd.setVisibility(View.INVISIBLE);
                    cellToAdd.setBackground(drawable);
                    cellToAdd.setElevation(10f);
                    cellToAdd.setTextSize(22);
                    cellToAdd.setText(cellTag);
                    cellToAdd.setTag(cellTag);

                    // Every position is compared with this cell. A match makes the cell visible
                    // and shows the position's number.
                    for (int index = 0; index < posicionesList.size() ; index++){

                        String stringPosicionesList = String.valueOf(posicionesList.get(index).getX()) + "," + String.valueOf(posicionesList.get(index).getY());

                        int number = posicionesList.get(index).getNumber();

                        //Elementos Obligados
                        if(cellTag.equals(stringPosicionesList)){

                            //Lugares OCUPADOS
                            for(int index2 = 0; index2 < listocuped.size(); index2++){

                                String xo = listocuped.get(index2).getXo();
                                String yo = listocuped.get(index2).getYo();
                                int y = -1;
                                int x = -1;
                                String stringListocuped = "";

                                // An empty X leaves x and y at -1, giving "-1,-1", which no cell
                                // tag equals because tags start at 0.
                                if(xo.equals("")){
                                }else{
                                    x = Integer.parseInt(xo);
                                    y = Integer.parseInt(yo);
                                }

                                stringListocuped = "" + x + "," + y;

                                if(cellTag.equals(stringListocuped)){
                                    // Color resources are read as text and passed to
                                    // Color.parseColor. An occupied seat is disabled and tinted
                                    // with colorContentText, with white text.
                                    String colorOcuped = activity.getResources().getString(R.color.colorContentText);
                                    cellToAdd.setVisibility(View.VISIBLE);
                                    cellToAdd.setText(String.valueOf(number));
                                    cellToAdd.setEnabled(false);
                                    cellToAdd.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorOcuped)));
                                    cellToAdd.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));

                                }
                            }

                            //Instructores
                            cellToAdd.setVisibility(View.VISIBLE);
                            // The number is set again after the occupied check, so every matching
                            // position shows its number whether it is occupied or not.
                            cellToAdd.setText(String.valueOf(number));
                            // Type "1" marks an instructor position. It is tinted colorSecondary,
                            // disabled, and shows the first character of the lesson's instructors
                            // text in place of the number.
                            if(posicionesList.get(index).getType().equals("1")){
                                String colorPrimery = activity.getResources().getString(R.color.colorSecondary);
                                cellToAdd.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorPrimery)));
                                cellToAdd.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                                // A lesson without instructors leaves the cell empty.
                                cellToAdd.setText(objLesson.getInstructors().substring(0, Math.min(1, objLesson.getInstructors().length())));
                                cellToAdd.setEnabled(false);
                            }
                        }
                    }

                    //Seleccion de lugar
                    cellToAdd.setOnClickListener(new View.OnClickListener() {
                        // After a select or a deselect, the handler passes the new pressed value
                        // and the cell's text to a PreferencesRoomModeCine constructor. A deselect
                        // passes "-1,-1".
                        @Override
                        public void onClick(View view) {

                            // A tap on the selected cell resets it to a white background with
                            // black text and clears the selection.
                            if(String.valueOf(cellToAdd.getTag()).equals(pressed)){

                                cellToAdd.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                                cellToAdd.setTextColor(ColorStateList.valueOf(Color.parseColor("#000000")));
                                pressed = "-1,-1";
                            }else if(pressed == "-1,-1"){
                                pressed = String.valueOf(cellToAdd.getTag());
                                String colorPrimary = activity.getResources().getString(R.color.colorSecondary);

                                cellToAdd.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorPrimary)));
                                cellToAdd.setTextColor(ColorStateList.valueOf(Color.parseColor("#ffffff")));
                            }else{
                                // Another seat is already selected, so the tap changes nothing.
                                return;
                            }

                            /*PREFERENCES*/
                            PreferencesRoomModeCine prefMC = new PreferencesRoomModeCine(activity.getApplicationContext(), pressed, cellToAdd.getText().toString());
                        }
                    });

                    // add to row
                    rowElement.addView(cellToAdd);
                }
            }
        } catch (Throwable t) {
            // Reached for any error while building the grid, such as a non-numeric occupied
            // position. Rows already added stay in the table.
            Log.e("My App", "Could not parse malformed JSON: \"" + layoutJson + "\"");
        }
    }
}
