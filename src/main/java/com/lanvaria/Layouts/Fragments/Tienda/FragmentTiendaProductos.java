/*
 * Shows the store's product list, or an invited-user area instead, depending on the stored user
 * state. Invited users see RLInvited and the list is hidden. Everyone else sees the list and
 * RLInvited is hidden. The user id from PreferencesUser and the RecyclerView, which is given a
 * vertical LinearLayoutManager here, are passed to a GetProducts task. That task is started in
 * both cases.
 */
package com.lanvaria.Layouts.Fragments.Tienda;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemProducts;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.Getters.GetProducts;

import java.util.ArrayList;

public class FragmentTiendaProductos extends Fragment {
    View viewFragmentTiendaProductos;
    Activity activity;
    Functions functions;
    FragmentManager fm;
    ArrayList<ItemProducts> listProductos;
    RecyclerView tiendaProductos;
    RelativeLayout RLInvited;
    public FragmentTiendaProductos() {

    }

    /**
     * Arguments are set only when non-null, so getArguments() stays null for a fragment created
     * with null.
     */
    public static FragmentTiendaProductos newInstance(Bundle args) {
        FragmentTiendaProductos fragment = new FragmentTiendaProductos();
        if (args != null) {
            fragment.setArguments(args);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewFragmentTiendaProductos = inflater.inflate(R.layout.fragment_tienda_productos, container, false);

        activity = getActivity();
        Context context = viewFragmentTiendaProductos.getContext();
        fm = getFragmentManager();
        functions = new Functions(activity);

        RLInvited = (RelativeLayout) viewFragmentTiendaProductos.findViewById(R.id.RLInvited);
        tiendaProductos = (RecyclerView) viewFragmentTiendaProductos.findViewById(R.id.tiendaProductos);
        // A RecyclerView lays out nothing without a layout manager. LinearLayoutManager defaults
        // to a vertical list.
        LinearLayoutManager productsManager = new LinearLayoutManager(activity);
        tiendaProductos.setLayoutManager(productsManager);

        PreferencesUser preferencesUser = new PreferencesUser(context);
        String userId = preferencesUser.getId();
        // Only one of the two views is set to GONE here. The other keeps whatever visibility the
        // layout file gives it.
        if (preferencesUser.isUserInvited()) {
            tiendaProductos.setVisibility(View.GONE);
        } else {
            RLInvited.setVisibility(View.GONE);
        }
        // The task is started for invited users too, even though their list is hidden. It always
        // gets the current user id and the list view.
        new GetProducts(activity, fm, tiendaProductos, userId).execute();
        return viewFragmentTiendaProductos;
    }
}
