/*
 * Shows memberships as cards with name, formatted price, sessions, and optional months and days
 * rows. Tapping a card runs the payment flow for that item. The checks run in a fixed order: first
 * the establishment's recurring-payment flag, then whether the user is invited, and finally the
 * platform code. The platform code chooses which DialogPayment method opens. Invited users get the
 * same full-screen login-redirect dialog used in the services adapter.
 */
package com.lanvaria.CellItems;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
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

public class CellItemsSuscription extends RecyclerView.Adapter<CellItemsSuscription.ViewHolderPagoUnico> {

    /**
     * Held by reference, so positions bound here are looked up again in the same list when a card
     * is tapped.
     */
    private ArrayList<ItemMemberships> listItemSuscription;
    private LayoutInflater inflater;
    Activity activity;
    FragmentManager fm;

    public CellItemsSuscription(Activity activity, FragmentManager fm, ArrayList<ItemMemberships> listItems) {
        this.activity = activity;
        this.listItemSuscription = listItems;
        this.fm = fm;
        inflater = LayoutInflater.from(activity);
    }
    @Override
    public ViewHolderPagoUnico onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_suscripcion, parent, false);
        return new ViewHolderPagoUnico(view);
    }
    @Override
    public void onBindViewHolder(final ViewHolderPagoUnico holder, @SuppressLint("RecyclerView") final int position) {
        // Groups thousands and always keeps two decimals, using the default locale's separators.
        // "1500" becomes "1,500.00", and then "$1,500.00" below.
        DecimalFormat formatt = new DecimalFormat("###,##0.00");
        // Float.parseFloat throws NumberFormatException on a non-numeric price and
        // NullPointerException on null. The value passes through float precision before it is
        // formatted.
        String price = formatt.format( Float.parseFloat(listItemSuscription.get(position).getPrice()));
        price = "$" + price;

        holder.textViewTipo.setText(listItemSuscription.get(position).getName());

        String months = listItemSuscription.get(position).getMonths();
        // The check compares against the four-letter text "null", not a Java null. A real null
        // would throw NullPointerException on equals, and for any other value, including an empty
        // string, the row is shown.
        if(months.equals("null")){
            holder.llMonths.setVisibility(View.GONE);
        }
        else
        {
            // Visibility is set in both branches because holders are recycled. Without the VISIBLE
            // branch, a row hidden for one item would stay hidden for the next item bound to that
            // holder.
            holder.llMonths.setVisibility(View.VISIBLE);
            // The months value goes into textViewCupo. textViewMonths only gets a typeface and is
            // never set in this file.
            holder.textViewCupo.setText(listItemSuscription.get(position).getMonths());
        }
        String days = listItemSuscription.get(position).getDays();
        if(days.equals("null")) {
            holder.llDays.setVisibility(View.GONE);
        }else
        {
            holder.llDays.setVisibility(View.VISIBLE);
            holder.txtDays.setText(listItemSuscription.get(position).getDays());
        }
        // Sessions has no "null" check and is always shown.
        holder.textViewSessionsD.setText(listItemSuscription.get(position).getSessions());

        holder.textViewCosto.setText(price);
        holder.cardVwCellItemTiendaSuscripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OnlinePayment(position);
            }
        });
    }
    @Override
    public int getItemCount() {
        return listItemSuscription.size();
    }

    /**
     * Field initializers run after super(itemView), so all three typefaces are ready when the
     * constructor sets them. Each holder loads them from assets again.
     */
    class ViewHolderPagoUnico extends RecyclerView.ViewHolder {
        //Fonts
        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);
        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);
        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        TextView textViewSessions;
        TextView textViewMonths;
        TextView textViewDays;
        TextView txtDays;
        TextView textViewSessionsD;
        TextView textViewCupo;
        TextView textViewTipo;
        TextView textViewCosto;
        LinearLayout llMonths;
        LinearLayout llDays;
        FrameLayout cardVwCellItemTiendaSuscripcion;

        ViewHolderPagoUnico(View itemView) {
            super(itemView);
            textViewSessions = (TextView)itemView.findViewById(R.id.textViewSessions);
            textViewSessions.setTypeface(tfsb);

            textViewMonths = (TextView)itemView.findViewById(R.id.textViewMonths);
            textViewMonths.setTypeface(tfsb);

            textViewDays = (TextView)itemView.findViewById(R.id.textViewDays);
            textViewDays.setTypeface(tfsb);

            txtDays = (TextView)itemView.findViewById(R.id.txtDays);
            txtDays.setTypeface(tfsb);

            textViewSessionsD = (TextView)itemView.findViewById(R.id.textViewSessionsD);
            textViewSessionsD.setTypeface(tfsb);

            textViewCupo = (TextView)itemView.findViewById(R.id.textViewCupo);
            textViewCupo.setTypeface(tfsb);

            textViewTipo = (TextView)itemView.findViewById(R.id.textViewMembershipName);
            textViewTipo.setTypeface(tfsb);

            textViewCosto = (TextView)itemView.findViewById(R.id.textViewCosto);
            textViewCosto.setTypeface(tf);

            llMonths = (LinearLayout)itemView.findViewById(R.id.llMonths);

            llDays = (LinearLayout) itemView.findViewById(R.id.llDays);

            cardVwCellItemTiendaSuscripcion = itemView.findViewById(R.id.cardVwCellItemTiendaSuscripcion);
        }
    }
    /**
     * Chooses the payment dialog for the tapped item. If the recurring flag is off, a toast is
     * shown. If it is on, invited users get showDialogStop. Otherwise, platform "" shows the same
     * toast, "0" and "3" open the PayU/Stripe dialog with the code passed through, and "4" opens
     * Kushki. For example, flag on, user not invited and platform "3" calls
     * showDialogPaymentPayUStripe(item, "3").
     */
    private void OnlinePayment(int position) {
        Context context = activity.getApplicationContext();
        PreferencesUser preferencesUser = new PreferencesUser(context);
        PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);
        String platform = preferencesEstablishment.getPlatform();
        // statusRecurrent is unboxed in the if, so a null Boolean would throw
        // NullPointerException.
        Boolean statusRecurrent = preferencesEstablishment.getStatusRecurrentClient();

        if(statusRecurrent){

            Boolean isUserInvited = preferencesUser.isUserInvited();

            if(isUserInvited) {
                showDialogStop();
            } else {
                DialogPayment dialogPayment = new DialogPayment(activity);
                // A switch on a null String throws NullPointerException. Codes other than "", "0",
                // "3" and "4" fall to default and do nothing, with no message to the user.
                switch (platform){
                    case "":
                        Toast.makeText(activity, "El centro no cuenta con pago recurrente", Toast.LENGTH_SHORT).show();
                        break;
                    case "0":
                    case "3":
                        dialogPayment.showDialogPaymentPayUStripe(listItemSuscription.get(position), platform);
                        break;
                    case "4":
                        dialogPayment.showDialogPaymentKushki(listItemSuscription.get(position));
                        break;
                    default:
                        break;
                }
            }

        }else {
            Toast.makeText(activity, "El centro no cuenta con pago recurrente", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Same invited-user dialog as in CellItemsServicesInfo. It fills the screen, and its only
     * button calls redirectToLogin without dismissing the dialog.
     */
    private void showDialogStop() {

        final Dialog dialogStop = new Dialog(activity);
        dialogStop.setContentView(R.layout.dialog_account_invited);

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
}
