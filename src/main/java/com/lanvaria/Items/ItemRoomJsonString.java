/*
 * Parcelable holder for a room grid size, given as column and row counts, and its
 * ItemRoomPosiciones positions object, so the whole layout can pass through a Bundle or Intent.
 */
package com.lanvaria.Items;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemRoomJsonString implements Parcelable {

    private int cols;
    private int rows;
    private ItemRoomPosiciones itemRoomPosiciones;

    public static final Parcelable.Creator<ItemRoomJsonString> CREATOR = new Parcelable.Creator<ItemRoomJsonString>() {
        @Override
        public ItemRoomJsonString createFromParcel(Parcel parcel) {
            return new ItemRoomJsonString(parcel);
        }

        @Override
        public ItemRoomJsonString[] newArray(int size) {
            return new ItemRoomJsonString[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel_dest, int flags) {
        // Field order here must match the Parcel constructor: cols, rows, then positions.
        parcel_dest.writeInt(this.cols);
        parcel_dest.writeInt(this.rows);
        parcel_dest.writeParcelable(this.itemRoomPosiciones, flags);
    }

    /**
     * Leaves cols and rows at 0 and the positions null until the setters run.
     */
    public ItemRoomJsonString() {

    }

    private ItemRoomJsonString(Parcel in) {
        this.cols = in.readInt(); this.rows = in.readInt();
        // readParcelable needs the class loader of the nested type to rebuild it; a null positions
        // object is written and read back as null.
        this.itemRoomPosiciones = in.readParcelable(ItemRoomPosiciones.class.getClassLoader());
    }

    public int getCols() {
        return cols;
    }
    public void setCols(int cols) {
        this.cols = cols;
    }

    public int getRows() {
        return rows;
    }
    public void setRows(int rows) {
        this.rows = rows;
    }

    public ItemRoomPosiciones getItemRoomPosiciones() {
        return itemRoomPosiciones;
    }
    public void setItemRoomPosiciones(ItemRoomPosiciones itemRoomPosiciones) {
        this.itemRoomPosiciones = itemRoomPosiciones;
    }

}
