/*
 * Lists branches from ItemLogin entries and opens the registration fragment for the one tapped.
 * Each row shows the name and either a round logo loaded through Picasso or the bundled logo when
 * the URL is empty. A tap puts the establishment id in a Bundle under idEstablishment. It then
 * swaps FragmentReg into containerLogin through the FragmentManager given to the constructor and
 * adds the step to the back stack. The activity is kept in a static field that the static
 * ViewHolderBranch reads to load its font.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Functionality.CircleTransform;
import com.lanvaria.Items.ItemLogin;
import com.lanvaria.Layouts.Fragments.Inicio.FragmentReg;
import com.lanvaria.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class CellItemBranch extends RecyclerView.Adapter<CellItemBranch.ViewHolderBranch> {

    FragmentManager fm;
    /**
     * Static so the static ViewHolderBranch can read it. Each new adapter overwrites it, so
     * holders use the most recently constructed adapter's activity, and it must be set before any
     * holder is created.
     */
    public static Activity activity;
    private ArrayList<ItemLogin> listBranch;
    private LayoutInflater inflater;

    public CellItemBranch(Activity activity, FragmentManager fm, ArrayList<ItemLogin> listEstablishments) {
        CellItemBranch.activity = activity;
        this.listBranch = listEstablishments;
        this.fm = fm;
        inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public ViewHolderBranch onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_list_branch,parent,false);
        return new ViewHolderBranch(view);
    }

    @Override
    public void onBindViewHolder(@NonNull CellItemBranch.ViewHolderBranch branch, final int position) {
        Log.v("BCG","CellEstablishmentBranch - onBindViewHolder - Begin");
        // isEmpty requires a non-null logo string; an empty one selects the bundled drawable and
        // clears any image a recycled holder showed.
        if (listBranch.get(position).getLogoEstablishment().isEmpty()){
            branch.idImagen.setImageResource(R.drawable.logo);
        }else{
            Picasso.with(activity).load(listBranch.get(position).getLogoEstablishment())
                    .transform(new CircleTransform())
                    .into(branch.idImagen);
        }
        branch.idNombre.setText(listBranch.get(position).getEstablishmentName());
        branch.cardVwCellItemVisita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a new FragmentReg for this row's establishment id.
                goFragmentReg(listBranch.get(position).getEstablishmentId());
            }
        });
        Log.v("BCG","CellEstablishmentBranch - onBindViewHolder - End");
    }

    @Override
    public int getItemCount() {
        return listBranch.size();
    }

    private void goFragmentReg(String idEstab){
        Log.v("BCG","CellEstablishmentBranch - goFragmentReg - Begin");
        Bundle bundle = new Bundle();
        FragmentTransaction ft;
        bundle.putString("idEstablishment",idEstab);
        FragmentReg fragmentReg = FragmentReg.newInstance(bundle);
        //Añadimos el fragment al contenedor
        ft = fm.beginTransaction();
        // replace removes whatever fragment is in containerLogin; addToBackStack(null) lets Back
        // reverse the replace and show the branch list again.
        ft.replace(R.id.containerLogin, fragmentReg);
        ft.addToBackStack(null);
        // commit schedules the transaction rather than running it at once, and it throws if called
        // after the host has saved its state.
        ft.commit();
        Log.v("BCG","CellEstablishmentBranch - goFragmentReg - End");
    }

    static class ViewHolderBranch extends RecyclerView.ViewHolder{
        TextView idNombre;
        ImageView idImagen;
        CardView cardVwCellItemVisita;
        String fontOpenSans = "fonts/OpenSans/OpenSans-Regular.ttf";
        /**
         * Reads the static activity when the holder is created, so each holder loads its own copy
         * of the font from assets.
         */
        Typeface tf = Typeface.createFromAsset(activity.getAssets(), fontOpenSans);

        ViewHolderBranch(View itemView) {
            super(itemView);
            idNombre = (TextView) itemView.findViewById(R.id.idNombre);
            idNombre.setTypeface(tf); //Fuente
            idImagen = (ImageView) itemView.findViewById(R.id.idImagen);
            cardVwCellItemVisita = (CardView)itemView.findViewById(R.id.cardVwCellItemVisita);
        }
    }

}
