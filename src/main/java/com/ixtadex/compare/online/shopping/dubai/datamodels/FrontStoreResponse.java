/*
 * Holds the data for the front screen: store and category entries, categories, carousel items, tab
 * order and a few scalar values. Every list starts empty, so its getter gives an empty list rather
 * than null when the field is not filled. The string fields have no default and stay null when
 * missing.
 */
package com.ixtadex.compare.online.shopping.dubai.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FrontStoreResponse implements Serializable {

    /**
     * Store and category entries share the StoreCategoryIdentifier type, and the two are told
     * apart only by which list holds them.
     */
    private List<StoreCategoryIdentifier> dealsStores = new ArrayList<>();
    private List<StoreCategoryIdentifier> dealsCategories = new ArrayList<>();
    private List<Category> categories = new ArrayList<>();
    private List<Carousel> carousels = new ArrayList<>();
    private String generationTime;
    private String countryCode;
    private String placeholderText;
    /**
     * A 32-bit int, so it reads 0 when the value is missing.
     */
    private int unixTime;
    /**
     * Integers whose meaning is left to the code that builds the tabs.
     */
    private List<Integer> tabsOrder = new ArrayList<>();

    public List<StoreCategoryIdentifier> getDealsStores() {
        return dealsStores;
    }

    public List<StoreCategoryIdentifier> getDealsCategories() {
        return dealsCategories;
    }

    public List<Category> getCategories() {
        return categories;
    }

    public List<Carousel> getCarousels() {
        return carousels;
    }

    public String getGenerationTime() {
        return generationTime;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getUnixTime() {
        return unixTime;
    }

    public List<Integer> getTabsOrder() {
        return tabsOrder;
    }

    public String getPlaceholderText() {
        return placeholderText;
    }

    @Override
    public String toString() {
        // Prints every field and includes the contents of each list through the toString of its
        // elements.
        return "FrontStoreResponse{" +
                "dealsStores=" + dealsStores +
                ", dealsCategories=" + dealsCategories +
                ", categories=" + categories +
                ", carousels=" + carousels +
                ", generationTime='" + generationTime + '\'' +
                ", countryCode='" + countryCode + '\'' +
                ", placeholderText='" + placeholderText + '\'' +
                ", unixTime=" + unixTime +
                ", tabsOrder=" + tabsOrder +
                '}';
    }
}
