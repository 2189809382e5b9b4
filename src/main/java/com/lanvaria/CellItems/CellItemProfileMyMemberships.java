/*
 * Binds a user's memberships into rows showing the plan name, start and end dates, price and
 * sessions total. Each date arrives as yyyy-MM-dd and is rewritten in long Spanish form, such as
 * weekday, day 'de' month 'de' year. The first letter of that text is capitalised. The price is
 * formatted with grouping and two decimals and prefixed with "$". Holders load their OpenSans
 * typefaces from the adapter's activity assets, so the activity must be set before rows are
 * created.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Items.ItemMyMemberships;
import com.lanvaria.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CellItemProfileMyMemberships extends RecyclerView.Adapter<CellItemProfileMyMemberships.ViewHolderProfileMyMemberships> {
    private List<ItemMyMemberships> listMyMemberships;
    private LayoutInflater inflater;
    Activity activity;
    FragmentManager fm;

    public CellItemProfileMyMemberships(Activity activity, FragmentManager fm, List<ItemMyMemberships> listMyMemberships) {
        this.activity = activity;
        this.listMyMemberships = listMyMemberships;
        this.fm = fm;
        this.inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public CellItemProfileMyMemberships.ViewHolderProfileMyMemberships onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_profile_my_memberships, parent, false);

        return new CellItemProfileMyMemberships.ViewHolderProfileMyMemberships(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CellItemProfileMyMemberships.ViewHolderProfileMyMemberships holder, int position) {
        Log.v("BCG","CellItemProfileMyMemberships - onBindViewHolder - Begin");

        holder.txtVwNameMemberships.setText(listMyMemberships.get(position).getPlanName());

        try {
            // Parses only the date part. On ParseException the stack trace is printed and this
            // text view keeps whatever a recycled holder showed before.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf1.parse(listMyMemberships.get(position).getDateStarMembership());

            // The parsed date is rendered as yyyy/MM/dd so that the Date(String) constructor below
            // can read it back in local time.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            String dateStr =  sdf.format(date);

            Locale locale_es = new Locale("es", "ES");
            // Spanish locale gives lowercase weekday and month names, with 'de' inserted as
            // literal text between the parts.
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", locale_es);
            String date2 = sdf2.format(new Date(dateStr));

            date2 = date2.trim();
            // Capitalises only the first character, so a weekday like "lunes" becomes "Lunes"
            // while the month stays lowercase. The formatted text is never empty, so substring(0,
            // 1) is always valid.
            String substring = date2.substring(0, 1);
            String substring2 = date2.substring(1);
            substring = substring.toUpperCase();
            date2 = substring + substring2;

            holder.textViewDateStarMembership.setText(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        try {
            // The end date goes through the same steps as the start date and has the same
            // ParseException fallback.
            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
            Date date = sdf1.parse(listMyMemberships.get(position).getDateEndMembership());

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            String dateStr =  sdf.format(date);

            Locale locale_es = new Locale("es", "ES");
            SimpleDateFormat sdf2 = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", locale_es);
            String date2 = sdf2.format(new Date(dateStr));

            date2 = date2.trim();
            String substring = date2.substring(0, 1);
            String substring2 = date2.substring(1);
            substring = substring.toUpperCase();
            date2 = substring + substring2;

            holder.textViewDateEndMembership.setText(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Grouping and decimal symbols come from the default locale. With English symbols, 1234.5
        // formats as "1,234.50".
        DecimalFormat df = new DecimalFormat("###,##0.00");
        // The price string is parsed as a float. A null or non-numeric price throws an exception
        // that is not caught here and stops the bind.
        String aux = df.format(Float.parseFloat(listMyMemberships.get(position).getPriceMembership()));
        // The currency sign is fixed text added after formatting, whatever the locale.
        aux = "$"+aux;
        holder.textViewPriceMembership.setText(aux);

        holder.textViewSessionsAssists.setText(listMyMemberships.get(position).getSessionsAssistsTotal());

        Log.v("BCG","CellItemProfileMyMemberships - onBindViewHolder - End");
    }

    @Override
    public int getItemCount() {
        return listMyMemberships.size();
    }

    /**
     * An inner class, so it reads the enclosing adapter's activity to load fonts. The three
     * typefaces are built from assets for every holder.
     */
    class ViewHolderProfileMyMemberships extends RecyclerView.ViewHolder {
        TextView txtVwNameMemberships, textViewDateStarMembership, textViewDateEndMembership, textViewPriceMembership,
                textViewSessionsAssists;

        String fontOpenSans  = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),fontOpenSans);

        String fontOpenSansBold  = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(),fontOpenSansBold);

        String fontOpenSansSemiBold  = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(),fontOpenSansSemiBold);

        ViewHolderProfileMyMemberships(View itemView) {
            super(itemView);

            txtVwNameMemberships = itemView.findViewById(R.id.txtVwNameMemberships);
            // The plan name uses semi-bold and the other four fields use regular.
            txtVwNameMemberships.setTypeface(tfsb);

            textViewDateStarMembership = itemView.findViewById(R.id.textViewDateStarMembership);
            textViewDateStarMembership.setTypeface(tf);

            textViewDateEndMembership = itemView.findViewById(R.id.textViewDateEndMembership);
            textViewDateEndMembership.setTypeface(tf);

            textViewPriceMembership = itemView.findViewById(R.id.textViewPriceMembership);
            textViewPriceMembership.setTypeface(tf);

            textViewSessionsAssists = itemView.findViewById(R.id.textViewSessionsAssists);
            textViewSessionsAssists.setTypeface(tf);
        }
    }
}
