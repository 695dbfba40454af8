/*
 * Wraps the categories list of a response; it has no initializer, so it is null unless
 * deserialization fills it.
 */
package com.ixtadex.compare.online.shopping.dubai.datamodels;

import java.io.Serializable;
import java.util.List;

public class CategoriesResponse implements Serializable {

    private List<Category> categories;

    public List<Category> getCategories() {
        return categories;
    }

}
