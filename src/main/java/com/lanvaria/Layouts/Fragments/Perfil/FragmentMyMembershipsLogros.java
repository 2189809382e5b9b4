/*
 * Displays the membership achievement panel: it inflates its layout, gives three text views the
 * OpenSans Regular face and starts a GetUserMembershipCount request with the host activity and
 * this fragment's own manager. The fragment writes no values into those views itself, and it
 * returns the view as soon as the request has been started.
 */
package com.lanvaria.Layouts.Fragments.Perfil;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.R;
import com.lanvaria.WebServices.Getters.GetUserMembershipCount;

public class FragmentMyMembershipsLogros extends Fragment {

    /**
     * A null bundle leaves the arguments unset; FragmentPerfilLogrosButtons passes an empty
     * Bundle, so arguments are set there.
     */
    public static FragmentMyMembershipsLogros newInstance(Bundle bundle) {
        FragmentMyMembershipsLogros f = new FragmentMyMembershipsLogros();
        if(bundle!=null) {
            f.setArguments(bundle);
        }
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){
        View rootView = inflater.inflate(R.layout.fragment_my_memberships_logros, container, false);
        //region Declaracion
        Activity activity = getActivity();
        // The manager that holds this fragment, which is FragmentPerfilLogrosButtons' child
        // manager when this page is opened from its memberships button; it is handed on to the
        // getter.
        FragmentManager fragmentManager = getFragmentManager();
        //endregion
        //region Fuente
        Typeface typefaceOpenSansRegular = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Regular.ttf");
        //endregion
        //region Objetos
        TextView txtVwTitleProfileNumberMemberships = rootView.findViewById(R.id.textViewTitleProfileNumberMemberships);
        TextView txtVwNumberMemberships = rootView.findViewById(R.id.textViewProfileNumberMemberships);
        TextView txtNumberAssitanceLessons = rootView.findViewById(R.id.txtVwDescryptionNumberLessons);
        //endregion
        //region Asignamos fuente a controles
        txtVwTitleProfileNumberMemberships.setTypeface(typefaceOpenSansRegular);
        txtVwNumberMemberships.setTypeface(typefaceOpenSansRegular);
        txtNumberAssitanceLessons.setTypeface(typefaceOpenSansRegular);
        //endregion
        //region Obtenemos conteo de membresias del usuario
        GetUserMembershipCount _GetUserMembershipCount = new GetUserMembershipCount(activity,fragmentManager);
        // Runs on every view creation, so coming back to this page after its view was destroyed
        // issues a new request.
        _GetUserMembershipCount.execute();
        //endregion

        return rootView;
    }
}
