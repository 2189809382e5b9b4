/*
 * Binds a list of product records to rows of the shared paid-and-unpaid cell layout in a
 * RecyclerView. Holders find their views and load their fonts once, and each bind fills the row
 * for its position. The date text is shown as a long Spanish date, and price and paid come from
 * their own fields. The remaining amount is computed as price minus paid; it hides the remaining
 * row when it is zero. Exact text equality of paid and price picks the status colour.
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

public class CellItemUserPaidsProducts extends RecyclerView.Adapter<CellItemUserPaidsProducts.ViewHolderUnpaidsProducts> {

    private LayoutInflater inflater;
    Activity activity;
    private List<ItemUserUnpaidProducts> productsList;
    FragmentManager fm;

    /**
     * Holds the caller's list reference, so the item count and the binds follow its current
     * contents.
     */
    public CellItemUserPaidsProducts(Activity activity, FragmentManager fm, List<ItemUserUnpaidProducts> data) {

        this.activity = activity;
        this.productsList = data;
        this.fm = fm;

        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolderUnpaidsProducts onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_paid_and_unpaid, parent, false);
        return new ViewHolderUnpaidsProducts(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderUnpaidsProducts holder, final int position) {

        Locale mLocale = new Locale("es", "PE");

        // Builds weekday, day, month name and year in Spanish (Peru), whose names come out in
        // lowercase; the capitalizing step further down handles the first letter.
        SimpleDateFormat df = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", mLocale);
        // Input is expected as day/month/year text with slashes; only the output uses Spanish
        // (Peru) names. A date in any other form is shown as received.
        SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");

        Date result = null;
        try {
            // SimpleDateFormat is lenient by default, so out-of-range fields roll over rather than
            // fail. Only non-matching text leaves result null.
            result = df2.parse(productsList.get(position).getInsDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String stringResult = result == null ? productsList.get(position).getInsDate() : df.format(result);

        // Upper-cases the first character only: "jueves, ..." becomes "Jueves, ...". Empty or
        // all-space date text makes substring(0, 1) throw.
        String stringResultDate = stringResult.trim().substring(0, 1).toUpperCase() + stringResult.substring(1);

        holder.txtVwUnpaidsDate.setText(stringResultDate);
        // The product name goes into the view with the lesson-name id, because every adapter here
        // inflates the same cell layout.
        holder.txtVwUnpaidsLessonName.setText(productsList.get(position).getProductName());

        // Groups thousands and shows at most two decimals, without trailing zeros; under an
        // English locale 1234.5 prints "1,234.5".
        DecimalFormat format = new DecimalFormat("###,###.##");
        String price = format.format(Float.parseFloat(productsList.get(position).getPrice()));

        holder.txtVwUnpaidsPrice.setText("$"+price);

        DecimalFormat formatTotal = new DecimalFormat("###,###.##");
        String paid = formatTotal.format(Float.parseFloat(productsList.get(position).getPaid()));

        holder.txtVwUnpaidsPaid.setText("$"+paid);

        DecimalFormat formatAmount = new DecimalFormat("###,###.##");
        // The remaining amount is computed, not read: price "120" minus paid "45" gives 75, shown
        // as "$75". Both fields must be numeric text, or Float.parseFloat throws.
        Float amount = Float.parseFloat(productsList.get(position).getPrice()) - Float.parseFloat(productsList.get(position).getPaid());
        String amountL = formatAmount.format(amount);

        holder.txtVwMyUnpaidsAmount.setText("$"+amountL);

        // Identical price and paid texts parse to the same float and subtract to exactly zero,
        // which hides the remaining row.
        if (amount == 0) {
            holder.linearLayoutRemaining.setVisibility(View.GONE);
        } else {
            holder.linearLayoutRemaining.setVisibility(View.VISIBLE);
        }

        // Compares strings, not numbers: paid "80" against price "80.0" gives red. Matching texts
        // also give a zero amount above, so a green marker comes with the remaining row hidden.
        if (productsList.get(position).getPaid().equals(productsList.get(position).getPrice())) {
            holder.imgVwStatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.circule_color_green));
        } else {
            holder.imgVwStatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.circule_color_red));
        }
    }

    @Override
    public int getItemCount() {
        return productsList.size();
    }

    /**
     * An inner class, so its initializers can reach the adapter's activity for the assets. They
     * run before the constructor body, so the typefaces are ready when the views are styled.
     */
    class ViewHolderUnpaidsProducts extends RecyclerView.ViewHolder {

        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);

        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);

        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        TextView txtVwUnpaidsLessonName, txtVwUnpaidsDate, txtVwUnpaidsPrice, txtVwUnpaidsPaid, txtVwMyUnpaidsAmount;
        ImageView imgVwStatus;
        LinearLayout linearLayoutRemaining;

        ViewHolderUnpaidsProducts(View itemView) {
            super(itemView);

            txtVwUnpaidsLessonName = (TextView) itemView.findViewById(R.id.txtVwUnpaidsLessonName);
            txtVwUnpaidsLessonName.setTypeface(tfsb);
            txtVwUnpaidsDate = (TextView) itemView.findViewById(R.id.txtVwUnpaidsDate);
            txtVwUnpaidsDate.setTypeface(tf);
            txtVwUnpaidsPrice = (TextView) itemView.findViewById(R.id.txtVwUnpaidsPrice);
            txtVwUnpaidsPrice.setTypeface(tf);
            txtVwUnpaidsPaid = (TextView) itemView.findViewById(R.id.txtVwUnpaidsPaid);
            txtVwUnpaidsPaid.setTypeface(tf);
            txtVwMyUnpaidsAmount = (TextView) itemView.findViewById(R.id.txtVwMyUnpaidsAmount);
            txtVwMyUnpaidsAmount.setTypeface(tf);
            linearLayoutRemaining = (LinearLayout) itemView.findViewById(R.id.linearLayoutRemaining);
            imgVwStatus = (ImageView) itemView.findViewById(R.id.imgVwStatus);
        }
    }

}
