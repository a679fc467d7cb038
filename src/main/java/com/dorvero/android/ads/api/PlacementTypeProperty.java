/*
 * Renders the placement as the MRAID placementType member, with the enum name in lower case, e.g.
 * INTERSTITIAL gives "interstitial".
 */
package com.dorvero.android.ads.api;

import java.util.Locale;

final class PlacementTypeProperty extends MraidProperty {
    private final VmaxAdView.PlacementType placementType;

    PlacementTypeProperty(VmaxAdView.PlacementType placementType) {
        this.placementType = placementType;
    }

    @Override
    public String toString() {
        return "\"placementType\": \"" + placementType.name().toLowerCase(Locale.US) + "\"";
    }
}
