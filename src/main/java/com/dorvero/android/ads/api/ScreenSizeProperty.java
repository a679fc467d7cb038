/*
 * Renders the screen size as the MRAID screenSize member, with floats, e.g. 360 by 640 gives
 * {"width": 360.0, "height": 640.0}.
 */
package com.dorvero.android.ads.api;

final class ScreenSizeProperty extends MraidProperty {
    private final float width, height;

    ScreenSizeProperty(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "\"screenSize\": {\"width\": " + width + ", \"height\": " + height + "}";
    }
}
