/*
 * Holds a list of DailyDeal items. The list starts empty, so getDeals gives an empty list, not
 * null, when no deals are filled in.
 */
package com.ixtadex.compare.online.shopping.dubai.datamodels;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DailyDeals implements Serializable {

    private List<DailyDeal> deals = new ArrayList<>();

    public List<DailyDeal> getDeals() {
        return deals;
    }

}
