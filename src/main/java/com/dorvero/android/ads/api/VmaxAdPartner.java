package com.dorvero.android.ads.api;

/**
 * The network that served the ad shown in a view and its SDK version.
 */
public class VmaxAdPartner {

    private String partnerName;
    private String partnerSDKVersion;

    public void setPartnerName(String partnerName) {
        this.partnerName = partnerName;
    }

    public void setPartnerSDKVersion(String partnerSDKVersion) {
        this.partnerSDKVersion = partnerSDKVersion;
    }
}
