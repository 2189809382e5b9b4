/*
 * Shows the lessons of one day, picked on a horizontal date picker and limited to an hour range
 * picked on a range seekbar, and lets the user collapse the picker row with an arrow image. The
 * date is passed to a PreferencesDateLesson constructor at creation and on every pick, and the
 * seekbar listener reads it back with getDate(), so the two controls share the date through that
 * helper and the hour range through the startHour and endHour fields. Each change rewrites the
 * heading text and starts a GetLessonsRequestAll with the date, the start and end times and the
 * RecyclerView to fill.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.github.jhonnyx2012.horizontalpicker.DatePickerListener;
import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesDateLesson;
import com.lanvaria.WebServices.Getters.GetLessonsRequestAll;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;

public class FragmentLessons extends Fragment implements View.OnClickListener{

    private Activity activity;
    private FragmentManager fm;
    private LinearLayout LLHorizontalPicker;
    private RecyclerView RVLessons;
    /**
     * Holds 0 while the picker row is shown and 1 while it is hidden; onClick flips it together
     * with the arrow image.
     */
    private Integer indicator = 0;
    private ImageView imageViewLevantar;

    /**
     * Two-digit hour strings, the whole day 00 to 23 by default; only the seekbar's final-value
     * listener changes them, and the heading and every request read them.
     */
    private String startHour = "00";
    private String endHour = "23";

    public FragmentLessons() {

    }

    /**
     * Arguments are set only for a non-null bundle, which matters because onCreateView loads
     * lessons at start only when arguments exist.
     */
    public static FragmentLessons newInstance(Bundle bundle){
        FragmentLessons fragment = new FragmentLessons();
        if(bundle != null){
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_lessons, container, false);
        activity = getActivity();
        fm = getFragmentManager();
        Typeface fontSemiBold = Typeface.createFromAsset(activity.getAssets(),  "fonts/OpenSans/OpenSans-SemiBold.ttf");

        imageViewLevantar = view.findViewById(R.id.imageViewLevantar);
        imageViewLevantar.setOnClickListener(this);

        RVLessons = (RecyclerView) view.findViewById(R.id.RVLessons);
        RVLessons.setHasFixedSize(true);
        LLHorizontalPicker = view.findViewById(R.id.LLHorizontalPicker);

        Calendar calendar = Calendar.getInstance();
        // No locale is given, so the device default is used; the yyyy-MM-dd result is the same
        // date shape that the picker listener later takes from DateTime.toString().
        SimpleDateFormat defaultFormatDate = new SimpleDateFormat("yyyy-MM-dd");
        String initialDate = defaultFormatDate.format(calendar.getTime());

        final SimpleDateFormat formatDateTime = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", new Locale("es", "ES"));
        // Dashes are swapped for slashes before the text goes to the deprecated Date(String)
        // constructor, and the result is reformatted in Spanish as weekday, day, month and year.
        String strDate = formatDateTime.format(new Date(initialDate.replace("-","/")));
        // Upper-cases only the first letter, because this pattern gives a lower-case Spanish
        // weekday name, so "lunes, ..." becomes "Lunes, ...".
        String newStringDate = strDate.trim().substring(0,1).toUpperCase() + strDate.substring(1);


        final Context context = activity.getApplicationContext();

        PreferencesDateLesson preferencesDateLesson = new PreferencesDateLesson(context,initialDate);


        final TextView textViewdateHourSelected = (TextView) view.findViewById(R.id.textViewdateHourSelected);
        textViewdateHourSelected.setTypeface(fontSemiBold);
        // With the default hours the heading ends in "de 00:00 a 23:00".
        textViewdateHourSelected.setText(newStringDate+" de "+startHour+":00 a "+endHour+":00");

        HorizontalPicker picker = (HorizontalPicker) view.findViewById(R.id.datePicker);

        picker.setOffset(0)
                .setMonthAndYearTextColor(Color.DKGRAY)
                .setTodayDateBackgroundColor(Color.LTGRAY)
                .setUnselectedDayTextColor(Color.DKGRAY)
                .setDayOfWeekTextColor(Color.DKGRAY)
                .showTodayButton(false)
                .setListener(new DatePickerListener() {
                    @Override
                    public void onDateSelected(DateTime dateSelected) {

                        // DateTime.toString() gives ISO 8601 text, so element 0 of the split at
                        // "T" is the yyyy-MM-dd date and the time part is dropped.
                        String [] separate_date = dateSelected.toString().split("T");
                        // Clears the current rows so the previous day's lessons do not stay on
                        // screen beside the new results.
                        RVLessons.removeAllViewsInLayout();

                        String strDate = formatDateTime.format(new Date(separate_date[0].replace("-","/")));
                        String newStringDate = strDate.trim().substring(0,1).toUpperCase() + strDate.substring(1);

                        textViewdateHourSelected.setText(newStringDate+" de "+startHour+":00 a "+ endHour+ ":00");

                        // Hands the picked date to PreferencesDateLesson; the seekbar listener has
                        // no access to the picker and reads the date back through getDate().
                        PreferencesDateLesson preferencesDateLesson = new PreferencesDateLesson(context,separate_date[0]);

                        // Hours are zero-padded ("07:00:00"), so they compare as text with the
                        // lesson times.
                        new GetLessonsRequestAll(activity,fm,separate_date[0],startHour+":00:00",endHour+":00:00",RVLessons).execute();
                    }
                })
                .init();

        final CrystalRangeSeekbar rangeSeekbar = (CrystalRangeSeekbar) view.findViewById(R.id.rangeSeekbar1);
        final TextView tvMin = (TextView) view.findViewById(R.id.textMin1);
        final TextView tvMax = (TextView) view.findViewById(R.id.textMax1);


        // Only updates the two labels while the thumbs move and sends no request; values are not
        // padded, so 7 shows as "7:00".
        rangeSeekbar.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
            @Override
            public void valueChanged(Number minValue, Number maxValue) {
                tvMin.setText(minValue+":00");
                tvMax.setText(maxValue+":00");

            }
        });

        rangeSeekbar.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {

            @Override
            public void finalValue(Number minValue, Number maxValue) {

                // %02d pads single digits, so 7 becomes "07", and the request time becomes
                // "07:00:00".
                startHour = String.format("%02d", minValue.intValue());
                endHour = String.format("%02d", maxValue.intValue());

                PreferencesDateLesson preferencesDateLesson = new PreferencesDateLesson(context);
                // The date comes from the preference helper, holding the date from creation or
                // from the latest pick.
                String initialDate = preferencesDateLesson.getDate();

                String strDate = formatDateTime.format(new Date(initialDate.replace("-","/")));
                String newStringDate = strDate.trim().substring(0,1).toUpperCase() + strDate.substring(1);

                textViewdateHourSelected.setText(newStringDate+" de "+startHour+":00 a "+endHour+":00");
                new GetLessonsRequestAll(activity,fm,initialDate,startHour+":00:00",endHour+":00:00",RVLessons).execute();
            }
        });

        // The Handler is bound to the thread running onCreateView, and one second later it sets
        // the bounds to 0 and 23 with both thumbs at the ends; apply() commits them.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                rangeSeekbar.setMinValue(0).setMaxValue(23).setMinStartValue(0).setMaxStartValue(23).apply();
            }
        }, 1000);

        // Lessons load at creation only when arguments were given; otherwise the list stays empty
        // until a date is picked or the seekbar is released.
        Bundle bundleReceived = getArguments();
        if (bundleReceived != null) {
            new GetLessonsRequestAll(activity, fm, initialDate, startHour + ":00:00", endHour+":00:00", RVLessons).execute();
        }

        return view;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.imageViewLevantar:

                if(indicator == 0){
                    LLHorizontalPicker.setVisibility(View.GONE);
                    imageViewLevantar.setImageResource(R.mipmap.flecha_abajo);
                    indicator = 1;
                }else{
                    LLHorizontalPicker.setVisibility(View.VISIBLE);
                    imageViewLevantar.setImageResource(R.mipmap.flecha_arriba);
                    indicator = 0;
                }
                break;
        }
    }
}
