/*
 * Gives the MRAID bridge a fixed viewable flag that is always true.
 */
package com.dorvero.android.ads.api;

final class ViewableProperty extends MraidProperty {
    @Override
    public String toString() {
        return "\"viewable\": true";
    }
}
