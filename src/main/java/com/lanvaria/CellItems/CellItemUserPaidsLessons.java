/*
 * Binds a list of lesson records to rows of a shared paid-and-unpaid cell layout in a
 * RecyclerView. Each holder looks up its views and loads its fonts once, when it is created. Each
 * bind then fills the row from the record at its position. The date text becomes a long Spanish
 * date, and price and amount are parsed from text. Paid is derived as price minus amount, and a
 * zero amount gives the row its settled look.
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

import com.lanvaria.Items.ItemUserUnpaidLessons;
import com.lanvaria.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CellItemUserPaidsLessons extends RecyclerView.Adapter<CellItemUserPaidsLessons.ViewHolderUserUnpaidsLessons> {

    private LayoutInflater inflater;
    Activity activity;
    private List<ItemUserUnpaidLessons> lessonsList;
    FragmentManager fm;

    /**
     * Keeps the caller's list reference, not a copy, so the item count and every bind follow the
     * list's current contents. The activity supplies the inflater, the font assets and the status
     * drawables.
     */
    public CellItemUserPaidsLessons(Activity activity, FragmentManager fm, List<ItemUserUnpaidLessons> data) {

        this.activity = activity;
        this.lessonsList = data;
        this.fm = fm;

        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolderUserUnpaidsLessons onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_paid_and_unpaid, parent, false);
        return new ViewHolderUserUnpaidsLessons(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderUserUnpaidsLessons holder, final int position) {

        Locale mLocale = new Locale("es", "PE");

        // The output holds the weekday, the day without a leading zero, the month name and the
        // full year, joined by "de". The Spanish names come out in lowercase, which is why a later
        // line raises the first letter.
        SimpleDateFormat df = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", mLocale);
        // Stored dates are expected as day/month/year text with slashes; only the output format
        // uses Spanish (Peru) names. A date in any other form is shown as received.
        SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");

        // Stays null only when the text does not match the pattern. SimpleDateFormat is lenient by
        // default, so an out-of-range day or month rolls over instead of failing.
        Date result = null;
        try {
            result = df2.parse(lessonsList.get(position).getInsDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String stringResult = result == null ? lessonsList.get(position).getInsDate() : df.format(result);

        // Upper-cases only the first character, so "lunes, ..." becomes "Lunes, ...". The date
        // text needs at least one non-space character, or substring(0, 1) throws.
        String stringResultDate = stringResult.trim().substring(0, 1).toUpperCase() + stringResult.substring(1);

        holder.txtVwUnpaidsDate.setText(stringResultDate);
        holder.txtVwUnpaidsLessonName.setText(lessonsList.get(position).getLessonName());

        // Groups thousands and keeps at most two decimals, dropping trailing zeros, with the
        // default locale's symbols. Under an English locale, 1234.5 shows as "1,234.5" and 80.0 as
        // "80".
        DecimalFormat format = new DecimalFormat("###,###.##");
        String price = format.format(Float.parseFloat(lessonsList.get(position).getPrice()));

        holder.txtVwUnpaidsPrice.setText("$"+price);

        DecimalFormat formatTotal = new DecimalFormat("###,###.##");
        // Paid is not stored but derived: price "100" with amount "40" shows "$60". Both fields
        // must be numeric text, or Float.parseFloat throws out of this bind.
        String paid = formatTotal.format(Float.parseFloat(lessonsList.get(position).getPrice()) - Float.parseFloat(lessonsList.get(position).getAmount()));

        holder.txtVwUnpaidsPaid.setText("$"+paid);

        Float amount = Float.parseFloat(lessonsList.get(position).getAmount());

        DecimalFormat formatAmount = new DecimalFormat("###,###.##");
        String amountL = formatAmount.format(Float.parseFloat(lessonsList.get(position).getAmount()));

        holder.txtVwMyUnpaidsAmount.setText("$"+amountL);

        // The Float is unboxed for a numeric test, so "0" and "0.00" both count as zero. Zero
        // gives a green marker and hides the remaining row; any other amount gives red and shows
        // it. Both branches set both views because a recycled holder keeps the previous row's
        // state.
        if (amount == 0) {
            holder.imgVwStatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.circule_color_green));
            holder.linearLayoutRemaining.setVisibility(View.GONE);
        } else {
            holder.imgVwStatus.setImageDrawable(activity.getResources().getDrawable(R.drawable.circule_color_red));
            holder.linearLayoutRemaining.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return lessonsList.size();
    }

    /**
     * Non-static, so its field initializers can read the adapter's activity. They run after
     * super(itemView) and before the constructor body, so the typefaces are ready when the views
     * are styled.
     */
    class ViewHolderUserUnpaidsLessons extends RecyclerView.ViewHolder {

        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);

        String fontOpenSansBold = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansBold);

        String fontOpenSansSemiBold = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(), fontOpenSansSemiBold);

        TextView txtVwUnpaidsLessonName, txtVwUnpaidsDate, txtVwUnpaidsPrice, txtVwUnpaidsPaid, txtVwMyUnpaidsAmount;
        ImageView imgVwStatus;
        LinearLayout linearLayoutRemaining;

        ViewHolderUserUnpaidsLessons(View itemView) {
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
