/*
 * Keeps the backend base address in a mutable static field and builds endpoint URLs by
 * concatenating paths and query strings onto it. Every method reads preUrl at call time, and the
 * tasks in this document also append their own paths to it directly. As a result, every request
 * the app makes depends on preUrl ending with a slash.
 */
package com.lanvaria.WebServices;

import android.net.Uri;

import com.lanvaria.Models.ParamsLessons;

/**
 * Backend base URL, client credentials and the URLs built from parameters. preUrl ends with "/"
 * and every path is appended straight to it.
 */
public class FitcoApp {
    /**
     * Read once from the system property lanvaria.preUrl when the class initializes, falling back
     * to the local address. The field is not final, so it can be reassigned later.
     */
    public static String preUrl = System.getProperty("lanvaria.preUrl", "http://localhost:8080/");

    public static String clientId = "lanvaria-android";
    public static String clientSecret = "lanvaria-secret";
    public static String audience = "lanvaria-api";

    // Empty for the generic app; a branded app sets its organization id here.
    public static String organizationIdBrandedApps = "";

    /**
     * Computed once when the class loads, so it keeps the base that preUrl had at that moment. The
     * methods below pick up any later value instead.
     */
    public static String termAndConditions = preUrl + "terms-and-conditions";

    public static String getCentersFromEstablishment(String organizationId) {
        return preUrl + "organizations/" + organizationId + "/establishments";
    }

    public static String itemsByEstablishmentWithFilter(String idEstablishment, String searchedText) {
        // Only the search text is percent-encoded with Uri.encode; for example, "yoga mat" becomes
        // "yoga%20mat". The establishment id is inserted as given.
        return preUrl + "establishments/" + idEstablishment + "/items?search=" + Uri.encode(searchedText);
    }

    public static String notificationsUnRead(String userId) {
        return preUrl + "users/" + userId + "/notifications/unread";
    }

    public static String updateStatusNotification(String notificationUserId) {
        return preUrl + "establishments/update-notification/" + notificationUserId;
    }

    public static String deleteUserPhoto(String userId) {
        return preUrl + "users/" + userId + "/deleteImage";
    }

    // option: 0 debts, 1 payments (same in the two helpers below).
    public static String getDebtsOrPaymentsFromMemberships(String idUser, int option) {
        // The int is appended as is, so option 1 yields a URL ending in "?option=1".
        return preUrl + "users/" + idUser + "/debts/memberships?option=" + option;
    }

    public static String getDebtsOrPaymentsFromLessons(String idUser, int option) {
        return preUrl + "users/" + idUser + "/debts/lessons?option=" + option;
    }

    public static String getDebtsOrPaymentsFromProducts(String idUser, int option) {
        return preUrl + "users/" + idUser + "/debts/products?option=" + option;
    }

    public static String getPhysicalConditions(String idUser, String fromDate, String toDate) {
        // Both dates are appended without encoding, so they must already be valid in a query
        // string.
        return preUrl + "users/" + idUser + "/physical-conditions?from=" + fromDate + "&to=" + toDate;
    }

    public static String servicesAvailables(String idEstablishment, String idService, String date) {
        // The date query value is inserted unencoded, the same as the ids in the path.
        return preUrl + "schedules/" + idEstablishment + "/" + idService + "/available?date=" + date;
    }

    // idEstablishment may be a comma-joined list; only the date of params goes on the URL.
    public static String lessonsByEstablishment(String idEstablishment, ParamsLessons params) {
        return preUrl + "lessons/by-establishment/" + idEstablishment + "/by-date?date=" + params.getDate();
    }
}
