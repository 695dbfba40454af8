/*
 * Two shared integer constants, named as a rating-dialog show count and delay.
 */
package com.ixtadex.compare.online.shopping.dubai.utils;

public class CounterConstants {
    public static final int HOME_PAGE_RATING_DIALOG_SHOW_COUNT = 4;
    public static final int RATING_DIALOG_SHOW_DELAY = 3500;
}
