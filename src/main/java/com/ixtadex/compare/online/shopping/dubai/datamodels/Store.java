/*
 * Plain holder for one store's name, icon, URL and one-line text. Only the name and URL have
 * setters, which lets other code fill in a Store by hand, as the deal screens' web-view intents
 * carry one.
 */
package com.ixtadex.compare.online.shopping.dubai.datamodels;

import java.io.Serializable;

/**
 * A store of a category, parsed from JSON.
 */
public class Store implements Serializable {

    private String name;
    private String icon;
    private String url;
    private String oneLiner;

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

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOneLiner() {
        return oneLiner;
    }
}
