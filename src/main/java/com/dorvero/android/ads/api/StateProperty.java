/*
 * Renders the view state as the MRAID state member in lower case under Locale.US, e.g. EXPANDED
 * gives "state": "expanded"; instances come from create.
 */
package com.dorvero.android.ads.api;

import java.util.Locale;

final class StateProperty extends MraidProperty {
    private final VmaxAdView.ViewState state;

    private StateProperty(VmaxAdView.ViewState state) {
        this.state = state;
    }

    static StateProperty create(VmaxAdView.ViewState state) {
        return new StateProperty(state);
    }

    @Override
    public String toString() {
        return "\"state\": \"" + state.name().toLowerCase(Locale.US) + "\"";
    }
}
