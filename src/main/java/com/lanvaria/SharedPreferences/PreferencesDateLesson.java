/*
 * Keeps one lesson date string in the private "DATE_LESSON" preferences file. The two-argument
 * constructor writes the date; the one-argument constructor only opens the file for reading or
 * clearing.
 */
package com.lanvaria.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesDateLesson {
    private SharedPreferences sharedPreferences;
    private final String namePreference = "DATE_LESSON";
    private final String date = "DATE";

    public PreferencesDateLesson(Context context) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
    }

    public PreferencesDateLesson(Context context, String thisDate) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(this.date, thisDate);
        // commit() writes synchronously before the constructor returns, so an instance created
        // right after reads the new date.
        editor.commit();
    }

    public String getDate() {
        // Returns "" when no date has been stored or after deleteData().
        return sharedPreferences.getString(date, "");
    }

    public void deleteData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Removes every key in this preferences file, not only the date.
        editor.clear();
        editor.commit();
    }
}
