/*
 * Binds product items into rows that show the name, description, category name and a buy button
 * labelled with the formatted price. Tapping the button reads the payment platform code saved in
 * PreferencesEstablishment. Depending on that code, it opens a DialogPayment dialog for the row's
 * product or shows a Toast saying why the purchase can't go ahead.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Functionality.DialogPayment;
import com.lanvaria.Items.ItemProducts;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;

import java.text.DecimalFormat;
import java.util.List;

public class CellItemsProductos extends RecyclerView.Adapter<CellItemsProductos.ViewHolderProductos> {

    Activity activity;
    private List<ItemProducts> listProductos;
    private LayoutInflater inflater;
    FragmentManager fm;

    public CellItemsProductos(Activity activity, FragmentManager fm, List<ItemProducts> listProductos) {
        this.activity = activity;
        this.listProductos = listProductos;
        this.fm = fm;
        inflater = LayoutInflater.from(activity);
    }

    /**
     * Declared inside the adapter so its field initializers can read activity; each holder loads
     * three fonts from assets when it is created. textViewCategory only gets a font here and is
     * given no text on bind.
     */
    class ViewHolderProductos extends RecyclerView.ViewHolder {

        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);
        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);
        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        TextView textViewProducto;
        TextView textViewColor;
        TextView textViewCategory;
        TextView textViewCategoryD;
        Button btnComprarProductos;

        ViewHolderProductos(View itemView) {
            super(itemView);

            textViewProducto = itemView.findViewById(R.id.textViewProducto);
            textViewProducto.setTypeface(tfsb);
            textViewCategory = itemView.findViewById(R.id.textViewCategory);
            textViewCategory.setTypeface(tfsb);
            textViewCategoryD = itemView.findViewById(R.id.textViewCategoryD);
            textViewCategoryD.setTypeface(tfsb);
            textViewColor = itemView.findViewById(R.id.textViewColor);
            textViewColor.setTypeface(tf);
            btnComprarProductos = itemView.findViewById(R.id.btnComprarProductos);
            btnComprarProductos.setTypeface(tf);
        }
    }


    @Override
    public ViewHolderProductos onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = inflater.inflate(R.layout.cell_item_tienda_productos, parent, false);
        return new ViewHolderProductos(itemView);
    }

    @Override
    public void onBindViewHolder(final ViewHolderProductos holder, final int position) {

        // The price arrives as a string, and parseFloat throws NumberFormatException on
        // non-numeric text. The pattern groups thousands and keeps at most two decimals, so in a
        // locale with comma grouping and a dot decimal, "1234.567" shows as "1,234.57" and "10" as
        // "10".
        DecimalFormat formatea = new DecimalFormat("###,###.##");
        String precio = formatea.format(Float.parseFloat(listProductos.get(position).getPrice()));

        holder.textViewProducto.setText(listProductos.get(position).getName());
        holder.textViewColor.setText(listProductos.get(position).getDescription());
        holder.textViewCategoryD.setText(listProductos.get(position).getCategoryName());
        // The price and the word COMPRAR sit on two separate lines of the button label.
        holder.btnComprarProductos.setText("$" + precio + "\nCOMPRAR");

        holder.btnComprarProductos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The platform code is read on each tap rather than at bind time, so a saved
                // change also applies to rows already on screen.
                PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(activity.getApplicationContext());
                String pasarela = preferencesEstablishment.getPlatform();

                DialogPayment dialogPayment = new DialogPayment(activity);

                // Values other than the four cases do nothing.
                switch (pasarela){
                    // Code "4" opens the Kushki dialog and passes only the product.
                    case "4":
                        dialogPayment.showDialogPaymentKushki(listProductos.get(position));
                        break;
                    // An empty code and code "3" only show a short Toast; neither opens a dialog.
                    case "":
                        Toast.makeText(activity,"El centro no cuenta con pago recurrente",Toast.LENGTH_SHORT).show();
                        break;
                    case "3":
                        Toast.makeText(activity,"No tienes asociado un método de pago para poder comprar un producto",Toast.LENGTH_SHORT).show();
                        break;
                    case "0":
                        // Code "0" opens the other dialog and also passes the code itself.
                        dialogPayment.showDialogPaymentPayUStripe(listProductos.get(position), pasarela);
                        break;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return listProductos.size();
    }
}
