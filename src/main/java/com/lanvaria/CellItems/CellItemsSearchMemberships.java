/*
 * Shows each membership in the list as a card with its price, name, optional months and days rows
 * and session count, and starts a payment when the card is tapped. When the establishment
 * preferences allow on-site payment, a chooser dialog comes first. Picking the on-site radio
 * button sends the item's id and price through SetPaymentPhysical, and any other choice takes the
 * online path. Without that option the online path runs at once. The online path stops invited
 * users with a dialog that leads to login, and shows other users a payment dialog picked by the
 * stored platform string.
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
import android.widget.RadioGroup;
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
import com.lanvaria.WebServices.Setters.SetPaymentPhysical;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Objects;

public class CellItemsSearchMemberships extends RecyclerView.Adapter<CellItemsSearchMemberships.ViewHolderSuscripcion> {

    FragmentManager fm;
    /**
     * The adapter keeps the caller's list itself, not a copy, so getItemCount, every bind and
     * every click read whatever the list holds at that moment.
     */
    private ArrayList<ItemMemberships> listItemPagoUnico;
    Activity activity;
    private LayoutInflater inflater;


    /**
     * The inflater is built once from the activity and reused for every row created in
     * onCreateViewHolder.
     */
    public CellItemsSearchMemberships(Activity activity, FragmentManager fm, ArrayList<ItemMemberships> listItemPagoUnico) {
        this.activity = activity;
        this.listItemPagoUnico = listItemPagoUnico;
        this.fm = fm;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolderSuscripcion onCreateViewHolder(final ViewGroup parent, int viewType) {
        // Passing the parent with attach set to false gives the row the parent's layout params
        // while leaving it to RecyclerView to add the view.
        View view = inflater.inflate(R.layout.cell_item_suscripcion, parent, false);
        return new ViewHolderSuscripcion(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolderSuscripcion holder, final int position) {

        // The price comes in as a string; one that is not a number makes Float.parseFloat throw,
        // and the exception leaves onBindViewHolder.
        float costo = Float.parseFloat(listItemPagoUnico.get(position).getPrice());
        String pattern = "###,##0.00";
        DecimalFormat df = new DecimalFormat(pattern);
        String CantidadCosto = df.format(costo);

        // The pattern always prints two decimals and groups by the default locale. In a
        // comma-grouping locale, 1500 formats as "1,500.00" and this line makes it "$1,500.00".
        CantidadCosto = "$" + CantidadCosto;

        holder.textViewCosto.setText(CantidadCosto);
        holder.textViewTipo.setText(listItemPagoUnico.get(position).getName());

        String months = listItemPagoUnico.get(position).getMonths();
        // Only the literal four-letter text "null" hides the months row. Both branches set
        // visibility because holders are recycled, and a row hidden for one item must be shown
        // again for the next.
        if (months.equals("null")) {
            holder.llMonths.setVisibility(View.GONE);
        } else {
            holder.llMonths.setVisibility(View.VISIBLE);
            holder.textViewCupo.setText(months);
        }

        String days = listItemPagoUnico.get(position).getDays();
        // Same rule as months: the text "null" hides the days row, and any other value is shown in
        // txtDays.
        if (days.equals("null")) {
            holder.llDays.setVisibility(View.GONE);
        } else {
            holder.llDays.setVisibility(View.VISIBLE);
            holder.txtDays.setText(days);
        }

        holder.textViewCupo.setText(listItemPagoUnico.get(position).getMonths());
        // Sessions are written as given, with no hiding rule.
        holder.textViewSessionsD.setText(listItemPagoUnico.get(position).getSessions());

        // A new listener replaces the old one on every bind. It captures the position passed to
        // this call and uses it to index the list when tapped.
        holder.cardVwCellItemTiendaSuscripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Preferences are read on each tap, not at bind time, so the current platform and
                // on-site flag are used.
                Context contextEstablishment = activity.getApplicationContext();
                PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(contextEstablishment);
                final String platform = preferencesEstablishment.getPlatform();

                // This flag alone decides whether the chooser dialog appears before payment.
                boolean isPhysicalPayAvailable = preferencesEstablishment.getStatusOnsitePaymentMembership();
                if(isPhysicalPayAvailable) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.dialog_payment_method);
                    // The chooser spans the full screen width and is only as tall as its content.
                    Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                    final RadioGroup rdgPaymentMethods = dialog.findViewById(R.id.rdgPaymentMethods);
                    Button btnCancel = dialog.findViewById(R.id.btnCloseDialog);
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    Button btnChoosePaymentMethod = dialog.findViewById(R.id.btnChoosePaymentMethod);
                    btnChoosePaymentMethod.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The chooser closes before either path starts.
                            // getCheckedRadioButtonId returns -1 when nothing is selected, so
                            // pressing the button with no choice falls to the online branch.
                            dialog.dismiss();
                            int checkedId = rdgPaymentMethods.getCheckedRadioButtonId();
                            if (checkedId == R.id.rdbPhysicalPayment) {
                                // The raw price string from the item is passed here, not the
                                // "$"-prefixed text shown in the row.
                                SetPaymentPhysical setPaymentPhysical = new SetPaymentPhysical(activity,listItemPagoUnico.get(position).getId(),
                                        listItemPagoUnico.get(position).getPrice());
                                setPaymentPhysical.execute();
                            } else {
                                OnlinePayment(position,platform);
                            }

                        }
                    });
                    dialog.show();
                } else {
                    // When on-site payment is off, the tap goes straight to online payment with no
                    // chooser.
                    OnlinePayment(position, platform);
                }

            }
        });
    }

    /**
     * Invited users are checked first and never reach the platform switch. For everyone else, the
     * platform string read at tap time picks the dialog.
     */
    private void OnlinePayment(int position, String platform) {
        Context contextUser = activity.getApplicationContext();
        PreferencesUser preferencesUser = new PreferencesUser(contextUser);
        if (preferencesUser.isUserInvited()) {
            showDialogStop();
        } else {
            DialogPayment dialogPayment = new DialogPayment(activity);

            //VALIDAR PLATAFORMA DE PAGO Y MOSTRAR DIALOG DE DEPENDIENDO DE LA PLATAFORMA.
            switch (platform) {
                // "0" and "3" open the same dialog method, which also receives the platform
                // string.
                case "0":
                case "3":
                    dialogPayment.showDialogPaymentPayUStripe(listItemPagoUnico.get(position), platform);
                    break;
                case "4":
                    dialogPayment.showDialogPaymentKushki(listItemPagoUnico.get(position));
                    break;
                // An empty platform shows a toast. Any value not listed matches no case, and the
                // tap shows nothing.
                case "":
                    Toast.makeText(activity, "El centro no cuenta con pago recurrente", Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        return listItemPagoUnico.size();
    }


    /**
     * Opens a full-screen dialog with a transparent window background, so only the layout's own
     * drawing shows. The font is loaded from assets on each call, and the button sends the user to
     * login through Functions.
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
     * The holder is an inner class so its field initializers can reach the activity's assets.
     * Those initializers run after super() and before the constructor body, so tf and tfsb are
     * loaded before the body applies them.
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


            // Every label gets the semibold face except the price, which uses the regular one.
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

            // These containers are the ones onBindViewHolder hides or shows for the months and
            // days values.
            llMonths = itemView.findViewById(R.id.llMonths);
            llDays = itemView.findViewById(R.id.llDays);

            // The whole card is the tap target; its listener is set in onBindViewHolder.
            cardVwCellItemTiendaSuscripcion = itemView.findViewById(R.id.cardVwCellItemTiendaSuscripcion);

        }
    }
}
