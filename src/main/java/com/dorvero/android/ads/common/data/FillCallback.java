package com.dorvero.android.ads.common.data;

/**
 * Callback of an ad slot that is filled.
 */
public interface FillCallback {
}
