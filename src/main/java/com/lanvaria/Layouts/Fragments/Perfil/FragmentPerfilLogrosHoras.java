/*
 * Shows the training hours achievement panel: it inflates its layout, sets OpenSans Regular on the
 * hours counter, reads the user id from PreferencesUser and starts GetTrainingHours with the
 * activity, this fragment's manager and the id. The id is passed on as the stored string without
 * parsing, unlike the attendance page, so no number conversion can fail here.
 */
package com.lanvaria.Layouts.Fragments.Perfil;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.Getters.GetTrainingHours;

public class FragmentPerfilLogrosHoras extends Fragment {

    public static FragmentPerfilLogrosHoras newInstance(Bundle bundle) {
        FragmentPerfilLogrosHoras f = new FragmentPerfilLogrosHoras();
        if(bundle!=null) {
            f.setArguments(bundle);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){
        View rootView = inflater.inflate(R.layout.fragment_perfil_logros_horas, container, false);

        //region Declaracion
        Activity activity = getActivity();
        // The manager holding this fragment, which is FragmentPerfilLogrosButtons' child manager
        // when this page is placed by its hours button.
        FragmentManager fragmentManager = getFragmentManager();
        //endregion
        //region Fuente
        Typeface typefaceOpenSansRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Regular.ttf");
        //endregion
        //region Objetos
        TextView txtNumberHoursProfileAchievements = rootView.findViewById(R.id.txtVwProfileAchievementsHoursNumberAsisted);
        //endregion
        //region Asignamos fuente a controles
        txtNumberHoursProfileAchievements.setTypeface(typefaceOpenSansRegular);
        //endregion
        //region Preferencias
        Context cont = activity.getApplicationContext();
        PreferencesUser mPreferencesUser = new PreferencesUser(cont);
        String sIdUser = mPreferencesUser.getId();
        //endregion
        //region Obtenemos las horas de entrenamientos de la membresia del usuario
        GetTrainingHours _GetTrainingHours = new GetTrainingHours(activity, fragmentManager, sIdUser);
        // Runs on each view creation, so returning to this page issues a new request; nothing is
        // written to the counter here.
        _GetTrainingHours.execute();
        //endregion

        return rootView;
    }
}
