/*
 * Shows one-time membership plans in a RecyclerView and starts a purchase when a plan's card is
 * tapped. onBindViewHolder fills each row from the shared ItemMemberships list, and hides the
 * months or days row when that field holds the text "null". A tap reads the platform code and the
 * on-site payment switch from PreferencesEstablishment. When on-site payment is enabled, a chooser
 * dialog sends the plan either to SetPaymentPhysical or to OnlinePayment; otherwise OnlinePayment
 * runs directly. OnlinePayment stops guest users with showDialogStop, which offers a way to login,
 * and for other users picks a DialogPayment screen from the platform code.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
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

public class CelItemsPagoUnico extends RecyclerView.Adapter<CelItemsPagoUnico.ViewHolderSuscripcion>{

    Activity activity;
    /**
     * Backing list shared with the caller; getItemCount and every bind read it by position, so a
     * position past its end makes get throw.
     */
    private ArrayList<ItemMemberships> listPagoUnico;
    private LayoutInflater inflater;
    FragmentManager fm;

    public CelItemsPagoUnico(Activity activity, FragmentManager fm, ArrayList<ItemMemberships> listPlan) {
        this.activity = activity;
        this.listPagoUnico = listPlan;
        this.fm = fm;
        // Built once from the activity and reused by onCreateViewHolder for every row.
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolderSuscripcion onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent is still
        // passed so the layout's params resolve against it.
        View view = inflater.inflate(R.layout.cell_item_suscripcion,parent,false);
        Log.v("BCG","CellItemsPagoUnico - OnCreate");
        return new ViewHolderSuscripcion(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderSuscripcion suscripcion, final int position) {
        Log.v("BCG","CellItemsPagoUnico - OnBind - Begin");

        /*Formato de precio*/
        DecimalFormat df = new DecimalFormat("###,##0.00");
        // The pattern groups thousands and always shows two decimals. In an English locale a
        // price of "1500" becomes "$1,500.00" and "1500.5" becomes "$1,500.50". A price that is
        // not numeric makes parseFloat throw.
        String precio = "$"+df.format(Float.parseFloat(listPagoUnico.get(position).getPrice()));
        suscripcion.textViewCosto.setText(precio);

        suscripcion.textViewTipo.setText(listPagoUnico.get(position).getName());
        String mes = listPagoUnico.get(position).getMonths();
        // Only the literal text "null" hides the months row. Holders are recycled, so both
        // branches set visibility explicitly to undo whatever state a reused row had.
        if(mes.equals("null")){
            suscripcion.llMonths.setVisibility(View.GONE);
        } else{
            suscripcion.llMonths.setVisibility(View.VISIBLE);
            suscripcion.textViewCupo.setText(mes);
        }
        String dias = listPagoUnico.get(position).getDays();
        // The days row follows the same rule: only the text "null" hides it, and any other value
        // is shown in txtDays.
        if(dias.equals("null")){
            suscripcion.llDays.setVisibility(View.GONE);
        } else {
            suscripcion.llDays.setVisibility(View.VISIBLE);
            suscripcion.txtDays.setText(dias);
        }

        suscripcion.textViewCupo.setText(listPagoUnico.get(position).getMonths());
        suscripcion.textViewSessionsD.setText(listPagoUnico.get(position).getSessions());

        // A new listener is set on each bind, replacing the one a recycled holder carried, and it
        // captures the position from this bind.
        suscripcion.cardVwCellItemTiendaSuscripcion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The application context is enough for reading preferences; the dialogs below use
                // the activity, because a Dialog needs a window token.
                Context context = activity.getApplicationContext();
                PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context);

                // The platform code is read at tap time rather than at bind time and is passed on
                // to OnlinePayment.
                String plataforma = preferencesEstablishment.getPlatform();

                boolean pagoPresencialHabilitado = preferencesEstablishment.getStatusOnsitePaymentMembership();

                if (pagoPresencialHabilitado) {
                    final Dialog dialog = new Dialog(activity);
                    dialog.setContentView(R.layout.dialog_payment_method);
                    // requireNonNull makes a missing window fail here with an explicit exception;
                    // the dialog fills the screen width and wraps its height.
                    Objects.requireNonNull(dialog.getWindow()).setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                    RadioGroup rdgPaymentMethods = dialog.findViewById(R.id.rdgPaymentMethods);

                    Button btnCloseDialog = dialog.findViewById(R.id.btnCloseDialog);
                    btnCloseDialog.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    Button btnChoosePaymentMethod = dialog.findViewById(R.id.btnChoosePaymentMethod);
                    btnChoosePaymentMethod.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The dialog is dismissed first so it is gone whichever payment path
                            // runs next.
                            dialog.dismiss();

                            // Only the physical-payment radio button selects the on-site path; any
                            // other choice, including no selection (-1), goes to online payment.
                            if (rdgPaymentMethods.getCheckedRadioButtonId() == R.id.rdbPhysicalPayment) { // Pago Presencial
                                // Receives the plan id and the raw price string, not the formatted
                                // text shown in the row.
                                new SetPaymentPhysical(activity, listPagoUnico.get(position).getId(), listPagoUnico.get(position).getPrice()).execute();
                            } else { // Pago Online
                                OnlinePayment(position, plataforma);
                            }
                        }
                    });

                    dialog.show();
                } else {
                    // When on-site payment is disabled, the chooser is skipped and the tap goes
                    // straight to online payment.
                    OnlinePayment(position, plataforma);
                }
            }
        });
        Log.v("BCG","CellItemsPagoUnico - OnBind - End");
    }

    private void OnlinePayment(int position, String plataforma) {
        Context context = activity.getApplicationContext();
        PreferencesUser preferencesUser = new PreferencesUser(context);

        // Guest accounts never reach a payment dialog; they see showDialogStop instead.
        if (preferencesUser.isUserInvited()){
            showDialogStop();
        } else {
            DialogPayment dialogPayment = new DialogPayment(activity);

            // Codes 0 and 3 share one dialog method, which also receives the code, and code 4 has
            // its own. An empty code only shows a toast. There is no default, so any other code
            // does nothing, and a null plataforma makes the String switch throw.
            switch (plataforma) {
                case "4":

                    dialogPayment.showDialogPaymentKushki(listPagoUnico.get(position));
                    break;
                case "0":
                    dialogPayment.showDialogPaymentPayUStripe(listPagoUnico.get(position),plataforma);
                    break;
                case "":
                    Toast.makeText(activity, "El centro no cuenta con pago recurrente", Toast.LENGTH_SHORT).show();
                    break;
                case "3":
                    dialogPayment.showDialogPaymentPayUStripe(listPagoUnico.get(position),plataforma);
                    break;
            }
        }
    }


    @Override
    public int getItemCount() {
        return listPagoUnico.size();
    }

    /**
     * The class is inner so its field initializers can reach the adapter's activity for assets.
     * Those initializers run after super(itemView) and before the constructor body, so all three
     * typefaces exist when the body applies them; each holder loads its own copies.
     */
    class ViewHolderSuscripcion extends RecyclerView.ViewHolder{

        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);
        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);
        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        TextView textViewSessions, textViewMonths, textViewDays, txtDays, textViewSessionsD, textViewCupo, textViewTipo, textViewCosto;
        FrameLayout cardVwCellItemTiendaSuscripcion;
        LinearLayout llMonths, llDays;

        ViewHolderSuscripcion(@NonNull View itemView) {
            super(itemView);
            Log.v("BCG","CellItemsPagoUnico - ViewHolderSuscripcion - Begin");
            // Each view is looked up once here so binding can set text without searching the view
            // tree again.
            textViewSessions = (TextView) itemView.findViewById(R.id.textViewSessions);
            textViewSessions.setTypeface(tfsb); //Fuente

            textViewMonths = (TextView) itemView.findViewById(R.id.textViewMonths);
            textViewMonths.setTypeface(tfsb); //Fuente

            textViewDays = (TextView) itemView.findViewById(R.id.textViewDays);
            textViewDays.setTypeface(tfsb); //Fuente

            txtDays = (TextView) itemView.findViewById(R.id.txtDays);
            txtDays.setTypeface(tfsb); //Fuente

            textViewSessionsD = (TextView) itemView.findViewById(R.id.textViewSessionsD);
            textViewSessionsD.setTypeface(tfsb); //Fuente

            textViewCupo = (TextView) itemView.findViewById(R.id.textViewCupo);
            textViewCupo.setTypeface(tfsb); //Fuente

            textViewTipo = (TextView) itemView.findViewById(R.id.textViewMembershipName);
            textViewTipo.setTypeface(tfsb); //Fuente

            // This later assignment is the one that stays, so textViewCupo ends up with the
            // regular face tf rather than tfsb.
            textViewCupo = (TextView) itemView.findViewById(R.id.textViewCupo);
            textViewCupo.setTypeface(tf); //Fuente

            textViewCosto = (TextView) itemView.findViewById(R.id.textViewCosto);
            textViewCosto.setTypeface(tf); //Fuente

            // onBindViewHolder toggles the visibility of these two containers, not of the text
            // views inside them.
            llMonths = (LinearLayout) itemView.findViewById(R.id.llMonths);

            llDays = (LinearLayout) itemView.findViewById(R.id.llDays);

            cardVwCellItemTiendaSuscripcion = (FrameLayout) itemView.findViewById(R.id.cardVwCellItemTiendaSuscripcion);
            Log.v("BCG","CellItemsPagoUnico - ViewHolderSuscripcion - End");
        }
    }

    /**
     * Shown to guest users in place of payment. The window is full screen with a transparent
     * background, so only what the layout itself draws is visible.
     */
    private void showDialogStop(){
        Log.v("BCG","CellItemsPagoUnico - showDialogStop - Begin");
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(R.layout.dialog_account_invited);
        Objects.requireNonNull(dialog.getWindow()).setLayout(ViewGroup.LayoutParams.MATCH_PARENT /*anchura*/, WindowManager.LayoutParams.MATCH_PARENT /*altura*/);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Typeface typeFaceOPSnRe = Typeface.createFromAsset(activity.getAssets(), "fonts/OpenSans/OpenSans-Regular.ttf");

        TextView textViewSent = (TextView) dialog.findViewById(R.id.textViewSent);
        TextView textViewDesc = (TextView) dialog.findViewById(R.id.textViewDesc);

        Button buttonReg = (Button) dialog.findViewById(R.id.buttonReg);


        textViewSent.setTypeface(typeFaceOPSnRe);

        textViewDesc.setTypeface(typeFaceOPSnRe);

        buttonReg.setTypeface(typeFaceOPSnRe);

        buttonReg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The only action offered is a redirect to login through Functions.
                new Functions(activity).redirectToLogin();
            }
        });
        dialog.show();
        Log.v("BCG","CellItemsPagoUnico - showDialogStop - End");
    }

}
