package com.dorvero.android.ads.mediation;

import android.view.View;
import android.view.ViewGroup;

import com.dorvero.android.ads.util.Utility;

import java.util.List;

/**
 * Hands a mediated native ad to its partner network. No partner adapter is bundled in this build.
 */
public class VmaxMediationSelector {

    public void handleMediationImpression(ViewGroup layout, View view, List<View> clickableViews) {
        Utility.showInfoLog("vmax", "No mediation adapter for the impression");
    }
}
