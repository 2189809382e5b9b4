/*
 * Binds a user's purchased products into rows showing the title, purchase date, quantity and
 * total. The date is first parsed as yyyy-MM-dd'T'HH:mm followed by a literal Z and shown as
 * dd/MM/yyyy. If that parse fails, the date part of the raw string is reordered by hand instead.
 * The total is shown with grouping, at most two decimals and a "$" prefix. Holders pull OpenSans
 * typefaces from the adapter's activity assets.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Items.ItemProductsUser;
import com.lanvaria.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class CellItemProfileUserMyProducts extends RecyclerView.Adapter<CellItemProfileUserMyProducts.ViewHolderProfileUserMyProducts> {
    private List<ItemProductsUser> listProductos;
    private LayoutInflater inflater;

    Activity activity;
    FragmentManager fm;

    public CellItemProfileUserMyProducts(Activity activity, FragmentManager fm, List<ItemProductsUser> listProductos) {
        this.activity = activity;
        this.listProductos = listProductos;
        this.fm = fm;
        this.inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public ViewHolderProfileUserMyProducts onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_profile_user_my_products, parent, false);

        return new ViewHolderProfileUserMyProducts(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderProfileUserMyProducts holder, int position) {
        Log.v("BCG","CellItemProfileUserMyProducts - onBindViewHolder - Begin");

        try {
            // The quoted 'Z' is matched as a literal letter, so the time is read in the device's
            // default zone, not UTC. A value with seconds, like ...THH:mm:ssZ, fails on the colon
            // after the minutes and goes to the fallback.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
            Date date = sdf1.parse(listProductos.get(position).getDate());

            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
            String dateStr =  sdf.format(date);
            holder.textViewDateBuyD.setText(dateStr);
        } catch (ParseException e) {
            // Fall back to reordering the date part "yyyy-MM-dd" into "dd/MM/yyyy"
            String[] split = listProductos.get(position).getDate().split("T")[0].split("-");
            List<String> myList = new ArrayList<>(Arrays.asList(split));
            Collections.reverse(myList);
            String array = TextUtils.join("/", myList);

            holder.textViewDateBuyD.setText(array);
        }

        holder.textViewNameProduct.setText(listProductos.get(position).getTitle());
        // Quantity is shown exactly as the item returns it.
        holder.textViewQuantityD.setText(listProductos.get(position).getQuantity());

        // The pattern allows up to two fraction digits and drops trailing zeros: 12.0 shows as
        // "12", 12.5 as "12.5" and 1234.567 as "1,234.57" with English symbols. A null or
        // non-numeric total throws an exception that is not caught here.
        DecimalFormat df = new DecimalFormat("###,###.##");
        String aux = df.format(Float.parseFloat(listProductos.get(position).getTotal()));
        aux = "$"+aux;
        holder.textViewTotalD.setText(aux);

        Log.v("BCG","CellItemProfileUserMyProducts - onBindViewHolder - End");
    }

    @Override
    public int getItemCount() {
        return listProductos.size();
    }

    /**
     * Label views use semi-bold and value views (the D-suffixed ones) use regular. Each holder
     * builds its typefaces from the enclosing adapter's activity assets.
     */
    class ViewHolderProfileUserMyProducts extends RecyclerView.ViewHolder {
        TextView textViewNameProduct, textViewDateBuy, textViewDateBuyD, textViewQuantity, textViewQuantityD,
                textViewTotal, textViewTotalD;

        String fontOpenSans  = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),fontOpenSans);

        String fontOpenSansBold  = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(),fontOpenSansBold);

        String fontOpenSansSemiBold  = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(),fontOpenSansSemiBold);

        ViewHolderProfileUserMyProducts(View itemView) {
            super(itemView);

            textViewNameProduct = itemView.findViewById(R.id.textViewNameProduct);
            textViewNameProduct.setTypeface(tfsb);

            textViewDateBuy = itemView.findViewById(R.id.textViewDateBuy);
            textViewDateBuy.setTypeface(tfsb);

            textViewDateBuyD = itemView.findViewById(R.id.textViewDateBuyD);
            textViewDateBuyD.setTypeface(tf);

            textViewQuantity = itemView.findViewById(R.id.textViewQuantity);
            textViewQuantity.setTypeface(tfsb);

            textViewQuantityD = itemView.findViewById(R.id.textViewQuantityD);
            textViewQuantityD.setTypeface(tf);

            textViewTotal = itemView.findViewById(R.id.textViewTotal);
            textViewTotal.setTypeface(tfsb);

            textViewTotalD = itemView.findViewById(R.id.textViewTotalD);
            textViewTotalD.setTypeface(tf);

        }
    }
}
