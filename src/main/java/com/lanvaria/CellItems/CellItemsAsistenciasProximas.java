/*
 * Backs a RecyclerView list of upcoming attendances, and lets the user cancel one of them from a
 * details dialog. Each row shows the class, instructor, type, date and hour, and shows the room
 * only when one is set. Tapping a row opens a full-screen dialog with the same data. A button in
 * that dialog opens a confirmation alert, and accepting it runs DeleteReservation with the row's
 * lesson record id, its reserve id and the open details dialog. The activity supplies the
 * inflater, the font assets and the dialog context, while the FragmentManager is only passed on to
 * DeleteReservation.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Items.ItemAsistenciasProximas;
import com.lanvaria.R;
import com.lanvaria.WebServices.Deleters.DeleteReservation;

import java.util.ArrayList;
import java.util.Objects;

public class CellItemsAsistenciasProximas extends RecyclerView.Adapter<CellItemsAsistenciasProximas.ViewHolderAsistenciasProximas> {


    /**
     * Used as the context for inflating rows, loading fonts from assets and building both dialogs.
     */
    Activity activity;
    /**
     * Not used here except to hand on to DeleteReservation when a cancellation is confirmed.
     */
    FragmentManager fm;
    private LayoutInflater inflater;
    /**
     * The caller's list is kept by reference, so getItemCount and binding always read its current
     * contents.
     */
    private ArrayList<ItemAsistenciasProximas> listItemAsistenciasProximas;

    public CellItemsAsistenciasProximas(Activity activity, FragmentManager fm, ArrayList<ItemAsistenciasProximas>listItemAsistenciasProximas ) {

        this.activity = activity;
        this.listItemAsistenciasProximas=listItemAsistenciasProximas;
        this.fm=fm;
        inflater=LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public ViewHolderAsistenciasProximas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself; passing parent
        // still gives the row the parent's layout params.
        View view= inflater.inflate(R.layout.cell_item_asistencias_proximas,parent,false);
        return new ViewHolderAsistenciasProximas(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderAsistenciasProximas holder, int position) {
        holder.textViewClase.setText(listItemAsistenciasProximas.get(position).getClase());
        holder.textViewInstructor.setText(listItemAsistenciasProximas.get(position).getInstructor());
        holder.textViewSC.setText(listItemAsistenciasProximas.get(position).getTipo());
        holder.textViewDate.setText(listItemAsistenciasProximas.get(position).getDate());
        holder.textViewHour.setText(listItemAsistenciasProximas.get(position).getHour());

        // A room is treated as missing when getRoomLayout returns the literal text "null", not a
        // Java null. Both branches set visibility because holders are recycled, so a row hidden
        // for one item would otherwise stay hidden for the next.
        if (listItemAsistenciasProximas.get(position).getRoomLayout().equals("null")) {
            holder.layoutRoom.setVisibility(View.GONE);
        } else {
            holder.layoutRoom.setVisibility(View.VISIBLE);
            // Concatenating with "" turns the room value into a String before it is set as text.
            holder.placeD.setText("" + listItemAsistenciasProximas.get(position).getRoomLayout());
        }
        // Both ids are parsed during binding, so either must be a decimal integer string; other
        // text makes parseInt throw NumberFormatException before the row is shown.
        int lessonRecordId=Integer.parseInt(listItemAsistenciasProximas.get(position).getLessonRecordId());
        int reserveId=Integer.parseInt(listItemAsistenciasProximas.get(position).getReserveId());


        // Each bind replaces the listener left from the holder's previous item. It reads the texts
        // for this position and uses the ids parsed just above.
        holder.cardVwCellItemAssistence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialogAssistence(
                        listItemAsistenciasProximas.get(position).getClase(),
                        listItemAsistenciasProximas.get(position).getInstructor(),
                        listItemAsistenciasProximas.get(position).getTipo(),
                        listItemAsistenciasProximas.get(position).getDate(),
                        listItemAsistenciasProximas.get(position).getHour(),
                        lessonRecordId,reserveId,
                        listItemAsistenciasProximas.get(position).getRoomLayout());
            }
        });







    }

    @Override
    public int getItemCount() {
        return listItemAsistenciasProximas.size();
    }

    /**
     * This is an inner class so it can reach activity for asset access. Each holder loads its
     * typefaces from assets when it is constructed.
     */
    class ViewHolderAsistenciasProximas extends RecyclerView.ViewHolder {

        String fontOpenSans ="fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),fontOpenSans);

        String fontOpenSansBold ="fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(),fontOpenSansBold);

        String fontOpenSansSemiBold ="fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(),fontOpenSansSemiBold);
        TextView textViewClase;
        TextView textViewInstructor;
        TextView textViewSC;
        TextView textViewDate;
        TextView textViewHour;
        TextView textViewDetalles;
        TextView place;
        TextView placeD;

        LinearLayout  layoutRoom;
        FrameLayout cardVwCellItemAssistence;

        /**
         * Views are looked up once per holder, and their fonts are set here rather than in
         * onBindViewHolder. The class name and the details label are bold, and the other texts use
         * the regular font.
         */
        ViewHolderAsistenciasProximas(View itemView){
            super(itemView);

            textViewClase=(TextView) itemView.findViewById(R.id.textViewClase);
            textViewClase.setTypeface(tfb);

            textViewInstructor=(TextView) itemView.findViewById(R.id.textViewInstructor);
            textViewInstructor.setTypeface(tf);

            textViewSC=(TextView) itemView.findViewById(R.id.textViewSC);
            textViewSC.setTypeface(tf);

            textViewDate=(TextView) itemView.findViewById(R.id.textViewDate);
            textViewDate.setTypeface(tf);

            textViewHour=(TextView) itemView.findViewById(R.id.textViewHour);
            textViewHour.setTypeface(tf);
            textViewDetalles=(TextView) itemView.findViewById(R.id.textViewDetalles);
            textViewDetalles.setTypeface(tfb);

            place = (TextView) itemView.findViewById(R.id.place);
            place.setTypeface(tf);
            placeD = (TextView) itemView.findViewById(R.id.placeD);
            placeD.setTypeface(tf);

            layoutRoom = (LinearLayout) itemView.findViewById(R.id.layoutRoom);

            // The whole row is clickable through this frame, which gets its listener in
            // onBindViewHolder.
            cardVwCellItemAssistence = (FrameLayout) itemView.findViewById(R.id.cardVwCellItemAssistence);


        }
    }
    /**
     * Builds a new dialog on every tap from the dialog_assistence_info layout and fills it with
     * the row's values. The rating block, its divider and the star row are hidden. The lower
     * button starts the cancellation flow with both ids.
     */
    private void showDialogAssistence(String clase, String instructor, String tipo, String date, String hour, final int lessonRecordId, final int reserveId, String roomLayout) {

        Button btnAsistenicasPasadas;
        TextView textViewClass;
        TextView textViewInstructor;
        TextView textViewDate;
        TextView textViewStart;
        TextView textViewType;

        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_assistence_info);
        // requireNonNull throws right away if the dialog has no window. MATCH_PARENT on both sides
        // makes the dialog fill the screen, and the transparent background means only the layout's
        // own drawing shows around the content.
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface typeface = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface typefaceBold = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        // This button only closes the details dialog.
        btnAsistenicasPasadas = dialog.findViewById(R.id.btnAsistenicasPasadas);
        btnAsistenicasPasadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        LinearLayout lLCalification;
        LinearLayout lLline;

        // These sections of the layout are hidden, so the dialog shows details only.
        lLCalification = dialog.findViewById(R.id.lLCalification);
        lLCalification.setVisibility(View.GONE);
        lLline = dialog.findViewById(R.id.lLline);
        lLline.setVisibility(View.GONE);

        textViewClass = dialog.findViewById(R.id.textViewClass);
        textViewClass.setTypeface(typefaceBold);
        textViewClass.setText(clase);

        TextView textViewInstructorTl;
        textViewInstructorTl = dialog.findViewById(R.id.textViewInstructorI);
        textViewInstructorTl.setTypeface(typefaceBold);

        textViewInstructor = dialog.findViewById(R.id.textViewInstructor);
        textViewInstructor.setTypeface(typeface);
        textViewInstructor.setText(instructor);

        // The same "null" text check as in binding decides this. If it matches, the room section
        // is left at the layout's default visibility.
        if (!roomLayout.equals("null")) {

            LinearLayout layoutPlaceR;
            TextView textViewPlaceR;
            TextView textViewPlaceRD;

            layoutPlaceR = dialog.findViewById(R.id.layoutPlaceR);
            layoutPlaceR.setVisibility(View.VISIBLE);
            textViewPlaceR = dialog.findViewById(R.id.textViewPlaceR);
            textViewPlaceR.setTypeface(typefaceBold);
            textViewPlaceRD = dialog.findViewById(R.id.textViewPlaceRD);
            textViewPlaceRD.setTypeface(typeface);
            textViewPlaceRD.setText(roomLayout);

        }

        TextView textViewDateD;
        textViewDateD = dialog.findViewById(R.id.textViewDateI);
        textViewDateD.setTypeface(typefaceBold);

        textViewDate = dialog.findViewById(R.id.textViewDate);
        textViewDate.setTypeface(typeface);
        textViewDate.setText(date);

        TextView textViewStartD;
        textViewStartD = dialog.findViewById(R.id.textViewStartI);
        textViewStartD.setTypeface(typefaceBold);

        textViewStart = dialog.findViewById(R.id.textViewStart);
        textViewStart.setTypeface(typeface);
        // The hour arrives as HH:mm:ss and is shown as HH:mm, for example "07:00:00" becomes "07:00 hrs.".
        textViewStart.setText(hour.substring(0, hour.length() - 3) + " hrs.");

        TextView textViewTypeD;
        textViewTypeD = dialog.findViewById(R.id.textViewTypeI);
        textViewTypeD.setTypeface(typefaceBold);

        textViewType = dialog.findViewById(R.id.textViewType);
        textViewType.setTypeface(typeface);
        textViewType.setText(tipo);

        LinearLayout linearStars;
        linearStars = dialog.findViewById(R.id.linearStars);
        linearStars.setVisibility(View.GONE);

        Button btnQualificationAsisstance;
        btnQualificationAsisstance = dialog.findViewById(R.id.btnQualificationAsisstance);
        // The button takes the final ids and the dialog itself, so the confirmation step can pass
        // them on to DeleteReservation.
        btnQualificationAsisstance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialogDeleteReserve(lessonRecordId, reserveId, dialog);

            }
        });

        dialog.show();
    }

    /**
     * Shows a confirmation alert on top of the details dialog. "Aceptar" starts DeleteReservation.
     * "Cancelar" closes only this alert and leaves the details dialog open.
     */
    private void showAlertDialogDeleteReserve(final int lessonRecordId, final int reserveId, final Dialog dialogDetails){
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Cancelar Reservación");
        builder.setMessage("¿Está seguro de cancelar la reservación?, una vez cancelada ya no estará disponible.");
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // A new DeleteReservation is created on each confirmation and started with
                // execute(). It is given the ids and the details dialog.
                new DeleteReservation(activity, fm, lessonRecordId, reserveId, dialogDetails).execute();
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }




}
