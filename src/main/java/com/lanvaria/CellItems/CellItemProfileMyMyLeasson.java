/*
 * Binds a user's unpaid lessons into rows showing the lesson name, start and end times, date,
 * instructor and sale name. The times and text fields are shown exactly as received. The lesson
 * date is rewritten in long Spanish form with its first letter capitalised. Holders load their
 * OpenSans typefaces from the adapter's activity assets.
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

import com.lanvaria.Items.ItemUserUnpaidLesson;
import com.lanvaria.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CellItemProfileMyMyLeasson extends RecyclerView.Adapter<CellItemProfileMyMyLeasson.ViewHolderProfileMyLeasson> {
    private List<ItemUserUnpaidLesson> listMyUserUnpaidLessons;
    private LayoutInflater inflater;
    Activity activity;
    FragmentManager fm;

    public CellItemProfileMyMyLeasson(Activity activity, FragmentManager fm, List<ItemUserUnpaidLesson> listMyUserUnpaidLessons) {
        this.activity = activity;
        this.listMyUserUnpaidLessons = listMyUserUnpaidLessons;
        this.fm = fm;
        this.inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public ViewHolderProfileMyLeasson onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_profile_my_unpaid_lessons, parent, false);

        return new ViewHolderProfileMyLeasson(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderProfileMyLeasson holder, int position) {
        Log.v("BCG","CellItemProfileMyLesson - onBindViewHolder - Begin");


        holder.txtVwMyUnpaidLessonsName.setText(listMyUserUnpaidLessons.get(position).getLessonName());

        // Start and end times are set as received, with no parsing or formatting.
        holder.txtVwMyUnpaidLessonsStartTime.setText(listMyUserUnpaidLessons.get(position).getStartTime());
        holder.txtVwMyUnpaidLessonsEndTime.setText(listMyUserUnpaidLessons.get(position).getEndTime());

        Locale locale_es = new Locale("es", "ES");
        SimpleDateFormat sdf = new SimpleDateFormat("EEEE, d 'de' MMMM 'de' yyyy", locale_es);
        // The deprecated Date(String) constructor parses the raw value in local time. A string it
        // cannot read throws IllegalArgumentException, which is not caught, so this field depends
        // on the server's date form.
        String date2 = sdf.format(new Date(listMyUserUnpaidLessons.get(position).getDateLesson()));
        date2 = date2.trim();
        // Capitalises the first character of the Spanish text, for example "martes, ..." becomes
        // "Martes, ...". The formatted output is never empty, so the substring is valid.
        String substring = date2.substring(0, 1);
        String substring2 = date2.substring(1);
        substring = substring.toUpperCase();
        date2 = substring + substring2;

        holder.txtVwMyUnpaidLessonsDate.setText(date2);
        holder.txtVwMyUnpaidLessonsInstructor.setText(listMyUserUnpaidLessons.get(position).getInstructor());

        holder.txtVwMyUnpaidLessonsNameSale.setText(listMyUserUnpaidLessons.get(position).getName());

        Log.v("BCG","CellItemProfileMyLesson - onBindViewHolder - End");
    }

    @Override
    public int getItemCount() {
        return listMyUserUnpaidLessons.size();
    }

    /**
     * An inner class that loads its three typefaces from the enclosing adapter's activity each
     * time a holder is created.
     */
    class ViewHolderProfileMyLeasson extends RecyclerView.ViewHolder {
        TextView txtVwMyUnpaidLessonsName, txtVwMyUnpaidLessonsStartTime, txtVwMyUnpaidLessonsEndTime,
                txtVwMyUnpaidLessonsDate, txtVwMyUnpaidLessonsInstructor, txtVwMyUnpaidLessonsNameSale;

        String fontOpenSans  = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),fontOpenSans);

        String fontOpenSansBold  = "fonts/OpenSans/OpenSans-Bold.ttf";
        Typeface tfb = Typeface.createFromAsset(activity.getAssets(),fontOpenSansBold);

        String fontOpenSansSemiBold  = "fonts/OpenSans/OpenSans-SemiBold.ttf";
        Typeface tfsb = Typeface.createFromAsset(activity.getAssets(),fontOpenSansSemiBold);

        ViewHolderProfileMyLeasson(View itemView) {
            super(itemView);

            txtVwMyUnpaidLessonsName = itemView.findViewById(R.id.txtVwMyUnpaidLessonsName);
            // The lesson name uses semi-bold and the remaining fields use regular.
            txtVwMyUnpaidLessonsName.setTypeface(tfsb);

            txtVwMyUnpaidLessonsStartTime = itemView.findViewById(R.id.txtVwMyUnpaidLessonsStartTime);
            txtVwMyUnpaidLessonsStartTime.setTypeface(tf);

            txtVwMyUnpaidLessonsEndTime = itemView.findViewById(R.id.txtVwMyUnpaidLessonsEndTime);
            txtVwMyUnpaidLessonsEndTime.setTypeface(tf);

            txtVwMyUnpaidLessonsDate = itemView.findViewById(R.id.txtVwMyUnpaidLessonsDate);
            txtVwMyUnpaidLessonsDate.setTypeface(tf);

            txtVwMyUnpaidLessonsInstructor = itemView.findViewById(R.id.txtVwMyUnpaidLessonsInstructor);
            txtVwMyUnpaidLessonsInstructor.setTypeface(tf);

            txtVwMyUnpaidLessonsNameSale = itemView.findViewById(R.id.txtVwMyUnpaidLessonsNameSale);
            txtVwMyUnpaidLessonsNameSale.setTypeface(tf);
        }
    }
}
