// Stand-in for the Kushki Android SDK's Card, written for this project, with only the members the
// app calls.
package com.kushkipagos.android;

public class Card {

    final String name;
    final String number;
    final String cvv;
    final String expiryMonth;
    final String expiryYear;

    public Card(String name, String number, String cvv, String expiryMonth, String expiryYear) {
        this.name = name;
        this.number = number;
        this.cvv = cvv;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
    }
}
