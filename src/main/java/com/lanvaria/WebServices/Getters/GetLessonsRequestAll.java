/*
 * Fetches an establishment's lessons for one date and hour window on a background thread, keeps
 * only the ones the user can still book, and binds them to a RecyclerView. onPreExecute shows a
 * blocking reload dialog. doInBackground sends an authorized GET and filters the JSON array into
 * ItemLessons. onPostExecute then reads the HTTP status saved in code and either fills the list,
 * redirects to login or shows a toast. The status is written on the worker thread and read
 * afterwards on the UI thread, so it is only meaningful inside onPostExecute.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CellItemsLessons;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemLessons;
import com.lanvaria.Models.ParamsLessons;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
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
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * hourStart and hourFinish are compared as plain strings against each lesson's startTime, so the
 * window is only correct when all three use the same zero-padded HH:mm:ss form.
 */
public class GetLessonsRequestAll extends AsyncTask<String, String, ArrayList<ItemLessons>> {
    private Activity activity;
    private Dialog dialogReload = null;
    private RecyclerView RVLessons;
    private String dateStart, hourFinish, hourStart;
    /**
     * Starts at 500, so a request that fails before a status is read shows the server-error toast
     * and leaves the list as it was.
     */
    private int code = 500;
    private FragmentManager fm;

    /**
     * Only stores its arguments; nothing is fetched until the task is executed.
     */
    public GetLessonsRequestAll(Activity activity, FragmentManager fm, String dateStart, String hourStart, String hourFinish, RecyclerView RVLessons) {
        this.activity = activity;
        this.fm = fm;
        this.dateStart = dateStart;
        this.RVLessons = RVLessons;
        this.hourStart = hourStart;
        this.hourFinish = hourFinish;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Runs on the UI thread before doInBackground. The dialog cannot be cancelled by the user
        // and stays up until onPostExecute dismisses it, whatever the status.
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemLessons> doInBackground(String... strings) {
        HttpURLConnection urlConnection = null;
        Context context = activity.getApplicationContext();
        ArrayList<ItemLessons> items = new ArrayList<>();
        // The establishment preferences serve two purposes: their id goes into the URL, and inside
        // the loop their mode flag decides whether lessons with a non-zero room type are kept.
        PreferencesEstablishment prefs = new PreferencesEstablishment(context);
        String id_establishment = prefs.getId();

        // dateStart feeds both the date and the start hour of the request parameters, so the
        // server query and the local filter below use the same day.
        ParamsLessons params = new ParamsLessons();
        params.setDate(dateStart);
        params.setStartHour(dateStart, hourStart);
        params.setEndHour(hourFinish);

        String urlRequest = FitcoApp.lessonsByEstablishment(id_establishment, params);
        URL uri = null;
        try {
            uri = new URL(urlRequest);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        try {
            urlConnection = (HttpURLConnection) uri.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            urlConnection.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        // Para eliminar clases que ya pasaron
        Calendar calendar = Calendar.getInstance();
        // Today's date and the current time are formatted before calendar is moved to dateStart,
        // so they describe the device clock and not the requested day.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        String fecha = dateFormat.format(calendar.getTime());
        SimpleDateFormat h = new SimpleDateFormat("HH:mm:ss");
        String hora_actual = h.format(calendar.getTime());

        try {
            // If dateStart does not parse, the error is only logged and calendar keeps the current
            // time, so the weekday index below is today's.
            calendar.setTime(dateFormat.parse(dateStart));
        } catch (ParseException e) {
            Log.e("BCG", e.getMessage());
        }
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. The next step turns this into 0 to 6:
        // Wednesday is 4, giving 4 - 2 = 2, and Sunday is 1, giving 6.
        Integer localDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        // index into "days", Monday first
        localDayOfWeek = (localDayOfWeek == 1) ? 6 : localDayOfWeek - 2;

        PreferencesSession session = new PreferencesSession(context);
        String token = session.getAuthorizationToken();
        // Headers have to be set before getResponseCode below, because that call opens the
        // connection and sends the request.
        urlConnection.setRequestProperty("Authorization", token);

        PreferencesUser prefsUser = new PreferencesUser(context);
        String id_user = prefsUser.getId();

        try {
            // The status is stored before the body is read. For an error status getInputStream
            // throws, so code keeps that status, items stays empty, and onPostExecute acts on the
            // status alone.
            code = urlConnection.getResponseCode();

            BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            // Only the first line of the body is parsed, so the whole array must arrive on one
            // line.
            JSONArray jsonArray = new JSONArray(reader.readLine());
            reader.close();

            int count = jsonArray.length();

            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);

                    //constrain if room day is available
                    String roomType = jsonObject.getString("roomType");
                    // days is a JSON array sent as a string, with one flag per weekday in the same
                    // Monday-first order. A value of 1 marks the lesson as held on the requested
                    // day.
                    JSONArray days = new JSONArray(jsonObject.getString("days"));
                    int isActive = days.getInt(localDayOfWeek);
                    if (isActive == 1) {
                        //is active on day of week calculated
                        if (prefs.getStatusModeCine() || roomType.equals("0")) {
                            JSONArray arrayInstructors = jsonObject.getJSONArray("instructors");
                            int countInstructors = arrayInstructors.length();
                            // Each name is followed by a CRLF, so every instructor sits on its own
                            // line. instructorsIds keeps the ids in the same order as the names.
                            String instructors = "";
                            ArrayList<String> instructorsIds = new ArrayList<>();
                            for (int j = 0; j < countInstructors; j++) {
                                JSONObject jsonInstructores = arrayInstructors.getJSONObject(j);
                                instructors += jsonInstructores.get("instructorName").toString();
                                instructors = instructors + "\r\n";
                                instructorsIds.add(jsonInstructores.get("instructorId").toString());
                            }

                            // These defaults describe a lesson with no record: an empty id, zero
                            // reserves, status "0", no disable date and the lesson-level
                            // showOnApp. A record, when present, overrides all of them.
                            String record_id = "", showOnApp = jsonObject.getString("showOnApp"), reserves = "0", userIds = "", status = "0", disDate = "";
                            Set userIdList = null;
                            String occupancy = jsonObject.getString("occupancy"), classTime = jsonObject.getString("startTime");
                            JSONArray records = jsonObject.getJSONArray("lessonsRecords");
                            if (records.length() > 0) {
                                // Only the first record is read; any later ones are ignored.
                                JSONObject record = records.getJSONObject(0);
                                record_id = record.getString("id");
                                showOnApp = record.getString("showOnApp");
                                reserves = record.getString("reserves");
                                userIds = record.getString("userIds");
                                // Spaces are stripped before splitting, so "12, 34" becomes the
                                // set {"12", "34"} and the lookup of id_user is an exact match.
                                userIds = userIds.replace(" ", "");
                                disDate = record.getString("disDate");
                                status = record.getString("status");
                                userIdList = new HashSet<>(Arrays.asList(userIds.split(",")));
                            }

                            // A lesson is kept when it is visible, not disabled (getString yields
                            // "null" for a JSON null), status "0", and not full unless roomType is
                            // "0". The user must not already be listed, and a lesson today must
                            // start after the current time. userIdList is read only when
                            // userIds is non-empty, and only a record can set that.
                            if (showOnApp.equals("1") && (disDate.isEmpty() || disDate.equals("null")) && status.equals("0") && (!reserves.equals(occupancy) || roomType.equals("0"))
                                    && (userIds.isEmpty() || !userIdList.contains(id_user)) && (!fecha.equals(dateStart) || classTime.compareTo(hora_actual) > 0)
                            ) {
                                // Start and finish are both inclusive: for 07:00:00 to
                                // 09:00:00, a 07:00:00 class and a 09:00:00 class are both
                                // kept.
                                if (classTime.compareTo(hourStart) >= 0 //is not before start time
                                        && classTime.compareTo(hourFinish) <= 0 //is not after finish time
                                ) {
                                    // The item id is the record id, which is empty for a lesson
                                    // without a record. lessonId comes from the lesson itself, and
                                    // the start hour is the same startTime already used as
                                    // classTime.
                                    ItemLessons item = new ItemLessons();
                                    item.setId(record_id);
                                    item.setLessonId(jsonObject.getString("lessonId"));
                                    item.setDisciplineId(jsonObject.getString("disciplineId"));
                                    item.setDisciplineName(jsonObject.getString("disciplineName"));
                                    item.setIdRoom(jsonObject.getString("romId"));
                                    item.setRoomType(roomType);
                                    item.setInstructorIds(instructorsIds);
                                    item.setInstructors(instructors);
                                    item.setDate(dateStart);
                                    item.setHourStart(jsonObject.getString("startTime"));
                                    item.setHourFinish(jsonObject.getString("endTime"));
                                    item.setReserves(reserves);
                                    item.setOccupancy(occupancy);
                                    items.add(item);
                                }
                            }
                        }
                    }
                }
            }
        } catch (IOException | JSONException e ) {
            // A failure partway through the array returns the lessons already kept, and the
            // finally block still disconnects before that return completes.
            e.printStackTrace();
            return items;
        } finally {
            urlConnection.disconnect();
        }
        return items;
    }

    @Override
    protected void onPostExecute(ArrayList<ItemLessons> items) {
        super.onPostExecute(items);
        // With 200 the adapter is always replaced, so an empty result clears any old rows as well
        // as showing the no-lessons toast.
        switch (code) {
            case 200: {
                if (items.isEmpty()) {
                    Toast.makeText(activity, "No se encontraron Clases", Toast.LENGTH_SHORT).show();
                }
                CellItemsLessons CIL = new CellItemsLessons(activity, fm, items);
                RVLessons.setAdapter(CIL);
                RVLessons.setHasFixedSize(true);
                RVLessons.setLayoutManager(new LinearLayoutManager(activity));
                break;
            }
            case 401: {
                // 401 hands navigation to the shared login redirect and leaves the list as it was.
                Functions functions = new Functions(activity);
                functions.redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;
            }
            case 400: {
                // 400 is treated as having no lessons. items is empty here because the body could
                // not be read, so the new adapter clears the list.
                Toast.makeText(activity, "No se encontraron Clases", Toast.LENGTH_SHORT).show();
                CellItemsLessons CIL = new CellItemsLessons(activity, fm, items);
                RVLessons.setAdapter(CIL);
                RVLessons.setHasFixedSize(true);
                RVLessons.setLayoutManager(new LinearLayoutManager(activity));
                break;
            }
            default: {
                // Any other status only shows the server-error toast and keeps the current list.
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
            }
        }
        // The dialog is dismissed after every branch, including after 401 has started the login
        // redirect.
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }
}
