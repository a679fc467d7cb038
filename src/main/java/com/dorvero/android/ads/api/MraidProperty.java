package com.dorvero.android.ads.api;

/**
 * A property pushed to the ad's MRAID bridge; toString gives its "name": value pair.
 */
abstract class MraidProperty {
}
