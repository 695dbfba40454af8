/*
 * Holds fixed link strings shared across the app. The app-store links come in pairs for the same
 * listing, a market-scheme URI and an https web URL. The update pair and the rate pair hold
 * identical values. The last two are invite links for social groups.
 */
package com.ixtadex.compare.online.shopping.dubai.utils;

public class Constants {
    public static final String APP_UPDATE_LINK = "market://details?id=com.ixtadex.compare.online.shopping.dubai";
    public static final String APP_UPDATE_LINK_2 = "https://play.google.com/store/apps/details?id=com.ixtadex.compare.online.shopping.dubai";
    public static final String RATE_US_LINK = "market://details?id=com.ixtadex.compare.online.shopping.dubai";
    public static final String RATE_US_LINK_2 = "https://play.google.com/store/apps/details?id=com.ixtadex.compare.online.shopping.dubai";
    public static final String FACEBOOK_GROUP_LINK = "https://www.facebook.com/groups/FACEBOOK_GROUP_ID/";
    public static final String WHATSAPP_GROUP_LINK = "https://chat.whatsapp.com/invite/WHATSAPP_INVITE_CODE";
}
