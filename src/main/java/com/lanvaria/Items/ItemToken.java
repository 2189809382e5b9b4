/*
 * Parcelable holder for a token string and its type, so both can be passed between components in a
 * Parcel.
 */
package com.lanvaria.Items;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemToken implements Parcelable {

    private String token, tokenType;

    public static final Parcelable.Creator<ItemToken> CREATOR = new Parcelable.Creator<ItemToken>() {
        @Override
        public ItemToken createFromParcel(Parcel parcel) {
            return new ItemToken(parcel);
        }

        @Override
        public ItemToken[] newArray(int size) {
            return new ItemToken[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel_dest, int flags) {
        // Write order must match the Parcel constructor: token first, then tokenType.
        parcel_dest.writeString(this.token);
        parcel_dest.writeString(this.tokenType);
    }

    /**
     * Both fields stay null until the setters run.
     */
    public ItemToken() {

    }

    private ItemToken(Parcel in) {
        this.token = in.readString();
        this.tokenType = in.readString();
    }

    /**
     * Getters return the stored strings as set, with no joining of token and type.
     */
    public String getToken() {
        return token;
    }
    public String getTokenType() {
        return tokenType;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

}
