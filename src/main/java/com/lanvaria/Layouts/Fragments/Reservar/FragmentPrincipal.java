/*
 * Builds the booking screen: a tab strip over a two-page ViewPager, a search field, a filter
 * button and a QR button. The filter button branches on the view type returned by
 * PreferencesFilter: for lessons it opens a filter dialog whose spinners are filled by web
 * requests, and for services it searches with the typed text. In the dialog each spinner listener
 * writes its chosen id into a field of this fragment, and the filter button sends those ids and
 * the date from PreferencesDateLesson to GetSearchLessons. When the establishment preferences
 * report a shared database, a center spinner appears and each center choice reloads the other
 * three spinners for that center.
 */
package com.lanvaria.Layouts.Fragments.Reservar;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.zxing.WriterException;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemFilterCenters;
import com.lanvaria.Items.ItemFilterDisciplines;
import com.lanvaria.Items.ItemFilterInstructors;
import com.lanvaria.Items.ItemFilterRooms;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesDateLesson;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesFilter;
import com.lanvaria.WebServices.Getters.GetDisciplines;
import com.lanvaria.WebServices.Getters.GetInstructorsRequestAllInsctructors;
import com.lanvaria.WebServices.Getters.GetOrganizations;
import com.lanvaria.WebServices.Getters.GetRooms;
import com.lanvaria.WebServices.Getters.GetSearchLessons;
import com.lanvaria.WebServices.Getters.GetSearchServices;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class FragmentPrincipal extends Fragment implements View.OnClickListener  {

    private Activity activity;
    private TabLayout myTabReserva;
    private FragmentManager fm;
    private Functions functions;
    private EditText editTextFilter;

    /**
     * Written only by the spinner listeners, so each stays null until its spinner reports a
     * selection.
     */
    private String disciplineId;
    private String roomId;
    private String instructorId;
    /**
     * Stays empty until the center spinner reports a choice, which happens only in the
     * shared-database case.
     */
    private String centerId = "";

    /**
     * Fixed values passed unchanged to every GetDisciplines request.
     */
    private String cbp = "ALL";
    private String orderby = "id";
    private String typeD = "0";
    /**
     * Read from PreferencesEstablishment in onCreateView; it is the id used to load the spinners
     * when the database is not shared, and the center the clean button tries to select.
     */
    private String IdEstablishments;
    private Context context;

    public FragmentPrincipal() {
    }

    public static FragmentPrincipal newInstance(Bundle bundle){
        FragmentPrincipal fragment = new FragmentPrincipal();
        if(bundle != null){
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_principal,container,false);
        activity  = getActivity();
        context = view.getContext();
        fm = getFragmentManager();

        functions = new Functions(activity);
        Typeface face = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface faceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
        Typeface fontSemiBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-SemiBold.ttf");
        TextView textViewReservar = view.findViewById(R.id.textViewReservar);
        textViewReservar.setTypeface(faceBold);

        editTextFilter = view.findViewById(R.id.editTextFilter);
        editTextFilter.setTypeface(face);

        LinearLayout secundaryLayout = (LinearLayout) view.findViewById(R.id.secundaryLayout);
        secundaryLayout.setOnClickListener(this);

        myTabReserva = view.findViewById(R.id.myTabReservas);
        myTabReserva.setOnClickListener(this);

        ViewPager myPageReserva = (ViewPager) view.findViewById(R.id.myPageReservas);

        TextView textViewFilter = view.findViewById(R.id.textViewFilter);
        textViewFilter.setTypeface(fontSemiBold);

        ImageView buttonFiltrerPrincipal = view.findViewById(R.id.buttonFiltrerPrincipal);
        buttonFiltrerPrincipal.setOnClickListener(this);

        ImageView imageViewPrincipalQR = view.findViewById(R.id.imageViewPrincipalQR);
        imageViewPrincipalQR.setOnClickListener(this);

        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        IdEstablishments = preferencesEstablishment.getId();

        // The tabs follow the pager's adapter, so changeTabsFont has to run after SetUpViewPager
        // has set it, or there would be no tab views to restyle.
        myTabReserva.setupWithViewPager(myPageReserva);
        SetUpViewPager(myPageReserva);
        changeTabsFont();
        functions.hideTheKeyboard(editTextFilter);

        if(myPageReserva!=null){

            Objects.requireNonNull(myPageReserva.getAdapter()).notifyDataSetChanged();
        }

        return view;
    }

    /**
     * The child fragment manager nests the pages inside this fragment; insertion order gives the
     * tab order, RESERVAR first and ASISTENCIAS second.
     */
    private void SetUpViewPager(ViewPager viewPager) {

        MyViewPageAdapter myViewPageAdapter = new MyViewPageAdapter(getChildFragmentManager());
        myViewPageAdapter.AddFragmentPage(new FragmentButtons(), "RESERVAR");
        myViewPageAdapter.AddFragmentPage(new FragmentButtonsAsistencias(),"ASISTENCIAS");
        viewPager.setAdapter(myViewPageAdapter);

    }

    /**
     * The TabLayout's first child is the strip holding one ViewGroup per tab; every TextView found
     * inside those gets the bold font.
     */
    private void changeTabsFont() {

        ViewGroup vg = (ViewGroup) myTabReserva.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTabs = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTabs.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTabs.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    Typeface tf = Typeface.createFromAsset(Objects.requireNonNull(getActivity()).getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");
                    ((TextView) tabViewChild).setTypeface(tf);
                }
            }
        }
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){

            case R.id.buttonFiltrerPrincipal:

                PreferencesFilter preferencesFilter = new PreferencesFilter(context);
                int viewReserve = preferencesFilter.getTypeViewReserve();

                // A stored 0 is handled the same as VIEW_RESERVE_LESSONS; any value other than
                // these three does nothing.
                switch(viewReserve){
                    case 0:
                    case PreferencesFilter.VIEW_RESERVE_LESSONS:
                        showDialogFilterForCategory();
                        break;
                    case PreferencesFilter.VIEW_RESERVE_SERVICES:

                        // Empty text shows a short toast and sends no request.
                        if(editTextFilter.getText().toString().isEmpty()){
                            Toast.makeText(activity,"Ingresa busqueda",Toast.LENGTH_SHORT).show();
                        }else{
                            new GetSearchServices(activity,fm,editTextFilter.getText().toString()).execute();
                        }

                        break;

                }

                break;

            case R.id.imageViewPrincipalQR:
                showDialogCodeQr();
                break;
            // Tapping the background area hides the keyboard for the search field.
            case R.id.secundaryLayout:
                Functions functions = new Functions(activity);
                functions.hideTheKeyboard(editTextFilter);
                break;
        }
    }

    private void showDialogFilterForCategory() {

        // A full-screen dialog with a transparent window background, so only the layout's own
        // drawing shows.
        final Dialog myDialog = new Dialog(activity);
        myDialog.setContentView(R.layout.dialog_filter_for_category);
        Objects.requireNonNull(myDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        final Spinner spinnerDisiplina = (Spinner) myDialog.findViewById(R.id.spinnerDisiplina);
        spinnerDisiplina.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // The cast requires the spinner's adapter to hold ItemFilterDisciplines items; the
                // other spinners rely on their own item types in the same way.
                ItemFilterDisciplines item = (ItemFilterDisciplines) parent.getItemAtPosition(position);
                disciplineId = item.getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        final Spinner spinnerInstructor = (Spinner) myDialog.findViewById(R.id.spinnerInstructor);
        spinnerInstructor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ItemFilterInstructors item = (ItemFilterInstructors) parent.getItemAtPosition(position);
                instructorId = item.getInstructorId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        Spinner spinnerSalon = (Spinner) myDialog.findViewById(R.id.spinnerSalon);
        spinnerSalon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                ItemFilterRooms item = (ItemFilterRooms) parent.getItemAtPosition(position);
                roomId = item.getId();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

        final Spinner spinnerCenters = (Spinner) myDialog.findViewById(R.id.spinnerCenters);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        // In the shared-database case the discipline, instructor and room lists are not loaded
        // until a center is reported.
        if(preferencesEstablishment.getSharedBD()) {
            TextView textCenters = (TextView) myDialog.findViewById(R.id.txtCenters);
            textCenters.setVisibility(View.VISIBLE);
            spinnerCenters.setVisibility(View.VISIBLE);

            new GetOrganizations(activity, fm, spinnerCenters).execute();
            spinnerCenters.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    ItemFilterCenters item = (ItemFilterCenters) parent.getItemAtPosition(position);
                    // Every center selection restarts all three loads for that center, replacing
                    // whatever the spinners showed before.
                    centerId = item.getId();
                    new GetDisciplines(activity, fm, spinnerDisiplina, centerId, cbp, orderby, typeD).execute();
                    new GetInstructorsRequestAllInsctructors(activity, fm, spinnerInstructor, centerId).execute();
                    new GetRooms(activity, fm, spinnerSalon, centerId).execute();

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });

        }else{

            // Without a shared database all three lists load at once for the stored establishment
            // id.
            new GetDisciplines(activity, fm, spinnerDisiplina, IdEstablishments, cbp, orderby, typeD).execute();
            new GetInstructorsRequestAllInsctructors(activity, fm, spinnerInstructor, IdEstablishments).execute();
            new GetRooms(activity, fm, spinnerSalon, IdEstablishments).execute();
        }

        final Button btnClean = (Button) myDialog.findViewById(R.id.btnLimpiarFiltro);
        btnClean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The center spinner has an adapter only if one was set on it; this dialog starts
                // GetOrganizations only in the shared-database case.
                SpinnerAdapter spinnerAdapter = spinnerCenters.getAdapter();
                if(spinnerAdapter != null){//* si tiene más de un establecimiento seleccionado el establecimiento por defecto

                    int establishmentPosition=0;
                    int count =spinnerAdapter.getCount();

                    int i;
                    // The search starts at index 1, so position 0 is only the fallback: a stored
                    // id at index 3 gives position 3, and an id not found leaves 0.
                    for(i=1;i<count;i++){
                        String id=((ItemFilterCenters)spinnerAdapter.getItem(i)).getId();
                        if(id.equals(IdEstablishments)){
                            establishmentPosition=i;
                            break;
                        }
                    }

                    // Setting the adapter again makes the spinner report the selection even when
                    // the stored center is already selected, so the listener reloads the lists.
                    spinnerCenters.setAdapter(spinnerAdapter);
                    spinnerCenters.setSelection(establishmentPosition);

                }else {//otro caso

                    // Without centers, each list goes back to its first entry.
                    spinnerDisiplina.setSelection(0);
                    spinnerInstructor.setSelection(0);
                    spinnerSalon.setSelection(0);

                }
            }
        });

        Button btnFilter = (Button) myDialog.findViewById(R.id.btnVerFiltro);
        btnFilter.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // The date comes from PreferencesDateLesson, the same source FragmentLessons'
                // seekbar listener reads.
                PreferencesDateLesson preferencesDateLesson = new PreferencesDateLesson(context);
                String initialDate = preferencesDateLesson.getDate();
                // The centerId field may still be "" and the other ids may still be null if no
                // selection was reported.
                new GetSearchLessons(activity, fm, centerId, disciplineId, instructorId, roomId, initialDate, myDialog, true).execute();
            }
        });

        Button btnClose = (Button) myDialog.findViewById(R.id.btnCloseDialog);

        btnClose.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        myDialog.show();

    }

    /**
     * Opens a full-screen dialog showing the bitmap from functions.encodeAsBitmap(); on
     * WriterException the trace is printed and the dialog still opens with an empty image.
     */
    private void showDialogCodeQr() {

        final Dialog myDialog = new Dialog(activity);
        myDialog.setContentView(R.layout.dialog_code_qr);
        Objects.requireNonNull(myDialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        myDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ImageView imageQR = (ImageView) myDialog.findViewById(R.id.imageQR);
        Button btnClose = (Button) myDialog.findViewById(R.id.btnCodeClose);

        try {
            imageQR.setImageBitmap(functions.encodeAsBitmap());
        } catch (WriterException e) {
            e.printStackTrace();
        }

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myDialog.dismiss();
            }
        });
        myDialog.show();

    }

    /**
     * Keeps pages and titles in two parallel lists, so index i of each belongs to the same tab.
     */
    public static class MyViewPageAdapter extends FragmentPagerAdapter {

        private List<Fragment> MyFragment = new ArrayList<>();
        private List<String> MyPageTittle = new ArrayList<>();

        MyViewPageAdapter(FragmentManager fm) {
            super(fm);
        }

        void AddFragmentPage(Fragment fragment, String Title) {

            MyFragment.add(fragment);
            MyPageTittle.add(Title);

        }

        @Override
        public Fragment getItem(int position) {
            return MyFragment.get(position);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return MyPageTittle.get(position);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE makes notifyDataSetChanged treat every page as changed and rebuild it
            // instead of keeping it in place.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            // The count is fixed at 2, matching the two pages added in SetUpViewPager; with fewer
            // pages added, getItem or getPageTitle would throw IndexOutOfBoundsException, and a
            // third page would not show unless this changes too.
            return 2;
        }
    }

}
