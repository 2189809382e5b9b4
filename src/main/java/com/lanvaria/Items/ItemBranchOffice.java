/*
 * Parcelable holder for a name and photo string pair. Its only constructor is private and reads a
 * Parcel, so instances come only from CREATOR.
 */
package com.lanvaria.Items;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemBranchOffice implements Parcelable {
    private String nombre;
    private String foto;

    public static final Parcelable.Creator<ItemBranchOffice> CREATOR = new Parcelable.Creator<ItemBranchOffice>() {
        @Override
        public ItemBranchOffice createFromParcel(Parcel parcel) {
            return new ItemBranchOffice(parcel);
        }

        @Override
        public ItemBranchOffice[] newArray(int size) {
            return new ItemBranchOffice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel_dest, int flags) {
        // Write order must match the reads in the Parcel constructor: nombre, then foto.
        parcel_dest.writeString(nombre);
        parcel_dest.writeString(foto);
    }

    private ItemBranchOffice(Parcel in) {
        nombre = in.readString();
        foto = in.readString();
    }
}
