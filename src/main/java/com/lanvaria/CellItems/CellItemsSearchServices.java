/*
 * Lists services by name and description. Tapping a card opens a full-screen dialog holding a
 * horizontal date picker and an inner RecyclerView. GetServicesInfo fills that list for the tapped
 * service's id and a yyyy-MM-dd date string, receiving the list and the dialog to work with. It
 * runs once for today's date when the dialog opens and again each time a day is picked.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.github.jhonnyx2012.horizontalpicker.DatePickerListener;
import com.github.jhonnyx2012.horizontalpicker.HorizontalPicker;
import com.lanvaria.Items.ItemServices;
import com.lanvaria.R;
import com.lanvaria.WebServices.Getters.GetServicesInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;

import org.joda.time.DateTime;

public class CellItemsSearchServices extends RecyclerView.Adapter<CellItemsSearchServices.ViewHolderReservas> {

    FragmentManager fm;
    /**
     * The caller's list is kept, not copied, and is read by position on bind and on tap.
     */
    private ArrayList<ItemServices> listServices;
    Activity activity;
    private LayoutInflater inflater;


    public CellItemsSearchServices(Activity activity, FragmentManager fm, ArrayList<ItemServices> listServices) {
        this.activity = activity;
        this.listServices = listServices;
        this.fm = fm;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolderReservas onCreateViewHolder(final ViewGroup parent, int viewType) {
        // The row is inflated with the parent for layout params but not attached, since
        // RecyclerView adds it itself.
        View view = inflater.inflate(R.layout.cellitem_reservas, parent, false);
        return new ViewHolderReservas(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderReservas holder, final int position) {

        holder.name.setText(listServices.get(position).getName());
        holder.description.setText(listServices.get(position).getDescription());
        // The listener is reset on every bind and opens the dialog for the service at the position
        // given to this call.
        holder.cardVwCellItemClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showDialogServicesInfo(listServices.get(position).getId());
            }
        });
    }

    @Override
    public int getItemCount() {
        return listServices.size();
    }

    /**
     * The id is final so the date listener below can capture it and reuse it for every reload.
     */
    private void showDialogServicesInfo(final String id) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_services_info);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // The full-screen window gets a solid white background from the color resource.
        dialog.getWindow().setBackgroundDrawableResource(R.color.colorWhite);
        final RecyclerView RVServicesInfo = dialog.findViewById(R.id.RVServicesInfo);
        HorizontalPicker datePicker = dialog.findViewById(R.id.datePickerServices);

        // The builder chain configures the picker's colors and hides the today button, and init()
        // must come last to apply those settings.
        datePicker.setListener(new DatePickerListener() {
            @Override
            public void onDateSelected(DateTime dateSelected) {
                // Joda's DateTime.toString gives ISO 8601 text such as yyyy-MM-ddTHH:mm:ss.SSS
                // plus offset. Splitting on "T" and keeping the first part leaves yyyy-MM-dd, the
                // same shape as the first load's date.
                String[] datapart = dateSelected.toString().split("T");
                GetServicesInfo getServicesInfo = new GetServicesInfo(activity, fm, id, RVServicesInfo, datapart[0], dialog);
                getServicesInfo.execute();
            }
        })
                .setOffset(0)
                .setMonthAndYearTextColor(Color.DKGRAY)
                .setTodayDateBackgroundColor(Color.LTGRAY)
                .setUnselectedDayTextColor(Color.DKGRAY)
                .setDayOfWeekTextColor(Color.DKGRAY)
                .showTodayButton(false)
                .init();

        // The device clock and default time zone give today's date, so the list fills as the
        // dialog opens without waiting for a pick.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String date = format.format(new Date());
        // A new GetServicesInfo is built for each request, both here and in the picker listener.
        GetServicesInfo getServicesInfo = new GetServicesInfo(activity, fm, id, RVServicesInfo, date, dialog);
        getServicesInfo.execute();

        Button btnServiciosInfoDialog = dialog.findViewById(R.id.btnServiciosInfoDialog);
        // The close button only dismisses the dialog.
        btnServiciosInfoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();

    }

    class ViewHolderReservas extends RecyclerView.ViewHolder {

        /**
         * textViewVerMas gets only a typeface, and its text comes from the layout.
         */
        TextView name, textViewVerMas, description;
        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        /**
         * These field initializers run before the constructor body, so tf and tfsb are ready when
         * it applies them.
         */
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);
        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);
        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);
        FrameLayout cardVwCellItemClases;

        ViewHolderReservas(View itemView) {
            super(itemView);

            name = itemView.findViewById(R.id.textViewServices);
            name.setTypeface(tfsb);
            textViewVerMas = itemView.findViewById(R.id.textViewReservar);
            textViewVerMas.setTypeface(tfsb);
            description = itemView.findViewById(R.id.textViewDescriptionServices);
            description.setTypeface(tf);

            // The card is the tap target wired in onBindViewHolder.
            cardVwCellItemClases = itemView.findViewById(R.id.cardVwCellItemClases);
        }
    }
}
