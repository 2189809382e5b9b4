/*
 * Builds the store screen: tabs for memberships (FragmentButtonsTienda) and products
 * (FragmentTiendaProductos), a search field with its button, and a QR-code dialog. Tab changes
 * record the active page in PreferencesFilter (VIEW_STORE_MEMBERSHIPS for position 0,
 * VIEW_STORE_PRODUCTS otherwise). The search button reads that value back through getTypeViewStore
 * to choose between GetSearchMemberships and GetSearchProducts. onCreateView fills activity,
 * context, fm and functions, which the click handlers and the dialog read later.
 */
package com.lanvaria.Layouts.Fragments.Tienda;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.WriterException;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesFilter;
import com.lanvaria.WebServices.Getters.GetSearchMemberships;
import com.lanvaria.WebServices.Getters.GetSearchProducts;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentTienda extends Fragment implements View.OnClickListener {

    private Activity activity;
    /**
     * Passed to the search requests. Set in onCreateView.
     */
    private FragmentManager fm;
    private Functions functions;

    private TabLayout myTabTienda;
    private EditText editTextFilter;

    /**
     * Taken from the inflated view. The tab listener and the search handler both build
     * PreferencesFilter from it.
     */
    private Context context;


    public FragmentTienda(){}

    public static FragmentTienda newInstance(Bundle bundle) {
        FragmentTienda fragment = new FragmentTienda();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View viewFragmentTienda = inflater.inflate(R.layout.fragment_tienda, container, false);
        activity = getActivity();
        context = viewFragmentTienda.getContext();
        this.fm = getFragmentManager();
        this.functions = new Functions(activity);

        //Definicion de fonts
        Typeface regular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        TextView textViewReservar = viewFragmentTienda.findViewById(R.id.textViewReservar);
        textViewReservar.setTypeface(bold);

        editTextFilter = viewFragmentTienda.findViewById(R.id.editTextFilter);
        editTextFilter.setTypeface(regular);

        LinearLayout secundaryLayout = viewFragmentTienda.findViewById(R.id.secundaryLayout);
        secundaryLayout.setOnClickListener(this);

        myTabTienda = viewFragmentTienda.findViewById(R.id.myTabTienda);
        ViewPager myPageTienda = viewFragmentTienda.findViewById(R.id.myPageTienda);
        ImageView buttonFiltrerMarket =  viewFragmentTienda.findViewById(R.id.buttonFiltrerMarket);
        buttonFiltrerMarket.setOnClickListener(this);

        ImageView imageViewTiendaQR =  viewFragmentTienda.findViewById(R.id.imageViewTiendaQR);
        imageViewTiendaQR.setOnClickListener(this);

        // The tabs are linked before SetUpViewPager sets the adapter. setupWithViewPager listens
        // for that change and builds one tab per page title.
        myTabTienda.setupWithViewPager(myPageTienda);
        SetUpViewPager(myPageTienda);


        // This listener fires only on later selection changes, not for the tab already selected
        // when it is added. Until the user switches tabs, the stored view type is whatever was
        // written earlier.
        myTabTienda.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 0 is the memberships page, and any other position is products, matching
                // the order used in SetUpViewPager.
                if (tab.getPosition()==0){
                    new PreferencesFilter(context,PreferencesFilter.VIEW_STORE_MEMBERSHIPS,null);
                }else {
                    new PreferencesFilter(context,PreferencesFilter.VIEW_STORE_PRODUCTS,null);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                Log.i("TAG", "onTabUnselected: " + tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                Log.i("TAG", "onTabReselected: " + tab.getPosition());
            }
        });

        changeTabsFont();

        return viewFragmentTienda;
    }

    /**
     * Page order sets tab positions: index 0 is memberships and index 1 is products. The tab
     * listener and the filter logic depend on this order.
     */
    private void SetUpViewPager(ViewPager viewPager) {
        MyViewPageAdapter pageAdapter = new MyViewPageAdapter(getChildFragmentManager());
        pageAdapter.AddFragmentPage(new FragmentButtonsTienda(), "MEMBRESÍAS");
        pageAdapter.AddFragmentPage(new FragmentTiendaProductos(), "PRODUCTOS");

        viewPager.setAdapter(pageAdapter);
    }

    /**
     * Two parallel lists in which index i gives both the page fragment and its tab title.
     */
    public class MyViewPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> MyFragment = new ArrayList<>();
        private List<String> MyPageTittle = new ArrayList<>();

        MyViewPageAdapter(FragmentManager manager) {
            super(manager);
        }

        void AddFragmentPage(Fragment fragmentTienda, String Titulo) {
            MyFragment.add(fragmentTienda);
            MyPageTittle.add(Titulo);
        }

        @Override
        public int getCount() {
            // Fixed at 2, so exactly two pages must be added. With fewer, getItem would throw
            // IndexOutOfBoundsException, and extra pages would never be shown.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return MyFragment.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MyPageTittle.get(position);
        }

    }


    /**
     * Gives every TextView inside each tab view the bold typeface, found through the TabLayout's
     * first child (the tab strip). It must run after the adapter is set, or the strip has no tabs
     * yet. The casts assume each level is a ViewGroup.
     */
    private void changeTabsFont(){
        ViewGroup vg = (ViewGroup) myTabTienda.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface typeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.buttonFiltrerMarket:


                // Only a truly empty field is rejected. The text is not trimmed, so a query of two
                // spaces ("  ") passes and is sent as-is.
                if (editTextFilter.getText().toString().isEmpty()){
                    Toast.makeText(activity,"Ingresa busqueda",Toast.LENGTH_SHORT).show();
                    return;
                }

                PreferencesFilter preferencesFilter = new PreferencesFilter(context);

                // The stored view type decides the search. The memberships search also carries a
                // price mode, while the products search sends only the query text.
                if (preferencesFilter.getTypeViewStore() == PreferencesFilter.VIEW_STORE_MEMBERSHIPS){

                    // The price mode defaults to "normal" and becomes "subscription" only when the
                    // stored subscription flag is true.
                    String prices = "normal";
                    if (preferencesFilter.getIsSuscriptionMembership()){
                        prices= "subscription";
                    }
                    new GetSearchMemberships(activity, fm, prices, editTextFilter.getText().toString()).execute();
                } else {
                    new GetSearchProducts(activity, fm, editTextFilter.getText().toString()).execute();
                }

                break;

            case R.id.secundaryLayout:
                // A local helper, separate from the field, used only to hide the keyboard opened
                // by editTextFilter when the background is tapped.
                Functions functions = new Functions(activity);
                functions.hideTheKeyboard(editTextFilter);
                break;

            case R.id.imageViewTiendaQR:
                showDialogCodeQr();
                break;
        }
    }


    /**
     * Opens a full-screen dialog with a transparent window background that shows the QR bitmap
     * from functions. If encodeAsBitmap throws WriterException, the trace is printed and the
     * dialog still opens without an image. The close button dismisses it, and each call builds a
     * new Dialog.
     */
    private void showDialogCodeQr() {

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_code_qr);
        // getWindow() is null-checked only here. The next line reuses it, relying on this check
        // having passed.
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imageQR = dialog.findViewById(R.id.imageQR);
        Button btnCodeClose = dialog.findViewById(R.id.btnCodeClose);

        // generating code qr
        try {
            Bitmap bitmap = this.functions.encodeAsBitmap();
            imageQR.setImageBitmap(bitmap);

        } catch (WriterException e) {
            e.printStackTrace();
        }

        btnCodeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

}
