/*
 * Runs the memberships page of the store as two toggle buttons that swap a child container between
 * the one-time payment fragment and the subscription fragment. Each choice is written to
 * PreferencesFilter under VIEW_STORE_MEMBERSHIPS: false for one-time payment, true for
 * subscription. The selected button is restyled bold, white, on button_degrad, and the other
 * regular, content-colored, on button_r_border. The page always opens on one-time payment, and the
 * stored flag is reset to match.
 */
package com.lanvaria.Layouts.Fragments.Tienda;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesFilter;

public class FragmentButtonsTienda extends Fragment implements View.OnClickListener {

    /**
     * Both are kept as fields so onClick can restyle the button that was not tapped.
     */
    private Button btnSuscripcion, btnPago;
    /**
     * Set in onCreateView. onClick reads assets, resources and context from it, so clicks assume
     * the view was created first.
     */
    private Activity activity;

    public FragmentButtonsTienda(){}

    public static FragmentButtonsTienda newInstance(Bundle bundle) {
        FragmentButtonsTienda fragment = new FragmentButtonsTienda();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewFragmentbtnST = inflater.inflate(R.layout.fragment_buttons_tienda, container, false);
        activity = getActivity();

        //Definicion de fonts
        Typeface regular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        // Starting styles, with one-time payment (btnPago) bold to match the page shown first.
        btnSuscripcion = viewFragmentbtnST.findViewById(R.id.btnSuscripcion);
        btnSuscripcion.setOnClickListener(this);
        btnSuscripcion.setTypeface(regular);

        btnPago = viewFragmentbtnST.findViewById(R.id.btnPago);
        btnPago.setOnClickListener(this);
        btnPago.setTypeface(bold);

        Fragment fr;
        FragmentTiendaPagoUnico fragmentPagoUnico = FragmentTiendaPagoUnico.newInstance(new Bundle());
        fr = fragmentPagoUnico;

        // The child manager is used because the container lives inside this fragment's own layout.
        // This first transaction is added to the back stack.
        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.containerButtonsTienda, fr);
        transaction.addToBackStack(null);
        transaction.commit();

        //Se setea el valor de filtro en false
        Context context = activity.getApplicationContext();
        // The flag is written as false each time the view is created, so it matches the one-time
        // payment page just placed in the container.
        new PreferencesFilter(context,PreferencesFilter.VIEW_STORE_MEMBERSHIPS,false);

        return viewFragmentbtnST;
    }

    @Override
    public void onClick(View view) {

        // Both typefaces are loaded from assets again on every click.
        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
        Typeface regular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");

        // The color resource is read as text and parsed by Color.parseColor below. A value that
        // parseColor cannot read would throw IllegalArgumentException.
        String hexColorContentText = activity.getResources().getString(R.color.colorContentText);

        int color;

        Context context = activity.getApplicationContext();


        // Only the two buttons are matched, so clicks from any other view change nothing.
        switch (view.getId()){
            case R.id.btnPago:

                // Each branch swaps the page, stores the flag, then restyles both buttons, so the
                // styles always show the page now in the container.
                goFragmentPagoUnico();

                new PreferencesFilter(context,PreferencesFilter.VIEW_STORE_MEMBERSHIPS,false);

                btnSuscripcion.setTypeface(regular);
                btnSuscripcion.setTextColor(Color.parseColor(hexColorContentText));
                btnSuscripcion.setBackgroundDrawable( getResources().getDrawable(R.drawable.button_r_border));

                btnPago.setTypeface(bold);
                color = Color.parseColor("#ffffff");
                btnPago.setTextColor(color);
                btnPago.setBackgroundDrawable( getResources().getDrawable(R.drawable.button_degrad));

                break;
            case R.id.btnSuscripcion:

                goFragmentSuscipcion();

                new PreferencesFilter(context,PreferencesFilter.VIEW_STORE_MEMBERSHIPS,true);

                btnSuscripcion.setTypeface(bold);
                color = Color.parseColor("#ffffff");
                btnSuscripcion.setTextColor(color);
                btnSuscripcion.setBackgroundDrawable( getResources().getDrawable(R.drawable.button_degrad));

                btnPago.setTypeface(regular);
                btnPago.setTextColor(Color.parseColor(hexColorContentText));
                btnPago.setBackgroundDrawable( getResources().getDrawable(R.drawable.button_r_border));
                break;
        }
    }

    //Fragment suscipciones
    private void goFragmentSuscipcion() {
        Fragment fr;
        FragmentTiendaSuscripcion fragmentSuscipcion = FragmentTiendaSuscripcion.newInstance(new Bundle());
        fr = fragmentSuscipcion;

        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.containerButtonsTienda, fr);
        transaction.commit();

    }

    //Fragment Pago unico
    private void goFragmentPagoUnico() {
        Fragment fr;
        FragmentTiendaPagoUnico fragmentPagoUnico = FragmentTiendaPagoUnico.newInstance(new Bundle());
        fr = fragmentPagoUnico;

        final FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.containerButtonsTienda, fr);
        transaction.addToBackStack(null);
        transaction.commit();
    }

}
