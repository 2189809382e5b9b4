/*
 * Lists the lessons from a search and turns a tap on a row into a reservation. Each bound row
 * shows the discipline, the instructors, the start and finish times with their last three
 * characters cut off, and reserves over occupancy. A tap first reads the establishment
 * preferences. When getStatusModeCine is false, the user picks between a recurrent reservation,
 * which asks for an end date and a session count, and a single reservation; otherwise the single
 * path runs directly. The single path either opens a seat-choosing dialog backed by
 * GetRoomLayout_ModoCine or asks for a plain confirmation. Every confirmed reservation is followed
 * by a new GetSearchLessons call built from the filters and dialog given to the constructor.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Items.ItemLessons;
import com.lanvaria.Layouts.Fragments.Reservar.FragmentButtons;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesRoomModeCine;
import com.lanvaria.WebServices.Getters.GetRoomLayout_ModoCine;
import com.lanvaria.WebServices.Getters.GetSearchLessons;
import com.lanvaria.WebServices.Setters.SetReservationLesson;
import com.lanvaria.WebServices.Setters.SetReservationRecurrentLesson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class CellItemsSearchLessons extends RecyclerView.Adapter<CellItemsSearchLessons.ViewHolderClases> {

    /**
     * Backing list for the rows; the position passed to onBindViewHolder indexes straight into it,
     * and every reservation call reads its lesson from here.
     */
    private ArrayList<ItemLessons> listClases;
    Activity activity;
    FragmentManager fm;
    private LayoutInflater inflater;
    private int reserved=0;

    /**
     * The five search filters from the constructor are not used for display. They are kept only so
     * GetSearchLessons can be run again with the same criteria after a reservation.
     */
    private String centerId;
    private String diciplineId;
    private String instructorId;
    private String roomId;
    /**
     * Search date used by the refresh after single and seat reservations; the recurrent path
     * refreshes with the tapped lesson's own date instead.
     */
    private String date;
    /**
     * Handed unchanged to every GetSearchLessons call this adapter starts.
     */
    private Dialog dialogBefore;


    /**
     * The inflater is built once here from the activity and reused for every row in
     * onCreateViewHolder.
     */
    public CellItemsSearchLessons(Activity activity, FragmentManager fm, ArrayList<ItemLessons> listClases, String idCenter, String idDicipline, String idInstructor, String idRoom, String date, Dialog dialog){
        this.activity = activity;
        this.listClases = listClases;
        this.fm = fm;
        inflater = LayoutInflater.from(activity);
        this.centerId = idCenter;
        this.diciplineId = idDicipline;
        this.instructorId = idInstructor;
        this.roomId = idRoom;
        this.date = date;
        this.dialogBefore = dialog;
    }

    @Override
    public ViewHolderClases onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = inflater.inflate(R.layout.cellitem_clases, parent, false);
        return new ViewHolderClases(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderClases holder, final int position) {
        holder.textViewClase.setText(listClases.get(position).getDisciplineName());
        holder.textViewInstructor.setText(listClases.get(position).getInstructors());

        String hourStart = listClases.get(position).getHourStart();
        // Assumes the time string has at least three characters and removes the last three, so a
        // value shaped like hh:mm:ss is shown as hh:mm.
        holder.textViewHourStart.setText(hourStart.substring(0, hourStart.length() - 3));
        String hourFinish = listClases.get(position).getHourFinish();
        holder.textViewHourFinish.setText(hourFinish.substring(0, hourFinish.length() - 3));
        // Shows reserves and occupancy separated by a slash; for example, 12 reserves and 20
        // places display as 12/20.
        holder.textViewCupo.setText(String.format("%1$s/%2$s", listClases.get(position).getReserves(), listClases.get(position).getOccupancy()));

        // The listener keeps the position from this bind and reads listClases at that index only
        // when the row is tapped.
        holder.cardVwCellItemClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both date conversions below expect this value as year-month-day separated by
                // dashes.
                final String mDate = listClases.get(position).getDate();

                Context context = activity.getApplicationContext();
                PreferencesEstablishment pe = new PreferencesEstablishment(context);
                if(!pe.getStatusModeCine()) {
                    final Dialog dialogReserveMethod = new Dialog(activity);
                    dialogReserveMethod.setContentView(R.layout.dialog_reserve_method);
                    // requireNonNull makes a missing window fail right here with a
                    // NullPointerException instead of failing inside setLayout.
                    Objects.requireNonNull(dialogReserveMethod.getWindow()).setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    final RadioGroup rdgReserveMethods = dialogReserveMethod.findViewById(R.id.rdgReserveMethods);
                    Button btnCancelDialog = dialogReserveMethod.findViewById(R.id.btnCloseDialog);
                    btnCancelDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialogReserveMethod.dismiss();
                        }
                    });
                    Button btnChosenReserveMethod = dialogReserveMethod.findViewById(R.id.btnChosenReserveMethod);
                    btnChosenReserveMethod.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chooser is closed before either branch runs, so the recurrent
                            // dialog or the confirmation appears on its own.
                            dialogReserveMethod.dismiss();

                            // Only the recurrent radio button leads here; any other checked id,
                            // including no selection, falls through to the single reservation.
                            if (rdgReserveMethods.getCheckedRadioButtonId() == R.id.rdbRecurrentReserve) {

                                final Dialog dialog = new Dialog(activity);
                                dialog.setContentView(R.layout.dialog_recurrent_reserve);
                                Objects.requireNonNull(dialog.getWindow()).setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

                                String newDate;
                                try {
                                    // Turns the lesson date into day/month/year for the end date
                                    // field. If parsing fails, the catch splits on dashes and
                                    // reverses the parts, so "a-b-c" becomes "c/b/a" without any
                                    // validation.
                                    SimpleDateFormat objSDF = new SimpleDateFormat("yyyy-MM-dd");
                                    Date objDate = objSDF.parse(mDate);
                                    objSDF = new SimpleDateFormat("dd/MM/yyyy");
                                    newDate = objSDF.format(objDate);
                                } catch (ParseException e) {
                                    String[] parts = mDate.split("-");
                                    List<String> list = new ArrayList<>(Arrays.asList(parts));
                                    Collections.reverse(list);
                                    newDate = TextUtils.join("/", list);
                                }

                                final EditText edtEndDate = dialog.findViewById(R.id.edtEndDate);
                                // Prefills the end date with the lesson's own date, so leaving it
                                // unchanged gives a range that ends on that lesson.
                                edtEndDate.setText(newDate);
                                edtEndDate.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // calender class's instance and get current date , month and year from calender
                                        final Calendar c = Calendar.getInstance();
                                        int mMonth = c.get(Calendar.MONTH); // current month
                                        int mDay = c.get(Calendar.DAY_OF_MONTH); // current day
                                        int mYear = c.get(Calendar.YEAR); // current year

                                        // date picker dialog
                                        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                                                new DatePickerDialog.OnDateSetListener() {
                                                    @Override
                                                    public void onDateSet(DatePicker view, int year,
                                                                          int monthOfYear, int dayOfMonth) {
                                                        // DatePicker months are zero-based, so one is added
                                                        // before the month is shown to the user.
                                                        monthOfYear += 1;
                                                        String mMonth;
                                                        String mDay;
                                                        // Day and month are padded to two digits; for
                                                        // example, day 7 becomes 07. This keeps the text in
                                                        // the dd/MM/yyyy form that the parser at reservation
                                                        // time expects.
                                                        if(dayOfMonth < 10) {
                                                            mDay = "0" + String.valueOf(dayOfMonth);
                                                        } else {
                                                            mDay = String.valueOf(dayOfMonth);
                                                        }
                                                        if(monthOfYear < 10) {
                                                            mMonth = "0" + String.valueOf(monthOfYear);
                                                        } else {
                                                            mMonth = String.valueOf(monthOfYear);
                                                        }
                                                        edtEndDate.setText(mDay + "/" + mMonth + "/" + year);
                                                    }
                                                }, mYear, mMonth, mDay);
                                        datePickerDialog.show();
                                    }
                                });
                                final EditText edtSessions = dialog.findViewById(R.id.edtSessions);

                                Button btnCancelDialog = dialog.findViewById(R.id.btnCloseDialog);
                                btnCancelDialog.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                });
                                Button btnReserve = dialog.findViewById(R.id.btnReserve);
                                btnReserve.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Rejects only an empty field or the exact text "0". Any
                                        // other text is sent on unchanged as the session count
                                        // string.
                                        if(!edtSessions.getText().toString().isEmpty() && !edtSessions.getText().toString().equals("0")) {
                                            String endDate;
                                            try {
                                                // Converts the end date back to year-month-day for
                                                // the service. On a parse failure, the parts split
                                                // on "/" are reversed and joined with "-", so
                                                // "c/b/a" becomes "a-b-c".
                                                SimpleDateFormat objSDF = new SimpleDateFormat("dd/MM/yyyy");
                                                Date objDate = objSDF.parse(edtEndDate.getText().toString());
                                                objSDF = new SimpleDateFormat("yyyy-MM-dd");
                                                endDate = objSDF.format(objDate);
                                            } catch (ParseException e) {
                                                String[] parts = edtEndDate.getText().toString().split("/");
                                                List<String> list = new ArrayList<>(Arrays.asList(parts));
                                                Collections.reverse(list);
                                                endDate = TextUtils.join("-", list);
                                            }
                                            // The recurrent reservation is built from the tapped
                                            // lesson, the converted end date and the raw session
                                            // text. The dialog is then closed and the list is
                                            // searched again.
                                            new SetReservationRecurrentLesson(activity, fm, listClases.get(position), endDate, edtSessions.getText().toString()).execute();
                                            dialog.dismiss();


                                            new GetSearchLessons(activity, fm, centerId, diciplineId, instructorId, roomId, mDate, dialogBefore, false).execute();
                                        } else {
                                            // A rejected session count leaves the dialog open and
                                            // moves focus to that field.
                                            edtSessions.requestFocus();
                                        }
                                    }
                                });

                                // The chooser was already dismissed at the start of this click, so
                                // this second call has no further effect.
                                dialogReserveMethod.dismiss();
                                dialog.show();
                            } else {
                                // Any choice other than recurrent goes through the same
                                // single-reservation flow used in cine mode.
                                NormalReserve(mDate, position);
                            }
                        }
                    });

                    dialogReserveMethod.show();
                } else {
                    // When getStatusModeCine is true, the method chooser is skipped entirely.
                    NormalReserve(mDate, position);
                }

            }
        });
    }

    /**
     * Builds a long Spanish date label for the lesson, then routes either to the seat dialog or to
     * the plain confirmation, depending on the room type.
     */
    private void NormalReserve(String mDate, int position) {
        String dateTime = mDate;
        Locale loc = new Locale("es", "ES");
        // The pattern gives the weekday name, the day number, the month name and the year, with
        // the literal word "de" between them, in Spanish.
        SimpleDateFormat formatoFecha = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", loc);
        // Dashes are swapped for slashes before the string goes to the Date(String) constructor,
        // which parses it in the default time zone.
        String fecha = formatoFecha.format(new Date(dateTime.replace("-", "/")));

        // Uppercases only the first character, because the Spanish weekday names produced by this
        // format begin in lowercase.
        String fechaFinal = fecha.trim().substring(0,1).toUpperCase() + fecha.substring(1);

        // Room type "1" opens the seat-choosing dialog; every other value goes to the confirmation
        // dialog.
        if(listClases.get(position).getRoomType().equals("1")){
            showDialogLessonsReserve(fechaFinal, listClases.get(position));
        }
        else{
            // The lesson counts as full when reserves and occupancy are equal as strings; for
            // example, "20" and "20" are equal, so full is true.
            Reserve(position, listClases.get(position).getReserves().equals(listClases.get(position).getOccupancy()));
        }
    }

    @Override
    public int getItemCount() {
        return listClases.size();
    }


    /**
     * Holds the views of one row. Each holder creation loads three OpenSans typefaces from assets
     * and applies them to its text views.
     */
    class ViewHolderClases extends RecyclerView.ViewHolder {
        TextView textViewClase;
        TextView textViewInstructor;
        TextView textViewHourStart;
        TextView textViewHourFinish;
        TextView textViewCupo;
        TextView textViewReservar;
        FrameLayout cardVwCellItemClases;

        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        /**
         * These initializers run before the constructor body, so the typefaces are ready when
         * setTypeface is called below.
         */
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);
        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);
        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        ViewHolderClases(View itemView) {
            super(itemView);
            textViewClase = (TextView) itemView.findViewById(R.id.textViewClase);
            textViewClase.setTypeface(tfsb);
            textViewInstructor = (TextView) itemView.findViewById(R.id.textViewInstructor);
            textViewInstructor.setTypeface(tf);
            textViewHourStart = (TextView) itemView.findViewById(R.id.textViewHourStart);
            textViewHourStart.setTypeface(tf);
            textViewHourFinish = (TextView) itemView.findViewById(R.id.textViewHourFinish);
            textViewHourFinish.setTypeface(tf);
            textViewCupo = (TextView) itemView.findViewById(R.id.textViewCupo);
            textViewCupo.setTypeface(tf);
            textViewReservar = (TextView) itemView.findViewById(R.id.textViewReservar);
            textViewReservar.setTypeface(tfb);
            cardVwCellItemClases = (FrameLayout) itemView.findViewById(R.id.cardVwCellItemClases);
        }
    }

    //************************DIALOG LESSONS*********************************

    private void showDialogLessonsReserve(String fechaFinal, ItemLessons lesson){

        // Full-screen dialog where the user picks a seat before reserving; its table is filled by
        // GetRoomLayout_ModoCine.
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_lesson_reserve);
        Objects.requireNonNull(dialog.getWindow()).setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

        TextView textViewDateTime = dialog.findViewById(R.id.textViewDateTimeRes);
        TextView textViewNameLesson = dialog.findViewById(R.id.textViewNameLesson);
        TextView textViewInstructor = dialog.findViewById(R.id.textViewInstructor);

        Button buttonCloseLeassonsDialog = dialog.findViewById(R.id.btnCloseLeassonsDialog);
        final Button buttonReservarLesson = dialog.findViewById(R.id.buttonReservarLesson);

        buttonCloseLeassonsDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final ItemLessons objLesson = lesson;

        buttonReservarLesson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Context context = activity.getApplicationContext();
                final PreferencesRoomModeCine prm = new PreferencesRoomModeCine(context);

                // A stored position of "-1,-1" in PreferencesRoomModeCine means no seat has been
                // chosen, so a toast asks the user to pick one and no reservation is made.
                if(prm.getPosition().equals("-1,-1")){
                    Toast.makeText(activity, "Debes seleccionar un lugar", Toast.LENGTH_SHORT).show();
                }
                else {
                    // The seat dialog is passed along so that ReserveMC can close it once the
                    // reservation is confirmed.
                    ReserveMC(objLesson, dialog);
                }
            }
        });

        TableLayout tbl = dialog.findViewById(R.id.modoCine);
        // The table and the lesson go to GetRoomLayout_ModoCine before the text is set and the
        // dialog is shown.
        new GetRoomLayout_ModoCine(activity, fm, lesson, tbl).execute();

        textViewDateTime.setText(fechaFinal);
        textViewNameLesson.setText(lesson.getDisciplineName());
        textViewInstructor.setText(lesson.getInstructors());

        dialog.show();
    }

    /**
     * Confirmation for rooms without seat selection. The full flag only changes the wording; both
     * cases send the same request.
     */
    private void Reserve(final int pos, boolean full){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        Context context = activity.getApplicationContext();

        final PreferencesEstablishment pe = new PreferencesEstablishment(context);

        String title, message;
        // The waiting-list wording is used only when the lesson is full and the establishment's
        // waiting-list flag is on. A full lesson without that flag gets the normal reservation
        // text.
        if(full && pe.getStatusWaitingList()){
            title = "Lista de Espera";
            message = "¿Está seguro que desea registrarte para estar en lista de espera?";
        }
        else {
            title = "Reservar";
            message = "¿Está seguro que desea reservar esta clase?";
        }

        builder.setTitle(title);
        builder.setMessage(message);
        // Not cancelable, so the dialog closes only through its Aceptar or Cancelar button.
        builder.setCancelable(false);

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Sends the reservation with mode value 1 for the lesson at pos, then runs the
                // search again with the stored search date.
                new SetReservationLesson(activity, fm, listClases.get(pos), 1).execute();
                new GetSearchLessons(activity, fm, centerId, diciplineId, instructorId, roomId, date, dialogBefore, false).execute();
            }
        });

        // The empty handler still closes the dialog, because AlertDialog buttons dismiss it by
        // default.
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.show();
    }

    /**
     * Confirmation for a seat reservation; the seat itself is not passed in and is not read here.
     */
    private void ReserveMC(final ItemLessons lesson, final Dialog dialog){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Reservar");
        builder.setMessage("¿Está seguro que desea reservar este lugar?");
        builder.setCancelable(false);

        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Mode value 2 separates this request from the one in Reserve. The seat dialog is
                // closed before the list is searched again.
                new SetReservationLesson(activity, fm, lesson, 2).execute();
                dialog.dismiss();
                new GetSearchLessons(activity, fm, centerId, diciplineId, instructorId, roomId, date, dialogBefore, false).execute();
            }
        });

        // Cancel only closes this confirmation and leaves the seat dialog open, so the user can
        // pick another seat.
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });

        builder.show();
    }

    /**
     * Full-screen dialog with a transparent background showing the fixed message that the class
     * was already reserved, closed by tapping its close text.
     */
    private void showDialogBadRequest(){
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_bad_request);
        Objects.requireNonNull(dialog.getWindow()).setLayout(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);
        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);

        TextView textViewTitle = dialog.findViewById(R.id.textViewTitleBad);
        textViewTitle.setTypeface(tfb);

        TextView textViewBad = dialog.findViewById(R.id.textViewInfoDialogRequestBad);
        textViewBad.setTypeface(tf);
        textViewBad.setText("La clase ya ha sido reservada anteriormente");

        TextView textViewCloseDialog = dialog.findViewById(R.id.textViewCloseDialogRequestBad);
        textViewCloseDialog.setTypeface(tfb);
        textViewCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Replaces whatever is in containerButtons with a new FragmentButtons built from an empty
     * Bundle; commit schedules the change on the fragment manager passed to the constructor.
     */
    private void goFragmentClases(){
        FragmentButtons fragmentButtons = FragmentButtons.newInstance(new Bundle());
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.containerButtons, fragmentButtons);
        transaction.commit();
    }

}
