/*
 * Builds the profile screen: a bold title, a QR icon that opens a full-screen dialog with a
 * generated QR bitmap, and a tab strip bound to a ViewPager of three pages labelled CUENTA, LOGROS
 * and PROGRESO. onCreateView stores the activity and the child fragment manager in fields, and
 * showDialogCodeQr and SetUpViewPager later read them, so both must run only after the view is
 * created. The tab strip is linked to the pager before the adapter is set and picks the adapter up
 * when it arrives. changeTabsFont then walks the resulting tab views to apply the bold face.
 */
package com.lanvaria.Layouts.Fragments.Perfil;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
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

public class FragmentPerfil extends Fragment {
    //region DECLARACION DE VARIABLES
    private FragmentManager fm;
    private Activity activity;
    private TabLayout myTabPerfil;
    //endregion

    public static FragmentPerfil newInstance(Bundle bundle) {
        FragmentPerfil f = new FragmentPerfil();
        if(bundle!=null) {
            f.setArguments(bundle);
        }
        return f;
    }

    /**
     * Only forwards to the base class; no request code is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle){
        View rootView = inflater.inflate(R.layout.fragment_perfil, container, false);

        //objetos
        activity = getActivity();
        // The child manager, so the pager pages belong to this fragment and its view.
        fm = getChildFragmentManager();
        Typeface typefaceOpenSansBlod = Typeface.createFromAsset(activity.getAssets(),"fonts/OpenSans/OpenSans-Bold.ttf");

        TextView txtVwTitle = rootView.findViewById(R.id.textViewTitle);
        // Kept in a field because changeTabsFont reads it after onCreateView has bound it to the
        // pager.
        myTabPerfil = rootView.findViewById(R.id.myTabPerfil);
        ViewPager myPagePerfil = rootView.findViewById(R.id.myPagePerfil);
        ImageView imageViewPerfilQR = rootView.findViewById(R.id.imageViewPerfilQR);

        //Añadimos tipo de letra
        txtVwTitle.setTypeface(typefaceOpenSansBlod);

        //Accion de botones
        imageViewPerfilQR.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogCodeQr();
            }
        });

        //ponermos el viewpage al tab
        myTabPerfil.setupWithViewPager(myPagePerfil);
        //configuramos el viewpage
        SetUpViewPager(myPagePerfil);
        //fuente a tabs
        changeTabsFont();



        return rootView;
    }

    //mostrar imagen en dialogo
    private void showDialogCodeQr() {
        // Uses the activity field set in onCreateView, so the dialog can be shown only once the
        // view exists.
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_code_qr);
        // A transparent window background together with the match-parent size lets dialog_code_qr
        // fill the screen without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        //Objetos
        ImageView imageViewQr = dialog.findViewById(R.id.imageQR);
        Button btnClose = dialog.findViewById(R.id.btnCodeClose);

        try {
            // If encoding throws WriterException, the trace is printed and the dialog still opens,
            // with imageQR showing whatever the layout defines.
            Bitmap imgQR = new Functions(activity).encodeAsBitmap();
            imageViewQr.setImageBitmap(imgQR);
        } catch (WriterException e) {
            e.printStackTrace();
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    //funciones que mostraran los fragments en el view pager
    private void SetUpViewPager(ViewPager MyPages){
        //creamos un objeto de la clase MyViewpageadapter
        MyViewPageAdapter myViewPageAdapter = new MyViewPageAdapter(fm);

        //creamos mas objetos con cada fragment
        myViewPageAdapter.AddFragmentPage(new FragmentPerfilCuenta(),"CUENTA");
        myViewPageAdapter.AddFragmentPage(new FragmentPerfilLogrosButtons(),"LOGROS");
        myViewPageAdapter.AddFragmentPage(new FragmentPerfilProgreso(),"PROGRESO");

        //asignamos al adapter de myPages al myViewPageAdapter;
        MyPages.setAdapter(myViewPageAdapter);
    }

    //class
    public class MyViewPageAdapter extends FragmentPagerAdapter{

        /**
         * Parallel lists: the title at index i labels the fragment at index i, because
         * AddFragmentPage always adds to both together.
         */
        private List<Fragment> MyFragment = new ArrayList<>();
        private List<String> MyPageTittle = new ArrayList<>();

        MyViewPageAdapter(FragmentManager fm){

            super(fm);
        }

        void AddFragmentPage(Fragment fragment,String tittles){

            MyFragment.add(fragment);
            MyPageTittle.add(tittles);
        }

        @Override
        public int getCount() {
            // Fixed at three to match the three AddFragmentPage calls in SetUpViewPager; with
            // fewer pages added, getItem and getPageTitle would index past the end of the lists.
            return 3;
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the instance that was added; FragmentPagerAdapter asks for it only when its
            // manager holds no fragment for that position yet.
            return MyFragment.get(i);
        }

        @Override
        public CharSequence getPageTitle(int position){
            return MyPageTittle.get(position);

        }
    }

    //Fuentes de tabs
    @SuppressLint("CutPasteId")
    private void changeTabsFont() {
        // The first child of the TabLayout is the strip holding one view per tab. Each TextView
        // found directly inside a tab view gets the bold face, and the font is loaded from assets
        // again for every such TextView.
        ViewGroup vg = (ViewGroup) myTabPerfil.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildsCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildsCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    //Put your font in assests folder
                    //assign name of the font here (Must be case sensitive)
                    Typeface typeface = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
                    ((TextView) tabViewChild).setTypeface(typeface);
                }
            }
        }
    }
}
