/*
 * Holds the context, ad view, ad unit id, placement and slot type of one ad slot. The view and
 * fill callback are attached later through setters.
 */
package com.dorvero.android.ads.api;

import android.content.Context;
import android.view.View;

import com.dorvero.android.ads.common.data.FillCallback;

/**
 * Holds an ad slot's view, callback and ad unit details.
 */
final class AdSlotHolder implements AdSlot
{
    private int slotType;
    private String adUnitId, placement;
    private Context context;
    private boolean isReady = false;
    private View view;
    private FillCallback fillCallback;
    private VmaxAdView adView;
    
    
    /**
     * Only the identifying fields are set here; view and fillCallback stay null until their
     * setters are called.
     */
    public AdSlotHolder(Context context, VmaxAdView adView, String adUnitId, String placement, int slotType)
    {
        this.context = context;
        this.adView = adView;
        this.adUnitId = adUnitId;
        this.placement = placement;
        this.slotType = slotType;
    }
    
    public final void setView(View view)
    {
        this.view = view;
    }

    public final void setCallback(FillCallback fillCallback)
    {
        this.fillCallback = fillCallback;
    }
    
    
}
