/*
 * Login screen that validates an email and password, then hands them to SetLogin. It also offers
 * three other routes: opening the forgotten-password page in a browser, registering through
 * FragmentPreR, and guest access through a full-screen dialog listing establishments. onCreateView
 * wires every tappable view to the single onClick switch, which creates a fresh Functions helper
 * per click. When FitcoApp.organizationIdBrandedApps is empty, both the registration and guest
 * paths show a free-text establishment filter; otherwise the filter row stays hidden. The guest
 * and registration paths first start a SetAccesToken task and then continue without waiting for it
 * to finish.
 */
package com.lanvaria.Layouts.Fragments.Inicio;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.WebServices.Getters.GetAllEstablishments;
import com.lanvaria.WebServices.Setters.SetAccesToken;
import com.lanvaria.WebServices.Setters.SetLogin;

import java.util.Objects;

/**
 * show the text fields and buttons to access the application (sign in, singup)
 */
public class FragmentLogin extends Fragment implements View.OnClickListener {

    /**
     * Kept as fields because onClick reads their text and hides the keyboard for them long after
     * onCreateView returns.
     */
    private EditText email, password;
    private FragmentManager fm;
    private Activity activity;

    public FragmentLogin() {
    }

    public static FragmentLogin newInstance(Bundle args) {
        FragmentLogin fragment = new FragmentLogin();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        activity = getActivity();
        // Passed on to GetAllEstablishments so that later screens can be pushed from the
        // establishment list.
        fm = getFragmentManager();

        Typeface light = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        LinearLayout linearLayoutLogin = (LinearLayout) view.findViewById(R.id.princLayout);
        linearLayoutLogin.setOnClickListener(this);

        Button buttonLogin = (Button) view.findViewById(R.id.startN);
        buttonLogin.setOnClickListener(this);
        buttonLogin.setTypeface(bold);
        Button buttonGuest = (Button) view.findViewById(R.id.startI);
        buttonGuest.setOnClickListener(this);
        buttonGuest.setTypeface(bold);

        email = (EditText) view.findViewById(R.id.email);
        email.setTypeface(light);
        password = (EditText) view.findViewById(R.id.password);
        password.setTypeface(light);

        TextView forgetPassword = (TextView) view.findViewById(R.id.forget);
        forgetPassword.setOnClickListener(this);
        forgetPassword.setTypeface(light);
        TextView createAnAccount = (TextView) view.findViewById(R.id.create);
        createAnAccount.setOnClickListener(this);
        createAnAccount.setTypeface(light);

        Functions functions = new Functions(activity);
        // Functions.clearData runs every time this view is created, so returning to the login
        // screen, including via Back, runs it again.
        functions.clearData();

        return view;
    }

    @Override
    public void onClick(View v) {
        Functions functions = new Functions(activity);
        switch (v.getId()) {
            // The token request is started asynchronously and the fragment is replaced
            // immediately, so FragmentPreR may load before the token task has completed.
            case R.id.create:
                new SetAccesToken(activity, FitcoApp.clientId, FitcoApp.clientSecret, FitcoApp.audience).execute();
                goFragmentPreReg();
                break;
            case R.id.forget: {
                // Opens a fixed web page in whatever app handles ACTION_VIEW; no data is sent from
                // the form.
                Uri uriUrl = Uri.parse("https://www.gym-portal.example/password/forgot_password");
                Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uriUrl);
                startActivity(launchBrowser);
                break;
            }
            // Tapping the background hides the soft keyboard for both inputs.
            case R.id.princLayout:
                functions.hideTheKeyboard(email);
                functions.hideTheKeyboard(password);
                break;
            case R.id.startI:
                // The guest path is only reached when online; offline it shows a toast and does
                // nothing else.
                if (functions.isOnline()) {
                    new SetAccesToken(activity, FitcoApp.clientId, FitcoApp.clientSecret, FitcoApp.audience).execute();

                    final Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.dialog_list_all_estabilishments);
                    // requireNonNull throws if the dialog has no window; the later getWindow()
                    // calls rely on this check having passed.
                    Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                    dialog.getWindow().setBackgroundDrawableResource(R.drawable.button_degrad);
                    // keyboard is shown when the dialog opens
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

                    RecyclerView recyclerVwListBranchOffice;
                    recyclerVwListBranchOffice = dialog.findViewById(R.id.recyclerVwListBranchOffice);
                    RelativeLayout relativeLayoutSearch = dialog.findViewById(R.id.rlSearchCenter);
                    // The search row starts hidden and is shown only when
                    // organizationIdBrandedApps is empty. With a branded id, searchCentr stays ""
                    // and the list is loaded unfiltered.
                    relativeLayoutSearch.setVisibility(View.GONE);
                    String searchCentr = "";
                    if (FitcoApp.organizationIdBrandedApps.isEmpty()) {
                        relativeLayoutSearch.setVisibility(View.VISIBLE);
                        final EditText searchCenter = dialog.findViewById(R.id.editTextFilterCenters);
                        searchCenter.setFocusable(true);
                        LinearLayout linearLayoutContainer = dialog.findViewById(R.id.layoutPrinc);
                        linearLayoutContainer.setOnClickListener(this);
                        // A view holds a single click listener, so this anonymous one replaces the
                        // previous call. Tapping the container only hides the keyboard.
                        linearLayoutContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                functions.hideTheKeyboard(searchCenter);
                            }
                        });
                        ImageView imageViewButtonFiltrerCenters = dialog.findViewById(R.id.buttonFiltrerCenters);
                        imageViewButtonFiltrerCenters.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Each tap of the filter icon starts a new GetAllEstablishments
                                // task with the current text, filling the same RecyclerView.
                                new GetAllEstablishments(activity, fm, recyclerVwListBranchOffice, searchCenter.getText().toString()).execute();
                            }
                        });
                        functions.hideTheKeyboard(searchCenter);
                        // This reads the field while the dialog is still being built, so the first
                        // load uses whatever text it holds before the user can type.
                        searchCentr = searchCenter.getText().toString();
                    }
                    // The first load of the list runs before dialog.show(), so results may arrive
                    // while the dialog is opening.
                    new GetAllEstablishments(activity, fm, recyclerVwListBranchOffice, searchCentr).execute();
                    dialog.show();
                } else {
                    Toast.makeText(activity, "Lo sentimos, no tienes acceso a internet ", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.startN:
                functions.hideTheKeyboard(email);
                functions.hideTheKeyboard(password);

                // Checks run in a fixed order and stop at the first failure: empty email, empty
                // password, then email format. Only then is connectivity checked, so an offline
                // user with an invalid form sees the field error, not the toast.
                if (functions.validateNullEdtTxt(email.getText().toString())) {
                    email.setError(getString(R.string.error_3));
                    email.requestFocus();
                } else if (functions.validateNullEdtTxt(password.getText().toString())) {
                    password.setError(getString(R.string.error_4));
                    password.requestFocus();
                } else if (functions.validarEmail(email.getText().toString())) {
                    email.setError(getString(R.string.error_5));
                    email.requestFocus();
                } else if (functions.isOnline()) {
                    // Credentials are read from the fields at click time and sent as raw strings;
                    // this fragment does not handle the result.
                    new SetLogin(activity, email.getText().toString(), password.getText().toString()).execute();
                } else {
                    Toast.makeText(activity, "Lo sentimos, no tienes acceso a internet ", Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the content of containerLogin with FragmentPreR and adds the change to the back
     * stack, so Back returns here and onCreateView runs again.
     */
    private void goFragmentPreReg() {
        FragmentPreR logInFragmentPreR = FragmentPreR.newInstance(new Bundle());
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.containerLogin, logInFragmentPreR);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

}
