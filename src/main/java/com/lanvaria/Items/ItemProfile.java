/*
 * Holds a name, an email and imgPrefile as strings; the values are stored as set, with no trimming
 * or format checks.
 */
package com.lanvaria.Items;

public class ItemProfile {
    private String name;
    private String email;
    private String imgPrefile;

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }
    public void setEmail(String email) {
        this.email = email;
    }

    public void setImgPrefile(String imgPrefile) {
        this.imgPrefile = imgPrefile;
    }
}
