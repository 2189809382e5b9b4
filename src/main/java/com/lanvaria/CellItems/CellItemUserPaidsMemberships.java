/*
 * Binds a list of membership records to rows of the shared paid-and-unpaid cell layout in a
 * RecyclerView. Holders find their views and load their fonts once. Each bind reads the record at
 * its position and shows its date as a long Spanish date. Price, paid and amount are formatted
 * from their own text fields, all three as stored. Two separate checks then style the row: a zero
 * amount hides the remaining row, and exact text equality of paid and price picks the status
 * colour.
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

import com.lanvaria.Items.ItemUnpaidsMemberships;
import com.lanvaria.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CellItemUserPaidsMemberships extends RecyclerView.Adapter<CellItemUserPaidsMemberships.ViewHolderUnpaidsMemberships> {

    private LayoutInflater inflater;
    Activity activity;
    private List<ItemUnpaidsMemberships> membershipsList;
    FragmentManager fm;

    /**
     * Stores the given list reference, so getItemCount and the binds see later changes made to
     * that same list.
     */
    public CellItemUserPaidsMemberships(Activity activity, FragmentManager fm, List<ItemUnpaidsMemberships> data) {

        this.activity = activity;
        this.membershipsList = data;
        this.fm = fm;

        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolderUnpaidsMemberships onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_paid_and_unpaid, parent, false);
        return new ViewHolderUnpaidsMemberships(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderUnpaidsMemberships holder, final int position) {

        Locale mLocale = new Locale("es", "PE");

        // The output holds the weekday, day, month name and year in Spanish (Peru). Those names
        // come out in lowercase, and a later line capitalizes only the first letter.
        SimpleDateFormat df = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", mLocale);
        // Input dates are expected as day/month/year text with slashes; output names are Spanish
        // (Peru). A date in any other form is shown as received.
        SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");

        Date result = null;
        try {
            // Parsing is lenient by default, so an out-of-range day or month rolls over rather
            // than raising ParseException. Only text that does not fit the pattern leaves result
            // null.
            result = df2.parse(membershipsList.get(position).getInsDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String stringResult = result == null ? membershipsList.get(position).getInsDate() : df.format(result);

        // Raises just the first character, so "martes, ..." becomes "Martes, ...". The date text
        // must hold at least one non-space character, or substring(0, 1) throws.
        String stringResultDate = stringResult.trim().substring(0, 1).toUpperCase() + stringResult.substring(1);

        holder.txtVwUnpaidsDate.setText(stringResultDate);
        holder.txtVwUnpaidsLessonName.setText(membershipsList.get(position).getLessonName());

        // Groups thousands and keeps up to two decimals, dropping trailing zeros. With English
        // separators, 2500 shows as "2,500" and 99.5 as "99.5".
        DecimalFormat format = new DecimalFormat("###,###.##");
        String price = format.format(Float.parseFloat(membershipsList.get(position).getPrice()));

        holder.txtVwUnpaidsPrice.setText("$"+price);

        DecimalFormat formatTotal = new DecimalFormat("###,###.##");
        // Paid is read from its own field, not derived from price and amount.
        String paid = formatTotal.format(Float.parseFloat(membershipsList.get(position).getPaid()));

        holder.txtVwUnpaidsPaid.setText("$"+paid);

        DecimalFormat formatAmount = new DecimalFormat("###,###.##");
        // Price, paid and amount must each be numeric text. Float.parseFloat throws
        // NumberFormatException on anything else, and the bind stops there.
        Float amount = Float.parseFloat(membershipsList.get(position).getAmount());
        String amountL = formatAmount.format(amount);

        holder.txtVwMyUnpaidsAmount.setText("$"+amountL);

        // A zero amount, written "0" or "0.00", hides the remaining row. Each branch sets the
        // visibility because holders are reused across rows.
        if (amount == 0) {
            holder.linearLayoutRemaining.setVisibility(View.GONE);
        } else {
            holder.linearLayoutRemaining.setVisibility(View.VISIBLE);
        }

        // Compares the raw texts, not numbers: paid "150" against price "150" gives green, but
        // "150.00" against "150" gives red. This test is separate from the amount test, so a row
        // with a zero amount can still show red.
        if (membershipsList.get(position).getPaid().equals(membershipsList.get(position).getPrice())) {
            holder.imgVwStatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.circule_color_green));
        } else {
            holder.imgVwStatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.circule_color_red));
        }
    }

    @Override
    public int getItemCount() {
        return membershipsList.size();
    }

    class ViewHolderUnpaidsMemberships extends RecyclerView.ViewHolder {

        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);

        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);

        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        TextView txtVwUnpaidsLessonName, txtVwUnpaidsDate, txtVwUnpaidsPrice, txtVwUnpaidsPaid, txtVwMyUnpaidsAmount;
        ImageView imgVwStatus;
        LinearLayout linearLayoutRemaining;

        ViewHolderUnpaidsMemberships(View itemView) {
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
