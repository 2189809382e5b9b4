/*
 * Feeds a RecyclerView with one row per unpaid membership in the list passed to the constructor,
 * using the shared cell_item_paid_and_unpaid row layout. onCreateViewHolder inflates a row, and
 * the inner holder looks up its text views and sets their fonts once. onBindViewHolder then fills
 * them for a position: the entry date reformatted into a long Spanish form, the lesson name, and
 * the price, paid and amount values, each shown as a dollar figure. The list is kept by reference,
 * so getItemCount and binding read whatever it holds at the time of the call.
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

import com.lanvaria.Items.ItemUnpaidsMemberships;
import com.lanvaria.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CellItemUserUnpaidsMemberships extends RecyclerView.Adapter<CellItemUserUnpaidsMemberships.ViewHolderUnpaidsMemberships> {

    Activity activity;
    /**
     * Positions given to onBindViewHolder index straight into this list, so it must not shrink
     * without the adapter being notified.
     */
    private List<ItemUnpaidsMemberships> membershipsList;
    private LayoutInflater inflater;
    FragmentManager fm;

    public CellItemUserUnpaidsMemberships(Activity activity, FragmentManager fm, List<ItemUnpaidsMemberships> membershipsList) {
        this.activity = activity;
        this.membershipsList = membershipsList;
        this.fm = fm;
        // The inflater is built once from the activity and reused for every row that
        // onCreateViewHolder creates.
        inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public ViewHolderUnpaidsMemberships onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; the parent is passed
        // only so the row's layout params resolve against it.
        View view = inflater.inflate(R.layout.cell_item_paid_and_unpaid, parent, false);
        return new ViewHolderUnpaidsMemberships(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderUnpaidsMemberships holder, int position) {

        Locale spanish = new Locale("es", "PE");
        // The es-PE locale makes weekday and month names come out in Spanish and in lowercase,
        // following the pattern weekday, d de month de yyyy.
        SimpleDateFormat postFormater = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", spanish);
        String newDateStr = null;

        // getInsDate is expected as day/month/year separated by slashes. This parser uses the
        // device's default locale. A date in any other form is shown as received.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        Date d = null;
        try {
            // SimpleDateFormat is lenient by default, so out-of-range parts such as day 32 roll
            // over into the next month instead of failing; only a ParseException leaves d null.
            d = sdf.parse(membershipsList.get(position).getInsDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // If parsing failed, the raw string is used, so the row still shows the date text.
        newDateStr = d == null ? membershipsList.get(position).getInsDate() : postFormater.format(d);

        newDateStr = newDateStr.trim();
        // The first character is capitalised because the Spanish weekday starts in lowercase; this
        // needs at least one character after trimming, or substring(0, 1) throws.
        newDateStr = newDateStr.substring(0, 1).toUpperCase() + newDateStr.substring(1);

        holder.txtVwUnpaidsDate.setText(newDateStr);



        holder.txtVwUnpaidsLessonName.setText(membershipsList.get(position).getLessonName());

        //El precio que se paga por la(s) clase(s)
        float price = Float.parseFloat(membershipsList.get(position).getPrice());
        // The pattern groups thousands and keeps at most two decimals with no trailing zeros,
        // using the device locale's symbols: 1500 shows as $1,500 and 12.5 as $12.5 in an English
        // locale.
        DecimalFormat formatter = new DecimalFormat("###,###.##");
        String strPrice = "$" + formatter.format(price);
        holder.txtVwUnpaidsPrice.setText(strPrice);

        //Este es el pago a cuenta de este membership.
        float paid = Float.parseFloat(membershipsList.get(position).getPaid());
        formatter = new DecimalFormat("###,###.##");
        String strPaid = "$" + formatter.format(paid);
        holder.txtVwUnpaidsPaid.setText(strPaid);

        // Amount is read as given by the item rather than worked out from price and paid.
        float amount = Float.parseFloat(membershipsList.get(position).getAmount());
        formatter = new DecimalFormat("###,###.##");
        String strAmount = "$" + formatter.format(amount);
        holder.txtVwMyUnpaidsAmount.setText(strAmount);

        // The status block of the shared row layout is hidden on every bind, so recycled rows
        // never show it.
        holder.linearLayoutStatus.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return membershipsList.size();
    }

    /**
     * It is an inner, non-static class so it can reach the adapter's activity for its assets;
     * every new holder loads the three OpenSans typefaces when it is constructed.
     */
    class ViewHolderUnpaidsMemberships extends RecyclerView.ViewHolder {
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
         * The views are looked up once per holder, so binding only sets text. The lesson name gets
         * the semibold face and the other text views the regular one.
         */
        ViewHolderUnpaidsMemberships(View itemView) {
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
