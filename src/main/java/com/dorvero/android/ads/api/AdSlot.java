package com.dorvero.android.ads.api;

/**
 * A place in the publisher's screen an ad is shown in.
 */
interface AdSlot {
}
