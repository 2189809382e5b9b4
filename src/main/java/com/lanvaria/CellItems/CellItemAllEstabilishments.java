/*
 * Lists the establishments held in ItemLogin entries and switches the app to the one the user
 * taps. Each row shows the name and a logo: the logo is loaded and made round through Picasso with
 * CircleTransform, or the bundled logo is used when the URL is empty. A tap copies the entry's ids
 * and status flags into an Establishment and passes it to PreferencesEstablishment. It then starts
 * MainActivity with the establishment id as the idBranchOffice extra and finishes the current
 * screen.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Functionality.CircleTransform;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.Items.ItemLogin;
import com.lanvaria.Models.Establishment;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CellItemAllEstabilishments extends RecyclerView.Adapter<CellItemAllEstabilishments.ViewHolderEstablishments> {

    FragmentManager fm;
    Activity activity;
    private ArrayList<ItemLogin> listEstablishments;
    private LayoutInflater inflater;

    public CellItemAllEstabilishments(Activity activity, FragmentManager fm, ArrayList<ItemLogin> listEstablishments) {
        this.activity = activity;
        this.listEstablishments = listEstablishments;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public ViewHolderEstablishments onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_list_all_establishments,parent,false);
        return new ViewHolderEstablishments(view);
    }

    @Override
    public void onBindViewHolder(ViewHolderEstablishments holder, final int position) {
        Log.v("BCG","CellEstablishmentAllEstablishments - onBindViewHolder - Begin");
        // getLogoEstablishment must not be null, because isEmpty is called on it. An empty string
        // selects the bundled drawable, which also replaces any image a recycled holder was
        // showing.
        if (listEstablishments.get(position).getLogoEstablishment().isEmpty()){
            holder.idImagen.setImageResource(R.drawable.logo);
        }else{
            // Picasso loads the image asynchronously, and CircleTransform reshapes the bitmap
            // before it is set on idImagen.
            Picasso.with(activity).load(listEstablishments.get(position).getLogoEstablishment())
                    .transform(new CircleTransform())
                    .into(holder.idImagen);
        }

        holder.idNombre.setText(listEstablishments.get(position).getEstablishmentName());
        holder.cardVwCellItemVisita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fields are copied from the tapped entry; shareBD is fixed to "N" rather than
                // taken from the entry.
                Establishment establishment = new Establishment();
                establishment.setId(listEstablishments.get(position).getEstablishmentId());
                establishment.setName(listEstablishments.get(position).getEstablishmentName());
                establishment.setOrganizationId(listEstablishments.get(position).getOrganizationId());
                establishment.setShareBD("N");
                establishment.setStatusModeCine(listEstablishments.get(position).getStatusModeCine());
                establishment.setStatusModeCine(listEstablishments.get(position).getStatusModeCine());
                establishment.setStatusWaitingList(listEstablishments.get(position).getStatusWaitingList());
                establishment.setStatusOnsitePaymentMembership(listEstablishments.get(position).getStatusOnsitePaymentMembership());

                Context context = activity.getApplicationContext();
                // The establishment is handed to PreferencesEstablishment with the application
                // context before MainActivity is started.
                PreferencesEstablishment preferencesEstablishment = new PreferencesEstablishment(context, establishment);
                Intent intent = new Intent(activity, MainActivity.class);
                intent.putExtra("idBranchOffice", listEstablishments.get(position).getEstablishmentId());
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(intent);
                // Finishing closes this list screen after MainActivity has been launched.
                activity.finish();
            }
        });
        Log.v("BCG","CellEstablishmentAllEstablishments - onBindViewHolder - End");
    }

    @Override
    public int getItemCount() {
        return listEstablishments.size();
    }

    /**
     * Inner class so its field initializer can load the regular OpenSans face from the adapter's
     * activity. The initializer runs before the constructor body, which applies the face to the
     * name.
     */
    class ViewHolderEstablishments extends RecyclerView.ViewHolder{
        TextView idNombre;
        ImageView idImagen;
        CardView cardVwCellItemVisita;
        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);

        ViewHolderEstablishments(View itemView) {
            super(itemView);
            idNombre = (TextView) itemView.findViewById(R.id.idNombre);
            idNombre.setTypeface(tf); //Fuente
            idImagen = (ImageView) itemView.findViewById(R.id.idImagen);
            cardVwCellItemVisita = (CardView)itemView.findViewById(R.id.cardVwCellItemVisita);
        }
    }

}
