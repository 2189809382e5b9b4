/*
 * Wraps the USER preferences file: the User constructor saves a whole user, the five-argument
 * constructor updates only the editable profile fields, and the getters read each key back with ""
 * as default. Photo and the unread notification count have their own setters, and deleteData
 * empties the file, which also makes isUserInvited true again.
 */
package com.lanvaria.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvaria.Models.User;

/**
 * The signed-in user is stored in the USER preferences file. A guest stores no user, so the id
 * stays empty and isUserInvited() is true, as it is on a fresh install.
 */
public class PreferencesUser {
    /**
     * Every instance opens the same file by name, and Context hands back one shared
     * SharedPreferences object per name, so writes through one instance are seen by all.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Renaming the file or any key below leaves earlier values under the old name, so they read
     * back as defaults.
     */
    private final String namePreference = "USER";
    private final String id = "USER_ID";
    private final String dni = "DNI";
    private final String name = "NAME";
    private final String lastName = "LAST_NAME";
    private final String cellPhone = "CELL_PHONE";
    private final String birthDate = "BIRTH_DATE";
    private final String gender = "GENDER";
    private final String photo = "PHOTO";
    private final String email = "EMAIL";
    private final String notificationsUnread = "NOTIFICATIONS_UNREAD";

    public PreferencesUser(Context context) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
    }

    public PreferencesUser(Context context, User theUser) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);

        // theUser must not be null, since each of its getters is called here.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // A null field removes its key, so it reads back as the empty-string default.
        editor.putString(this.id, theUser.getId());
        editor.putString(this.dni, theUser.getDni());
        editor.putString(this.name, theUser.getName());
        editor.putString(this.lastName, theUser.getLastName());
        editor.putString(this.cellPhone, theUser.getCellPhone());
        editor.putString(this.birthDate, theUser.getBirthDate());
        editor.putString(this.gender, theUser.getGender());
        editor.putString(this.photo, theUser.getPhoto());
        editor.putString(this.email, theUser.getEmail());
        // commit writes synchronously before the constructor returns, so an instance created right
        // after reads these values; the unread count is not touched here.
        editor.commit();
    }

    /**
     * Updates the editable profile fields of the stored user; id, dni, photo and email stay.
     */
    public PreferencesUser(Context context, String theName, String theLastName, String theCellPhone,
                           String theBirthDate, String theGender) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(this.name, theName);
        editor.putString(this.lastName, theLastName);
        editor.putString(this.cellPhone, theCellPhone);
        editor.putString(this.birthDate, theBirthDate);
        editor.putString(this.gender, theGender);
        // The unread count is not written either, so it survives a profile edit.
        editor.commit();
    }

    public boolean isUserInvited() {
        // An id saved as "" counts as a guest just like a missing id; after deleteData, for
        // example, the "" default makes this true.
        return getId().isEmpty();
    }

    public String getId() {
        return sharedPreferences.getString(id, "");
    }

    public String getDni() {
        return sharedPreferences.getString(dni, "");
    }

    public String getName() {
        return sharedPreferences.getString(name, "");
    }

    public String getLastName() {
        return sharedPreferences.getString(lastName, "");
    }

    public String getCellPhone() {
        return sharedPreferences.getString(cellPhone, "");
    }

    public String getBirthDate() {
        return sharedPreferences.getString(birthDate, "");
    }

    public String getGender() {
        return sharedPreferences.getString(gender, "");
    }

    public String getPhoto() {
        return sharedPreferences.getString(photo, "");
    }

    public void setPhoto(String thePhoto) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(this.photo, thePhoto);
        editor.commit();
    }

    public void removePhoto() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // After removal getPhoto falls back to "", the same as a photo never stored.
        editor.remove(this.photo);
        editor.commit();
    }

    public String getEmail() {
        return sharedPreferences.getString(email, "");
    }

    public String getNotificationsUnread() {
        // "0" until a count has been stored, so it always parses as an int.
        return sharedPreferences.getString(notificationsUnread, "0");
    }

    public void setNotificationsUnread(String count) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The count is stored exactly as given; nothing here checks that it is numeric.
        editor.putString(this.notificationsUnread, count);
        editor.commit();
    }

    public void deleteData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // clear removes every key in this file, including the unread count, so
        // getNotificationsUnread returns to "0" and every other getter to "".
        editor.clear();
        editor.commit();
    }
}
