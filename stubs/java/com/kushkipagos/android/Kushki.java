// Stand-in for the Kushki Android SDK's Kushki client, written for this project, with only the
// members the app calls. It contacts no server: a token request is refused (unpaid) unless a
// test has called setApproveForTests(true); then the token is derived from the card number.
package com.kushkipagos.android;

public class Kushki {

    private static volatile boolean approveForTests = false;

    private final String publicKey;

    public Kushki(String publicKey, String currency, KushkiEnvironment environment, boolean regional) {
        this.publicKey = publicKey;
    }

    /** Test hook only; no app code calls it. */
    public static void setApproveForTests(boolean approve) {
        approveForTests = approve;
    }

    public Transaction requestToken(Card card, double totalAmount) throws KushkiException {
        return answer(card, "tok-");
    }

    public Transaction requestSubscriptionToken(Card card) throws KushkiException {
        return answer(card, "sub-");
    }

    /**
     * Unlike the Kushki SDK, which sends the card to Kushki's API for a token, this builds the
     * answer locally and ignores currency, environment and regional.
     */
    private Transaction answer(Card card, String prefix) throws KushkiException {
        if (publicKey == null || publicKey.isEmpty()) {
            throw new KushkiException("Missing public merchant id");
        }
        if (!approveForTests) {
            return new Transaction(false, null, "UNPAID", "Card not charged: no payment gateway on this machine");
        }
        String digits = card.number == null ? "" : card.number.replaceAll("\\D", "");
        String lastFour = digits.length() > 4 ? digits.substring(digits.length() - 4) : digits;
        return new Transaction(true, prefix + lastFour, "000", "Approved");
    }
}
