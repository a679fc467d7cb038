/*
 * Models the top-apps reply as an error code and a list of entries, each naming an app or web page
 * plus its display and behavior settings. There are only getters, so whatever reads the reply sets
 * the fields directly. Reply keys must match the field spellings, underscores included.
 */
package com.lorbevel.browser.beans;

import java.util.List;

/** Server reply with the top apps. */
public class TopAppsBean {
    private int errorCode;
    private List<QuickAccess> data;

    public int getErrorCode() { return errorCode; }
    public List<QuickAccess> getData() { return data; }

    public static class QuickAccess {
        private String title;
        private String imageURL;
        private String packageName;
        private String launchURL;
        private String background_color;
        /**
         * Starts as the four-letter text "null", not a null reference, so getTheme_color returns
         * that string until the field is set.
         */
        private String theme_color = "null";
        /**
         * Starts as "" rather than null, so grouping by category gets an empty-string group
         * instead of a null key.
         */
        private String category = "";
        private Integer interstitial_startAd;
        /**
         * These Integer flags stay null when not set, so unboxing one, as in getLandscape() == 1,
         * throws NullPointerException.
         */
        private Integer interstitial_closeAd;
        private Integer landscape;
        private Integer multimedia;
        private Integer videoFullScreen;
        private Integer swipe_refresh;

        public String getTitle() { return title; }
        public String getImageURL() { return imageURL; }
        public String getPackageName() { return packageName; }
        public String getLaunchURL() { return launchURL; }
        public String getBackground_color() { return background_color; }
        public String getTheme_color() { return theme_color; }
        public String getCategory() { return category; }
        public Integer getInterstitial_startAd() { return interstitial_startAd; }
        public Integer getInterstitial_closeAd() { return interstitial_closeAd; }
        public Integer getLandscape() { return landscape; }
        public Integer getMultimedia() { return multimedia; }
        public Integer getVideoFullScreen() { return videoFullScreen; }
        public Integer getSwipe_refresh() { return swipe_refresh; }
    }
}
