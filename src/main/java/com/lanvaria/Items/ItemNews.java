/*
 * Holds one entry's title, description, file URL and link, plus its id and establishment id, all
 * as strings stored unchanged.
 */
package com.lanvaria.Items;

public class ItemNews {
    private String id;
    private String establishmentId;
    private String title;
    private String description;
    /**
     * urlFile and link are separate strings; either is null until set, and nothing checks that
     * they are valid URLs.
     */
    private String urlFile;
    private String link;

    public void setId(String id) {
        this.id = id;
    }

    public void setEstablishmentId(String establishmentId) {
        this.establishmentId = establishmentId;
    }

    public String getTitle() {
        return title;
    }
    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }
    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrlFile() {
        return urlFile;
    }
    public void setUrlFile(String urlFile) {
        this.urlFile = urlFile;
    }

    public String getLink() {
        return link;
    }
    public void setLink(String link) {
        this.link = link;
    }
}
