/*
 * Shows a list of past class attendances in a RecyclerView: each row has class, instructor, type,
 * date, hour, an optional room and up to five gold stars for the stored rating. Tapping a row
 * builds a full-screen detail dialog from that item's values. If the item's stars string is "1" to
 * "5", the dialog shows that many gold stars and hides the tappable rating stars. Otherwise it
 * hides the rating display rows and leaves the tappable stars wired. Tapping one of those stars
 * asks for confirmation, and accepting sends the score and reserve id through PutAddReserveRating.
 * The adapter shares its activity, fragment manager and the list with all of these steps.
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
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Items.ItemAsistenciasPasadas;
import com.lanvaria.R;
import com.lanvaria.WebServices.Putts.PutAddReserveRating;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Adapter and its holder are tied together: the inner holder reads the adapter's activity, so
 * holders can only be created through an adapter instance.
 */
public class CellItemsAsistenciasPasadas extends RecyclerView.Adapter<CellItemsAsistenciasPasadas.ViewHolderAsistenciasPasadas>{

    /**
     * Built once from the activity in the constructor and reused for every row inflation.
     */
    private LayoutInflater inflater;
    /**
     * Holds the caller's list by reference, not a copy, so the rows and the count always reflect
     * whatever that list holds at bind time.
     */
    private ArrayList<ItemAsistenciasPasadas> listItemAsistenciasPasadas;
    Activity activity;
    /**
     * Used only for the rating web call started from the confirmation dialog.
     */
    FragmentManager fm;

    public CellItemsAsistenciasPasadas(Activity activity, FragmentManager fm, ArrayList<ItemAsistenciasPasadas> listItemAsistenciasPasadas) {

        this.activity = activity;
        this.listItemAsistenciasPasadas = listItemAsistenciasPasadas;
        this.fm = fm;
        // Taking the inflater from the activity keeps the activity's theme on the inflated rows.
        inflater = LayoutInflater.from(activity);

    }

    @NonNull
    @Override
    public ViewHolderAsistenciasPasadas onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Passing attachToRoot false matters: RecyclerView attaches the returned view itself, and
        // attaching it here would add it twice.
        View view = inflater.inflate(R.layout.cell_item_asistencias_pasadas, parent, false);
        return new ViewHolderAsistenciasPasadas(view);
    }

    /**
     * Fills a holder, which may be recycled from another row, so every view whose state depends on
     * the item is set on both branches, including room visibility and all five stars.
     */
    @Override
    public void onBindViewHolder(@NonNull ViewHolderAsistenciasPasadas viewHolderAsistenciasPasadas, final int position) {

        viewHolderAsistenciasPasadas.textViewClase.setText(listItemAsistenciasPasadas.get(position).getClase());
        viewHolderAsistenciasPasadas.textViewInstructor.setText(listItemAsistenciasPasadas.get(position).getInstructor());
        viewHolderAsistenciasPasadas.textViewSC.setText(listItemAsistenciasPasadas.get(position).getTipo());
        viewHolderAsistenciasPasadas.textViewDate.setText(listItemAsistenciasPasadas.get(position).getDate());
        viewHolderAsistenciasPasadas.textViewHour.setText(listItemAsistenciasPasadas.get(position).getHour());

        // The absent-room case is the literal text "null", not a Java null. A real null from
        // getRoomLayout would throw NullPointerException here, and an empty string would count as
        // a room and show an empty label.
        if (!listItemAsistenciasPasadas.get(position).getRoomLayout().equals("null")){
            viewHolderAsistenciasPasadas.layoutRoom.setVisibility(View.VISIBLE);
            viewHolderAsistenciasPasadas.placeD.setText(listItemAsistenciasPasadas.get(position).getRoomLayout());
        } else {
            viewHolderAsistenciasPasadas.layoutRoom.setVisibility(View.GONE);
        }

        // Captured as final so the click listener below can pass the same values to the dialog.
        // Switching on a null String throws NullPointerException, so the item must always supply
        // some text.
        final String rating = listItemAsistenciasPasadas.get(position).getStars();

        final String reserveId = listItemAsistenciasPasadas.get(position).getReserveId();

        // Recycled holders may still show the stars of a previous item
        viewHolderAsistenciasPasadas.imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_vacia));
        viewHolderAsistenciasPasadas.imageViewAsisstanceStarTwo.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_vacia));
        viewHolderAsistenciasPasadas.imageViewAsisstanceStarThree.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_vacia));
        viewHolderAsistenciasPasadas.imageViewAsisstanceStarFour.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_vacia));
        viewHolderAsistenciasPasadas.imageViewAsisstanceStarFive.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_vacia));

        // Gold stars are painted from the left up to the rating, and the rest keep the empty image
        // from the reset above. For example, "3" makes stars one to three gold and leaves four and
        // five empty. Any other text, such as "0", "" or "4.5", leaves all five empty.
        switch (rating){

            case "1":

                viewHolderAsistenciasPasadas.imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));

                break;

            case "2":

                viewHolderAsistenciasPasadas.imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarTwo.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));

                break;

            case "3":

                viewHolderAsistenciasPasadas.imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarTwo.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarThree.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));

                break;

            case "4":

                viewHolderAsistenciasPasadas.imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarTwo.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarThree.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarFour.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));

                break;

            case "5":

                viewHolderAsistenciasPasadas.imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarTwo.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarThree.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarFour.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarFive.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));

                break;

            default:

                viewHolderAsistenciasPasadas.imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_vacia));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarTwo.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_vacia));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarThree.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_vacia));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarFour.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_vacia));
                viewHolderAsistenciasPasadas.imageViewAsisstanceStarFive.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_vacia));

                break;

        }

        // The whole card is the touch target. The listener reads the list at the position captured
        // when this row was bound, plus the rating and reserve id taken at that moment.
        viewHolderAsistenciasPasadas.cardVwCellItemClases.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
               showDialogAssistence(
                        listItemAsistenciasPasadas.get(position).getClase(),
                        listItemAsistenciasPasadas.get(position).getInstructor(),
                        listItemAsistenciasPasadas.get(position).getTipo(),
                        listItemAsistenciasPasadas.get(position).getDate(),
                        listItemAsistenciasPasadas.get(position).getHour(),
                        rating,
                        reserveId,
                        listItemAsistenciasPasadas.get(position).getRoomLayout());
           }
        });

    }

    @Override
    public int getItemCount() {
        // The row count is the live size of the shared list, so an empty list shows no rows and
        // never calls onBindViewHolder.
        return listItemAsistenciasPasadas.size();
    }

    /**
     * Non-static so its field initializers can reach the adapter's activity. Java runs those
     * initializers after super(view) and before the rest of the constructor body, so the three
     * typefaces are loaded before setTypeface is called. Each new holder loads its own copies of
     * the three font assets.
     */
    class ViewHolderAsistenciasPasadas extends RecyclerView.ViewHolder{

        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);
        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);
        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        TextView textViewClase;
        TextView textViewInstructor;
        TextView textViewSC;
        TextView textViewDate;
        TextView textViewHour;
        TextView textViewDetalles;
        TextView place, placeD;
        LinearLayout layoutRoom;
        ImageView imageViewAsisstanceStarOne;
        ImageView imageViewAsisstanceStarTwo;
        ImageView imageViewAsisstanceStarThree;
        ImageView imageViewAsisstanceStarFour;
        ImageView imageViewAsisstanceStarFive;
        FrameLayout cardVwCellItemClases;

        /**
         * Looks up every child view once per holder so binding never searches the tree. Any id
         * missing from the row layout returns null and the following setTypeface call throws.
         */
        public ViewHolderAsistenciasPasadas(@NonNull View view) {
            super(view);

            textViewClase = (TextView) view.findViewById(R.id.textViewClase);
            textViewClase.setTypeface(tfsb);
            textViewInstructor = (TextView) view.findViewById(R.id.textViewInstructor);
            textViewInstructor.setTypeface(tf);
            textViewSC = (TextView) view.findViewById(R.id.textViewSC);
            textViewSC.setTypeface(tf);
            textViewDate = (TextView) view.findViewById(R.id.textViewDate);
            textViewDate.setTypeface(tf);
            textViewHour = (TextView) view.findViewById(R.id.textViewHour);
            textViewHour.setTypeface(tf);
            textViewDetalles = (TextView) view.findViewById(R.id.textViewDetalles);
            textViewDetalles.setTypeface(tfb);
            // place is only styled here and is never given text, so it keeps whatever the layout
            // declares. placeD receives the room text during binding.
            place = view.findViewById(R.id.place);
            place.setTypeface(tf);
            placeD = view.findViewById(R.id.placeD);
            placeD.setTypeface(tf);
            layoutRoom = view.findViewById(R.id.layoutRoom);
            imageViewAsisstanceStarOne = (ImageView) view.findViewById(R.id.imageViewAsisstanceStarOne);
            imageViewAsisstanceStarTwo = (ImageView) view.findViewById(R.id.imageViewAsisstanceStarTwo);
            imageViewAsisstanceStarThree = (ImageView) view.findViewById(R.id.imageViewAsisstanceStarThree);
            imageViewAsisstanceStarFour = (ImageView) view.findViewById(R.id.imageViewAsisstanceStarFour);
            imageViewAsisstanceStarFive = (ImageView) view.findViewById(R.id.imageViewAsisstanceStarFive);
            cardVwCellItemClases = (FrameLayout) view.findViewById(R.id.cardVwCellItemClases);

        }

    }

    /**
     * Builds a fresh dialog on every tap. No dialog state survives between taps, and each one is
     * configured from the arguments before being shown at the end.
     */
    private void showDialogAssistence(String clase, String instructor, String tipo, String date, String hour, final String stars, final String reserveId, String roomLayout){

        Dialog dialogInfo = new Dialog(activity);

        // The content view must be set before any findViewById on the dialog, otherwise every
        // lookup below returns null.
        dialogInfo.setContentView(R.layout.dialog_assistence_info);
        // Stretches the window to the full screen and makes its own background transparent, so
        // only what the layout draws is visible. requireNonNull fails fast if the dialog has no
        // window.
        Objects.requireNonNull(dialogInfo.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialogInfo.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        Typeface tf = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Bold.ttf");

        // The id spelling differs from the variable name, so match the layout id, not the field,
        // when editing.
        Button btnAsistenciasPasadas = (Button) dialogInfo.findViewById(R.id.btnAsistenicasPasadas);

        TextView textViewClass = (TextView) dialogInfo.findViewById(R.id.textViewClass);
        textViewClass.setTypeface(tfb);
        textViewClass.setText(clase);

        TextView textViewInstructorI = (TextView) dialogInfo.findViewById(R.id.textViewInstructorI);
        textViewInstructorI.setTypeface(tfb);

        TextView textViewInstructor = (TextView) dialogInfo.findViewById(R.id.textViewInstructor);
        textViewInstructor.setTypeface(tf);
        textViewInstructor.setText(instructor);

        TextView textViewDateI = (TextView) dialogInfo.findViewById(R.id.textViewDateI);
        textViewDateI.setTypeface(tfb);

        TextView textViewDate = (TextView) dialogInfo.findViewById(R.id.textViewDate);
        textViewDate.setTypeface(tf);

        // Same literal "null" test as in the row. When a room exists, its block is switched to
        // visible and filled. Otherwise the block keeps the visibility the dialog layout declares.
        if (!roomLayout.equals("null")){

            LinearLayout layoutPlaceR = dialogInfo.findViewById(R.id.layoutPlaceR);
            layoutPlaceR.setVisibility(View.VISIBLE);

            TextView textViewPlaceR = dialogInfo.findViewById(R.id.textViewPlaceR);
            textViewPlaceR.setTypeface(tfb);

            TextView textViewPlaceRD = dialogInfo.findViewById(R.id.textViewPlaceRD);
            textViewPlaceRD.setTypeface(tf);
            textViewPlaceRD.setText(roomLayout);

        }

        textViewDate.setText(date);

        TextView textViewStartI = (TextView) dialogInfo.findViewById(R.id.textViewStartI);
        textViewStartI.setTypeface(tfb);

        // The substring needs at least three characters in the hour. A shorter value makes
        // substring throw StringIndexOutOfBoundsException, and a value without seconds, such as
        // "07:30", loses real digits and shows "07 hrs.".
        TextView textViewStart = (TextView) dialogInfo.findViewById(R.id.textViewStart);
        textViewStart.setTypeface(tf);
        // The hour arrives as HH:mm:ss and is shown as HH:mm. For example, "07:30:00" shows
        // "07:30 hrs.".
        textViewStart.setText(hour.substring(0, hour.length() - 3) + " hrs.");

        TextView textViewTypeI = (TextView) dialogInfo.findViewById(R.id.textViewTypeI);
        textViewTypeI.setTypeface(tfb);

        TextView textViewType = (TextView) dialogInfo.findViewById(R.id.textViewType);
        textViewType.setTypeface(tf);
        textViewType.setText(tipo);

        // These two rows are hidden only in the unrated default case below.
        LinearLayout lLCalification = (LinearLayout) dialogInfo.findViewById(R.id.lLCalification);
        LinearLayout lLline = (LinearLayout) dialogInfo.findViewById(R.id.lLline);

        // Tappable input stars, final because the click listeners below capture them. The five
        // imageViewAsisstanceStar views that follow are display-only and only get gold images.
        final ImageView imageViewQualificationAsisstanceStarOne = (ImageView) dialogInfo.findViewById(R.id.imageViewQualificationAsisstanceStarOne);
        final ImageView imageViewQualificationAsisstanceStarTwo = (ImageView) dialogInfo.findViewById(R.id.imageViewQualificationAsisstanceStarTwo);
        final ImageView imageViewQualificationAsisstanceStarThree = (ImageView) dialogInfo.findViewById(R.id.imageViewQualificationAsisstanceStarThree);
        final ImageView imageViewQualificationAsisstanceStarFour = (ImageView) dialogInfo.findViewById(R.id.imageViewQualificationAsisstanceStarFour);
        final ImageView imageViewQualificationAsisstanceStarFive = (ImageView) dialogInfo.findViewById(R.id.imageViewQualificationAsisstanceStarFive);

        ImageView imageViewAsisstanceStarOne = (ImageView) dialogInfo.findViewById(R.id.imageViewAsisstanceStarOne);
        ImageView imageViewAsisstanceStarTwo = (ImageView) dialogInfo.findViewById(R.id.imageViewAsisstanceStarTwo);
        ImageView imageViewAsisstanceStarThree = (ImageView) dialogInfo.findViewById(R.id.imageViewAsisstanceStarThree);
        ImageView imageViewAsisstanceStarFour = (ImageView) dialogInfo.findViewById(R.id.imageViewAsisstanceStarFour);
        ImageView imageViewAsisstanceStarFive = (ImageView) dialogInfo.findViewById(R.id.imageViewAsisstanceStarFive);

        // Always hidden and never given a listener, so rating happens only by tapping a star.
        Button btnQualificationAsisstance = (Button) dialogInfo.findViewById(R.id.btnQualificationAsisstance);
        btnQualificationAsisstance.setVisibility(View.GONE);

        // Same mapping as in the row: "2" paints stars one and two gold. For any rated value the
        // tappable stars are all hidden through desable, so an already rated attendance cannot be
        // rated again from here. The default case hides the display rows and keeps the tappable
        // stars.
        switch (stars){

            case "1":

                imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                desable(imageViewQualificationAsisstanceStarOne,
                        imageViewQualificationAsisstanceStarTwo,
                        imageViewQualificationAsisstanceStarThree,
                        imageViewQualificationAsisstanceStarFour,
                        imageViewQualificationAsisstanceStarFive);

                break;

            case "2":

                imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                imageViewAsisstanceStarTwo.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                desable(imageViewQualificationAsisstanceStarOne,
                        imageViewQualificationAsisstanceStarTwo,
                        imageViewQualificationAsisstanceStarThree,
                        imageViewQualificationAsisstanceStarFour,
                        imageViewQualificationAsisstanceStarFive);

                break;

            case "3":

                imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                imageViewAsisstanceStarTwo.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                imageViewAsisstanceStarThree.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                desable(imageViewQualificationAsisstanceStarOne,
                        imageViewQualificationAsisstanceStarTwo,
                        imageViewQualificationAsisstanceStarThree,
                        imageViewQualificationAsisstanceStarFour,
                        imageViewQualificationAsisstanceStarFive);

                break;

            case "4":

                imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                imageViewAsisstanceStarTwo.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                imageViewAsisstanceStarThree.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                imageViewAsisstanceStarFour.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                desable(imageViewQualificationAsisstanceStarOne,
                        imageViewQualificationAsisstanceStarTwo,
                        imageViewQualificationAsisstanceStarThree,
                        imageViewQualificationAsisstanceStarFour,
                        imageViewQualificationAsisstanceStarFive);

                break;

            case "5":

                imageViewAsisstanceStarOne.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                imageViewAsisstanceStarTwo.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                imageViewAsisstanceStarThree.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                imageViewAsisstanceStarFour.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                imageViewAsisstanceStarFive.setImageDrawable(ContextCompat.getDrawable(activity, R.mipmap.estrella_dorada));
                desable(imageViewQualificationAsisstanceStarOne,
                        imageViewQualificationAsisstanceStarTwo,
                        imageViewQualificationAsisstanceStarThree,
                        imageViewQualificationAsisstanceStarFour,
                        imageViewQualificationAsisstanceStarFive);

                break;

            default:

                lLCalification.setVisibility(View.GONE);
                lLline.setVisibility(View.GONE);

                break;

        }

        // Gives the anonymous listeners below a single final reference to the dialog they dismiss.
        final Dialog dialog = dialogInfo;

        btnAsistenciasPasadas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Plain close; nothing is sent.
                dialog.dismiss();
            }
        });

        // Each star passes its own fixed score. For example, tapping the third star calls
        // confirmRating(3, reserveId). The info dialog is dismissed right away, while the
        // confirmation dialog lives on its own and stays up.
        imageViewQualificationAsisstanceStarOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmRating(1, reserveId);
                dialog.dismiss();
            }
        });

        imageViewQualificationAsisstanceStarTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmRating(2, reserveId);
                dialog.dismiss();
            }
        });

        imageViewQualificationAsisstanceStarThree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmRating(3, reserveId);
                dialog.dismiss();
            }
        });

        imageViewQualificationAsisstanceStarFour.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmRating(4, reserveId);
                dialog.dismiss();
            }
        });

        imageViewQualificationAsisstanceStarFive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmRating(5, reserveId);
                dialog.dismiss();
            }
        });

        // Shown only after all text, visibility and listeners are set, so the user never sees a
        // half-filled dialog.
        dialog.show();

    }

    /**
     * Uses GONE rather than INVISIBLE so the hidden stars also give up their space in the layout.
     */
    private void desable(ImageView imageViewQualificationAsisstanceStarOne,
                         ImageView imageViewQualificationAsisstanceStarTwo,
                         ImageView imageViewQualificationAsisstanceStarThree,
                         ImageView imageViewQualificationAsisstanceStarFour,
                         ImageView imageViewQualificationAsisstanceStarFive){

        imageViewQualificationAsisstanceStarOne.setVisibility(View.GONE);
        imageViewQualificationAsisstanceStarTwo.setVisibility(View.GONE);
        imageViewQualificationAsisstanceStarThree.setVisibility(View.GONE);
        imageViewQualificationAsisstanceStarFour.setVisibility(View.GONE);
        imageViewQualificationAsisstanceStarFive.setVisibility(View.GONE);

    }

    /**
     * Asks before sending a rating. With score 4 the message reads "¿Está seguro que desea
     * calificar la clase con 4 estrellas?".
     */
    private void confirmRating(final int score, final String reserveId){

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Calificar");
        builder.setMessage("¿Está seguro que desea calificar la clase con "+score+" estrellas?");
        // Not cancelable, so back and outside touches do nothing and the user must choose one of
        // the two buttons.
        builder.setCancelable(false);
        builder.setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // Only an accepted choice starts the web call, with the reserve id and score
                // passed on unchanged. Nothing here updates the item or the list, so the row keeps
                // its old stars after this call.
                new PutAddReserveRating(activity,fm, reserveId, score).execute();

            }
        });
        // The empty listener still closes the dialog, because AlertDialog dismisses itself after
        // any button press, and no rating is sent.
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        // The builder creates and shows the dialog in one call, and its lifetime is tied to the
        // activity passed in.
        builder.show();

    }

}
