/*
 * Binds a list of lesson records to rows of the shared paid-and-unpaid cell layout for an unpaid
 * listing. Holders find their views and load their fonts once, when they are created. Each bind
 * turns the record's date text into a long Spanish date and shows price, derived paid and amount.
 * It then hides the status block, so rows carry no colour marker.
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

public class CellItemUserUnpaidsLessons extends RecyclerView.Adapter<CellItemUserUnpaidsLessons.ViewHolderUserUnpaidsLessons> {

    private LayoutInflater inflater;
    Activity activity;
    private List<ItemUserUnpaidLessons> lessonsList;
    FragmentManager fm;

    /**
     * Stores the caller's list reference; getItemCount and the binds read it directly, so changes
     * to that list show once the adapter is told to refresh.
     */
    public CellItemUserUnpaidsLessons(Activity activity, FragmentManager fm, List<ItemUserUnpaidLessons> data) {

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

        // Gives the weekday, day, month name and year in Spanish (Peru), in lowercase names; the
        // first letter is raised further down.
        SimpleDateFormat df = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", mLocale);
        // Stored dates are expected as day/month/year text with slashes; only the formatted output
        // is in Spanish (Peru). A date in any other form is shown as received.
        SimpleDateFormat df2 = new SimpleDateFormat("dd/MM/yyyy");

        Date result = null;
        // Lenient parsing, the SimpleDateFormat default, lets an out-of-range day or month roll
        // over. Only text outside the pattern leaves result null.
        try {
            result = df2.parse(lessonsList.get(position).getInsDate());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String stringResult = result == null ? lessonsList.get(position).getInsDate() : df.format(result);

        // Upper-cases only the first character, so "viernes, ..." becomes "Viernes, ...". The text
        // must hold at least one non-space character for substring(0, 1).
        String stringResultDate = stringResult.trim().substring(0, 1).toUpperCase() + stringResult.substring(1);

        holder.txtVwUnpaidsDate.setText(stringResultDate);
        holder.txtVwUnpaidsLessonName.setText(lessonsList.get(position).getLessonName());

        // Thousands are grouped and at most two decimals kept, trailing zeros dropped; with
        // English separators 3200.75 shows "3,200.75".
        DecimalFormat format = new DecimalFormat("###,###.##");
        String price = format.format(Float.parseFloat(lessonsList.get(position).getPrice()));

        holder.txtVwUnpaidsPrice.setText("$"+price);

        DecimalFormat formatTotal = new DecimalFormat("###,###.##");
        // Paid is derived: price "90" minus amount "30" shows "$60". Price and amount must be
        // numeric text, or Float.parseFloat throws out of the bind.
        String paid = formatTotal.format(Float.parseFloat(lessonsList.get(position).getPrice()) - Float.parseFloat(lessonsList.get(position).getAmount()));

        holder.txtVwUnpaidsPaid.setText("$"+paid);

        DecimalFormat formatAmount = new DecimalFormat("###,###.##");
        String amount = formatAmount.format(Float.parseFloat(lessonsList.get(position).getAmount()));

        holder.txtVwMyUnpaidsAmount.setText("$"+amount);

        // Set on every bind, and no path in this adapter makes the block visible, so it stays
        // hidden on each row of this list.
        holder.linearLayoutStatus.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return lessonsList.size();
    }

    /**
     * Non-static so its field initializers can use the adapter's activity; they run before the
     * constructor body, leaving the typefaces ready for the views.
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
        LinearLayout linearLayoutStatus;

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
            // This holder looks up the status container instead of the remaining-amount row that
            // the other adapters toggle.
            linearLayoutStatus = (LinearLayout) itemView.findViewById(R.id.linearLayoutStatus);
            imgVwStatus = (ImageView) itemView.findViewById(R.id.imgVwStatus);
        }
    }

}
