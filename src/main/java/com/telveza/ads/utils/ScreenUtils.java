package com.telveza.ads.utils;

import android.content.Context;

public class ScreenUtils {
    /**
     * @returns the screen's width in px
     */
    public static int getScreenWidth(Context context) {
        // Pixels, not dp. Divide by the display density for dp.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * @returns the screen's height in px
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
