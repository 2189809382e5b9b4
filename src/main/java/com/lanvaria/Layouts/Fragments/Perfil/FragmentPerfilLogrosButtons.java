/*
 * Hosts the achievements tab: three buttons (attendance, hours, memberships) each swap a page into
 * containerButtonsPerfilLogros through this fragment's child manager. Each tap restyles the set so
 * the chosen button is bold, white on the button_degrad background, while the other two turn
 * regular, content-coloured and bordered. On view creation a guest user, as reported by
 * PreferencesUser, gets FragmentStop placed in achievementsUser by the outer manager; anyone else
 * gets the attendance page, which matches the attendance button starting bold. The button fields
 * are kept so onClick can restyle all three whichever one was tapped.
 */
package com.lanvaria.Layouts.Fragments.Perfil;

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

import com.lanvaria.Layouts.Fragments.FragmentStop;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesUser;

public class FragmentPerfilLogrosButtons extends Fragment implements View.OnClickListener{

    //region DECLARACION DE VARIABLES
    private Activity activity;
    private Button btnAsistencias;
    private Button btnHoras;
    private Button btnMembresias;
    //endregion

    public static FragmentPerfilLogrosButtons newInstance(Bundle bundle) {
        FragmentPerfilLogrosButtons f = new FragmentPerfilLogrosButtons();
        if(bundle!=null) {
            f.setArguments(bundle);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){

        //construimos el fragment
        View rootView = inflater.inflate(R.layout.fragment_perfil_logros_buttons, container, false);
        //objetos
        activity = getActivity();
        Typeface typefaceOpenSansRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface typefaceOpenSansBold = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Bold.ttf");

        btnAsistencias = rootView.findViewById(R.id.btnAsistencias);
        // This fragment itself is the listener for all three buttons; onClick tells them apart by
        // view id.
        btnAsistencias.setOnClickListener(this);
        // Bold from the start because the attendance page is the one loaded by default below.
        btnAsistencias.setTypeface(typefaceOpenSansBold);
        btnHoras = rootView.findViewById(R.id.btnHoras);
        btnHoras.setOnClickListener(this);
        btnHoras.setTypeface(typefaceOpenSansRegular);
        btnMembresias = rootView.findViewById(R.id.btnMembresias);
        btnMembresias.setOnClickListener(this);
        btnMembresias.setTypeface(typefaceOpenSansRegular);
        //verificamos si es usuario invitado
        Context cont = activity.getApplicationContext();
        PreferencesUser mPreferencesUser = new PreferencesUser(cont);
        // Guests and registered users take different paths; only registered users get a page in
        // the button container at this point.
        boolean isUserInvited = mPreferencesUser.isUserInvited();
        if(isUserInvited){
            //si es usuario invitado

            //tenemos que mandar un mensaje de que aun no cuenta con ninguno de estos logros
            goFragmentStop();
        }else{
            //si no es usuario invitado
            goFragmentPrefilLogros();
        }
        // The transaction chosen above is only committed, not executed, so its page appears after
        // this view has been returned.
        return rootView;
    }

    @Override
    public void onClick(View v) {
        Typeface typefaceOpenSansRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface typefaceOpenSansBold = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Bold.ttf");
        //obtenemos el color del texto de contenido
        String colorContent = activity.getResources().getString(R.color.colorContentText);

        // Each case first loads its page and then restyles all three buttons, so the selected
        // style follows the page shown, including when the already selected button is tapped
        // again.
        switch (v.getId()){
            case R.id.btnAsistencias:
                goFragmentPrefilLogros();
                //asignamos letra diferente al boton
                btnAsistencias.setTypeface(typefaceOpenSansBold);
                btnAsistencias.setTextColor(Color.parseColor("#ffffff"));
                // button_degrad marks the selected button and button_r_border the unselected ones
                // in every case.
                btnAsistencias.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));
                //ponemos por defecto los otros botones
                btnHoras.setTypeface(typefaceOpenSansRegular);
                btnHoras.setTextColor(Color.parseColor(colorContent));
                btnHoras.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));
                btnMembresias.setTypeface(typefaceOpenSansRegular);
                btnMembresias.setTextColor(Color.parseColor(colorContent));
                btnMembresias.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));
                break;

            case R.id.btnHoras:
                goFragmentPrefilLogrosHours();
                //asignamos letra diferente al boton
                btnHoras.setTypeface(typefaceOpenSansBold);
                btnHoras.setTextColor(Color.parseColor("#ffffff"));
                btnHoras.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));
                //ponemos por defecto los otros botones
                btnAsistencias.setTypeface(typefaceOpenSansRegular);
                btnAsistencias.setTextColor(Color.parseColor(colorContent));
                btnAsistencias.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));
                btnMembresias.setTypeface(typefaceOpenSansRegular);
                btnMembresias.setTextColor(Color.parseColor(colorContent));
                btnMembresias.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));
                break;

            case R.id.btnMembresias:
                goFragmentMyMembershipsLogros();
                //asignamos letra diferente al boton
                btnMembresias.setTypeface(typefaceOpenSansBold);
                btnMembresias.setTextColor(Color.parseColor("#ffffff"));
                btnMembresias.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_degrad));
                //ponemos por defecto los otros botones
                btnHoras.setTypeface(typefaceOpenSansRegular);
                btnHoras.setTextColor(Color.parseColor(colorContent));
                btnHoras.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));
                btnAsistencias.setTypeface(typefaceOpenSansRegular);
                btnAsistencias.setTextColor(Color.parseColor(colorContent));
                btnAsistencias.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_r_border));
                break;
        }
    }

    private void goFragmentPrefilLogros(){
        // An empty Bundle rather than null, so newInstance sets empty arguments.
        FragmentPerfilLogrosAsistencia _FragmentPerfilLogrosAsistencia = FragmentPerfilLogrosAsistencia.newInstance(new Bundle());
        FragmentTransaction fragmentTransactionAssistance = getChildFragmentManager().beginTransaction();
        fragmentTransactionAssistance.replace(R.id.containerButtonsPerfilLogros, _FragmentPerfilLogrosAsistencia);
        // Each switch is pushed on the child back stack, so every tap, even on the same button,
        // adds another entry.
        fragmentTransactionAssistance.addToBackStack(null);
        // commit schedules the transaction; the old page is replaced when the child manager next
        // runs its pending work.
        fragmentTransactionAssistance.commit();
    }

    /**
     * Same steps as goFragmentPrefilLogros, but with the training-hours page in the same
     * container.
     */
    private void goFragmentPrefilLogrosHours(){
        FragmentPerfilLogrosHoras _FragmentPerfilLogrosHoras = FragmentPerfilLogrosHoras.newInstance(new Bundle());
        FragmentTransaction fragmentTransactionHours = getChildFragmentManager().beginTransaction();
        fragmentTransactionHours.replace(R.id.containerButtonsPerfilLogros, _FragmentPerfilLogrosHoras);
        fragmentTransactionHours.addToBackStack(null);
        fragmentTransactionHours.commit();
    }

    private void goFragmentMyMembershipsLogros(){
        FragmentMyMembershipsLogros _FragmentMyMembershipsLogros = FragmentMyMembershipsLogros.newInstance(new Bundle());
        FragmentTransaction fragmentTransactionMemberships = getChildFragmentManager().beginTransaction();
        fragmentTransactionMemberships.replace(R.id.containerButtonsPerfilLogros, _FragmentMyMembershipsLogros);
        fragmentTransactionMemberships.addToBackStack(null);
        fragmentTransactionMemberships.commit();
    }

    private void goFragmentStop(){
        FragmentStop _FragmentStop = FragmentStop.newInstance(new Bundle());
        // Uses the manager this fragment belongs to rather than its child manager, so
        // achievementsUser is looked up in the view of the fragment that owns that manager, not in
        // this fragment's own layout.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.achievementsUser, _FragmentStop);
        fragmentTransaction.addToBackStack(null);
        // Committed from onCreateView while this fragment is itself being added, so the
        // replacement runs afterwards.
        fragmentTransaction.commit();
    }
}
