package com.dorvero.android.ads.common.data.cache;

import java.util.HashMap;

/**
 * In-memory map from ad spot + ad view hash to the controller of the ad being loaded there.
 */
public final class CacheManager {

    private static CacheManager instance;
    private HashMap adMap;

    public static synchronized CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }
        return instance;
    }

    public HashMap getAdMap() {
        return adMap;
    }

    public void setAdMap(HashMap adMap) {
        this.adMap = adMap;
    }
}
