package com.dorvero.android.ads.util;

/**
 * Whether the listed countries are the ones ads are shown in or kept out of.
 */
public enum CountryAttributes {
    INCLUDE, EXCLUDE
}
