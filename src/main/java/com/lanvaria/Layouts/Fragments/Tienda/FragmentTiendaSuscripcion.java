/*
 * Inflates fragment_tienda_suscripcion and gives its RecyclerView, with the host activity and
 * fragment manager, to a GetPlansSuscription task that starts each time the view is created. No
 * adapter or layout manager is set here; the fields keep the objects from the most recent
 * onCreateView.
 */
package com.lanvaria.Layouts.Fragments.Tienda;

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
import com.lanvaria.WebServices.Getters.GetPlansSuscription;

public class FragmentTiendaSuscripcion extends Fragment {

    View viewTiendaSuscripcion;
    RecyclerView RVTiendaSuscripcion;
    Context context;
    Activity activity;
    FragmentManager fm;

    public FragmentTiendaSuscripcion() {

    }

    /**
     * Arguments are attached only when non-null, so getArguments() returns null for a fragment
     * made with null.
     */
    public static FragmentTiendaSuscripcion newInstance(Bundle args) {
        FragmentTiendaSuscripcion fragment = new FragmentTiendaSuscripcion();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewTiendaSuscripcion = inflater.inflate(R.layout.fragment_tienda_suscripcion, container, false);

        activity = getActivity();
        context = viewTiendaSuscripcion.getContext();
        fm = getFragmentManager();

        RVTiendaSuscripcion = (RecyclerView) viewTiendaSuscripcion.findViewById(R.id.RVTiendaSuscripcion);
        // Declares that item changes will not alter the RecyclerView's own size, which lets it
        // avoid a full relayout.
        RVTiendaSuscripcion.setHasFixedSize(true);

        // Each onCreateView starts a fresh task, so the plans are requested again whenever the
        // view is rebuilt.
        new GetPlansSuscription(activity, fm, RVTiendaSuscripcion).execute();
        return viewTiendaSuscripcion;
    }
}
