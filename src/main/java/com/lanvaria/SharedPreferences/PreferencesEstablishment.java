/*
 * Persists the selected establishment in the private "ESTABLISHMENT" preferences file. The
 * two-argument constructor copies every Establishment field in one commit, and the getters read
 * them back, returning "" or false when a key is absent. The Kushki credential is written only
 * through setCredentialKushki. Saving another establishment therefore leaves the credential in
 * place, while deleteData removes it with everything else. Every instance opens the same named
 * file, so writes made through one instance are seen by the others.
 */
package com.lanvaria.SharedPreferences;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvaria.Models.Establishment;

public class PreferencesEstablishment {
    private SharedPreferences sharedPreferences;
    private final String namePreference = "ESTABLISHMENT";
    private final String id = "ESTABLISHMENT_ID";
    private final String organizationId = "ORGANIZATION_ID";
    private final String name = "ESTABLISHMENT_NAME";
    private final String platform = "PLATFORM";
    private final String currency = "CURRENCY_CODE";
    /**
     * Key strings do not match field names: currencyPayu is stored under "COUNTRY_CODE",
     * currencyStripe under "CURRENCY" and currency under "CURRENCY_CODE". Changing any key string
     * makes values already on the device unreadable.
     */
    private final String currencyPayu = "COUNTRY_CODE";
    private final String currencyStripe = "CURRENCY";
    private final String credentialKushki = "CREDENTIAL_KUSHKI";
    private final String shareBD = "SHARE_BD";
    private final String statusWaitingList = "STATUS_WAITING_LIST";
    private final String statusModeCine = "STATUS_MODE_CINE";
    private final String statusRecurrentClient = "STATUS_RECURRENT_CLIENT";
    private final String statusOnsitePaymentMembership = "STATUS_ONSITE_PAYMENT_MEMBERSHIP";

    public PreferencesEstablishment(Context context) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);
    }

    /**
     * Each key is overwritten rather than cleared first. Establishment data from an earlier save
     * is fully replaced, but keys outside Establishment, such as the credential, are kept.
     */
    public PreferencesEstablishment(Context context, Establishment theEstablishment) {
        sharedPreferences = context.getSharedPreferences(namePreference, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = sharedPreferences.edit();
        // In SharedPreferences, putString with a null value removes the key. An Establishment
        // field left null therefore reads back as "" from its getter.
        editor.putString(this.id, theEstablishment.id);
        editor.putString(this.organizationId, theEstablishment.organizationId);
        editor.putString(this.name, theEstablishment.name);
        editor.putString(this.platform, theEstablishment.platform);
        editor.putString(this.currency, theEstablishment.currency);
        editor.putString(this.currencyPayu, theEstablishment.currencyPayu);
        editor.putString(this.currencyStripe, theEstablishment.currencyStripe);
        editor.putBoolean(this.shareBD, theEstablishment.shareBD);
        editor.putBoolean(this.statusWaitingList, theEstablishment.statusWaitingList);
        editor.putBoolean(this.statusModeCine, theEstablishment.statusModeCine);
        editor.putBoolean(this.statusRecurrentClient, theEstablishment.statusRecurrentClient);
        editor.putBoolean(this.statusOnsitePaymentMembership, theEstablishment.statusOnsitePaymentMembership);

        // All values are written together in one synchronous commit on the calling thread.
        editor.commit();
    }

    public String getId() {
        return sharedPreferences.getString(id, "");
    }

    public String getPlatform() {
        return sharedPreferences.getString(platform, "");
    }

    public String getCurrency() {
        return sharedPreferences.getString(currency, "");
    }

    public String getCurrencyPayu() {
        return sharedPreferences.getString(currencyPayu, "");
    }

    public String getCurrencyStripe() {
        return sharedPreferences.getString(currencyStripe, "");
    }

    /**
     * Returns "" until setCredentialKushki has been called, because the establishment constructor
     * never writes this key.
     */
    public String getCredentialKushki() {
        return sharedPreferences.getString(credentialKushki, "");
    }

    public void setCredentialKushki(String credentialKushki) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(this.credentialKushki, credentialKushki);
        editor.commit();
    }

    public String getOrganizationId() {
        return sharedPreferences.getString(organizationId, "");
    }

    public String getName() {
        return sharedPreferences.getString(name, "");
    }

    /**
     * Reads the value stored from Establishment.shareBD and returns false when nothing has been
     * saved.
     */
    public boolean getSharedBD() {
        return sharedPreferences.getBoolean(shareBD, false);
    }

    public boolean getStatusWaitingList() {
        return sharedPreferences.getBoolean(statusWaitingList, false);
    }

    public boolean getStatusModeCine() {
        return sharedPreferences.getBoolean(statusModeCine, false);
    }

    public boolean getStatusRecurrentClient() {
        return sharedPreferences.getBoolean(statusRecurrentClient, false);
    }

    public boolean getStatusOnsitePaymentMembership() {
        return sharedPreferences.getBoolean(statusOnsitePaymentMembership, false);
    }
    
    /**
     * Clears every key in the file, including the Kushki credential, so all getters return their
     * defaults afterwards.
     */
    public void deleteData() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }
}
