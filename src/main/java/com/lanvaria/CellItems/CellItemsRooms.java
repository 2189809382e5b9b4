/*
 * Supplies room items to a spinner-style view, showing each room's name in the cell_item_rooms
 * layout for both the selected view and the drop-down list.
 */
package com.lanvaria.CellItems;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lanvaria.Items.ItemFilterRooms;
import com.lanvaria.R;

import java.util.ArrayList;

public class CellItemsRooms extends ArrayAdapter<ItemFilterRooms> {

    public CellItemsRooms(Activity context, ArrayList<ItemFilterRooms> listRooms) {
        // Resource id 0 is passed because initView inflates the row itself instead of letting
        // ArrayAdapter do it.
        super(context, 0, listRooms);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return initView(position, convertView, parent);
    }

    private View initView(int position, View convertView, ViewGroup parent) {

        // Recycled rows are reused as they are; when getItem returns null, the name view keeps its
        // previous text.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.cell_item_rooms, parent, false);
        }

        TextView tvName = convertView.findViewById(R.id.text_view_name_rooms);
        ItemFilterRooms itemRooms = getItem(position);

        if (itemRooms != null) {
            tvName.setText(itemRooms.getName());
        }

        return convertView;
    }
}
