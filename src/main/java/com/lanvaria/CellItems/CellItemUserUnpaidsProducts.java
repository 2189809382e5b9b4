/*
 * Feeds a RecyclerView with one row per unpaid product in the given list, reusing the same row
 * layout and date and money formatting as the membership rows. The holder finds the views and
 * applies the fonts when it is created. onBindViewHolder writes the product's entry date in long
 * Spanish form, its name, its price and what has been paid. Unlike the membership rows, the
 * outstanding figure is not read from the item but computed here as price minus paid. Binding
 * reads the list held by reference at the time of each call.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Items.ItemUserUnpaidProducts;
import com.lanvaria.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CellItemUserUnpaidsProducts extends RecyclerView.Adapter<CellItemUserUnpaidsProducts.ViewHolderUnpaidsProducts> {

    Activity activity;
    /**
     * Entries are read by adapter position with no bounds handling, so the list size must match
     * what the adapter last reported.
     */
    private List<ItemUserUnpaidProducts> productsList;
    private LayoutInflater inflater;
    FragmentManager fm;

    public CellItemUserUnpaidsProducts(Activity activity, FragmentManager fm, List<ItemUserUnpaidProducts> productsList) {
        this.activity = activity;
        this.productsList = productsList;
        this.fm = fm;
        // One inflater, taken from the activity, serves every row that is created.
        inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public ViewHolderUnpaidsProducts onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The membership adapter uses the same layout, which is why product data lands in views
        // named for lessons and unpaid memberships.
        View view = inflater.inflate(R.layout.cell_item_paid_and_unpaid, parent, false);
        return new ViewHolderUnpaidsProducts(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderUnpaidsProducts holder, int position) {

        Locale spanish = new Locale("es", "PE");
        // The Spanish (Peru) formatter gives lowercase weekday and month names, which the
        // capitalisation step below adjusts.
        SimpleDateFormat postFormater = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", spanish);
        String newDateStr = null;

        // getInsDate is expected as day/month/year separated by slashes. This parser uses the
        // device's default locale. A date in any other form is shown as received.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;
        try {
            // The lenient default parser accepts overflowing values by rolling them forward; only
            // text it cannot parse at all makes it throw, leaving d null.
            d = sdf.parse(productsList.get(position).getInsDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        newDateStr = d == null ? productsList.get(position).getInsDate() : postFormater.format(d);

        newDateStr = newDateStr.trim();
        // This upper-cases the first letter of either the formatted date or the raw fallback; an
        // empty or blank date string makes substring(0, 1) throw.
        newDateStr = newDateStr.substring(0, 1).toUpperCase() + newDateStr.substring(1);

        holder.txtVwUnpaidsDate.setText(newDateStr);



        // The product name goes into the view named for the lesson name, because the row layout is
        // shared.
        holder.txtVwUnpaidsLessonName.setText(productsList.get(position).getProductName());

        // getPrice and getPaid must be numeric strings, because parseFloat throws
        // NumberFormatException otherwise.
        float price = Float.parseFloat(productsList.get(position).getPrice());
        // The formatter prints thousands grouping and up to two decimals, so 2500.75 becomes
        // $2,500.75 with an English locale's symbols.
        DecimalFormat formatter = new DecimalFormat("###,###.##");
        String strPrice = "$" + formatter.format(price);
        holder.txtVwUnpaidsPrice.setText(strPrice);

        float paid = Float.parseFloat(productsList.get(position).getPaid());
        formatter = new DecimalFormat("###,###.##");
        String strPaid = "$" + formatter.format(paid);
        holder.txtVwUnpaidsPaid.setText(strPaid);

        // Outstanding amount: price minus what has been paid
        float amount = Float.parseFloat(productsList.get(position).getPrice());
        float amountTemp = Float.parseFloat(productsList.get(position).getPaid());
        formatter = new DecimalFormat("###,###.##");
        // Worked example: price "120" and paid "45.5" give 74.5, shown as $74.5. If paid exceeds
        // price, the difference is negative and the default minus prefix follows the dollar sign,
        // as in $-5.
        amount = amount - amountTemp;
        String strAmount = "$" + formatter.format(amount);
        holder.txtVwMyUnpaidsAmount.setText(strAmount);

        // The status block is hidden on every bind, so reused holders never show it.
        holder.linearLayoutStatus.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return productsList.size();
    }

    /**
     * It is non-static so it can use the adapter's activity to open assets; each holder loads the
     * regular, bold and semibold faces when it is constructed.
     */
    class ViewHolderUnpaidsProducts extends RecyclerView.ViewHolder {
        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);

        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);

        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        TextView txtVwUnpaidsLessonName, txtVwUnpaidsDate, txtVwUnpaidsPrice, txtVwUnpaidsPaid, txtVwMyUnpaidsAmount;
        LinearLayout linearLayoutStatus;
        ImageView imgVwStatus;

        /**
         * The semibold face goes on the name and the regular face on the date and money fields.
         */
        ViewHolderUnpaidsProducts(View itemView) {
            super(itemView);

            txtVwUnpaidsLessonName = itemView.findViewById(R.id.txtVwUnpaidsLessonName);
            txtVwUnpaidsLessonName.setTypeface(tfsb);

            txtVwUnpaidsDate = itemView.findViewById(R.id.txtVwUnpaidsDate);
            txtVwUnpaidsDate.setTypeface(tf);

            txtVwUnpaidsPrice = itemView.findViewById(R.id.txtVwUnpaidsPrice);
            txtVwUnpaidsPrice.setTypeface(tf);

            txtVwUnpaidsPaid = itemView.findViewById(R.id.txtVwUnpaidsPaid);
            txtVwUnpaidsPaid.setTypeface(tf);

            txtVwMyUnpaidsAmount = itemView.findViewById(R.id.txtVwMyUnpaidsAmount);
            txtVwMyUnpaidsAmount.setTypeface(tf);

            linearLayoutStatus = itemView.findViewById(R.id.linearLayoutStatus);
            imgVwStatus = itemView.findViewById(R.id.imgVwStatus);
        }
    }
}
