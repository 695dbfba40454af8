/*
 * Plain holder of a deals store or deals category. A no-argument object fills from the data, while
 * the two-argument constructor sets only an id and a name, leaving counts 0, flags false and the
 * other strings null.
 */
package com.ixtadex.compare.online.shopping.dubai.datamodels;

import java.io.Serializable;

/**
 * A deals store or deals category of the store front, also used as a filter pick.
 */
public class StoreCategoryIdentifier implements Serializable {

    private int id;
    private String name;
    private String icon;
    private String url;
    private int dealsCount;
    private String colorCode;
    private String searchUrl;
    /**
     * Read through isSearchEngine, and false unless something sets it.
     */
    private boolean searchEngine;

    public StoreCategoryIdentifier() {
    }

    /**
     * Sets only the id and name, for entries built in code, such as filter picks, rather than read
     * from data.
     */
    public StoreCategoryIdentifier(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return url;
    }

    public int getDealsCount() {
        return dealsCount;
    }

    public String getColorCode() {
        return colorCode;
    }

    public String getSearchUrl() {
        return searchUrl;
    }

    public boolean isSearchEngine() {
        return searchEngine;
    }
}
