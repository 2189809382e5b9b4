/*
 * Binds a list of notification items into rows that show a reformatted date, a title, a
 * description and a status icon, and handles taps on each row. Tapping an item whose status is "0"
 * starts a PutUpdateNotification request with that item's notification user id, sets the status to
 * "1" and hides the icon. Every tap also switches the description between a truncated and an
 * expanded line limit. The description's max line count doubles as the state of that switch, so
 * binding and tapping must set the same collapsed values.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Items.ItemNotifications;
import com.lanvaria.R;
import com.lanvaria.WebServices.Putts.PutUpdateNotification;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CellItemsNotifications extends RecyclerView.Adapter<CellItemsNotifications.ViewHolderNotificaciones> {

    Activity activity;
    /**
     * Static, so it holds the list given to the most recently built adapter, and every instance
     * reads that list; getItemCount and every bind index into it.
     */
    private static ArrayList<ItemNotifications> listNotificaciones;
    private LayoutInflater inflater;
    FragmentManager fm;

    public CellItemsNotifications(Activity activity, FragmentManager fm, ArrayList<ItemNotifications> listNotificaciones) {
        this.activity = activity;
        this.listNotificaciones = listNotificaciones;
        this.fm = fm;
        inflater = LayoutInflater.from(activity);
    }

    public class ViewHolderNotificaciones extends RecyclerView.ViewHolder {

        private TextView textViewFecha, textViewTitulo, textViewDescripcion;
        private ImageView imgStatus;
        FrameLayout itemNotificacioines;
        public RelativeLayout viewforeGround;
        LinearLayout linearMedida;

        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        /**
         * Field initializers run before the constructor body and read the enclosing adapter's
         * activity, so every holder loads both fonts from assets anew when it is created.
         */
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);
        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        ViewHolderNotificaciones(View itemView) {
            super(itemView);
            textViewFecha = itemView.findViewById(R.id.textViewFecha);
            textViewFecha.setTypeface(tf);
            textViewTitulo = itemView.findViewById(R.id.textViewTitulo);
            textViewTitulo.setTypeface(tfsb);
            textViewDescripcion = itemView.findViewById(R.id.textViewDescripcion);
            textViewDescripcion.setTypeface(tf);
            imgStatus = itemView.findViewById(R.id.imgStatus);
            viewforeGround = itemView.findViewById(R.id.viewforeGround);
            itemNotificacioines = itemView.findViewById(R.id.itemNotificacioines);
            linearMedida = itemView.findViewById(R.id.linearMedida);
        }
    }


    @Override
    public ViewHolderNotificaciones onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.cell_item_social_notificaciones, parent, false);
        return new ViewHolderNotificaciones(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolderNotificaciones holder, final int position) {

        // Parses the stored timestamp (year-month-day, 'T', then hours, minutes, seconds and
        // milliseconds) and shows only day/month and hours:minutes. On ParseException the date
        // text is left as it was and the trace is printed.
        SimpleDateFormat formatterOriginal = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
        try {
            Date date = formatterOriginal.parse(listNotificaciones.get(position).getDate());
            SimpleDateFormat formatterModified = new SimpleDateFormat("dd/MM HH:mm");
            String fecha = formatterModified.format(date);
            holder.textViewFecha.setText(fecha);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        holder.textViewTitulo.setText(listNotificaciones.get(position).getTitle());
        holder.textViewDescripcion.setText(listNotificaciones.get(position).getText());
        // These three calls set the collapsed state that the click listener checks for, so they
        // must match its else branch.
        holder.textViewDescripcion.setEllipsize(android.text.TextUtils.TruncateAt.END);
        holder.textViewDescripcion.setMaxEms(500);
        holder.textViewDescripcion.setMaxLines(0);


        // Only a status of exactly "0" shows the icon; any other value hides it.
        int mostar = View.VISIBLE;
        if (!listNotificaciones.get(position).getStatus().equals("0")) mostar = View.GONE;
        holder.imgStatus.setVisibility(mostar);

        holder.itemNotificacioines.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // position is the value captured at bind time. Changing the status locally stops a
                // second tap from sending the request again and keeps later binds of this item
                // hiding the icon.
                if (listNotificaciones.get(position).getStatus().equals("0")) {
                    PutUpdateNotification putUpdateNotification = new PutUpdateNotification(activity, fm, listNotificaciones.get(position).getNotificationUserId());
                    putUpdateNotification.execute();
                    listNotificaciones.get(position).setStatus("1");
                    holder.imgStatus.setVisibility(View.GONE);
                }

                // Collapsed (0 lines) expands, anything else collapses again
                boolean prendido = false;
                if (holder.textViewDescripcion.getMaxLines() == 0) prendido = true;

                if (prendido) {
                    holder.textViewDescripcion.setEllipsize(null);
                    // The very large ems value and the 200-line limit let a long description show
                    // in full.
                    holder.textViewDescripcion.setMaxEms(1000000);
                    holder.textViewDescripcion.setMaxLines(200);
                } else {
                    holder.textViewDescripcion.setEllipsize(android.text.TextUtils.TruncateAt.END);
                    holder.textViewDescripcion.setMaxEms(500);
                    holder.textViewDescripcion.setMaxLines(0);
                }

            }
        });
    }

    @Override
    public int getItemCount() {
        return listNotificaciones.size();
    }

}
