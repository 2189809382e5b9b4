/*
 * Base for ItemMemberships and ItemProducts, holding the id, name, price, description and type
 * they share; the subclasses add only their own fields.
 */
package com.lanvaria.Items;

public class ItemToBuy {
    private String id;
    private String name;
    private String price;
    private String description;
    /**
     * type is the only int, so it reads as 0 until set, whereas the string fields read as null.
     */
    private int type;

    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public String getPrice() {
        return price;
    }
    public void setPrice(String price) {
        this.price = price;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }
    public void setType(int type) {
        this.type = type;
    }
}
