/*
 * Holds one deal tied to a store and a category. Every field is kept as a string, just as read,
 * including the dates and the cashback flag, so nothing here is parsed or checked. All fields but
 * dataLoadTag are read-only. toString prints each field for logging.
 */
package com.ixtadex.compare.online.shopping.dubai.datamodels;

import java.io.Serializable;

public class CategoryDeal implements Serializable {

    private String id;
    private String title;
    private String description;
    private String tnc;
    private String couponCode;
    /**
     * Start and end dates are raw strings; any date parsing or comparison happens in callers.
     */
    private String startDate;
    private String endDate;
    private String status;
    private String url;
    private String type;
    /**
     * A text flag, not a boolean, so callers must compare its string value.
     */
    private String isCashback;
    private String storeName;
    private String storeIcon;
    private String storeId;
    private String categoryName;
    private String categoryId;
    /**
     * The only field with a setter, so a deal can be tagged after it is read; toString leaves it
     * out.
     */
    private String dataLoadTag;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getTnc() {
        return tnc;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public String getIsCashback() {
        return isCashback;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreIcon() {
        return storeIcon;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getDataLoadTag() {
        return dataLoadTag;
    }

    public void setDataLoadTag(String dataLoadTag) {
        this.dataLoadTag = dataLoadTag;
    }

    @Override
    public String toString() {
        // Lists every field except dataLoadTag in declaration order, with each value quoted; a
        // null field prints as 'null'.
        return "CategoryDeal{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", tnc='" + tnc + '\'' +
                ", couponCode='" + couponCode + '\'' +
                ", startDate='" + startDate + '\'' +
                ", endDate='" + endDate + '\'' +
                ", status='" + status + '\'' +
                ", url='" + url + '\'' +
                ", type='" + type + '\'' +
                ", isCashback='" + isCashback + '\'' +
                ", storeName='" + storeName + '\'' +
                ", storeIcon='" + storeIcon + '\'' +
                ", storeId='" + storeId + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", categoryId='" + categoryId + '\'' +
                '}';
    }
}
