// Stand-in for the horizontal-picker library's listener, written for this project, with only the
// members the app calls.
package com.github.jhonnyx2012.horizontalpicker;

import org.joda.time.DateTime;

public interface DatePickerListener {
    void onDateSelected(DateTime dateSelected);
}
