/*
 * Shows a list of services as name-and-description cards and opens a full-screen schedule dialog
 * for whichever card is tapped. The dialog holds a horizontal date picker and a RecyclerView.
 * GetServicesInfo is run once for today's date as soon as the dialog is built, and again for each
 * date the picker reports. Each run gets the service id, the date string, the dialog's
 * RecyclerView and the dialog itself, so the fetcher owns filling the list. The adapter keeps no
 * selection state; each tap builds a fresh dialog.
 */
package com.lanvaria.CellItems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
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

public class CellItemsServices extends RecyclerView.Adapter<CellItemsServices.ViewHolderReservas> {

    /**
     * Held by reference and never copied, so its size is the item count and a bound position is
     * used directly as an index into it.
     */
    private ArrayList<ItemServices> listServices;
    private LayoutInflater inflater;
    Activity activity;
    FragmentManager fm;

    public CellItemsServices(Activity activity, FragmentManager fm, ArrayList<ItemServices> listItems) {
        this.activity = activity;
        this.listServices = listItems;
        this.fm = fm;
        inflater = LayoutInflater.from(activity);
    }
    @Override
    public ViewHolderReservas onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cellitem_reservas, parent, false);
        return new ViewHolderReservas(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolderReservas holder, @SuppressLint("RecyclerView") final int position) {
        holder.textViewServices.setText(listServices.get(position).getName());
        holder.textViewDescriptionServices.setText(listServices.get(position).getDescription());

        // The listener captures the position from bind time, and the service id is read from the
        // list only when the card is tapped.
        holder.cardVwCellItemClases.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showGetSevicesDialog(listServices.get(position).getId());
            }
        });
    }
    @Override
    public int getItemCount() {
        return listServices.size();
    }

    /**
     * Inner, non-static holder, so it can read the adapter's activity for assets. The field
     * initializers run right after super(itemView) and before the rest of the constructor, so the
     * three typefaces exist before they are applied. Each new holder loads them from assets again.
     */
    class ViewHolderReservas extends RecyclerView.ViewHolder {
        //Fonts
        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);
        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);
        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        TextView textViewServices;
        TextView textViewVerMas;
        TextView textViewDescriptionServices;

        FrameLayout cardVwCellItemClases;

        ViewHolderReservas(View itemView) {
            super(itemView);
            textViewServices = (TextView)itemView.findViewById(R.id.textViewServices);
            textViewServices.setTypeface(tfsb);

            // This view is stored as textViewVerMas but looked up by the textViewReservar id. Only
            // its font is set here; its text comes from the layout.
            textViewVerMas = itemView.findViewById(R.id.textViewReservar);
            textViewVerMas.setTypeface(tfsb);

            textViewDescriptionServices = (TextView)itemView.findViewById(R.id.textViewDescriptionServices);
            textViewDescriptionServices.setTypeface(tf);

            cardVwCellItemClases = itemView.findViewById(R.id.cardVwCellItemClases);
        }
    }
    /**
     * Builds and shows the dialog for one service id. Every call creates a new Dialog with its own
     * picker and list.
     */
    private void showGetSevicesDialog (String id){
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_services_info);
        // requireNonNull throws a NullPointerException if the dialog has no window. MATCH_PARENT
        // on both axes makes the dialog fill the screen, and the transparent background lets the
        // layout draw its own backdrop.
        Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        //Fonts
        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);

        TextView textViewServicesInfo = (TextView) dialog.findViewById(R.id.textViewServicesInfo);
        textViewServicesInfo.setTypeface(tfb);

        final RecyclerView RVServicesInfo = (RecyclerView) dialog.findViewById(R.id.RVServicesInfo);

        HorizontalPicker picker = (HorizontalPicker) dialog.findViewById(R.id.datePickerServices);
        // Each picked day starts a new GetServicesInfo for the same id, RecyclerView and dialog,
        // so the list shows data for the latest request passed to it.
        picker.setListener(new DatePickerListener() {
                    @Override
                    public void onDateSelected(DateTime dateSelected) {
                        // Keep only the date part of the ISO timestamp
                        String out = dateSelected.toString();
                        String[] strOut = {};
                        strOut = out.split("T");

                        // After the split, index 0 has the same yyyy-MM-dd shape as strCurrentDate
                        // below, so both requests send one date format.
                        new GetServicesInfo(activity, fm,id,RVServicesInfo,strOut[0],dialog).execute();
                    }
                        }).setOffset(0)
                .setMonthAndYearTextColor(Color.DKGRAY)
                .setTodayDateBackgroundColor(Color.LTGRAY)
                .setUnselectedDayTextColor(Color.DKGRAY)
                .setDayOfWeekTextColor(Color.DKGRAY)
                .showTodayButton(false)
                .init();

        // Formats the device's current date in its default time zone, so the list is loaded for
        // today before the user picks anything.
        SimpleDateFormat currentDate = new SimpleDateFormat("yyyy-MM-dd");
        Date todayDate = new Date();
        String strCurrentDate = currentDate.format(todayDate);
        new GetServicesInfo(activity, fm,id,RVServicesInfo,strCurrentDate,dialog).execute();

        // This button dismisses the dialog.
        Button btnServiciosInfoDialog = (Button) dialog.findViewById(R.id.btnServiciosInfoDialog);
        btnServiciosInfoDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The dialog appears only after both listeners and the first request are set up.
        dialog.show();
    }

}
