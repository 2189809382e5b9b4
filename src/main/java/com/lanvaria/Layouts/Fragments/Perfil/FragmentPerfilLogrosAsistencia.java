/*
 * Shows the attendance achievement panel: it inflates its layout, sets OpenSans Regular on the
 * attended and total lesson counters, reads the stored user id from PreferencesUser and starts
 * GetTrainingAssistence with the activity, this fragment's manager and that id as an int. No
 * values are written into the counters here.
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
import com.lanvaria.WebServices.Getters.GetTrainingAssistence;

public class FragmentPerfilLogrosAsistencia extends Fragment {

    public static FragmentPerfilLogrosAsistencia newInstance(Bundle bundle) {
        FragmentPerfilLogrosAsistencia f = new FragmentPerfilLogrosAsistencia();
        if(bundle!=null) {
            f.setArguments(bundle);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){
        View rootView = inflater.inflate(R.layout.fragment_perfil_logros_asistencia, container, false);

        //region Declaracion
        Activity activity = getActivity();
        // The manager holding this fragment, which is FragmentPerfilLogrosButtons' child manager
        // when this page is placed by its attendance button.
        FragmentManager fragmentManager = getFragmentManager();
        //endregion
        //region Fuente
        Typeface typefaceOpenSansRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Regular.ttf");
        //endregion
        //region Objetos
        TextView txtVwProfileAchievementsAssistedNumberLessons = rootView.findViewById(R.id.textViewProfileAchievementsAssistedNumberLessons);
        TextView txtVwProfileAchievementsTotalNumberLessons = rootView.findViewById(R.id.txtVwProfileAchievementsTotalNumberLessons);
        //endregion
        //region Asignamos fuente a controles
        txtVwProfileAchievementsAssistedNumberLessons.setTypeface(typefaceOpenSansRegular);
        txtVwProfileAchievementsTotalNumberLessons.setTypeface(typefaceOpenSansRegular);
        //endregion
        //region Preferencias del usuario
        Context cont = activity.getApplicationContext();
        PreferencesUser mPreferencesUser = new PreferencesUser(cont);
        String sIdUser = mPreferencesUser.getId();
        // Integer.parseInt throws NumberFormatException if the stored id is null or not a decimal
        // integer, so a missing id stops view creation at this point; for example "42" becomes 42.
        int n_IdUser = Integer.parseInt(sIdUser);
        //endregion
        //region Obtenemos número de asistencias del usuario
        GetTrainingAssistence _GetTrainingAssistence = new GetTrainingAssistence(activity, fragmentManager, n_IdUser);
        // Called on each view creation, so returning to this page starts a fresh request.
        _GetTrainingAssistence.execute();
        //endregion

        return rootView;
    }
}
