/*
 * Has the same shape as the top-apps reply but holds sponsored entries. A single interstitial_ad
 * flag replaces the start and close pair, and the package key is package_Name. There is no theme
 * color or category.
 */
package com.lorbevel.browser.beans;

import java.util.List;

/** Server reply with the sponsored apps. */
public class TopAppsNewBean {
    private int errorCode;
    private List<QuickAccess> data;

    public int getErrorCode() { return errorCode; }
    public List<QuickAccess> getData() { return data; }

    public static class QuickAccess {
        private String title;
        private String imageURL;
        /**
         * Spelled package_Name, unlike packageName in TopAppsBean, so the two entry types cannot
         * share one key mapping.
         */
        private String package_Name;
        private String launchURL;
        private String background_color;
        /**
         * Nullable like the flags below, so check it for null before treating it as an int.
         */
        private Integer interstitial_ad;
        private Integer landscape;
        private Integer multimedia;
        private Integer videoFullScreen;
        private Integer swipe_refresh;

        public String getTitle() { return title; }
        public String getImageURL() { return imageURL; }
        public String getPackage_Name() { return package_Name; }
        public String getLaunchURL() { return launchURL; }
        public String getBackground_color() { return background_color; }
        public Integer getInterstitial_ad() { return interstitial_ad; }
        public Integer getLandscape() { return landscape; }
        public Integer getMultimedia() { return multimedia; }
        public Integer getVideoFullScreen() { return videoFullScreen; }
        public Integer getSwipe_refresh() { return swipe_refresh; }
    }
}
