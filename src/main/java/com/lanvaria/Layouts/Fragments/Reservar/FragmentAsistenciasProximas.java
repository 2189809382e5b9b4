/*
 * Lists the user's upcoming reservations. On each view creation, the RecyclerView is handed to
 * GetNearbyReserves along with the activity and the fragment manager, and that task is started
 * immediately. The fragment is built by FragmentButtonsAsistencias as its default child.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;
import com.lanvaria.WebServices.Getters.GetNearbyReserves;

public class FragmentAsistenciasProximas extends Fragment {
    /**
     * Stored as fields but used only inside onCreateView. The context is taken from the inflated
     * view rather than from the activity.
     */
    Activity activity;
    Context context;
    FragmentManager fm;
    View viewAsistenciasProximas;
    RecyclerView RVReservesProx;

    public static FragmentAsistenciasProximas newInstance(Bundle bundle) {
        FragmentAsistenciasProximas fragment = new FragmentAsistenciasProximas();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewAsistenciasProximas = inflater.inflate(R.layout.fragment_asistencias_proximas, container, false);

        activity = getActivity();
        context = viewAsistenciasProximas.getContext();
        fm = getFragmentManager();

        RVReservesProx = (RecyclerView) viewAsistenciasProximas.findViewById(R.id.RVReservesProx);
        // The list's own size is declared independent of its adapter contents, so item updates do
        // not re-measure the RecyclerView.
        RVReservesProx.setHasFixedSize(true);

        GetNearbyReserves getNearbyReserves = new GetNearbyReserves(activity, fm, RVReservesProx);
        getNearbyReserves.execute();

        return viewAsistenciasProximas;
    }
}
