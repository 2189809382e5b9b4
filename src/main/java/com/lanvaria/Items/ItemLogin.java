/*
 * Holds the profile and establishment settings for a logged-in user as plain strings, set and read
 * through accessors. Every setter stores its argument unchanged except setGender, which turns a
 * one-letter code into a display label, so getGender returns that label and never the code.
 */
package com.lanvaria.Items;

public class ItemLogin {

    /**
     * Ids, names and currency fields are all kept as String, so numeric ids are never parsed or
     * checked here.
     */
    private String idUser;
    private String establishmentId, establishmentName, organizationId;
    private String logoEstablishment;
    private String insUser ,dni;
    private String currency;
    /**
     * gender holds the label produced by setGender, not the code passed in.
     */
    private String name ,lastname ,cellphone ,birthDate ,gender,photo;
    private String platform;
    private String email;
    /**
     * currencyPayu and currencyStripe are separate values next to currency, stored without checks
     * that they agree.
     */
    private String currencyPayu, currencyStripe;
    /**
     * These status flags are stored as the raw strings given; no value is interpreted in this
     * class.
     */
    private String statusRecurrentClients, statusWaitingList, statusModeCine, statusOnsitePaymentMembership;
    private String shareBd;
    private String credentials;

    public String getIdUser() {
        return idUser;
    }
    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public String getEstablishmentId() {
        return establishmentId;
    }
    public void setEstablishmentId(String establishmentId) {
        this.establishmentId = establishmentId;
    }

    public String getEstablishmentName() {
        return establishmentName;
    }
    public void setEstablishmentName(String establishmentName) {
        this.establishmentName = establishmentName;
    }

    public String getOrganizationId() {
        return organizationId;
    }
    public void setOrganizationId(String organizationId) {
        this.organizationId = organizationId;
    }

    public String getLogoEstablishment() {
        return logoEstablishment;
    }
    public void setLogoEstablishment(String logoEstablishment) {
        this.logoEstablishment = logoEstablishment;
    }

    public String getInsUser() {
        return insUser;
    }
    public void setInsUser(String insUser) {
        this.insUser = insUser;
    }

    public String getDni() {
        return dni;
    }
    public void setDni(String dni) {
        this.dni = dni;
    }

    public String getCurrency() {
        return currency;
    }
    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getLastname() {
        return lastname;
    }
    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getCellphone() {
        return cellphone;
    }
    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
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
    /**
     * Maps the incoming code to a label: M gives Masculino, F gives Femenino, an empty string
     * gives Otro, and any other value gives Selecciona una opción. A null argument throws
     * NullPointerException, because a switch on a null String does.
     */
    public void setGender(String gender) {
        String genderString;
        switch (gender) {
            case "M":
                genderString = "Masculino";
                break;
            case "F":
                genderString = "Femenino";
                break;
            // Only the exact empty string reaches Otro; a blank such as a single space falls to
            // the default.
            case "":
                genderString = "Otro";
                break;
            // Matching is case sensitive, so m or f also land here; for example setGender("m")
            // stores Selecciona una opción.
            default:
                genderString = "Selecciona una opción";
                break;

        }
        // The input code is not kept, so getGender cannot tell whether a default label came from
        // m, X or another value.
        this.gender = genderString;
    }

    public String getPhoto() { return photo; }
    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }

    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public String getCurrencyPayu() {
        return currencyPayu;
    }
    public void setCurrencyPayu(String currencyPayu) {
        this.currencyPayu = currencyPayu;
    }

    public String getCurrencyStripe() {
        return currencyStripe;
    }
    public void setCurrencyStripe(String currencyStripe) {
        this.currencyStripe = currencyStripe;
    }

    public String getStatusRecurrentClients() {
        return statusRecurrentClients;
    }
    public void setStatusRecurrentClients(String statusRecurrentClients) {
        this.statusRecurrentClients = statusRecurrentClients;
    }

    public String getStatusWaitingList() {
        return statusWaitingList;
    }
    public void setStatusWaitingList(String statusWaitingList) {
        this.statusWaitingList = statusWaitingList;
    }

    public String getStatusModeCine() {
        return statusModeCine;
    }
    public void setStatusModeCine(String statusModeCine) {
        this.statusModeCine = statusModeCine;
    }

    public String getStatusOnsitePaymentMembership() {
        return statusOnsitePaymentMembership;
    }
    public void setStatusOnsitePaymentMembership(String statusOnsitePaymentMembership) {
        this.statusOnsitePaymentMembership = statusOnsitePaymentMembership;
    }

    public String getShareBd() {
        return shareBd;
    }
    public void setShareBd(String shareBd) {
        this.shareBd = shareBd;
    }

    public String getCredentials() {
        return credentials;
    }
    /**
     * Stored and returned as given, with no checks.
     */
    public void setCredentials(String credentials) {
        this.credentials = credentials;
    }

}
