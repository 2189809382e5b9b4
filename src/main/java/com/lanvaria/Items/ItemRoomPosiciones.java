/*
 * Carries one grid position, with int x, y and number and a String type, between Android
 * components by flattening it into a Parcel and rebuilding it through CREATOR.
 */
package com.lanvaria.Items;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable seat of a room grid. Fields are written and read in the same order: x, y, type,
 * number.
 */
public class ItemRoomPosiciones implements Parcelable {

    private int x;
    private int y;
    private String type;
    private int number;

    /**
     * Android looks this up by the exact name CREATOR, which must be public static final, when it
     * unparcels the item.
     */
    public static final Parcelable.Creator<ItemRoomPosiciones> CREATOR = new Parcelable.Creator<ItemRoomPosiciones>() {
        @Override
        public ItemRoomPosiciones createFromParcel(Parcel parcel) {
            return new ItemRoomPosiciones(parcel);
        }

        @Override
        public ItemRoomPosiciones[] newArray(int size) {
            return new ItemRoomPosiciones[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel_dest, int flags) {
        parcel_dest.writeInt(this.x);
        parcel_dest.writeInt(this.y);
        // writeString accepts a null type and readString returns it as null, so an unset type
        // survives the round trip.
        parcel_dest.writeString(this.type);
        parcel_dest.writeInt(this.number);
    }

    public ItemRoomPosiciones() {

    }

    /**
     * Private so only CREATOR rebuilds from a parcel; if its reads fall out of step with
     * writeToParcel, every later value shifts into the wrong field.
     */
    private ItemRoomPosiciones(Parcel in) {
        this.x = in.readInt();
        this.y = in.readInt();
        this.type = in.readString();
        this.number = in.readInt();
    }

    public int getX() {
        return x;
    }
    public void setX(int x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }
    public void setY(int y) {
        this.y = y;
    }

    public String getType() {
        return type;
    }
    public void setType(String type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }
    public void setNumber(int number) {
        this.number = number;
    }
}
