/*
 * Renders the forced orientation as the MRAID orientationProperties member, quoted and escaped,
 * e.g. "portrait" gives {"forceOrientation": "portrait"}.
 */
package com.dorvero.android.ads.api;

import org.json.JSONObject;

final class OrientationProperties extends MraidProperty {
    private final String forceOrientation;

    OrientationProperties(String forceOrientation) {
        this.forceOrientation = forceOrientation;
    }

    @Override
    public String toString() {
        return "\"orientationProperties\": {\"forceOrientation\": " + JSONObject.quote(forceOrientation) + "}";
    }
}
