/*
 * Holds one daily deal: its text, coupon, store details, view count, timestamp and prices. Prices
 * and ids stay as strings as read. timeAgo is the only field with a setter, so callers can fill in
 * a display string after the deal is loaded.
 */
package com.ixtadex.compare.online.shopping.dubai.datamodels;

import java.io.Serializable;

public class DailyDeal implements Serializable {

    private String id;
    private String title;
    private String description;
    private String couponCode;
    private String status;
    private String url;
    private String image;
    private String storeId;
    private String storeName;
    private String storeIcon;
    /**
     * A primitive int, so it reads 0 when the input has no views value.
     */
    private int views;
    /**
     * A long, so it reads 0 when missing; the unit is not fixed here.
     */
    private long timestamp;
    /**
     * Not derived in this class; it stays null until setTimeAgo is called.
     */
    private String timeAgo;
    /**
     * Both prices are strings, so any arithmetic or comparison needs parsing by the caller.
     */
    private String mrp;
    private String offerPrice;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCouponCode() {
        return couponCode;
    }

    public String getStatus() {
        return status;
    }

    public String getUrl() {
        return url;
    }

    public String getImage() {
        return image;
    }

    public String getStoreId() {
        return storeId;
    }

    public String getStoreName() {
        return storeName;
    }

    public String getStoreIcon() {
        return storeIcon;
    }

    public int getViews() {
        return views;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getMrp() {
        return mrp;
    }

    public String getOfferPrice() {
        return offerPrice;
    }

    @Override
    public String toString() {
        // Prints all fields, quoting the string fields and leaving views and timestamp unquoted.
        return "DailyDeal{" +
                "id='" + id + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", couponCode='" + couponCode + '\'' +
                ", status='" + status + '\'' +
                ", url='" + url + '\'' +
                ", image='" + image + '\'' +
                ", storeId='" + storeId + '\'' +
                ", storeName='" + storeName + '\'' +
                ", storeIcon='" + storeIcon + '\'' +
                ", views=" + views +
                ", timestamp=" + timestamp +
                ", timeAgo='" + timeAgo + '\'' +
                ", mrp='" + mrp + '\'' +
                ", offerPrice='" + offerPrice + '\'' +
                '}';
    }

}
