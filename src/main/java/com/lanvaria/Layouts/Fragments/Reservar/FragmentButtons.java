/*
 * Switches between lessons and services inside this fragment's own child container.
 * FragmentLessons is shown as soon as the view is created. Each button click swaps the child
 * fragment in containerButtons and records the chosen view through PreferencesFilter. It also
 * restyles both buttons, so the chosen one is bold and white on button_degrad and the other is
 * regular, unselected-coloured and on button_r_border.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesFilter;

public class FragmentButtons extends Fragment implements View.OnClickListener {
    private Activity activity;
    private Button btnClases;
    private Button btnServicios;

    /**
     * The bundle is set as arguments only when it is non-null.
     */
    public static FragmentButtons newInstance(Bundle bundle) {
        FragmentButtons fragment = new FragmentButtons();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_buttons, container, false);

        activity = getActivity();
        // Both buttons start with the regular face; the bold face is applied only after a click.
        Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");

        btnClases = (Button) view.findViewById(R.id.btnClases);
        btnClases.setOnClickListener(this);
        btnClases.setTypeface(type);

        btnServicios = (Button) view.findViewById(R.id.btnServicios);
        btnServicios.setOnClickListener(this);
        btnServicios.setTypeface(type);

        // The lessons child is shown on creation, but no PreferencesFilter value is written until
        // a button is clicked.
        goFragmentClases();
        return view;
    }

    @Override
    public void onClick(View view) {
        // Both faces and the unselected colour are loaded again on every click. The colour string
        // is passed to Color.parseColor, so the resource must resolve to text that parseColor
        // accepts.
        Typeface typeB = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
        Typeface typeR = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        String unselected = activity.getResources().getString(R.color.colorContentText);

        Context context = activity.getApplicationContext();

        switch(view.getId()) {
            case R.id.btnClases:
                goFragmentClases();

                Log.v("BCG", "FragmentButtons - btnClases onClick - Begin");
                // The instance is not kept; only the constructor call with the view constant
                // matters here.
                new PreferencesFilter(context, PreferencesFilter.VIEW_RESERVE_LESSONS);
                Log.v("BCG", "FragmentButtons - btnClases onClick - End");

                btnClases.setTypeface(typeB);
                btnClases.setTextColor(Color.parseColor("#ffffff"));
                btnClases.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                btnServicios.setTypeface(typeR);
                btnServicios.setTextColor(Color.parseColor(unselected));
                btnServicios.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));
                break;
            case R.id.btnServicios:
                goFragmentServicios();

                Log.v("BCG", "FragmentButtons - btnServicios onClick - Begin");
                new PreferencesFilter(context, PreferencesFilter.VIEW_RESERVE_SERVICES);
                Log.v("BCG", "FragmentButtons - btnServicios onClick - End");

                btnClases.setTypeface(typeR);
                btnClases.setTextColor(Color.parseColor(unselected));
                btnClases.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnServicios.setTypeface(typeB);
                btnServicios.setTextColor(Color.parseColor("#ffffff"));
                btnServicios.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));
                break;
        }
    }

    /**
     * Uses the child fragment manager, so the services fragment lives inside this fragment's
     * containerButtons. Each switch is added to the back stack, so Back undoes switches one at a
     * time.
     */
    private void goFragmentServicios(){
        FragmentServices fragmentServices = FragmentServices.newInstance(new Bundle());
        FragmentManager fragmentManager =  getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.containerButtons, fragmentServices);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.attach(this);
        fragmentTransaction.commit();
    }

    /**
     * Same transaction as goFragmentServicios but with FragmentLessons. It also runs from
     * onCreateView, so a fresh lessons child is committed every time the view is rebuilt.
     */
    private void goFragmentClases(){
        FragmentLessons fragmentLessons = FragmentLessons.newInstance(new Bundle());
        FragmentManager fragmentManager =  getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.containerButtons, fragmentLessons);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.attach(this);
        fragmentTransaction.commit();
    }
}
