/*
 * Adapts a list of discipline filter items to an AdapterView with a drop-down, such as a spinner.
 * Each discipline's name is shown in the closed view and in the drop-down, and both go through one
 * initView so they look the same.
 */
package com.lanvaria.CellItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvaria.Items.ItemFilterDisciplines;
import com.lanvaria.R;

import java.util.ArrayList;

public class CellItemsDisciplines extends ArrayAdapter<ItemFilterDisciplines> {


    public CellItemsDisciplines(Context context, ArrayList<ItemFilterDisciplines> listDiscipline){
        // The resource id 0 tells ArrayAdapter there is no default layout, since initView always
        // supplies the view itself.
        super(context,0,listDiscipline);
    }
    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        return initView(position,convertView,parent);
    }

    @Override
    public View getDropDownView( int position,  View convertView,  ViewGroup parent) {
        return initView(position,convertView,parent);
    }
    /**
     * Inflates cell_item_disciplines only when there is no recycled view to reuse, then writes the
     * item's name. When getItem returns null the text view is left as it was.
     */
    private View initView( int position,  View convertView,  ViewGroup parent){
        if(convertView== null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_item_disciplines,parent,false);
        }
        TextView nameDisciplines=convertView.findViewById(R.id.text_view_name_disciplines);

        ItemFilterDisciplines itemDisciplines = getItem(position);
        if(itemDisciplines!=null){
            nameDisciplines.setText(itemDisciplines.getName());

        }
        return convertView;
    }
}
