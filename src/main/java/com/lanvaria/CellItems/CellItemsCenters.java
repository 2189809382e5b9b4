/*
 * Adapts a list of center filter items to an AdapterView with a drop-down, such as a spinner. Both
 * the closed selection and each drop-down entry show the center's name through one shared builder,
 * using the cell_item_disciplines layout.
 */
package com.lanvaria.CellItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvaria.Items.ItemFilterCenters;
import com.lanvaria.R;

import java.util.ArrayList;

public class CellItemsCenters extends ArrayAdapter<ItemFilterCenters> {

    public CellItemsCenters(Context context, ArrayList<ItemFilterCenters> listCenters){
        // The layout resource passed is 0 because initView inflates its own layout and never
        // relies on ArrayAdapter's default view creation.
        super(context,0,listCenters);
    }

    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        return  initView(position,convertView,parent);
    }

    @Override
    public View getDropDownView( int position,  View convertView,  ViewGroup parent) {
        return initView(position,convertView,parent);
    }
    /**
     * Reuses convertView when the widget supplies one and inflates only when it is null. The name
     * is set only for a non-null item, so a recycled view keeps its old text if getItem returns
     * null.
     */
    private View initView( int position, View convertView,  ViewGroup parent){
        if(convertView== null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_item_disciplines,parent,false);
        }

        TextView nameCenter=convertView.findViewById(R.id.text_view_name_disciplines);

        ItemFilterCenters itemCenters = getItem(position);
        if(itemCenters!=null){
            nameCenter.setText(itemCenters.getName());

        }
        return convertView;
    }
}
