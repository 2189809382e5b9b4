/*
 * Inflates fragment_tienda_pago_unico and hands its RecyclerView, with the host activity and
 * fragment manager, to a GetPlansNormal task that is started each time the view is created. The
 * fragment sets no adapter or layout manager itself; its fields hold the objects from the latest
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
import com.lanvaria.WebServices.Getters.GetPlansNormal;

public class FragmentTiendaPagoUnico extends Fragment {

    View viewTiendaPagoUnico;
    RecyclerView RVTiendaPagoUnico;
    Context context;
    Activity activity;
    FragmentManager fm;

    public FragmentTiendaPagoUnico() {

    }

    /**
     * Arguments are attached only when non-null, so a fragment built with null returns null from
     * getArguments().
     */
    public static FragmentTiendaPagoUnico newInstance(Bundle args) {
        FragmentTiendaPagoUnico fragment = new FragmentTiendaPagoUnico();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewTiendaPagoUnico = inflater.inflate(R.layout.fragment_tienda_pago_unico, container, false);

        activity = getActivity();
        context = viewTiendaPagoUnico.getContext();
        // This is the manager that holds this fragment; it is passed on to the task together with
        // the activity.
        fm = getFragmentManager();

        RVTiendaPagoUnico = (RecyclerView) viewTiendaPagoUnico.findViewById(R.id.RVTiendaPagoUnico);
        // Tells RecyclerView that changes to its items will not change its own size, so it can
        // skip a full relayout.
        RVTiendaPagoUnico.setHasFixedSize(true);

        // A new task starts on every onCreateView, so recreating the view sends the request again.
        new GetPlansNormal(activity, fm, RVTiendaPagoUnico).execute();
        return viewTiendaPagoUnico;
    }
}
