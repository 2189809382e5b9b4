/*
 * Builds and shows full-screen card payment dialogs for an ItemToBuy and hands the entered card
 * data to web-service tasks. The constructor loads three OpenSans typefaces once, and both dialog
 * methods reuse them. Each method fills in the item's name, price and description and sets up the
 * expiry month and year spinners. Its pay button checks holder, number and security code in that
 * order, then builds a Card. showDialogPaymentKushki forwards the card to GetKushkiToken when a
 * Kushki credential is stored. showDialogPaymentPayUStripe picks SetPaymentRecurrent,
 * SetPaymentStripe or SetPaymentPayU from the payment method code and the item type.
 */
package com.lanvaria.Functionality;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvaria.Items.ItemToBuy;
import com.lanvaria.Models.Card;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.WebServices.Getters.GetKushkiToken;
import com.lanvaria.WebServices.Setters.SetPaymentPayU;
import com.lanvaria.WebServices.Setters.SetPaymentRecurrent;
import com.lanvaria.WebServices.Setters.SetPaymentStripe;

import java.util.Objects;

public class DialogPayment {

    /**
     * Owning activity; it supplies the assets, the string resources, the context for preferences
     * and the parent for each Dialog.
     */
    Activity activity;
    /**
     * Regular, bold and semibold faces, in that order, set in the constructor and shared by both
     * dialogs.
     */
    Typeface tf,tfb,tfsb;

    /**
     * Typeface.createFromAsset throws a RuntimeException if a font file is absent, so these asset
     * paths must exist before any dialog can be built.
     */
    public DialogPayment(Activity mActivity) {
        activity = mActivity;
        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        tfb = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
        tfsb = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-SemiBold.ttf");
    }

    /**
     * Shows the card form for the Kushki flow. The dialog object itself is handed to
     * GetKushkiToken together with the card, the raw month and year strings and the item.
     */
    public void showDialogPaymentKushki(ItemToBuy itemToBuy){
        // A fresh Functions is made per dialog; the listeners below capture it along with the
        // dialog and the three fields.
        Functions functions = new Functions(activity);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_process_payment);
        // A transparent window background lets the layout's own background show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // MATCH_PARENT in both directions makes the dialog cover the whole screen.
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        TextView txtWvNombreProducto = dialog.findViewById(R.id.txtWvNombreProducto);
        txtWvNombreProducto.setTypeface(tfb);
        txtWvNombreProducto.setText(itemToBuy.getName());
        TextView txtVwPriceProducto = dialog.findViewById(R.id.txtVwPriceProducto);
        txtVwPriceProducto.setTypeface(tfb);
        txtVwPriceProducto.setText(itemToBuy.getPrice());
        TextView txtVwTypeDescripcion = dialog.findViewById(R.id.txtVwTypeDescripcion);
        txtVwTypeDescripcion.setTypeface(tfb);
        txtVwTypeDescripcion.setText(itemToBuy.getDescription());
        TextView TVMethod = dialog.findViewById(R.id.TVMethod);
        TVMethod.setTypeface(tfsb);
        TextView TVNumberT = dialog.findViewById(R.id.TVNumberT);
        TVNumberT.setTypeface(tfsb);
        TextView TVDate = dialog.findViewById(R.id.TVDate);
        TVDate.setTypeface(tfsb);
        TextView TVCode = dialog.findViewById(R.id.TVCode);
        TVCode.setTypeface(tfsb);
        final EditText edtTxtTitularTarjeta = dialog.findViewById(R.id.edtTxtTitularTarjeta);
        edtTxtTitularTarjeta.setTypeface(tf);
        final EditText edtTxtNumberTarjeta = dialog.findViewById(R.id.edtTxtNumberTarjeta);
        edtTxtNumberTarjeta.setTypeface(tf);
        final EditText edtTxtCodeSeguridad = dialog.findViewById(R.id.edtTxtCodeSeguridad);
        edtTxtCodeSeguridad.setTypeface(tf);
        // Quitar Teclado Virtual al hacer clic en cualquier parte del diálogo
        LinearLayout princeLayout = dialog.findViewById(R.id.princeLayout);
        // Tapping the background hides the keyboard. All three fields share the dialog's window
        // token, so the keyboard closes whichever field has focus.
        princeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functions.hideTheKeyboard(edtTxtTitularTarjeta);
                functions.hideTheKeyboard(edtTxtNumberTarjeta);
                functions.hideTheKeyboard(edtTxtCodeSeguridad);
            }
        });
        Spinner spinnerVecimientoMes  = dialog.findViewById(R.id.spinnerVecimientoMes);
        // Month choices come from the meses array resource. The selected item's text is later used
        // as-is in the expiry string.
        ArrayAdapter<CharSequence> spinnerAdapterMes = ArrayAdapter.createFromResource(activity, R.array.meses, android.R.layout.simple_spinner_item);
        spinnerAdapterMes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVecimientoMes.setAdapter(spinnerAdapterMes);
        Spinner spinnerVencimientoAnio  = dialog.findViewById(R.id.spinnerVencimientoAnio);
        ArrayAdapter<CharSequence> spinnerAdapterAnio = ArrayAdapter.createFromResource(activity, R.array.anios, android.R.layout.simple_spinner_item);
        spinnerAdapterAnio.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVencimientoAnio.setAdapter(spinnerAdapterAnio);


        // Close only dismisses the dialog; nothing typed is kept or sent.
        Button btnProcessPaymentClose  = dialog.findViewById(R.id.btnProcessPaymentClose);
        btnProcessPaymentClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnProcesarPago  = dialog.findViewById(R.id.btnProcesarPago);
        btnProcesarPago.setTypeface(tf);
        btnProcesarPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden before validation, whatever the outcome.
                functions.hideTheKeyboard(edtTxtTitularTarjeta);
                functions.hideTheKeyboard(edtTxtNumberTarjeta);
                functions.hideTheKeyboard(edtTxtCodeSeguridad);

                // Checks run holder, then number, then security code. Only the first empty field
                // gets an error and focus, and only emptiness is tested, so spaces or wrong
                // lengths pass.
                if(!functions.validateNullEdtTxt(edtTxtTitularTarjeta.getText().toString())){
                    if(!functions.validateNullEdtTxt(edtTxtNumberTarjeta.getText().toString())){
                        if(!functions.validateNullEdtTxt(edtTxtCodeSeguridad.getText().toString())){

                            Context context = activity.getApplicationContext();
                            PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
                            // The credential decides below whether any request is sent at all.
                            String privateKey = preferencesEstablishment.getCredentialKushki();

                            String mes = spinnerVecimientoMes.getSelectedItem().toString();
                            String anio = spinnerVencimientoAnio.getSelectedItem().toString();
                            // Expiry is "20" + year + "/" + month. A year item "25" with month
                            // "07" gives "2025/07", so the anios items must be two-digit years for
                            // this to read as a full year.
                            String vencimiento = "20"+anio+"/"+mes;

                            Card card = new Card();
                            card.setCardHolder(edtTxtTitularTarjeta.getText().toString());
                            card.setCardNumber(edtTxtNumberTarjeta.getText().toString());
                            card.setCardExpirationDate(vencimiento);
                            card.setCardSecurityCode(edtTxtCodeSeguridad.getText().toString());

                            // When the stored credential equals the empty string, only the toast
                            // is shown and the dialog stays open with nothing sent.
                            if(!privateKey.equals("")){
                                // The card already carries the combined expiry, yet month and year
                                // are also passed separately in their raw spinner form.
                                new GetKushkiToken(activity,card,mes,anio,itemToBuy,dialog).execute();
                            }else{
                                Toast.makeText(activity,"Tu centro no tiene habilitado la compra online",Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            edtTxtCodeSeguridad.setError(activity.getString(R.string.error_13));
                            edtTxtCodeSeguridad.requestFocus();
                        }
                    }else{
                        edtTxtNumberTarjeta.setError(activity.getString(R.string.error_12));
                        edtTxtNumberTarjeta.requestFocus();
                    }
                }else{
                    edtTxtTitularTarjeta.setError(activity.getString(R.string.error_11));
                    edtTxtTitularTarjeta.requestFocus();
                }
            }
        });
        dialog.show();
    }

    /**
     * Shows the card form used for the PayU, Stripe and recurrent flows. It adds card type and
     * brand spinners to the Kushki form. paymentMethod is compared as a string code against "3"
     * and "0".
     */
    public void showDialogPaymentPayUStripe(ItemToBuy itemToBuy, final String paymentMethod){
        Functions functions = new Functions(activity);
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_process_payment_pay_u);
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        TextView txtWvNombreProducto = dialog.findViewById(R.id.txtWvNombreProducto);
        txtWvNombreProducto.setTypeface(tfb);
        txtWvNombreProducto.setText(itemToBuy.getName());
        TextView txtVwPriceProducto = dialog.findViewById(R.id.txtVwPriceProducto);
        txtVwPriceProducto.setTypeface(tfb);
        txtVwPriceProducto.setText(itemToBuy.getPrice());
        TextView txtVwTypeDescripcion = dialog.findViewById(R.id.txtVwTypeDescripcion);
        txtVwTypeDescripcion.setTypeface(tfb);
        txtVwTypeDescripcion.setText(itemToBuy.getDescription());
        TextView TVMethod = dialog.findViewById(R.id.TVMethod);
        TVMethod.setTypeface(tfsb);
        TextView TVNumberT = dialog.findViewById(R.id.TVNumberT);
        TVNumberT.setTypeface(tfsb);
        TextView TVDate = dialog.findViewById(R.id.TVDate);
        TVDate.setTypeface(tfsb);
        TextView TVCode = dialog.findViewById(R.id.TVCode);
        TVCode.setTypeface(tfsb);
        final EditText edtTxtTitularTarjeta = dialog.findViewById(R.id.edtTxtTitularTarjeta);
        edtTxtTitularTarjeta.setTypeface(tf);
        final EditText edtTxtNumberTarjeta = dialog.findViewById(R.id.edtTxtNumberTarjeta);
        edtTxtNumberTarjeta.setTypeface(tf);
        final EditText edtTxtCodeSeguridad = dialog.findViewById(R.id.edtTxtCodeSeguridad);
        edtTxtCodeSeguridad.setTypeface(tf);
        // Quitar Teclado Virtual al hacer clic en cualquier parte del diálogo
        LinearLayout princeLayout = dialog.findViewById(R.id.princeLayout);
        princeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functions.hideTheKeyboard(edtTxtTitularTarjeta);
                functions.hideTheKeyboard(edtTxtNumberTarjeta);
                functions.hideTheKeyboard(edtTxtCodeSeguridad);
            }
        });
        // Card types come from the tarjetasType array; their Spanish labels are mapped to DEBIT or
        // CREDIT when paying.
        Spinner spinnerTypeTarjeta  = dialog.findViewById(R.id.spinnerTypeTarjeta);
        ArrayAdapter<CharSequence> spinnerAdapterTypeTarjeta = ArrayAdapter.createFromResource(activity, R.array.tarjetasType, android.R.layout.simple_spinner_item);
        spinnerAdapterTypeTarjeta.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerTypeTarjeta.setAdapter(spinnerAdapterTypeTarjeta);
        Spinner spinnerCardBrand  = dialog.findViewById(R.id.spinnerCardBrand);
        ArrayAdapter<CharSequence> spinnerAdapterCardBrand = ArrayAdapter.createFromResource(activity, R.array.card_brand, android.R.layout.simple_spinner_item);
        spinnerAdapterCardBrand.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCardBrand.setAdapter(spinnerAdapterCardBrand);
        // Spinner fires onItemSelected once when it first lays out as well as on each user pick.
        // The security code field is therefore set up for the first brand in card_brand before any
        // interaction.
        spinnerCardBrand.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                String item = parent.getItemAtPosition(position).toString();
                int tamaño = 3;
                String hint = "000";
                // The match is exact and case-sensitive against the brand text. AMEX gets a
                // four-digit code; every other brand gets three.
                if(item.equals("AMEX")){
                    tamaño = 4;
                    hint = "0000";
                }
                // setEms only sizes the field's width. The LengthFilter below is what caps the
                // input.
                edtTxtCodeSeguridad.setEms(tamaño);
                edtTxtCodeSeguridad.setHint(hint);
                InputFilter[] FilterArray = new InputFilter[1];
                FilterArray[0] = new InputFilter.LengthFilter(tamaño);
                // setFilters replaces every filter already on the field, so only this length cap
                // remains after a brand change.
                edtTxtCodeSeguridad.setFilters(FilterArray);
                // Clearing the text stops a code typed for one brand from staying in the field
                // after the brand changes, for example a four-digit AMEX code left under a
                // three-digit limit.
                edtTxtCodeSeguridad.setText("");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        Spinner spinnerVecimientoMes  = dialog.findViewById(R.id.spinnerVecimientoMes);
        ArrayAdapter<CharSequence> spinnerAdapterMes = ArrayAdapter.createFromResource(activity, R.array.meses, android.R.layout.simple_spinner_item);
        spinnerAdapterMes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVecimientoMes.setAdapter(spinnerAdapterMes);
        Spinner spinnerVencimientoAnio  = dialog.findViewById(R.id.spinnerVencimientoAnio);
        ArrayAdapter<CharSequence> spinnerAdapterAnio = ArrayAdapter.createFromResource(activity, R.array.anios, android.R.layout.simple_spinner_item);
        spinnerAdapterAnio.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerVencimientoAnio.setAdapter(spinnerAdapterAnio);


        Button btnProcessPaymentClose  = dialog.findViewById(R.id.btnProcessPaymentClose);
        btnProcessPaymentClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button btnProcesarPago  = dialog.findViewById(R.id.btnProcesarPago);
        btnProcesarPago.setTypeface(tf);
        btnProcesarPago.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functions.hideTheKeyboard(edtTxtTitularTarjeta);
                functions.hideTheKeyboard(edtTxtNumberTarjeta);
                functions.hideTheKeyboard(edtTxtCodeSeguridad);

                if(!functions.validateNullEdtTxt(edtTxtTitularTarjeta.getText().toString())){
                    if(!functions.validateNullEdtTxt(edtTxtNumberTarjeta.getText().toString())){
                        if(!functions.validateNullEdtTxt(edtTxtCodeSeguridad.getText().toString())){

                            String mes = spinnerVecimientoMes.getSelectedItem().toString();
                            String anio = spinnerVencimientoAnio.getSelectedItem().toString();
                            String vencimiento = "20"+anio+"/"+mes;

                            // "Débito" maps to DEBIT and "Crédito" to CREDIT; any other label is
                            // sent unchanged.
                            String tipoTarjeta = spinnerTypeTarjeta.getSelectedItem().toString();
                            if(tipoTarjeta.equals("Débito")){
                                tipoTarjeta = "DEBIT";
                            }else if(tipoTarjeta.equals("Crédito")){
                                tipoTarjeta = "CREDIT";
                            }

                            Card card = new Card();
                            card.setCardType(tipoTarjeta);
                            // The brand is sent as the spinner's display text, the same text the
                            // AMEX check uses.
                            card.setCardBrand(spinnerCardBrand.getSelectedItem().toString());
                            card.setCardHolder(edtTxtTitularTarjeta.getText().toString());
                            card.setCardNumber(edtTxtNumberTarjeta.getText().toString());
                            card.setCardExpirationDate(vencimiento);
                            card.setCardSecurityCode(edtTxtCodeSeguridad.getText().toString());

                            // Only codes "3" and "0" send anything. Code "3" with an item type
                            // other than 2 or 3, or any other code, leaves the dialog open and
                            // sends nothing.
                            if(paymentMethod.equals("3")) {
                                if (itemToBuy.getType() == 2) {
                                    // Type 2 goes to the recurrent payment task with an empty
                                    // first argument; type 3 goes to the Stripe task.
                                    new SetPaymentRecurrent(activity, "", card, itemToBuy, dialog).execute();
                                } else if (itemToBuy.getType() == 3) {
                                    new SetPaymentStripe(activity, card, itemToBuy, dialog).execute();
                                }
                            }else if(paymentMethod.equals("0")) {
                                //Quiere decir que es PAYU
                                new SetPaymentPayU(activity, card, itemToBuy, dialog).execute();
                            }
                        }else{
                            edtTxtCodeSeguridad.setError(activity.getString(R.string.error_13));
                            edtTxtCodeSeguridad.requestFocus();
                        }
                    }else{
                        edtTxtNumberTarjeta.setError(activity.getString(R.string.error_12));
                        edtTxtNumberTarjeta.requestFocus();
                    }
                }else{
                    edtTxtTitularTarjeta.setError(activity.getString(R.string.error_11));
                    edtTxtTitularTarjeta.requestFocus();
                }
            }
        });
        dialog.show();
    }

}
