/*
 * Lists the branches a user can enter, showing each one's logo and establishment name, and on tap
 * switches the app into that branch. The tap handler copies the row's ItemLogin into a fresh User
 * and Establishment and passes them to the preference classes. It then pulls a public key out of
 * the row's credentials JSON, cancels the dialog that hosts the list, and restarts MainActivity in
 * a cleared task. The static activity field is shared with the view holder, which loads its font
 * from it. So an adapter must be constructed before any holder is created.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanvaria.Functionality.CircleTransform;
import com.lanvaria.Inicio.MainActivity;
import com.lanvaria.Items.ItemLogin;
import com.lanvaria.Models.Establishment;
import com.lanvaria.Models.User;
import com.lanvaria.R;
import com.lanvaria.SharedPreferences.PreferencesEstablishment;
import com.lanvaria.SharedPreferences.PreferencesUser;
import com.lanvaria.WebServices.Getters.GetKushkiCredentials;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CellItemBranchByUser extends RecyclerView.Adapter<CellItemBranchByUser.ViewHolderBranch>{

    private ArrayList<ItemLogin> listBranch;
    private LayoutInflater inflater;
    /**
     * Static, so every constructor call overwrites it and all adapters and holders see the most
     * recently passed activity; the static nested holder has no other way to reach it.
     */
    static Activity activity;
    FragmentManager fm;
    /**
     * Dialog showing this list; the tap handler cancels it before restarting the main screen.
     */
    private Dialog dialogBefore;

    public CellItemBranchByUser(Activity activity, ArrayList<ItemLogin> listBranch, Dialog dialogBefore){
        this.activity = activity;
        this.listBranch = listBranch;
        this.dialogBefore = dialogBefore;
        this.inflater = LayoutInflater.from(activity);
    }

    @NonNull
    @Override
    public ViewHolderBranch onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.cell_item_list_branch_by_user, parent, false);

        return new ViewHolderBranch(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderBranch holder, int position) {
        Log.v("BCG","CellEstablishmentBranchByUser - onBindViewHolder - Begin");

        // The logo must not be null, since isEmpty is called on it; an empty string falls back to
        // the bundled logo drawable.
        String logo = listBranch.get(position).getLogoEstablishment();
        if (logo.isEmpty()){
            holder.idImagen.setImageResource(R.drawable.logo);
        }else{
            // Picasso fetches the logo, scales it to 500x500, runs it through CircleTransform and
            // loads the result into the row's image.
            Picasso.with(activity.getApplicationContext()).load(logo).resize(500, 500).transform(new CircleTransform()).into(holder.idImagen);
        }
        holder.idNombre.setText(listBranch.get(position).getEstablishmentName());

        // The listener captures this bind's position, and every field below is read from the row
        // at that index when the card is tapped.
        holder.cardVwCellItemVisita.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Started before any row data is stored; nothing in this handler waits for or
                // reads its outcome.
                GetKushkiCredentials webKushki = new GetKushkiCredentials(activity);
                webKushki.execute();

                // The user fields are copied one by one from the row into a new User object.
                User user = new User();
                user.setId(listBranch.get(position).getIdUser());
                user.setDni(listBranch.get(position).getDni());
                user.setName(listBranch.get(position).getName());
                user.setLastName(listBranch.get(position).getLastname());
                user.setCellPhone(listBranch.get(position).getCellphone());
                user.setBirthDate(listBranch.get(position).getBirthDate());
                user.setGender(listBranch.get(position).getGender());
                user.setPhoto(listBranch.get(position).getPhoto());
                user.setEmail(listBranch.get(position).getEmail());

                PreferencesUser obPrefUser = new PreferencesUser(activity.getApplicationContext(), user);

                Establishment est = new Establishment();
                est.setId(listBranch.get(position).getEstablishmentId());
                est.setOrganizationId(listBranch.get(position).getOrganizationId());
                est.setName(listBranch.get(position).getEstablishmentName());
                est.setPlatform(listBranch.get(position).getPlatform());
                est.setCurrency(listBranch.get(position).getCurrency());
                est.setCurrencyPayu(listBranch.get(position).getCurrencyPayu());
                est.setCurrencyStripe(listBranch.get(position).getCurrencyStripe());
                est.setShareBD(listBranch.get(position).getShareBd());
                est.setStatusWaitingList(listBranch.get(position).getStatusWaitingList());
                est.setStatusModeCine(listBranch.get(position).getStatusModeCine());
                est.setStatusRecurrentClient(listBranch.get(position).getStatusRecurrentClients());
                est.setStatusOnsitePaymentMembership(listBranch.get(position).getStatusOnsitePaymentMembership());

                // Kept in a variable because the credential loop below writes a key through it.
                PreferencesEstablishment obPrefEstab = new PreferencesEstablishment(activity.getApplicationContext(), est);

                try {
                    // The credentials must be a JSON array string. A parse failure, or an entry
                    // missing "origin", "keys" or "publicKey", throws JSONException, which is
                    // logged and ends the loop. Even then, the dialog is still cancelled and the
                    // main screen restarted.
                    JSONArray arrayCredentials = new JSONArray(listBranch.get(position).getCredentials());
                    for (int i = 0, size = arrayCredentials.length(); i < size; i++) {
                        JSONObject objectInArray = arrayCredentials.getJSONObject(i);

                        // toString makes a numeric origin 1 and a string "1" compare equal. For
                        // example, [{"origin":1,"keys":{"publicKey":"pk"}}] stores "pk". If
                        // several entries match, the last one's key is the one left written.
                        String origin = objectInArray.get("origin").toString();

                        if (origin.equals("1")) {
                            String publicKey   = objectInArray.getJSONObject("keys").get("publicKey").toString();
                            obPrefEstab.setCredentialKushki(publicKey);
                        }

                    }
                }catch (JSONException ex){
                    Log.e("CellItemBranchByUser", ex.getMessage());
                }

                // The list dialog is closed before this activity is finished and replaced.
                dialogBefore.cancel();

                Intent refresh = new Intent(activity, MainActivity.class);
                // CLEAR_TASK together with NEW_TASK empties the existing task, so MainActivity
                // starts as its only activity; finish then also ends the current one.
                refresh.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                activity.startActivity(refresh);
                activity.finish();
            }
        });
    }

    @Override
    public int getItemCount() {
        return listBranch.size();
    }

    /**
     * Static nested class, which is why it reads the static activity field instead of an adapter
     * instance.
     */
    static class ViewHolderBranch extends RecyclerView.ViewHolder{
        String fontOpenSans  = "fonts/OpenSans/OpenSans-Regular.ttf";
        /**
         * Built from assets each time a holder is created, and it fails if the activity field has
         * not yet been set.
         */
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),fontOpenSans);

        TextView idNombre;
        ImageView idImagen;
        CardView cardVwCellItemVisita;

        ViewHolderBranch(View itemView) {
            super(itemView);
            idNombre =  itemView.findViewById(R.id.idNombre);
            idNombre.setTypeface(tf);

            idImagen = itemView.findViewById(R.id.idImagen);

            cardVwCellItemVisita = itemView.findViewById(R.id.cardVwCellItemVisita);
        }
    }
}
