/*
 * Shows a fixed screen of two text views and a button, and sends the user to the login flow when
 * the button is tapped. onCreateView inflates the layout, creates a Functions helper bound to the
 * host activity, applies the OpenSans regular typeface to every view, and attaches the click
 * handler. All fields are set only inside onCreateView, so they stay null until the view is first
 * created.
 */
package com.lanvaria.Layouts.Fragments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;

public class FragmentStop extends Fragment {

    View viewFragmentStop;
    Functions functions;
    FragmentManager fm;
    Activity activity;
    Context context;
    TextView textViewSent, textViewDesc;
    Button buttonReg;

    public FragmentStop() {
    }

    /**
     * Arguments are attached only when non-null, so getArguments() returns null for an instance
     * built with newInstance(null).
     */
    public static FragmentStop newInstance(Bundle args) {
        FragmentStop fragment = new FragmentStop();
        if (args != null)
            fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        viewFragmentStop = inflater.inflate(R.layout.fragment_stop, container, false);
        activity = getActivity();
        functions = new Functions(activity);
        context = viewFragmentStop.getContext();
        fm = getFragmentManager();
        // The typeface is loaded from the APK assets each time the view is created; it is not
        // cached between instances.
        Typeface regular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        textViewSent = (TextView) viewFragmentStop.findViewById(R.id.textViewSent);
        textViewSent.setTypeface(regular);
        textViewDesc = (TextView) viewFragmentStop.findViewById(R.id.textViewDesc);
        textViewDesc.setTypeface(regular);
        buttonReg = (Button) viewFragmentStop.findViewById(R.id.buttonReg);
        buttonReg.setTypeface(regular);

        // The listener reads the functions field when it is clicked, so it relies on onCreateView
        // having assigned it first.
        buttonReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                functions.redirectToLogin();
            }
        });
        return viewFragmentStop;
    }

}
