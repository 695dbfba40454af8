/*
 * Holds a list of CategoryDeal items. The list starts empty, so getDeals gives an empty list, not
 * null, when no deals are filled in.
 */
package com.ixtadex.compare.online.shopping.dubai.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CategoryDeals implements Serializable {

    private List<CategoryDeal> deals = new ArrayList<>();

    public List<CategoryDeal> getDeals() {
        return deals;
    }
}
