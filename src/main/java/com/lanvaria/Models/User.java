/*
 * Carries one user's fields as strings; PreferencesUser's two-argument constructor writes each
 * getter's value under its own key.
 */
package com.lanvaria.Models;

/**
 * The signed-in user, as PreferencesUser stores it. Every field is kept exactly as given.
 */
public class User {
    /**
     * An empty id is what PreferencesUser.isUserInvited treats as a guest, so a saved User needs a
     * non-empty id to count as signed in.
     */
    private String id;
    private String dni;
    private String name;
    private String lastName;
    private String cellPhone;
    /**
     * birthDate and gender are free strings; nothing here checks a date format or a fixed set of
     * values.
     */
    private String birthDate;
    private String gender;
    /**
     * photo is a plain string; PreferencesUser can change or remove it later without touching the
     * other fields.
     */
    private String photo;
    private String email;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getDni() {
        return dni;
    }
    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getCellPhone() {
        return cellPhone;
    }
    public void setCellPhone(String cellPhone) {
        this.cellPhone = cellPhone;
    }

    public String getBirthDate() {
        return birthDate;
    }
    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPhoto() {
        return photo;
    }
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }
}
