/*
 * Sign-up form that collects a name, last name, email, phone and password with confirmation, then
 * submits them through SetSignUp together with the establishment id taken from the fragment
 * arguments. onCreateView binds the fields, applies the fonts and routes every tappable view to
 * one onClick switch. On submit, empty fields are checked in form order, then the email format,
 * then connectivity, then acceptance of the terms, and finally that the two passwords match. Only
 * when every check passes is the request sent.
 */
package com.lanvaria.Layouts.Fragments.Inicio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.WebServices.Setters.SetSignUp;

import java.util.Objects;

/**
 * view with the text fields and button to register of the application
 */
public class FragmentReg extends Fragment implements View.OnClickListener {

    private Activity activity;
    private EditText name, lastName, email, password, confirmPassword;
    private EditText phone;
    private CheckBox checkBoxTerms;
    /**
     * Read from the "idEstablishment" argument; it stays null when no arguments, or an empty
     * bundle, were supplied.
     */
    private String idEstablishment;
    public FragmentReg() {
    }

    public static FragmentReg newInstance(Bundle args) {
        FragmentReg fragment = new FragmentReg();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reg, container, false);
        activity = getActivity();
        Typeface regular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        LinearLayout linearLayoutContainer = (LinearLayout) view.findViewById(R.id.princLayout);
        linearLayoutContainer.setOnClickListener(this);
        name = (EditText) view.findViewById(R.id.textViewClase);
        name.setTypeface(regular);
        lastName = (EditText) view.findViewById(R.id.lastName);
        lastName.setTypeface(regular);
        email = (EditText) view.findViewById(R.id.mail1);
        email.setTypeface(regular);
        phone = (EditText) view.findViewById(R.id.phone);
        phone.setTypeface(regular);
        password = (EditText) view.findViewById(R.id.password1);
        password.setTypeface(regular);
        confirmPassword = (EditText) view.findViewById(R.id.ConfirmPassword);
        confirmPassword.setTypeface(regular);

        TextView textViewTerms = (TextView) view.findViewById(R.id.terminos);
        textViewTerms.setTypeface(bold);
        textViewTerms.setOnClickListener(this);
        TextView textViewTermsMsg = (TextView) view.findViewById(R.id.condiciones);
        textViewTermsMsg.setTypeface(regular);

        checkBoxTerms = (CheckBox) view.findViewById(R.id.checkBoxTerms);
        checkBoxTerms.setOnClickListener(this);

        Button buttonReg = (Button) view.findViewById(R.id.reg);
        buttonReg.setTypeface(bold);
        buttonReg.setOnClickListener(this);

        // get the arguments
        Bundle arguments = getArguments();
        // A null or empty bundle is treated as no arguments, so idEstablishment keeps its default
        // of null.
        if (arguments == null || arguments.equals("") || arguments.isEmpty())
            arguments = null;

        if (arguments != null) {
            idEstablishment = arguments.getString("idEstablishment");
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        Functions functions = new Functions(activity);
        switch (v.getId()) {
            // A background tap hides the keyboard for every input, whichever one has focus.
            case R.id.princLayout:
                functions.hideTheKeyboard(name);
                functions.hideTheKeyboard(lastName);
                functions.hideTheKeyboard(email);
                functions.hideTheKeyboard(phone);
                functions.hideTheKeyboard(password);
                functions.hideTheKeyboard(confirmPassword);
                break;
            case R.id.terminos:
                // FitcoApp.termAndConditions is parsed as a URI and opened by whatever app handles
                // ACTION_VIEW.
                Uri uriUrl = Uri.parse(FitcoApp.termAndConditions);
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
                break;
            case R.id.reg:
                // The first failing check sets an error on that field, moves focus to it and
                // stops. The phone field is never checked, so an empty phone is sent as "".
                if (functions.validateNullEdtTxt(name.getText().toString())) {
                    name.setError(getString(R.string.error_6));
                    name.requestFocus();
                } else if (functions.validateNullEdtTxt(lastName.getText().toString())) {
                    lastName.setError(getString(R.string.error_7));
                    lastName.requestFocus();
                } else if (functions.validateNullEdtTxt(email.getText().toString())) {
                    email.setError(getString(R.string.error_3));
                    email.requestFocus();
                } else if (functions.validateNullEdtTxt(password.getText().toString())) {
                    password.setError(getString(R.string.error_4));
                    password.requestFocus();
                } else if (functions.validateNullEdtTxt(confirmPassword.getText().toString())) {
                    confirmPassword.setError(getString(R.string.error_8));
                    confirmPassword.requestFocus();
                } else if (functions.validarEmail(email.getText().toString())) {
                    email.setError(getString(R.string.error_5));
                    email.requestFocus();
                } else if (functions.isOnline()) {

                    // An unchecked terms box shows a non-cancelable dialog whose Aceptar button
                    // only closes it. The return leaves the form as it is, and nothing is sent.
                    if (!checkBoxTerms.isChecked()) {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        // set the alert dialog title
                        alertDialogBuilder.setTitle("Términos y condiciones");
                        // set the alert dialog message
                        alertDialogBuilder.setMessage("Debe leer y aceptar los términos y condiciones");
                        // dialog cannot be cancelled when touching outside the dialog
                        alertDialogBuilder.setCancelable(false);
                        // positive button
                        alertDialogBuilder.setPositiveButton("Aceptar", null);
                        // Show alertDialog
                        alertDialogBuilder.show();
                        return;
                    }
                    // The passwords are compared exactly as typed. For example, "abc" and "abc "
                    // differ, so the mismatch error is set on the confirmation field.
                    if (Objects.equals(password.getText().toString(), confirmPassword.getText().toString()))
                        new SetSignUp(activity, idEstablishment, name.getText().toString(), lastName.getText().toString(), phone.getText().toString(), email.getText().toString(), password.getText().toString()).execute();
                    else {
                        confirmPassword.setError(getString(R.string.error_9));
                        confirmPassword.requestFocus();

                    }
                } else {
                    // Shown only when every field check passes but Functions.isOnline() returns
                    // false.
                    Toast.makeText(activity, "Lo sentimos, no tienes acceso a internet ", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }
}
