/*
 * Each size holds its height in dp. For an interstitial it is the name's second number, as 320 for
 * INTERSTITIAL_480x320.
 */
package com.telveza.ads.ad;

public enum AdSize {
    SMART_BANNER(50),
    INTERSTITIAL_320x480(480),
    INTERSTITIAL_480x320(320),
    INTERSTITIAL_768x1024(1024),
    INTERSTITIAL_1024x768(768);

    private final int height;

    AdSize(int height) {
        this.height = height;
    }

    /**
     * @returns height in dp
     */
    public int getHeight() {
        return height;
    }
}
