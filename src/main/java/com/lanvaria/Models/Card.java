/*
 * Holds the values of one card as strings with no validation, from the holder name and number to
 * the security code, type and brand.
 */
package com.lanvaria.Models;

/**
 * Card data typed into the payment dialog. The expiration date is kept as given ("yyyy/MM").
 */
public class Card {
    private String cardHolder;
    private String cardNumber;
    /**
     * As strings, the number and security code keep leading zeros and any spacing typed; an int
     * would turn "012" into 12.
     */
    private String cardSecurityCode;
    private String cardExpirationDate;
    /**
     * cardType and cardBrand are separate values set on their own; nothing derives either from the
     * card number here.
     */
    private String cardType;
    private String cardBrand;

    public String getCardHolder() {
        return cardHolder;
    }
    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getCardNumber() {
        return cardNumber;
    }
    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCardSecurityCode() {
        return cardSecurityCode;
    }
    public void setCardSecurityCode(String cardSecurityCode) {
        this.cardSecurityCode = cardSecurityCode;
    }

    public String getCardExpirationDate() {
        return cardExpirationDate;
    }
    public void setCardExpirationDate(String cardExpirationDate) {
        this.cardExpirationDate = cardExpirationDate;
    }

    public String getCardType() {
        return cardType;
    }
    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardBrand() {
        return cardBrand;
    }
    public void setCardBrand(String cardBrand) {
        this.cardBrand = cardBrand;
    }
}
