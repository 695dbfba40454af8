package com.ixtadex.compare.online.shopping.dubai.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A store-front category with its stores and carousels, parsed from JSON. Lists start empty, so
 * missing keys give empty lists rather than null.
 */
public class Category implements Serializable {

    private String name;
    private String icon;
    private List<Store> stores = new ArrayList<>();
    private List<Carousel> carousels = new ArrayList<>();

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public List<Store> getStores() {
        return stores;
    }

    public List<Carousel> getCarousels() {
        return carousels;
    }
}
