/*
 * Fetches one establishment's lessons for a chosen date and shows those the user can still book in
 * a search results dialog. doInBackground requests the lessons through
 * FitcoApp.lessonsByEstablishment, then filters them on the client by weekday, room type, the
 * discipline, instructor and room filters, the first lesson record's visibility, status and
 * capacity, whether the user already booked, and whether a lesson of today has started. The HTTP
 * status goes into code, and onPostExecute uses it to open a new full-screen results dialog,
 * refill the dialog passed in, or show a message. A loading dialog spans the request, from
 * onPreExecute to the end of onPostExecute.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.CellItems.CellItemsSearchLessons;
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
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetSearchLessons extends AsyncTask<String, String, ArrayList<ItemLessons>> {

    private Activity activity;
    private FragmentManager fm;
    /**
     * Filter values from the caller, where an empty string means no filter; date must be
     * yyyy-MM-dd, since it is parsed and compared with that format.
     */
    private String centerId, diciplineId, instructorId, roomId, date;
    /**
     * Stays 500 unless a status is read, and onPostExecute's default branch shows the server error
     * for it.
     */
    private int code = 500;
    /**
     * dialogBefore holds the results of an earlier search; it is used only when isNewSearch is
     * false and must contain RVSearchLessons.
     */
    private Dialog dialogReload = null, dialogBefore;
    private boolean isNewSearch;

    public GetSearchLessons(Activity activity, FragmentManager fm, String centerId, String diciplineId, String instructorId, String roomId, String date, Dialog dialogBefore, boolean isNewSearch) {
        this.activity = activity;
        this.fm = fm;
        this.centerId = centerId;
        this.diciplineId = diciplineId;
        this.instructorId = instructorId;
        this.roomId = roomId;
        this.date = date;
        this.isNewSearch = isNewSearch;
        this.dialogBefore = dialogBefore;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload);
        // Non-cancelable loading dialog; onPostExecute dismisses it after handling any status.
        dialogReload.show();
    }

    @Override
    protected ArrayList<ItemLessons> doInBackground(String... strings) {
        ArrayList<ItemLessons> dataLesson = new ArrayList<>();
        Context context = activity.getApplicationContext();
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        String idEstablishment = preferencesEstablishment.getId();

        if (!centerId.equals("")){
            // A non-empty centerId overrides the establishment saved in preferences.
            idEstablishment = centerId;
        }

        // The same filters are also checked on each parsed lesson in the loop below.
        ParamsLessons paramsLessons = new ParamsLessons();
        paramsLessons.setDate(date);
        paramsLessons.setStartHour(date, "");
        paramsLessons.setDisciplineId(diciplineId);
        paramsLessons.setInstructorId(instructorId);
        paramsLessons.setRoomId(roomId);

        String url = FitcoApp.lessonsByEstablishment(idEstablishment, paramsLessons);

        URL urlObject = null;
        try {
            urlObject = new URL(url);
            Log.v("url", url );
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        HttpURLConnection con = null;
        try {
            con = (HttpURLConnection) urlObject.openConnection();
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            con.setRequestMethod("GET");
        } catch (ProtocolException e) {
            e.printStackTrace();
        }

        // Today's date and time are read before calendar is reset to the chosen date below.
        // Reordering these steps would compare lessons against the chosen date instead of now.
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // newDate and hourDate are used later only to drop lessons of today that have already
        // started.
        String newDate = dateFormat.format(calendar.getTime());

        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        String hourDate = timeFormat.format(calendar.getTime());

        try {
            // If the date does not parse, calendar keeps the current moment, so today's weekday
            // is used.
            calendar.setTime(dateFormat.parse(date));
        } catch (ParseException e) {
            Log.e("BCG", e.getMessage());
        }

        // Index into the "days" array, where Monday is 0 and Sunday is 6
        Integer day = calendar.get(Calendar.DAY_OF_WEEK);
        // Calendar numbers Sunday 1 through Saturday 7, so Sunday becomes 6 and every other day
        // subtracts 2; for example Wednesday 4 becomes 2.
        Integer daySend = day == 1 ? 6 : day - 2;

        PreferencesSession preferencesSession = new PreferencesSession(context);
        con.setRequestProperty("Authorization", preferencesSession.getAuthorizationToken());

        PreferencesUser preferencesUser = new PreferencesUser(context);
        String userId = preferencesUser.getId();

        try {
            // The status is stored first because getInputStream throws IOException on 4xx and 5xx,
            // so the catch keeps that status with an empty list.
            code = con.getResponseCode();
            BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
            // Only the first line of the body is parsed, so the server must send the JSON array on
            // one line.
            JSONArray jsonArrayLessons = new JSONArray(br.readLine());
            for (int i = 0; i < jsonArrayLessons.length(); i++) {
                JSONObject jsonObject = jsonArrayLessons.getJSONObject(i);
                String roomType = jsonObject.getString("roomType");
                // days arrives as a string holding a JSON array of 0 or 1 per weekday, and needs
                // seven entries, or getInt throws and the catch sets code to 500.
                JSONArray jsonArrayDays = new JSONArray(jsonObject.getString("days"));
                Integer activeDay = jsonArrayDays.getInt(daySend);
                if (activeDay == 1) {
                    // With cinema mode on every room type passes; otherwise only lessons with
                    // roomType 0 are kept.
                    if (preferencesEstablishment.getStatusModeCine() || roomType.equals("0")) {
                        JSONArray jsonArrayInstructors = jsonObject.getJSONArray("instructors");
                        String instructorsString = "";
                        ArrayList<String> arrayListInstructors = new ArrayList<>();
                        for (int x = 0; x < jsonArrayInstructors.length(); x++) {
                            JSONObject jsonObjectInstructors = jsonArrayInstructors.getJSONObject(x);
                            // Each name is followed by CRLF, so two instructors give two lines
                            // plus a trailing break; their ids go to a list for the instructor
                            // filter.
                            instructorsString = instructorsString + jsonObjectInstructors.get("instructorName").toString();
                            instructorsString = instructorsString + "\r\n";
                            arrayListInstructors.add(jsonObjectInstructors.get("instructorId").toString());
                        }

                        String discipline_id =  jsonObject.getString("disciplineId");
                        // The room id is read from the key romId, and a lesson without that key
                        // throws JSONException.
                        String roomIdJson =  jsonObject.getString("romId");

                        // An empty filter matches every lesson; otherwise discipline and room must
                        // be equal, and the instructor must be one of the lesson's instructors.
                        if ((diciplineId.isEmpty() || discipline_id.equals(diciplineId)) && (instructorId.isEmpty() || arrayListInstructors.contains(instructorId)) && (roomId.isEmpty() || roomIdJson.equals(roomId))) {

                            String showOnApp = jsonObject.getString("showOnApp");
                            String occupancy = jsonObject.getString("occupancy");
                            String startTime = jsonObject.getString("startTime");
                            JSONArray jsonArrayLessonsRecords = jsonObject.getJSONArray("lessonsRecords");

                            // Defaults for a lesson without a record yet
                            String id = "";
                            String reserves = "0";
                            String userIds = "";
                            String disDate = "";
                            String status = "0";
                            Set<String> userIdSet = null;

                            if (jsonArrayLessonsRecords.length()>0){
                                // Only the first record is used, and its showOnApp replaces the
                                // lesson's own value.
                                JSONObject jsonObjectLessonRecord = jsonArrayLessonsRecords.getJSONObject(0);
                                id = jsonObjectLessonRecord.getString("id");
                                showOnApp = jsonObjectLessonRecord.getString("showOnApp");
                                reserves = jsonObjectLessonRecord.getString("reserves");
                                // Spaces are removed before splitting on commas, so "12, 34"
                                // yields the set {12, 34}.
                                userIds = jsonObjectLessonRecord.getString("userIds").replace(" ","");
                                disDate = jsonObjectLessonRecord.getString("disDate");
                                status = jsonObjectLessonRecord.getString("status");
                                userIdSet = new HashSet<>(Arrays.asList(userIds.split(",")));
                            }

                            // A lesson passes only when showOnApp is 1, disDate is empty or the
                            // text null, and status is 0.
                            if (showOnApp.equals("1") && (disDate.isEmpty() || disDate.equals("null")) && status.equals("0")){
                                // Capacity is compared as strings: reserves 10 and occupancy 10
                                // drop the lesson, unless roomType is 0, which skips this check.
                                if (!reserves.equals(occupancy) || (roomType.equals("0"))) {
                                    // Skip lessons the user already booked
                                    if (userIds.isEmpty() || !userIdSet.contains(userId)) {
                                        // Skip lessons of today that have already started
                                        if (!newDate.equals(date) || (startTime.compareTo(hourDate) > 0)) {
                                            // userIdSet is null only when there is no record, and
                                            // then userIds is empty, so contains is never reached;
                                            // the time test compares zero-padded HH:mm:ss text, so
                                            // 18:00:00 is after 17:45:10 and that lesson is kept.
                                            ItemLessons itemLessons = new ItemLessons();
                                            // id stays empty for a lesson without a record, while
                                            // lessonId is always taken from the lesson itself.
                                            itemLessons.setId(id);
                                            itemLessons.setLessonId(jsonObject.getString("lessonId"));
                                            itemLessons.setDisciplineId(discipline_id);
                                            itemLessons.setDisciplineName(jsonObject.getString("disciplineName"));
                                            itemLessons.setIdRoom(roomIdJson);
                                            itemLessons.setRoomType(roomType);
                                            itemLessons.setInstructorIds(arrayListInstructors);
                                            itemLessons.setInstructors(instructorsString);
                                            itemLessons.setDate(date);
                                            itemLessons.setHourStart(startTime);
                                            itemLessons.setHourFinish(jsonObject.getString("endTime"));
                                            itemLessons.setReserves(reserves);
                                            itemLessons.setOccupancy(occupancy);

                                            dataLesson.add(itemLessons);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } catch (IOException | JSONException e) {
            e.printStackTrace();
            // A body that is not valid JSON is a server error; a 4xx keeps its status.
            if (e instanceof JSONException) code = 500;
        }
        return dataLesson;

    }

    @Override
    protected void onPostExecute(ArrayList<ItemLessons> dataLessons) {
        super.onPostExecute(dataLessons);
        // Any status other than 200, 400 and 401 goes to default, including the 500 set for an
        // unparseable body.
        switch (code) {
            case 200:

                // The results dialog is still opened or refilled when the list is empty.
                if (dataLessons.isEmpty()) {
                    Toast.makeText(activity, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                }
                // A new search opens a full-screen white dialog; otherwise the adapter in
                // dialogBefore's list is replaced, and no second dialog is opened.
                if (isNewSearch) {
                    final Dialog dialogSeachLessons = new Dialog(activity);
                    dialogSeachLessons.setContentView(R.layout.dialog_search_lessons);
                    Objects.requireNonNull(dialogSeachLessons.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    dialogSeachLessons.getWindow().setBackgroundDrawableResource(R.color.colorWhite);
                    Button btnClose = dialogSeachLessons.findViewById(R.id.btnCloseLeassonsDialog);

                    btnClose.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogSeachLessons.dismiss();
                        }
                    });

                    // The adapter receives the same filters and date plus the dialog that hosts
                    // the list.
                    CellItemsSearchLessons cellItemsSearchLessons = new CellItemsSearchLessons(activity, fm, dataLessons, centerId, diciplineId, instructorId, roomId, date, dialogSeachLessons);
                    RecyclerView RVSearchLessons = dialogSeachLessons.findViewById(R.id.RVSearchLessons);
                    RVSearchLessons.setAdapter(cellItemsSearchLessons);
                    RVSearchLessons.setHasFixedSize(true);
                    RVSearchLessons.setLayoutManager(new LinearLayoutManager(activity));

                    dialogSeachLessons.show();
                } else {

                    CellItemsSearchLessons cellItemsSearchLessons = new CellItemsSearchLessons(activity, fm, dataLessons, centerId, diciplineId, instructorId, roomId, date, dialogBefore);
                    RecyclerView RVSearchLessons = dialogBefore.findViewById(R.id.RVSearchLessons);
                    RVSearchLessons.setAdapter(cellItemsSearchLessons);
                    RVSearchLessons.setHasFixedSize(true);
                    RVSearchLessons.setLayoutManager(new LinearLayoutManager(activity));

                }


                break;

            case 400:
                Toast.makeText(activity, "No se encontraron resultados", Toast.LENGTH_SHORT).show();
                break;

            case 401:
                Functions functions = new Functions(activity);
                // Session expiry is handed to Functions.redirectToLogin before the toast is shown.
                functions.redirectToLogin();
                Toast.makeText(activity, "La sesión ha expirado", Toast.LENGTH_SHORT).show();
                break;

            default:
                Toast.makeText(activity, "error de servidor", Toast.LENGTH_SHORT).show();
                break;
        }

        // Runs after every branch, so the loading dialog closes whatever the status.
        if (dialogReload.isShowing()) {
            dialogReload.dismiss();
        }
    }
}
