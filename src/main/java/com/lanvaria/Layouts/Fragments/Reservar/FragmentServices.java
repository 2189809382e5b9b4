/*
 * Shows the services list: each time its view is created it inflates the layout and starts a
 * GetServices request, which is given the RecyclerView to fill, without reading any arguments or
 * filters.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.R;
import com.lanvaria.WebServices.Getters.GetServices;

public class FragmentServices extends Fragment {

    private FragmentManager fm;
    private Activity activity;
    private RecyclerView RVServices;

    public FragmentServices() {

    }

    /**
     * Arguments are attached only for a non-null bundle, and onCreateView never reads them.
     */
    public static FragmentServices newInstance(Bundle bundle) {
        FragmentServices fragment = new FragmentServices();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_services, container, false);

        activity = getActivity();
        fm = getFragmentManager();

        RVServices = (RecyclerView) view.findViewById(R.id.RVServices);
        // Tells the RecyclerView its own size does not depend on the adapter's contents, so
        // changes to the items do not re-measure the list container.
        RVServices.setHasFixedSize(true);
        new GetServices(activity, fm, RVServices).execute();

        return view;
    }
}
