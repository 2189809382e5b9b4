/*
 * Holds an xo and a yo value as strings, stored and returned unchanged with no parsing.
 */
package com.lanvaria.Items;

public class ItemRoomOcuped {
    private String xo;
    private String yo;

    public String getXo() {
        return xo;
    }
    public void setXo(String xo) {
        this.xo = xo;
    }

    public String getYo() {
        return yo;
    }
    public void setYo(String yo) {
        this.yo = yo;
    }
}
