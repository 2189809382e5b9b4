/*
 * Holds four strings, id, layout, roomOccupacy and layoutPositionType, each filled by its own
 * setter and stored exactly as given, with no parsing of the layout text.
 */
package com.lanvaria.Items;

public class ItemRoomLayout_ModoCine {
    private String id;
    private String layout;
    private String roomOccupacy;
    private String layoutPositionType;

    public void setId(String id) {
        this.id = id;
    }

    public void setLayout(String layout) {
        this.layout = layout;
    }

    public void setRoomOccupacy(String roomOccupacy) {
        this.roomOccupacy = roomOccupacy;
    }

    public void setLayoutPositionType(String layoutPositionType) {
        this.layoutPositionType = layoutPositionType;
    }
}
