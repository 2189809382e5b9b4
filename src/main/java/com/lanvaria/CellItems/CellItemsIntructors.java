/*
 * Adapts a list of instructor filter items to an AdapterView with a drop-down, such as a spinner.
 * Each instructor's name is shown from the cell_item_intructors layout, and the closed view and
 * drop-down rows are built the same way through initView.
 */
package com.lanvaria.CellItems;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvaria.Items.ItemFilterInstructors;
import com.lanvaria.R;

import java.util.ArrayList;

public class CellItemsIntructors extends ArrayAdapter<ItemFilterInstructors> {

    public CellItemsIntructors(Context context, ArrayList<ItemFilterInstructors> listInstructors){
        // Passing 0 as the resource works because both getView and getDropDownView are overridden
        // to inflate the layout themselves.
        super(context,0,listInstructors);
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
     * A recycled convertView is reused, and a new row is inflated only when it is null. The name
     * comes from getInstructorName, and a null item leaves the text untouched.
     */
    private View initView( int position, View convertView,  ViewGroup parent){
        if(convertView== null){
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_item_intructors,parent,false);
        }

        TextView nameInstructor=convertView.findViewById(R.id.text_view_name);

        ItemFilterInstructors  itemInstructors = getItem(position);
        if(itemInstructors!=null){
            nameInstructor.setText(itemInstructors.getInstructorName());

        }
        return convertView;
    }
}
