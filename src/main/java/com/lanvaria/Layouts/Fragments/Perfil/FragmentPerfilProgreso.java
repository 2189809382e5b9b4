/*
 * Shows the user's recorded physical measures as a line chart and lets them submit a new value for
 * the selected measure. When the view is built, an invited user is sent to FragmentStop; otherwise
 * GetEstablishmentMeasures fills the measure spinner and the chart. Picking a measure, pressing a
 * period button, or confirming a new value each start GetUserPhysicalConditions with the shared
 * label, unit and time fields, so those fields decide which series and period the chart reloads.
 * Submitting runs SetUserPhysicalConditions and then reloads the chart.
 */
package com.lanvaria.Layouts.Fragments.Perfil;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemEstablishmentMeasures;
import com.lanvaria.Layouts.Fragments.FragmentStop;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.Getters.GetEstablishmentMeasures;
import com.lanvaria.WebServices.Getters.GetUserPhysicalConditions;
import com.lanvaria.WebServices.Setters.SetUserPhysicalConditions;

import lecho.lib.hellocharts.view.LineChartView;

public class FragmentPerfilProgreso extends Fragment implements View.OnClickListener{
    private TextView spinnerUnidadDeMedida;
    private EditText edtTxtNumeroEntero;
    private EditText edtTxtNumeroDecimal;
    private Button btnSemana;
    private Button btnMes;
    private Button btnTresMeses;
    private LineChartView lineChartView;

    private Activity activity;
    private FragmentManager fm;
    /**
     * Period key sent with every chart request: "semana", "mes" or "tres", set by the three period
     * buttons. It starts at the week key, which matches btnSemana being the only button given the
     * bold typeface in onCreateView.
     */
    private String time = "semana";
    /**
     * Numeric id of the selected measure, parsed from ItemEstablishmentMeasures.getId(). It stays
     * 0 until the spinner reports a selection, so a period change or submission before then sends
     * 0.
     */
    private int label;
    /**
     * Unit text of the selected measure, passed to the chart loader; null until a selection is
     * made.
     */
    private String unit;

    /**
     * tf is the regular face and tfb the bold one. Both are loaded once in onCreateView and reused
     * by FormatSelectedButton to mark the chosen period.
     */
    private Typeface tf;
    private Typeface tfb;

    /**
     * The bundle becomes the fragment's arguments only when it is non-null; a null bundle leaves
     * the fragment without arguments.
     */
    public static FragmentPerfilProgreso newInstance(Bundle bundle) {
        FragmentPerfilProgreso fragment = new FragmentPerfilProgreso();
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_perfil_progreso, container, false);
        // Kept in a field because onClick, FormatSelectedButton and the dialog callbacks all build
        // their tasks and dialogs from it.
        activity = getActivity();
        Context context = activity.getApplicationContext();

        tf = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        tfb = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        // Handed to the web-service tasks along with the chart, so they can work with this
        // screen's fragments.
        fm = getFragmentManager();

        spinnerUnidadDeMedida = (TextView) view.findViewById(R.id.spinnerUnidadDeMedida);
        Spinner spinnerMedidas = (Spinner) view.findViewById(R.id.spinnerMedidas);

        ImageView imgVwSendPhyssical = (ImageView) view.findViewById(R.id.imgVwSendPhyssical);
        imgVwSendPhyssical.setOnClickListener(this);

        btnSemana = (Button) view.findViewById(R.id.btnSemana);
        btnSemana.setOnClickListener(this);
        btnSemana.setTypeface(tfb);

        btnMes = (Button) view.findViewById(R.id.btnMes);
        btnMes.setOnClickListener(this);
        btnMes.setTypeface(tf);

        btnTresMeses = (Button) view.findViewById(R.id.btnTresMeses);
        btnTresMeses.setOnClickListener(this);
        btnTresMeses.setTypeface(tf);

        // Tapping the background is routed to onClick, where it only hides the keyboard for both
        // number fields.
        LinearLayout linearLayoutProfilelProgress = (LinearLayout) view.findViewById(R.id.linearLayoutProfilelProgress);
        linearLayoutProfilelProgress.setOnClickListener(this);

        edtTxtNumeroEntero = (EditText) view.findViewById(R.id.edtTxtNumeroEntero);
        edtTxtNumeroDecimal = (EditText) view.findViewById(R.id.edtTxtNumeroDecimal);

        lineChartView = (LineChartView) view.findViewById(R.id.chart);

        PreferencesUser preferencesUser = new PreferencesUser(context);

        // Invited users never get the measure request; the content area is replaced by
        // FragmentStop instead.
        if (preferencesUser.isUserInvited()) {
            goFragmentStop();
        } else {
            GetEstablishmentMeasures getEstablishmentMeasures = new GetEstablishmentMeasures(activity, fm, view, lineChartView, spinnerMedidas);
            getEstablishmentMeasures.execute();
        }

        // Each selection copies the measure's unit to the unit label and stores its id and unit in
        // fields, so later period changes and submissions reuse them.
        spinnerMedidas.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id){
                ItemEstablishmentMeasures measure = (ItemEstablishmentMeasures) parent.getItemAtPosition(position);
                spinnerUnidadDeMedida.setText(measure.getUnit());

                // getId() must hold a decimal integer string such as "3"; any other text makes
                // Integer.parseInt throw inside the listener.
                label = Integer.parseInt(measure.getId());
                unit = measure.getUnit();

                // Reloads the chart for the new measure using whatever period is currently
                // selected in time.
                GetUserPhysicalConditions getUserPhysicalConditions = new GetUserPhysicalConditions(activity, fm, lineChartView, label, unit, time);
                getUserPhysicalConditions.execute();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    @Override
    public void onClick(View view) {
        Functions functions = new Functions(activity);

        // Each period case sets time before calling FormatSelectedButton, because that method
        // reads time both for the request and for the styling.
        switch(view.getId()){
            case R.id.btnSemana:
                time = "semana";
                FormatSelectedButton();
                break;
            case R.id.btnMes:
                time = "mes";
                FormatSelectedButton();
                break;
            case R.id.btnTresMeses:
                time = "tres";
                FormatSelectedButton();
                break;
            // Both keyboards are hidden first. The whole-number field is checked before the
            // decimal field, so at most one error shows per tap, and the dialog opens only when
            // Functions accepts both.
            case R.id.imgVwSendPhyssical:
                functions.hideTheKeyboard(edtTxtNumeroEntero);
                functions.hideTheKeyboard(edtTxtNumeroDecimal);

                if(functions.validateNullEdtTxt(edtTxtNumeroEntero.getText().toString()) == true){
                    edtTxtNumeroEntero.setError("Inserta tu medida");
                }else{
                    if(functions.validateNullEdtTxt(edtTxtNumeroDecimal.getText().toString()) == true){
                        edtTxtNumeroDecimal.setError("Inserta tu medida exacta");
                    }else{
                        showAlertDialogAddMeasure();
                    }
                }
                break;
            case R.id.linearLayoutProfilelProgress:
                functions.hideTheKeyboard(edtTxtNumeroEntero);
                functions.hideTheKeyboard(edtTxtNumeroDecimal);
                break;
            default:
                break;
        }
    }

    /**
     * Starts a chart reload for the current label, unit and time, then restyles the three period
     * buttons. The button whose key equals time gets the bold face, white text and the
     * button_degrad drawable; the other two get the regular face, the unselected colour and
     * button_r_border. For example, with time "mes" only btnMes is bold and white.
     */
    private void FormatSelectedButton(){
        GetUserPhysicalConditions getUserPhysicalConditions = new GetUserPhysicalConditions(activity, fm, lineChartView, label, unit, time);
        getUserPhysicalConditions.execute();

        // The colour resource is read as a string and passed to Color.parseColor, so it must
        // resolve to text that parseColor accepts.
        String unselected = activity.getResources().getString(R.color.colorContentText);

        btnSemana.setTypeface(time == "semana" ? tfb : tf);
        btnSemana.setTextColor(Color.parseColor(time == "semana" ? "#ffffff" : unselected));
        btnSemana.setBackgroundDrawable(getResources().getDrawable(time == "semana" ? R.drawable.button_degrad : R.drawable.button_r_border));

        btnMes.setTypeface(time == "mes" ? tfb : tf);
        btnMes.setTextColor(Color.parseColor(time == "mes" ? "#ffffff" : unselected));
        btnMes.setBackgroundDrawable(getResources().getDrawable(time == "mes" ? R.drawable.button_degrad : R.drawable.button_r_border));

        btnTresMeses.setTypeface(time == "tres" ? tfb : tf);
        btnTresMeses.setTextColor(Color.parseColor(time == "tres" ? "#ffffff" : unselected));
        btnTresMeses.setBackgroundDrawable(getResources().getDrawable(time == "tres" ? R.drawable.button_degrad : R.drawable.button_r_border));
    }

    /**
     * Asks for confirmation before anything is sent; only the positive button saves the value and
     * reloads the chart.
     */
    private void showAlertDialogAddMeasure(){
        AlertDialog.Builder dialogo = new AlertDialog.Builder(activity);
        dialogo.setTitle("Condiciones f\u00edsicas");
        dialogo.setMessage("\u00bfEst\u00e1s seguro de enviar este registro?");

        dialogo.setPositiveButton("Aceptar", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogo1, int id) {
                // The value is built by joining the two fields with a dot: "72" and "5" give
                // "72.5", which parses to 72.5f.
                float value = Float.parseFloat(edtTxtNumeroEntero.getText().toString() + "." + edtTxtNumeroDecimal.getText().toString());

                SetUserPhysicalConditions setUserPhysicalConditions = new SetUserPhysicalConditions(activity, label, value);
                setUserPhysicalConditions.execute();

                // The reload is started right after the save task, with the same label, unit and
                // time the chart is already showing.
                GetUserPhysicalConditions getUserPhysicalConditions = new GetUserPhysicalConditions(activity, fm, lineChartView, label, unit, time);
                getUserPhysicalConditions.execute();
            }
        });

        dialogo.setNegativeButton("Cancelar", new DialogInterface.OnClickListener(){
            public void onClick(DialogInterface dialogo, int id) {
                dialogo.dismiss();
            }
        });

        dialogo.show();
    }

    /**
     * Replaces the progressUser container through the fragment manager that holds this fragment.
     * The transaction is added to the back stack, so Back returns to the previous state.
     */
    private void goFragmentStop(){
        FragmentStop fragmentStop = FragmentStop.newInstance(new Bundle());

        FragmentManager fragmentManager =  getFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.replace(R.id.progressUser, fragmentStop);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }
}
