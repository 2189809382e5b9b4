/*
 * Remembers which view is chosen on the reservation and store screens, plus a subscription flag
 * for the store, in the private "FILTER" file. The constructor's argument types decide what is
 * written. An int alone stores the reservation view. An int with a String stores only the store
 * view; the String picks this overload and is not stored. An int with a boolean stores the store
 * view and the flag. Getters return 0 or false when nothing is set.
 */
package com.lanvaria.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class PreferencesFilter {
    /**
     * SOURCE retention makes these annotations lint checks only, so any int is accepted at
     * runtime. Both sets use the values 1 and 2, so the same number means lessons or memberships,
     * services or products, depending on which key it is read from.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            VIEW_RESERVE_LESSONS,
            VIEW_RESERVE_SERVICES
    })
    public @interface ViewReserve {
    }

    public static final int VIEW_RESERVE_LESSONS = 1;
    public static final int VIEW_RESERVE_SERVICES = 2;

    @Retention(RetentionPolicy.SOURCE)
    @IntDef(value = {
            VIEW_STORE_MEMBERSHIPS,
            VIEW_STORE_PRODUCTS
    })
    public @interface ViewStore {
    }
    public static final int VIEW_STORE_MEMBERSHIPS = 1;
    public static final int VIEW_STORE_PRODUCTS = 2;

    private SharedPreferences sharedPreferences;
    private final String namePreference = "FILTER";
    private final String typeViewReserve = "TYPE_FILTER_VIEW_RESERVE";
    private final String typeViewStore = "TYPE_FILTER_VIEW_STORE";
    private final String isSuscriptionMembership = "IS_SUSCRIPTION_MEMBERSHIP_VIEW_STORE";

    public PreferencesFilter(Context context) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
    }

    public PreferencesFilter(Context context, @ViewReserve int typeView) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(this.typeViewReserve, typeView);
        editor.commit();
    }

    /**
     * Writes only the store view, so the subscription flag keeps whatever value was saved before.
     */
    public PreferencesFilter(Context context, @ViewStore int typeView, String none) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(this.typeViewStore, typeView);
        editor.commit();
    }

    /**
     * The store view and the flag go out in one commit, so a reader never sees one updated without
     * the other.
     */
    public PreferencesFilter(Context context, @ViewStore int typeView, boolean isSuscriptionMembership) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(this.typeViewStore, typeView);
        editor.putBoolean(this.isSuscriptionMembership, isSuscriptionMembership);
        editor.commit();
    }

    public int getTypeViewReserve() {
        // 0 is returned when the value is unset. No constant equals 0, so callers can tell "never
        // chosen" apart from a real choice.
        return sharedPreferences.getInt(typeViewReserve, 0);
    }

    public int getTypeViewStore() {
        return sharedPreferences.getInt(typeViewStore, 0);
    }

    public boolean getIsSuscriptionMembership() {
        return sharedPreferences.getBoolean(isSuscriptionMembership, false);
    }

    /**
     * Clears both stored views and the subscription flag at once.
     */
    public void deleteData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
