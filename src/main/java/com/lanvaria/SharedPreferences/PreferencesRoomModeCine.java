/*
 * Keeps a selected position string and a room layout string in the private "ROOM_MODE_CINE" file.
 * The three-argument constructor writes both in one synchronous commit.
 */
package com.lanvaria.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesRoomModeCine {

    private SharedPreferences sharedPreferences;
    private final String namePreference = "ROOM_MODE_CINE";
    private final String position = "POSITION_SELECTED";
    private final String roomLayout = "ROOM_LAYOUT";

    public PreferencesRoomModeCine(Context context) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
    }

    /**
     * Both keys are always written together, so a position is never saved without the layout it
     * was chosen from.
     */
    public PreferencesRoomModeCine(Context context, String thePosition, String theRoomLayout) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(this.position, thePosition);
        editor.putString(this.roomLayout, theRoomLayout);
        editor.commit();
    }

    public String getPosition() {
        // Unlike the other getters, the default here is "-1,-1" rather than "". That default also
        // comes back after deleteData().
        return sharedPreferences.getString(position, "-1,-1");
    }

    /**
     * Returns "" when no layout has been stored.
     */
    public String getRoomLayout() {
        return sharedPreferences.getString(roomLayout, "");
    }

    /**
     * Removes both the position and the layout. getPosition() then falls back to "-1,-1".
     */
    public void deleteData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
