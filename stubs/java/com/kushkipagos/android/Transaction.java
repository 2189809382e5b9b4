// Stand-in for the Kushki Android SDK's Transaction, written for this project, with only the
// members the app calls.
package com.kushkipagos.android;

public class Transaction {

    private final boolean successful;
    private final String token;
    private final String code;
    private final String message;

    Transaction(boolean successful, String token, String code, String message) {
        this.successful = successful;
        this.token = token;
        this.code = code;
        this.message = message;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public String getToken() {
        return token;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
