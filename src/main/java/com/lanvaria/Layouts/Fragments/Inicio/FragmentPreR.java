/*
 * Registration entry screen that lists establishments in a RecyclerView, optionally narrowed by a
 * typed name, using GetSearchEstablishments. onCreateView sets up the list and starts one search
 * straight away. When FitcoApp.organizationIdBrandedApps is empty, the filter field, search icon
 * and background tap are wired to onClick, and the filter row is made visible. onClick hides the
 * keyboard for any wired view and starts a new search only for the search icon.
 */
package com.lanvaria.Layouts.Fragments.Inicio;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.WebServices.FitcoApp;
import com.lanvaria.WebServices.Getters.GetSearchEstablishments;

/**
 * show the view of the list of establishments, which can be filtered by name
 */
public class FragmentPreR extends Fragment implements View.OnClickListener {

    private LinearLayout layoutContRecy;
    private FragmentManager fm;
    private Activity activity;
    /**
     * The list view that each GetSearchEstablishments task fills.
     */
    private RecyclerView RVBranchOffice;
    /**
     * Assigned only when organizationIdBrandedApps is empty; the click handlers that use it are
     * attached only in that same case.
     */
    private EditText searchCenter;

    public FragmentPreR() {
    }

    public static FragmentPreR newInstance(Bundle args) {
        FragmentPreR fragment = new FragmentPreR();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_pre_r, container, false);
        activity = getActivity();
        fm = getFragmentManager();
        Typeface regular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        RelativeLayout relativeLayoutSearch = view.findViewById(R.id.rlSearchCenter);
        relativeLayoutSearch.setVisibility(View.GONE);
        // Stays "" for branded builds, so the initial search is sent with an empty name.
        String searchCentr = "";
        if (FitcoApp.organizationIdBrandedApps.isEmpty()) {
            searchCenter = (EditText) view.findViewById(R.id.editTextFilter);
            searchCenter.setTypeface(regular);
            ImageView imageViewButtonFiltrer = (ImageView) view.findViewById(R.id.buttonFiltrer);
            imageViewButtonFiltrer.setOnClickListener(this);
            LinearLayout linearLayoutContainer = (LinearLayout) view.findViewById(R.id.princLayout);
            linearLayoutContainer.setOnClickListener(this);

            // Read before the view is shown, so the first search uses the field's initial text.
            searchCentr = searchCenter.getText().toString();
            relativeLayoutSearch.setVisibility(View.VISIBLE);
        }

        layoutContRecy = (LinearLayout) view.findViewById(R.id.layoutContRecy);
        TextView textViewNombre = (TextView) view.findViewById(R.id.textViewTitle);
        textViewNombre.setTypeface(bold);

        RVBranchOffice = (RecyclerView) view.findViewById(R.id.RVBranchOffice);
        // setHasFixedSize tells RecyclerView that item changes do not change the list's own size,
        // so it can skip relayout.
        RVBranchOffice.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity.getApplicationContext());
        RVBranchOffice.setLayoutManager(mLayoutManager);

        // Starts the initial search asynchronously; results reach RVBranchOffice once the task
        // completes.
        new GetSearchEstablishments(activity, fm, searchCentr, RVBranchOffice).execute();

        layoutContRecy.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onClick(View v) {
        Functions functions = new Functions(activity);
        // Runs for every wired view, so both the background tap and the search icon hide the
        // keyboard.
        functions.hideTheKeyboard(searchCenter);
        if (v.getId() == R.id.buttonFiltrer) {
            // Each search-icon tap starts a new task with the current text; earlier tasks are not
            // cancelled.
            new GetSearchEstablishments(activity, fm, searchCenter.getText().toString(), RVBranchOffice).execute();
            layoutContRecy.setVisibility(View.VISIBLE);
        }
    }
}
