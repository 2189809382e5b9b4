/*
 * Adds a category name string to the id, name, price, description and type that ItemToBuy holds.
 */
package com.lanvaria.Items;

public class ItemProducts extends ItemToBuy {
    private String categoryName;

    public String getCategoryName() {
        return categoryName;
    }
    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }
}
