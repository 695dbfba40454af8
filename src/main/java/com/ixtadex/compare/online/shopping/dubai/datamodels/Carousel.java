/*
 * Holds one carousel entry read from JSON through Gson: an image, a target url with a fallback
 * url, a caption, and a flag kept as text.
 */
package com.ixtadex.compare.online.shopping.dubai.datamodels;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Carousel implements Serializable {

    private String image = null;
    private String url = null;
    private String fallbackUrl = null;
    private String caption = null;
    /**
     * Read from the JSON key opens_liteapps, and stays "0" when the input leaves the key out.
     */
    @SerializedName("opens_liteapps")
    private String opensLiteApps = "0";

    public String getImage() {
        return image;
    }

    public String getUrl() {
        return url;
    }

    public String getFallbackUrl() {
        return fallbackUrl;
    }

    public String getCaption() {
        return caption;
    }

    public String getOpensLiteApps() {
        return opensLiteApps;
    }

}
