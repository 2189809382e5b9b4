/*
 * Builds the social screen: it inflates the layout, applies the OpenSans typefaces, links a
 * TabLayout to a ViewPager with two child pages (notifications, then news), and handles clicks for
 * a QR-code dialog and for hiding the keyboard. onCreateView must run before any click handling,
 * because it fills activity and functions, which onClick and showDialogCodeQr read. Tabs are
 * linked to the pager before the adapter is set, and changeTabsFont runs last so the tab views it
 * restyles already exist.
 */
package com.lanvaria.Layouts.Fragments.Social;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.WriterException;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentSocial extends Fragment implements View.OnClickListener {

    View viewFragmentSocial;
    /**
     * Set in onCreateView. The Dialog and the Functions helper are built from it, so it is null
     * until the view is created.
     */
    Activity activity;
    FragmentManager fm;
    /**
     * Helper that produces the QR bitmap in showDialogCodeQr. Built once per onCreateView from the
     * current activity.
     */
    Functions functions;

    EditText editTextFilter;
    TabLayout myTabSocial;
    ViewPager myPageSocial;
    RelativeLayout layoutBuscar;
    ImageView imageViewSocialQR;
    LinearLayout secundaryLayout;
    TextView textViewTitle;

    public FragmentSocial() {
    }

    /**
     * Arguments are attached only when bundle is non-null. Passing null yields a fragment whose
     * getArguments() stays null.
     */
    public static FragmentSocial newInstance(Bundle bundle) {
        FragmentSocial fragment = new FragmentSocial();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. Attaching here as well would add it twice.
        viewFragmentSocial = inflater.inflate(R.layout.fragment_social, container, false);

        // Assumes the fragment is attached. A null activity would make the asset lookups below
        // throw NullPointerException.
        activity = getActivity();
        this.functions = new Functions(activity);
        this.fm = getFragmentManager();
        Typeface regular = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface bold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");


        textViewTitle = viewFragmentSocial.findViewById(R.id.textViewTitle);
        textViewTitle.setTypeface(bold);
        editTextFilter = viewFragmentSocial.findViewById(R.id.editTextFilter);
        editTextFilter.setTypeface(regular);

        secundaryLayout = viewFragmentSocial.findViewById(R.id.secundaryLayout);
        secundaryLayout.setOnClickListener(this);

        myTabSocial = viewFragmentSocial.findViewById(R.id.myTabSocial);
        myTabSocial.setOnClickListener(this);

        myPageSocial = viewFragmentSocial.findViewById(R.id.myPageSocial);
        layoutBuscar = viewFragmentSocial.findViewById(R.id.layoutBuscar);

        imageViewSocialQR = viewFragmentSocial.findViewById(R.id.imageViewSocialQR);
        imageViewSocialQR.setOnClickListener(this);

        // setupWithViewPager listens for adapter changes, so the tabs are built from the adapter's
        // page titles once SetUpViewPager sets it on the next line.
        myTabSocial.setupWithViewPager(myPageSocial);
        SetUpViewPager(myPageSocial);

        // Must follow SetUpViewPager. Before the adapter is set, the tab strip has no tab views
        // for the font loop to visit.
        changeTabsFont();

        return viewFragmentSocial;
    }

    /**
     * Pages are added in display order, so index 0 is notifications and index 1 is news. The
     * titles become the tab labels through getPageTitle. The child fragment manager is used
     * because the pages are nested inside this fragment.
     */
    public void SetUpViewPager(ViewPager viewPager) {
        MyViewPageAdapter pageAdapter = new MyViewPageAdapter(getChildFragmentManager());
        pageAdapter.AddFragmentPage(new FragmentSocialNotifications(), "NOTIFICACIONES");
        pageAdapter.AddFragmentPage(new FragmentSocialNoticias(), "NOTICIAS");

        viewPager.setAdapter(pageAdapter);
    }

    /**
     * Holds two parallel lists in which index i gives both the page fragment and its tab title.
     * Both lists grow together in AddFragmentPage.
     */
    public class MyViewPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> MyFragment = new ArrayList<>();
        private List<String> MyPageTittle = new ArrayList<>();

        MyViewPageAdapter(FragmentManager manager) {
            super(manager);
        }

        void AddFragmentPage(Fragment fragmentsGetter, String Titulo) {
            MyFragment.add(fragmentsGetter);
            MyPageTittle.add(Titulo);
        }

        @Override
        public int getCount() {
            // Fixed at 2, so exactly two pages must be added before the pager uses the adapter.
            // With only one added, getItem(1) would throw IndexOutOfBoundsException, and a third
            // page would never be shown.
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
     * Walks the TabLayout's first child, the strip that holds one view per tab, and gives every
     * TextView inside each tab the bold typeface. It depends on that internal layout: each child
     * must be a ViewGroup, or the casts throw ClassCastException. A new Typeface is loaded from
     * assets for each TextView found.
     */
    private void changeTabsFont(){
        ViewGroup vg = (ViewGroup) myTabSocial.getChildAt(0);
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
    public void onClick(View v) {
        // Views are matched by id. myTabSocial also routes clicks here, but its id matches no
        // case, so those clicks do nothing.
        switch (v.getId()){
            case R.id.imageViewSocialQR:
                showDialogCodeQr();
                break;
            case R.id.secundaryLayout:
                // A fresh helper is used only to hide the soft keyboard that editTextFilter opened
                // when the user taps the background layout.
                Functions functions = new Functions(activity);
                functions.hideTheKeyboard(editTextFilter);
                break;

        }
    }

    /**
     * Shows a dialog that fills the screen with a transparent window background, so only the
     * dialog_code_qr layout is drawn. If encodeAsBitmap throws WriterException, the stack trace is
     * printed and the dialog still opens without an image. A fresh Dialog is created on every
     * call.
     */
    public void showDialogCodeQr() {
        final Dialog dialog;
        dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_code_qr);
        // getWindow() is null-checked here only. The next line reuses it, relying on this check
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

        // The close button is the only dismiss action wired in code.
        btnCodeClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
