// Stand-in for the horizontal-picker library's HorizontalPicker, written for this project, with
// only the members the app calls: a month/year heading over a scrollable row of day cells starting
// at today (minus the offset). Tapping a cell selects it and reports it to the listener; init()
// builds the row and marks today without reporting it. Each cell is tagged with its "yyyy-MM-dd".
package com.github.jhonnyx2012.horizontalpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.joda.time.DateTime;

/**
 * Day cells are indexed from 0 to offset plus 29, and index offset is today, so dayAt adds index
 * minus offset days (with offset 2, index 0 is two days ago); select reads daysRow and
 * monthAndYear, so it works only after init.
 */
public class HorizontalPicker extends LinearLayout {

    private static final int DAYS = 30;
    private static final int SELECTED_BACKGROUND_COLOR = Color.DKGRAY;
    private static final int SELECTED_TEXT_COLOR = Color.WHITE;

    private DatePickerListener listener;
    private int offset = 0;
    private int monthAndYearTextColor = Color.DKGRAY;
    private int todayDateBackgroundColor = Color.TRANSPARENT;
    private int unselectedDayTextColor = Color.DKGRAY;
    private int dayOfWeekTextColor = Color.DKGRAY;
    private boolean showTodayButton = true;

    private TextView monthAndYear;
    private LinearLayout daysRow;
    private DateTime today;
    private int selectedIndex = -1;

    public HorizontalPicker(Context context) {
        this(context, null);
    }

    public HorizontalPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public HorizontalPicker setListener(DatePickerListener listener) {
        this.listener = listener;
        return this;
    }

    public HorizontalPicker setOffset(int offset) {
        this.offset = offset;
        return this;
    }

    public HorizontalPicker setMonthAndYearTextColor(int color) {
        this.monthAndYearTextColor = color;
        return this;
    }

    public HorizontalPicker setTodayDateBackgroundColor(int color) {
        this.todayDateBackgroundColor = color;
        return this;
    }

    public HorizontalPicker setUnselectedDayTextColor(int color) {
        this.unselectedDayTextColor = color;
        return this;
    }

    public HorizontalPicker setDayOfWeekTextColor(int color) {
        this.dayOfWeekTextColor = color;
        return this;
    }

    public HorizontalPicker showTodayButton(boolean show) {
        this.showTodayButton = show;
        return this;
    }

    public void init() {
        removeAllViews();
        today = new DateTime().withTimeAtStartOfDay();
        int padding = dp(8);

        LinearLayout header = new LinearLayout(getContext());
        header.setOrientation(HORIZONTAL);
        header.setPadding(padding, padding, padding, 0);
        monthAndYear = new TextView(getContext());
        monthAndYear.setTextColor(monthAndYearTextColor);
        header.addView(monthAndYear, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        if (showTodayButton) {
            TextView todayButton = new TextView(getContext());
            todayButton.setText("Hoy");
            todayButton.setTextColor(monthAndYearTextColor);
            todayButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(offset, true);
                }
            });
            header.addView(todayButton);
        }
        addView(header);

        HorizontalScrollView scroll = new HorizontalScrollView(getContext());
        scroll.setHorizontalScrollBarEnabled(false);
        daysRow = new LinearLayout(getContext());
        daysRow.setOrientation(HORIZONTAL);
        for (int i = 0; i < offset + DAYS; i++) {
            daysRow.addView(makeCell(i));
        }
        scroll.addView(daysRow);
        addView(scroll);

        select(offset, false);
    }

    private DateTime dayAt(int index) {
        return today.plusDays(index - offset);
    }

    private View makeCell(final int index) {
        DateTime day = dayAt(index);
        int padding = dp(8);

        LinearLayout cell = new LinearLayout(getContext());
        cell.setOrientation(VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setPadding(padding, padding, padding, padding);
        cell.setTag(day.toString("yyyy-MM-dd"));
        cell.setClickable(true);
        cell.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                select(index, true);
            }
        });

        TextView dayOfWeek = new TextView(getContext());
        dayOfWeek.setText(day.dayOfWeek().getAsShortText());
        cell.addView(dayOfWeek);

        TextView dayOfMonth = new TextView(getContext());
        dayOfMonth.setText(String.valueOf(day.getDayOfMonth()));
        dayOfMonth.setTextSize(18);
        cell.addView(dayOfMonth);
        return cell;
    }

    private void select(int index, boolean report) {
        selectedIndex = index;
        for (int i = 0; i < daysRow.getChildCount(); i++) {
            LinearLayout cell = (LinearLayout) daysRow.getChildAt(i);
            TextView dayOfWeek = (TextView) cell.getChildAt(0);
            TextView dayOfMonth = (TextView) cell.getChildAt(1);
            if (i == selectedIndex) {
                cell.setBackgroundColor(SELECTED_BACKGROUND_COLOR);
                dayOfWeek.setTextColor(SELECTED_TEXT_COLOR);
                dayOfMonth.setTextColor(SELECTED_TEXT_COLOR);
            } else {
                cell.setBackgroundColor(i == offset ? todayDateBackgroundColor : Color.TRANSPARENT);
                dayOfWeek.setTextColor(dayOfWeekTextColor);
                dayOfMonth.setTextColor(unselectedDayTextColor);
            }
        }
        DateTime day = dayAt(index);
        monthAndYear.setText(day.monthOfYear().getAsText() + " " + day.getYear());
        if (report && listener != null) {
            listener.onDateSelected(day);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
