// Stand-in for the Kushki Android SDK's KushkiException, written for this project, with only the
// members the app calls.
package com.kushkipagos.android;

public class KushkiException extends Exception {

    public KushkiException(String message) {
        super(message);
    }
}
