/*
 * Switches between upcoming and past attendances inside a child container, or shows an
 * invited-user panel in their place. onCreateView reads PreferencesUser and hides either the
 * buttons and container or the invited panel. It then always loads the upcoming list. Button
 * clicks swap the child fragment through the child fragment manager and restyle both buttons, so
 * the selected one is bold, white and on button_degrad while the other is regular on
 * button_r_border.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesUser;

public class FragmentButtonsAsistencias extends Fragment implements View.OnClickListener {
    /**
     * Kept as fields. fm is assigned but not read in this class, and context comes from the
     * inflated view so PreferencesUser can be built from it.
     */
    Activity activity;
    FragmentManager fm;
    Context context;
    View viewFragmentButtonsAsistencias;
    LinearLayout containerButtonsAsistencias;
    RelativeLayout RLInvited;
    LinearLayout LLButtons;
    Button btnProximas;
    Button btnPasadas;

    public static FragmentButtonsAsistencias newInstance(Bundle bundle) {
        FragmentButtonsAsistencias fragment = new FragmentButtonsAsistencias();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragmentButtonsAsistencias = inflater.inflate(R.layout.fragment_buttons_asistencias, container, false);

        activity = getActivity();
        context = viewFragmentButtonsAsistencias.getContext();
        fm = getFragmentManager();

        // Both buttons start with the regular face; the bold face is set only after a click.
        Typeface type = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");

        LLButtons = (LinearLayout) viewFragmentButtonsAsistencias.findViewById(R.id.LLButtons);
        containerButtonsAsistencias = (LinearLayout) viewFragmentButtonsAsistencias.findViewById(R.id.containerButtonsAsistencias);
        RLInvited = (RelativeLayout) viewFragmentButtonsAsistencias.findViewById(R.id.RLInvited);

        btnProximas = (Button) viewFragmentButtonsAsistencias.findViewById(R.id.btnProximas);
        btnProximas.setOnClickListener(this);
        btnProximas.setTypeface(type);

        btnPasadas = (Button) viewFragmentButtonsAsistencias.findViewById(R.id.btnPasadas);
        btnPasadas.setOnClickListener(this);
        btnPasadas.setTypeface(type);

        PreferencesUser preferencesUser = new PreferencesUser(context);

        // Invited users see only RLInvited, because the container and buttons are set to GONE.
        // Everyone else has RLInvited hidden and sees the buttons and list.
        if(preferencesUser.isUserInvited()){
            containerButtonsAsistencias.setVisibility(View.GONE);
            LLButtons.setVisibility(View.GONE);
        }else{
            RLInvited.setVisibility(View.GONE);
        }

        // The upcoming child is committed for invited users too, into the container that was just
        // hidden.
        goFragmentProximas();
        return viewFragmentButtonsAsistencias;
    }

    @Override
    public void onClick(View view) {
        // The faces and the unselected colour are loaded again on every click. The colour string
        // goes through Color.parseColor, so the resource must resolve to text it accepts.
        Typeface typeB = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
        Typeface typeR = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        String unselected = activity.getResources().getString(R.color.colorContentText);

        switch(view.getId()) {
            case R.id.btnProximas:
                // The child is swapped first, and then both buttons are restyled, so the selected
                // button always matches the fragment now in the container.
                goFragmentProximas();

                btnProximas.setTypeface(typeB);
                btnProximas.setTextColor(Color.parseColor("#ffffff"));
                btnProximas.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));

                btnPasadas.setTypeface(typeR);
                btnPasadas.setTextColor(Color.parseColor(unselected));
                btnPasadas.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));
                break;
            case R.id.btnPasadas:
                goFragmentPasadas();

                btnProximas.setTypeface(typeR);
                btnProximas.setTextColor(Color.parseColor(unselected));
                btnProximas.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));

                btnPasadas.setTypeface(typeB);
                btnPasadas.setTextColor(Color.parseColor("#ffffff"));
                btnPasadas.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));
                break;
        }
    }

    /**
     * Public, so callers outside this class can also switch to the upcoming list. Replaces the
     * content of containerButtonsAsistencias through the child fragment manager and adds the swap
     * to the back stack.
     */
    public void goFragmentProximas(){
        FragmentAsistenciasProximas fragmentAsistenciasProximas = FragmentAsistenciasProximas.newInstance(new Bundle());
        FragmentManager fragmentManager =  getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.containerButtonsAsistencias, fragmentAsistenciasProximas);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.attach(this);
        fragmentTransaction.commit();
    }

    /**
     * Mirrors goFragmentProximas with FragmentAsistenciasPasadas. Each call creates a new
     * instance, so its onCreateView starts a new GetPreviousReserves request.
     */
    public void goFragmentPasadas(){
        FragmentAsistenciasPasadas fragmentAsistenciasPasadas = FragmentAsistenciasPasadas.newInstance(new Bundle());
        FragmentManager fragmentManager =  getChildFragmentManager();

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.containerButtonsAsistencias, fragmentAsistenciasPasadas);
        fragmentTransaction.addToBackStack(null);

        fragmentTransaction.attach(this);
        fragmentTransaction.commit();
    }
}
