package com.dorvero.android.ads.common;

import java.util.Map;

/**
 * Base of the controllers that show an ad answer; holds its settings and markup.
 */
public abstract class AdController extends AdObject {

    /**
     * Told when a page opened from the ad is left; true when the user closed it.
     */
    public interface CallbackListener {
        void onCallBack(boolean isClosed);
    }

    protected ResponseListener callback;
    private AdSettings adSettings;
    private Object adResponse;

    protected void setHeaders(Map<String, String> headers) {
        adSettings = new AdSettings(headers);
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    protected void setAdResponse(Object adResponse) {
        this.adResponse = adResponse;
    }
}
