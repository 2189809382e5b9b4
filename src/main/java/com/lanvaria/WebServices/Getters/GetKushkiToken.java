/*
 * Turns a card into a Kushki token in the background and passes the token to the matching payment
 * request. onPreExecute shows a payment loading dialog. doInBackground builds a Kushki Card from
 * the app's card model and the expiry strings. It asks for a subscription token when the item type
 * is 2 and for a one-time token for the item's price otherwise. onPostExecute starts
 * SetPaymentRecurrent or SetKushkiPayment on success and GenerateKushkiLogs on a failed
 * transaction; it gives them the loading dialog and dismisses only dialogBefore.
 */
package com.lanvaria.WebServices.Getters;

import android.app.Activity;
import android.app.Dialog;
import android.os.AsyncTask;
import android.view.Window;

import com.lanvaria.Items.ItemToBuy;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.WebServices.Setters.GenerateKushkiLogs;
import com.lanvaria.WebServices.Setters.SetKushkiPayment;
import com.lanvaria.WebServices.Setters.SetPaymentRecurrent;
import com.kushkipagos.android.Card;
import com.kushkipagos.android.Kushki;
import com.kushkipagos.android.KushkiEnvironment;
import com.kushkipagos.android.KushkiException;
import com.kushkipagos.android.Transaction;

/**
 * The Card arguments passed to execute are ignored; card data comes from the constructor.
 */
public class GetKushkiToken extends AsyncTask<Card, Void, Transaction> {

    /**
     * Written with its full name because the app's Card model has the same simple name as the
     * SDK's Card.
     */
    private com.lanvaria.Models.Card card;
    private String expiryMonth;
    private String expiryYear;
    Activity activity;
    private ItemToBuy item;
    /**
     * Created in onPreExecute and passed to whichever follow-up task is started; this class never
     * dismisses it.
     */
    private Dialog dialogReload = null;
    private Dialog dialogBefore;

    public GetKushkiToken(Activity activity, com.lanvaria.Models.Card card, String expiryMonth, String expiryYear, ItemToBuy item, Dialog dialogBefore) {
        this.activity = activity;
        this.card = card;
        this.expiryMonth = expiryMonth;
        this.expiryYear = expiryYear;
        this.item = item;
        this.dialogBefore = dialogBefore;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        dialogReload = new Dialog(activity, R.style.CustomDialogTheme);
        dialogReload.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogReload.setCancelable(false);
        dialogReload.setContentView(R.layout.dialog_reload_payment);
        dialogReload.show();
    }

    @Override
    protected Transaction doInBackground(Card... cards) {

        String cardHolder = this.card.getCardHolder();
        String cardNumber = this.card.getCardNumber();
        String cardSecurityCode = this.card.getCardSecurityCode();

        Card card = new Card(cardHolder, cardNumber, cardSecurityCode, expiryMonth, expiryYear);

        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(activity.getApplicationContext());

        String moneySign = preferencesEstablishment.getCurrency();
        // Double quotes are removed from the stored credential before it is given to the SDK.
        String kushkiCredential = preferencesEstablishment.getCredentialKushki().replaceAll("\"","");

        // Requests always target KushkiEnvironment.PRODUCTION, using the currency stored for the
        // establishment.
        Kushki kushki = new Kushki(kushkiCredential, moneySign, KushkiEnvironment.PRODUCTION, false);

        try {
            // Type 2 asks for a subscription token with no amount. Any other type sends
            // item.getPrice() parsed as a double, so the price must be a numeric string; for
            // example, "25.50" becomes 25.5.
            if (item.getType() == 2) {
                return kushki.requestSubscriptionToken(card);
            }
            else {
                return kushki.requestToken(card, Double.parseDouble(item.getPrice()));
            }
        } catch (KushkiException e) {
            e.printStackTrace();
            // On an SDK exception a log task is started from this background thread and null is
            // returned, so onPostExecute only dismisses dialogBefore.
            GenerateKushkiLogs generateKushkiLogs = new GenerateKushkiLogs(activity, "Exception", e.getMessage(), cardHolder, item.getName(), dialogReload);
            generateKushkiLogs.execute();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Transaction transaction) {

        String cardHolder = this.card.getCardHolder();

        // A null transaction means the exception path has already started its log task.
        if (transaction != null) {
            if (transaction.isSuccessful()) {

                if (item.getType() == 2) {
                    SetPaymentRecurrent setPayment = new SetPaymentRecurrent(activity, transaction.getToken(), card, item, dialogReload);
                    setPayment.execute();
                }
                else {
                    SetKushkiPayment setPayment = new SetKushkiPayment(activity, transaction.getToken(), cardHolder, item, dialogReload);
                    setPayment.execute();
                }

            }
            else {
                // A transaction that returned but did not succeed logs the SDK's code and message
                // instead of starting a payment.
                GenerateKushkiLogs generateKushkiLogs = new GenerateKushkiLogs(activity, transaction.getCode(), transaction.getMessage(), cardHolder, item.getName(), dialogReload);
                generateKushkiLogs.execute();
            }
        }
        // Runs on every outcome, including a null transaction.
        dialogBefore.dismiss();

    }
}
