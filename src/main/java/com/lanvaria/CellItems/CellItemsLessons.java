/*
 * Adapts a list of lessons into cards showing discipline, instructors, start and end times and a
 * reserved-over-capacity count, and turns a tap on a card into a reservation flow. When the
 * establishment's mode-cine status is off, a tap first asks for a reservation method: the
 * recurrent choice opens a form for an end date and a session count, and any other choice falls
 * through to the single-lesson path. When the status is on, the tap goes straight to that path.
 * The single-lesson path, NormalReserve, formats the date in Spanish and then either opens a
 * seat-picking dialog for room type "1" or shows a yes/no confirmation that may offer the waiting
 * list. Every confirmed reservation starts a web-service call and then swaps in a fresh lessons
 * fragment through the shared FragmentManager.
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
import com.lanvaria.Layouts.Fragments.Reservar.FragmentLessons;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesRoomModeCine;
import com.lanvaria.WebServices.Getters.GetRoomLayout_ModoCine;
import com.lanvaria.WebServices.Setters.SetReservationLesson;
import com.lanvaria.WebServices.Setters.SetReservationRecurrentLesson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class CellItemsLessons extends RecyclerView.Adapter<CellItemsLessons.ViewHolderClases> {

  /**
   * Used as the context for every dialog and toast, for the layout inflater and for loading font
   * assets, including inside the view holder.
   */
  Activity activity;
  /**
   * Passed to each web-service call and used by goFragmentClases to replace the lessons screen
   * after a reservation.
   */
  FragmentManager fm;
  /**
   * Stored as given and read by index both on bind and later inside click handlers, so it must
   * still hold the bound lesson at that position when a card is tapped.
   */
  private ArrayList<ItemLessons> listClases;
  private LayoutInflater inflater;

  public CellItemsLessons(Activity activity, FragmentManager fm, ArrayList<ItemLessons> listClases) {

    this.activity = activity;
    this.listClases = listClases;
    this.fm = fm;

    this.inflater = LayoutInflater.from(activity);

  }

  @Override
  public ViewHolderClases onCreateViewHolder(ViewGroup viewGroup, int viewtype) {

    View view = inflater.inflate(R.layout.cellitem_clases, viewGroup, false);

    return new ViewHolderClases(view);

  }

  @Override
  public void onBindViewHolder(ViewHolderClases viewHolder, final int position) {

    viewHolder.textViewClase.setText(listClases.get(position).getDisciplineName());
    viewHolder.textViewInstructor.setText(listClases.get(position).getInstructors());

    String HourStart = listClases.get(position).getHourStart();
    // The last three characters are dropped, so a value such as "08:30:00" shows as "08:30"; a
    // string shorter than three characters would throw here.
    viewHolder.textViewHourStart.setText(HourStart.substring(0,HourStart.length() - 3));

    String HourFinish = listClases.get(position).getHourFinish();
    viewHolder.textViewHourFinish.setText(HourFinish.substring(0,HourFinish.length() - 3));

    // Rendered as reserves/occupancy, for example "5/20".
    viewHolder.textViewCupo.setText(String.format("%1$s/%2$s", listClases.get(position).getReserves(), listClases.get(position).getOccupancy()));

    viewHolder.cardVwCellItemClases.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        // Read at tap time through the position captured when the row was bound. The rest of the
        // flow expects the form year-month-day separated by dashes.
        String date = listClases.get(position).getDate();

        Context context = activity.getApplicationContext();
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);

        // The preference is re-read on every tap, so a change takes effect without rebinding.
        if (!preferencesEstablishment.getStatusModeCine()) {

          final Dialog dialogReserveMethod = new Dialog(activity);
          dialogReserveMethod.setContentView(R.layout.dialog_reserve_method);
          Objects.requireNonNull(dialogReserveMethod.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                  ViewGroup.LayoutParams.WRAP_CONTENT);
          final RadioGroup rdgReserveMethods = (RadioGroup) dialogReserveMethod.findViewById(R.id.rdgReserveMethods);

          Button btnCloseDialog = (Button) dialogReserveMethod.findViewById(R.id.btnCloseDialog);
          btnCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialogReserveMethod.dismiss();
            }
          });

          Button btnChosenReserveMethod = (Button) dialogReserveMethod.findViewById(R.id.btnChosenReserveMethod);
          btnChosenReserveMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              dialogReserveMethod.dismiss();

              // Only the recurrent radio button leads to the recurrence form; any other checked
              // button, or none, takes the single-reservation path in the else branch.
              if (rdgReserveMethods.getCheckedRadioButtonId() == R.id.rdbRecurrentReserve) { //DIALOGO NUEVO

                final Dialog dialog = new Dialog(activity);
                dialog.setContentView(R.layout.dialog_recurrent_reserve);
                Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);

                String newDate;
                try {
                  // Reorders the lesson date into day/month/year for display in the end-date
                  // field. If parsing fails, the fallback splits on dashes, reverses the parts and
                  // joins them with slashes, which gives the same order without validation.
                  Date oldDate = new SimpleDateFormat("yyyy-MM-dd").parse(date);
                  newDate = new SimpleDateFormat("dd/MM/yyyy").format(oldDate);
                } catch (ParseException e) {
                  String[] items = date.split("-");
                  ArrayList<String> dateList = new ArrayList<>(Arrays.asList(items));
                  Collections.reverse(dateList);
                  newDate = TextUtils.join("/", dateList);
                }

                final EditText edtEndDate = (EditText) dialog.findViewById(R.id.edtEndDate);
                edtEndDate.setText(newDate);
                edtEndDate.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // The picker opens on today's date, not on the date already shown in the
                    // field.
                    final Calendar cal = Calendar.getInstance();
                    int month = cal.get(Calendar.MONTH);
                    int day = cal.get(Calendar.DATE);
                    int year = cal.get(Calendar.YEAR);

                    DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                            new DatePickerDialog.OnDateSetListener() {
                              @Override
                              public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                                // Month Position is zero based
                                monthOfYear = monthOfYear + 1;
                                String day;
                                String month;
                                // Day and month are zero-padded to two digits, for example 7
                                // becomes "07", so the text matches the dd/MM/yyyy pattern parsed
                                // again when Reserve is pressed.
                                if (dayOfMonth < 10){
                                  day = "0" + dayOfMonth;
                                } else {
                                  day = String.valueOf(dayOfMonth);
                                }
                                if (monthOfYear < 10){
                                  month = "0" + monthOfYear;
                                } else {
                                  month = String.valueOf(monthOfYear);
                                }

                                edtEndDate.setText(day + "/" + (month) + "/" + year);

                              }
                            }, year, month, day);
                    datePickerDialog.show();
                  }
                });

                final EditText edtSessions = (EditText) dialog.findViewById(R.id.edtSessions);

                Button btnCloseDialog = (Button) dialog.findViewById(R.id.btnCloseDialog);
                btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    dialog.dismiss();
                  }
                });

                Button btnReserve = (Button) dialog.findViewById(R.id.btnReserve);
                btnReserve.setOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                    // Only an empty field or the exact text "0" is rejected; the text is otherwise
                    // passed unparsed to the request.
                    if (!edtSessions.getText().toString().isEmpty()
                            && !edtSessions.getText().toString().equals("0")) {

                      String newCurrentDate;
                      try {
                        // Converts the chosen end date back to year-month-day for the request. As
                        // with the display conversion, a parse failure falls back to reversing the
                        // slash-separated parts and joining them with dashes.
                        Date oldDate = new SimpleDateFormat("dd/MM/yyyy").parse(edtEndDate.getText().toString());
                        newCurrentDate = new SimpleDateFormat("yyyy-MM-dd").format(oldDate);
                      } catch (ParseException e) {
                        String[] items = edtEndDate.getText().toString().split("/");
                        ArrayList<String> dateList = new ArrayList<>(Arrays.asList(items));
                        Collections.reverse(dateList);
                        newCurrentDate = TextUtils.join("-", dateList);
                      }

                      // Sends the whole lesson item together with the end date and the session
                      // count as text.
                      new SetReservationRecurrentLesson(
                              activity, fm, listClases.get(position), newCurrentDate, edtSessions.getText().toString()).execute();

                      dialog.dismiss();

                      // Runs right after the request is started, so the fragment is replaced
                      // without waiting for any result.
                      goFragmentClases();

                    } else {
                      // With an invalid session count the dialog stays open and focus returns to
                      // the field.
                      edtSessions.requestFocus();
                    }
                  }
                });

                dialogReserveMethod.dismiss();
                dialog.show();

              } else { //ES NORMAL
                NormalReserve(date, position);
              }
            }
          });

          // The method chooser is shown only here, after all of its buttons are wired.
          dialogReserveMethod.show();

        } else { //ES NORMAL
          NormalReserve(date, position);
        }
      }
    });

  }

  /**
   * Turns the dash date into a long Spanish form (weekday, day "de" month name "de" year) and
   * routes by room type. Dashes are replaced with slashes because the result is passed to the
   * deprecated Date(String) constructor, which parses the text in the device's local time zone.
   */
  private void NormalReserve(String date, int position) {

    Locale locale = new Locale("es", "ES");
    SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", locale);
    date = date.replace("-", "/");
    Date d = new Date(date);
    date = sdf.format(d);
    // Only the first character is upper-cased, since the Spanish weekday name is lowercase; trim
    // applies to that first-letter part only.
    date = date.trim().substring(0, 1).toUpperCase() + date.substring(1); //MAYUS

    // Room type "1" opens the seat-selection dialog. Any other type goes to the confirmation,
    // where "full" is plain string equality of reserves and occupancy: "20" and "20" is full, and
    // "19" and "20" is not.
    if (listClases.get(position).getRoomType().equals("1")) {
      showDialogLessonsReserve(date, listClases.get(position));
    } else {
      boolean full = listClases.get(position).getReserves().equals(listClases.get(position).getOccupancy());
      Reserve(position, full);
    }
  }

  @Override
  public int getItemCount() {
    return listClases.size();
  }

  /**
   * Full-screen white dialog showing the formatted date, lesson name and instructors, with a table
   * that GetRoomLayout_ModoCine fills with the room layout. Reserving is allowed only once a seat
   * position has been stored.
   */
  private void showDialogLessonsReserve(String dateTime, ItemLessons objLesson) {
    final Dialog dialog = new Dialog(activity);
    dialog.setContentView(R.layout.dialog_lesson_reserve);
    Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));

    TextView textViewDateTimeRes = (TextView) dialog.findViewById(R.id.textViewDateTimeRes);
    TextView textViewNameLesson = (TextView) dialog.findViewById(R.id.textViewNameLesson);
    TextView textViewInstructor = (TextView) dialog.findViewById(R.id.textViewInstructor);

    Button cerrarDialogLesson = (Button) dialog.findViewById(R.id.btnCloseLeassonsDialog);
    cerrarDialogLesson.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    Button buttonReservarLesson = (Button) dialog.findViewById(R.id.buttonReservarLesson);
    buttonReservarLesson.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

        /* No deja reservar si no se ha seleccionado primero la butaca */
        Context context = activity.getApplicationContext();
        PreferencesRoomModeCine preferencesRoomModeCine =
                new PreferencesRoomModeCine(context);

        // The seat is read from PreferencesRoomModeCine at click time rather than from this
        // dialog's views; "-1,-1" is treated as no seat chosen.
        String position = preferencesRoomModeCine.getPosition();

        if (position.equals("-1,-1")){

          Toast.makeText(activity, "Debes seleccionar un lugar", Toast.LENGTH_SHORT).show();

        } else {

          ReserveMC(objLesson, dialog);
        }
      }
    });

    TableLayout layout = (TableLayout) dialog.findViewById(R.id.modoCine);
    // Started before the dialog is shown; it receives the lesson and the empty table to populate.
    new GetRoomLayout_ModoCine(activity, fm, objLesson, layout)
            .execute();

    textViewDateTimeRes.setText(dateTime);
    textViewNameLesson.setText(objLesson.getDisciplineName());
    textViewInstructor.setText(objLesson.getInstructors());

    dialog.show();
  }

  /**
   * Confirmation for a non-seat reservation. The wording switches to the waiting list only when
   * the lesson is full and the establishment has the waiting list enabled; otherwise it is a plain
   * reservation prompt.
   */
  private void Reserve(final int index, boolean full) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
    String title;
    String msg;

    Context context = activity.getApplicationContext();
    PreferencesEstablishment preferencesEstablishment =
            new PreferencesEstablishment(context);

    if (full && preferencesEstablishment.getStatusWaitingList()) {
      title = "Lista de Espera";
      msg = "¿Está seguro que desea registrarse para estar en lista de espera?";
    } else {
      title = "Reservar";
      msg = "¿Está seguro que desea reservar esta clase?";
    }

    builder.setTitle(title);
    builder.setMessage(msg);
    // Non-cancelable, so back presses and outside touches do not close it; only Aceptar or
    // Cancelar do.
    builder.setCancelable(false);
    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int id) {

        // This path passes 1 as the last argument, whereas the seat path in ReserveMC passes 2.
        new SetReservationLesson(activity, fm, listClases.get(index), 1).execute();

        // Runs immediately after starting the request, not after it completes.
        goFragmentClases();
      }
    });

    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int id) { }
    });

    builder.show();
  }

  /**
   * Confirmation for the seat path. On Aceptar it starts the reservation with 2 as the last
   * argument, closes the seat dialog passed in, and reloads the lessons fragment. Cancelar leaves
   * the seat dialog open so another seat can be chosen.
   */
  private void ReserveMC(ItemLessons objLesson, Dialog dialog) {
    AlertDialog.Builder builder = new AlertDialog.Builder(activity);

    builder.setTitle("Reservar");
    builder.setMessage("¿Está seguro que desea reservar este lugar?");
    builder.setCancelable(false);
    builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialogInterface, int id) {

        new SetReservationLesson(activity, fm, objLesson, 2).execute();

        dialog.dismiss();

        goFragmentClases();
      }
    });

    builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

      public void onClick(DialogInterface dialog, int id) {
      }
    });

    builder.show();

  }

  /**
   * Full-screen dialog with a transparent background and a fixed message saying the lesson was
   * already reserved; the close label dismisses it.
   */
  private void showDialogBadRequest() {
    final Dialog dialog = new Dialog(activity);
    dialog.setContentView(R.layout.dialog_bad_request);
    Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT);
    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

    //RECURSOS--------------------------------------------------------------------------

    Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
    Typeface tfb = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

    //MAPPING ------------------------------------------------------------------------

    TextView titleDialog = (TextView) dialog.findViewById(R.id.textViewTitleBad);
    titleDialog.setTypeface(tfb);

    TextView msgDialog = (TextView) dialog.findViewById(R.id.textViewInfoDialogRequestBad);
    msgDialog.setTypeface(tf);
    msgDialog.setText("La clase ya ha sido reservada anteriormente");

    TextView dismissDialog = (TextView) dialog.findViewById(R.id.textViewCloseDialogRequestBad);
    dismissDialog.setTypeface(tfb);

    dismissDialog.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dialog.dismiss();
      }
    });

    dialog.show();
  }

  /**
   * Inner (non-static) holder, so it uses the adapter's activity to load its three OpenSans
   * typefaces from assets each time a holder is created.
   */
  class ViewHolderClases extends RecyclerView.ViewHolder {

    String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
    Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);

    String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
    Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);

    String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
    Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

    TextView textViewClase, textViewInstructor, textViewHourStart, textViewHourFinish,
            textViewCupo, textViewReservar;

    FrameLayout cardVwCellItemClases;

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

  /**
   * Replaces whatever is in containerButtons with a new FragmentLessons built from an empty
   * Bundle. No back-stack entry is added, so Back does not return to the previous list.
   */
  private void goFragmentClases() {
    FragmentLessons fragment = FragmentLessons.newInstance(new Bundle());
    FragmentTransaction fragmentTransaction = fm.beginTransaction();
    fragmentTransaction.replace(R.id.containerButtons, fragment);
    fragmentTransaction.commit();
  }
}
