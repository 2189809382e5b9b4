/*
 * Shows recurring-subscription memberships as cards with price, name, optional months and days
 * rows and sessions, and turns each tap into an online payment attempt. On a tap, OnlinePayment
 * reads establishment and user preferences. It first checks whether the establishment accepts
 * recurring clients, then whether the user is invited, and only then picks a payment dialog by the
 * stored platform string. There is no on-site payment choice here.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Functionality.DialogPayment;
import com.lanvaria.Functionality.Functions;
import com.lanvaria.Items.ItemMemberships;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesUser;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

public class CellItemsSearchMembershipsSuscription extends RecyclerView.Adapter<CellItemsSearchMembershipsSuscription.ViewHolderSuscripcion> {

    FragmentManager fm;
    /**
     * The caller's list is kept by reference. Its size is the row count, and binds and taps index
     * into it by position.
     */
    private ArrayList<ItemMemberships> listItemSuscription;
    Activity activity;
    private LayoutInflater inflater;


    public CellItemsSearchMembershipsSuscription(Activity activity, FragmentManager fm, ArrayList<ItemMemberships> listItemSuscription) {
        this.activity = activity;
        this.listItemSuscription = listItemSuscription;
        this.fm = fm;
        // One inflater, built from the activity, serves every row.
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolderSuscripcion onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_suscripcion, parent, false);
        return new ViewHolderSuscripcion(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderSuscripcion holder, final int position) {

        // A price string that is not numeric makes parseFloat throw out of the bind.
        float costo = Float.parseFloat(listItemSuscription.get(position).getPrice());
        String pattern = "###,##0.00";
        DecimalFormat df = new DecimalFormat(pattern);
        String CantidadCosto = df.format(costo);

        // For example, 1500 formats as "1,500.00" in a comma-grouping locale and becomes
        // "$1,500.00".
        CantidadCosto = "$" + CantidadCosto;

        holder.textViewTipo.setText(listItemSuscription.get(position).getName());

        String months = listItemSuscription.get(position).getMonths();
        // Only the exact text "null" hides the months row. Both branches set visibility so a
        // recycled holder does not keep the previous item's state.
        if (months.equals("null")) {
            holder.llMonths.setVisibility(View.GONE);
        } else {
            holder.llMonths.setVisibility(View.VISIBLE);
            holder.textViewCupo.setText(months);
        }

        String days = listItemSuscription.get(position).getDays();
        // The days row follows the same "null" rule, with its value going to txtDays.
        if (days.equals("null")) {
            holder.llDays.setVisibility(View.GONE);
        } else {
            holder.llDays.setVisibility(View.VISIBLE);
            holder.txtDays.setText(days);
        }

        holder.textViewCupo.setText(listItemSuscription.get(position).getMonths());
        holder.textViewSessionsD.setText(listItemSuscription.get(position).getSessions());
        // The price is set last, after the name and the optional rows.
        holder.textViewCosto.setText(CantidadCosto);

        // The listener is replaced on each bind and keeps the position given to this call.
        holder.cardVwCellItemTiendaSuscripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlinePayment(position);
            }
        });
    }

    /**
     * Preferences are read fresh on each tap. With the recurrent-client flag off, even an invited
     * user only sees the toast and never the invited dialog.
     */
    private void OnlinePayment(int position) {
        Context context = activity.getApplicationContext();
        PreferencesUser preferencesUser = new PreferencesUser(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        String platform = preferencesEstablishment.getPlatform();

        if (preferencesEstablishment.getStatusRecurrentClient()) {
            if (preferencesUser.isUserInvited()) {
                showDialogStop();
            } else {
                DialogPayment dialogPayment = new DialogPayment(activity);

                //VALIDAR PLATAFORMA DE PAGO Y MOSTRAR DIALOG DE DEPENDIENDO DE LA PLATAFORMA.

                switch (platform) {
                    // "0" and "3" share one dialog method and pass the platform string along.
                    case "0":
                    case "3":
                        dialogPayment.showDialogPaymentPayUStripe(listItemSuscription.get(position), platform);
                        break;
                    case "4":
                        dialogPayment.showDialogPaymentKushki(listItemSuscription.get(position));
                        break;
                    // An empty platform gives the same toast as a disabled recurrent flag. Other
                    // values match no case, and nothing appears.
                    case "":
                        Toast.makeText(activity, "El centro no cuenta con pago recurrente", Toast.LENGTH_SHORT).show();
                        break;
                }
            }
        } else {
            Toast.makeText(activity, "El centro no cuenta con pago recurrente", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int getItemCount() {
        return listItemSuscription.size();
    }


    /**
     * Opens a full-screen, transparent-backed dialog whose button redirects to login through
     * Functions. Its font is loaded from assets each time it opens.
     */
    private void showDialogStop() {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_account_invited);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        String fontOpenSansRegular = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tfOpenSansRegular = Typeface.createFromAsset(activity.getAssets(), fontOpenSansRegular);

        TextView txtSentView = dialog.findViewById(R.id.textViewSent);
        TextView txtViewDescription = dialog.findViewById(R.id.textViewDesc);
        Button btnUserReg = dialog.findViewById(R.id.buttonReg);

        txtSentView.setTypeface(tfOpenSansRegular);
        txtViewDescription.setTypeface(tfOpenSansRegular);
        btnUserReg.setTypeface(tfOpenSansRegular);

        btnUserReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new Functions(activity).redirectToLogin();
            }
        });

        dialog.show();
    }

    /**
     * Inner class so its field initializers can use the activity's assets. They run before the
     * constructor body, which then applies tf and tfsb.
     */
    class ViewHolderSuscripcion extends RecyclerView.ViewHolder {

        TextView textViewSessions, textViewMonths, textViewDays, txtDays, textViewSessionsD, textViewCupo, textViewTipo, textViewCosto;
        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);
        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);
        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        FrameLayout cardVwCellItemTiendaSuscripcion;
        LinearLayout llMonths, llDays;

        ViewHolderSuscripcion(View itemView) {
            super(itemView);


            // All labels use the semibold face except the price, which uses the regular one.
            textViewSessions = itemView.findViewById(R.id.textViewSessions);
            textViewSessions.setTypeface(tfsb);
            textViewMonths = itemView.findViewById(R.id.textViewMonths);
            textViewMonths.setTypeface(tfsb);
            textViewDays = itemView.findViewById(R.id.textViewDays);
            textViewDays.setTypeface(tfsb);
            txtDays = itemView.findViewById(R.id.txtDays);
            txtDays.setTypeface(tfsb);
            textViewSessionsD = itemView.findViewById(R.id.textViewSessionsD);
            textViewSessionsD.setTypeface(tfsb);
            textViewCupo = itemView.findViewById(R.id.textViewCupo);
            textViewCupo.setTypeface(tfsb);
            textViewTipo = itemView.findViewById(R.id.textViewMembershipName);
            textViewTipo.setTypeface(tfsb);
            textViewCosto = itemView.findViewById(R.id.textViewCosto);
            textViewCosto.setTypeface(tf);

            // Containers toggled by the months and days checks in onBindViewHolder.
            llMonths = itemView.findViewById(R.id.llMonths);
            llDays = itemView.findViewById(R.id.llDays);

            cardVwCellItemTiendaSuscripcion = itemView.findViewById(R.id.cardVwCellItemTiendaSuscripcion);
        }
    }
}
