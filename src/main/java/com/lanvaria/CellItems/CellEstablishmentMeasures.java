/*
 * Spinner adapter that shows each ItemEstablishmentMeasures by its label, using the same row
 * layout for the closed spinner and for its drop-down list.
 */
package com.lanvaria.CellItems;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvaria.Items.ItemEstablishmentMeasures;
import com.lanvaria.R;

import java.util.List;

public class CellEstablishmentMeasures extends ArrayAdapter<ItemEstablishmentMeasures> {

    public CellEstablishmentMeasures(Context context, List<ItemEstablishmentMeasures> list){
        // The layout id is 0 because getView and getDropDownView are both overridden and inflate
        // their own layout through initView.
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){return initView(position,convertView,parent); }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent){return initView(position,convertView,parent); }

    private View initView(int position, View convertView, ViewGroup parent){
        Log.v("BCG","CellEstablishmentMeasures - initView - Begin");
        // A recycled row is reused as it is; a new row is inflated only when convertView is null.
        if(convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_item_establishment_measures,parent,false);
        }

        TextView vwNameLabel = (TextView) convertView.findViewById(R.id.txtVwNameLabel);

        ItemEstablishmentMeasures measures = getItem(position);

        // For a null item the label is not set, so a recycled row keeps its earlier text.
        if(measures!=null){
            vwNameLabel.setText(measures.getLabel());

        }
        Log.v("BCG","CellEstablishmentMeasures - initView - End");
        return convertView;
    }
}
