/*
 * Lists the user's past reservations. On each view creation, the RecyclerView is handed to
 * GetPreviousReserves together with the activity and the fragment manager, and that task is
 * started right away, so every recreation of the view issues a new request.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;
import com.lanvaria.WebServices.Getters.GetPreviousReserves;

public class FragmentAsistenciasPasadas extends Fragment {
    public static FragmentAsistenciasPasadas newInstance(Bundle bundle) {
        FragmentAsistenciasPasadas fragment = new FragmentAsistenciasPasadas();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_asistencias_pasadas, container, false);

        FragmentActivity activity = getActivity();
        FragmentManager fm = getFragmentManager();

        RecyclerView RVReserves = (RecyclerView) view.findViewById(R.id.RVReserves);
        // Declares that the RecyclerView's own size does not depend on its adapter contents, so
        // item changes do not force the list to re-measure itself.
        RVReserves.setHasFixedSize(true);

        GetPreviousReserves getPreviousReserves = new GetPreviousReserves(activity, fm, RVReserves);
        getPreviousReserves.execute();

        return view;
    }
}
