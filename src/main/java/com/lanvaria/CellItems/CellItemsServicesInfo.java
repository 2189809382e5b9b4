/*
 * Lists the time slots of one service and starts a booking when a slot is tapped. Each row shows
 * the name, the description (placed in the instructor view), the room, and only the part after the
 * first space of the start and end strings. On tap, the slot's ids are parsed to Integer and the
 * user's saved preferences decide the next step. An invited user gets a full-screen dialog whose
 * button calls redirectToLogin. Any other user gets a confirmation AlertDialog, and Accept runs
 * SetReservationService with the slot data and the dialog passed to the constructor.
 */
package com.lanvaria.CellItems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemServicesInfo;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.Setters.SetReservationService;

import java.util.ArrayList;
import java.util.Objects;

public class CellItemsServicesInfo extends RecyclerView.Adapter<CellItemsServicesInfo.ViewHolderServicesInfo> {

    private ArrayList<ItemServicesInfo> listServicesInfo;
    private LayoutInflater inflater;
    Activity activity;
    FragmentManager fm;
    /**
     * The dialog given to the constructor, held only so it can be passed on to
     * SetReservationService.
     */
    private Dialog dialogBefore;

    public CellItemsServicesInfo(Activity activity, FragmentManager fm, ArrayList<ItemServicesInfo> listItems, final Dialog previewDialog) {
        this.activity = activity;
        this.listServicesInfo = listItems;
        this.fm = fm;
        this.dialogBefore = previewDialog;
        inflater = LayoutInflater.from(activity);
    }
    @Override
    public ViewHolderServicesInfo onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_services_info, parent, false);
        return new ViewHolderServicesInfo(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolderServicesInfo holder, @SuppressLint("RecyclerView") final int position) {
        // Start and end are split on spaces, and index 1 is shown. For "A B", index 1 is "B". A
        // value with no space gives a one-element array, and indexing [1] throws
        // ArrayIndexOutOfBoundsException during binding.
        String[] horaIni = {};
        horaIni = listServicesInfo.get(position).getStart().split(" ");
        String[] horaFin = {};
        horaFin = listServicesInfo.get(position).getEnd().split(" ");
        holder.textViewName.setText(listServicesInfo.get(position).getName());
        holder.textViewInstructor.setText(listServicesInfo.get(position).getDescription());
        holder.textViewRoom.setText(listServicesInfo.get(position).getRoom());
        holder.textViewStart.setText(horaIni[1]);
        holder.textViewEnd.setText(horaFin[1]);

        // Final copies let the anonymous click listener capture the split results.
        final String[] finalHoraIni = horaIni;
        final String[] finalHoraFin = horaFin;
        holder.cardVwCellItemReservesInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ids are parsed only when the card is tapped. A null or non-numeric string
                // throws NumberFormatException inside the click handler.
                Integer instructorId = Integer.valueOf(listServicesInfo.get(position).getInstructorId());
                Integer lessonId = Integer.valueOf(listServicesInfo.get(position).getLessonId());
                Integer ocupancy = Integer.valueOf(listServicesInfo.get(position).getOcupancy());
                Integer romId = Integer.valueOf(listServicesInfo.get(position).getRoomId());
                Integer scheduleDisciplineId = Integer.valueOf(listServicesInfo.get(position).getDisciplineid());

                Context context = activity.getApplicationContext();
                PreferencesUser preferencesUser = new PreferencesUser(context);
                Boolean isUserInvited = preferencesUser.isUserInvited();

                if(isUserInvited) {
                    showDialogStop();
                } else {
                    // The full start string goes in the first parameter (dateLeson), while the
                    // split time parts go in as end and start.
                    ReserveService(listServicesInfo.get(position).getStart(), finalHoraFin[1],instructorId,lessonId,ocupancy,romId, scheduleDisciplineId,finalHoraIni[1]);
                }

            }
        });
    }
    @Override
    public int getItemCount() {
        return listServicesInfo.size();
    }

    /**
     * Field initializers run after super(itemView), so the typefaces are loaded before the
     * constructor applies them. Each holder reads the three font assets again.
     */
    class ViewHolderServicesInfo extends RecyclerView.ViewHolder {
        //Fonts
        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);
        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);
        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        TextView textViewName;
        TextView textViewInstructor;
        TextView textViewRoom;
        TextView textViewFrom;
        TextView textViewStart;
        TextView textViewTo;
        TextView textViewEnd;
        TextView textViewReservar;

        FrameLayout cardVwCellItemReservesInfo;

        ViewHolderServicesInfo(View itemView) {
            super(itemView);
            textViewName = (TextView)itemView.findViewById(R.id.textViewName);
            textViewName.setTypeface(tfsb);

            textViewInstructor = (TextView)itemView.findViewById(R.id.textViewInstructor);
            textViewInstructor.setTypeface(tf);

            textViewRoom = (TextView)itemView.findViewById(R.id.textViewRoom);
            textViewRoom.setTypeface(tf);

            textViewFrom = (TextView)itemView.findViewById(R.id.textViewFrom);
            textViewFrom.setTypeface(tfsb);

            textViewStart = (TextView)itemView.findViewById(R.id.textViewStart);
            textViewStart.setTypeface(tf);

            textViewTo = (TextView)itemView.findViewById(R.id.textViewTo);
            textViewTo.setTypeface(tfsb);

            textViewEnd = (TextView)itemView.findViewById(R.id.textViewEnd);
            textViewEnd.setTypeface(tf);

            textViewReservar = (TextView)itemView.findViewById(R.id.textViewReservar);
            textViewReservar.setTypeface(tfsb);

            cardVwCellItemReservesInfo = itemView.findViewById(R.id.cardVwCellItemReservesInfo);
        }
    }
    /**
     * Full-screen dialog for invited users. Its one button calls redirectToLogin. The dialog is
     * not dismissed here, and no close action is set on it.
     */
    private void showDialogStop() {

        final Dialog dialogStop = new Dialog(activity);
        dialogStop.setContentView(R.layout.dialog_account_invited);

        // requireNonNull throws if the dialog has no window, and the transparent background leaves
        // only the layout's own drawing visible.
        Objects.requireNonNull(dialogStop.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialogStop.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Typeface tf = Typeface.createFromAsset(this.activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");

        TextView txtMsg = (TextView) dialogStop.findViewById(R.id.textViewSent);
        TextView txtDesc = (TextView) dialogStop.findViewById(R.id.textViewDesc);
        Button button = (Button) dialogStop.findViewById(R.id.buttonReg);

        txtMsg.setTypeface(tf);
        txtDesc.setTypeface(tf);
        button.setTypeface(tf);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Functions functions = new Functions(activity);
                functions.redirectToLogin();

            }
        });

        dialogStop.show();

    }
    /**
     * Nothing is sent until the user confirms. Parameter order matters: dateLeson receives the
     * full start value, and start receives only its time part, matching the call in
     * onBindViewHolder.
     */
    private void ReserveService(final String dateLeson, final String end, final Integer instructorId, final Integer lessonId, final Integer ocupancy, final Integer romId, final Integer disciplineId, final String start){

        AlertDialog.Builder alert = new AlertDialog.Builder(activity);
        alert.setTitle("Reservar");
        alert.setMessage("¿Está seguro que desea reservar este servicio?");
        // Because the dialog is not cancelable, back or an outside tap does not close it. Only the
        // two buttons close it.
        alert.setCancelable(false);

        alert.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Each Accept starts a new SetReservationService, handing over the slot values and
                // the dialog passed to the constructor.
                new SetReservationService(activity, fm, dateLeson, end, instructorId, lessonId, ocupancy, romId, disciplineId, start, dialogBefore).execute();
            }
        });

        // A null listener means Cancel simply closes the alert with no other effect.
        alert.setNegativeButton("Cancelar", null);
        alert.show();

    }
}
