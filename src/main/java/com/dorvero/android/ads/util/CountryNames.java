/*
 * Maps each country to its mobile country codes; getAllValues returns the enum's own array, shared
 * by every caller.
 */
package com.dorvero.android.ads.util;

/**
 * Countries by their mobile country codes (MCC).
 */
public enum CountryNames {
    INDIA(404, 405, 406),
    UNITED_STATES(310, 311, 312, 313, 314, 315, 316),
    UNITED_KINGDOM(234, 235);

    private final int[] codes;

    CountryNames(int... codes) {
        this.codes = codes;
    }

    public int[] getAllValues() {
        return codes;
    }
}
