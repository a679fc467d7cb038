/*
 * Holds the ad's current size and renders it as the MRAID currentSize member, e.g. 320 by 50 gives
 * "currentSize": {"width": 320.0, "height": 50.0}.
 */
package com.dorvero.android.ads.api;

final class CurrentSizeProperty extends MraidProperty {
    private final float width, height;

    private CurrentSizeProperty(float width, float height) {
        this.width = width;
        this.height = height;
    }

    static CurrentSizeProperty create(float width, float height) {
        return new CurrentSizeProperty(width, height);
    }

    @Override
    public String toString() {
        return "\"currentSize\": {\"width\": " + width + ", \"height\": " + height + "}";
    }
}
