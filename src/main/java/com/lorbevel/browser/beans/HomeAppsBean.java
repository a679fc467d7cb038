/*
 * Carries the home screen reply: an error code and a list of QuickAccess items. Each item holds a
 * title, an image, a package name, a launch URL, alternate title, image and URL values, and
 * per-item switches. Only getters exist, so the values are set from outside this class.
 */
package com.lorbevel.browser.beans;

import java.util.ArrayList;

/** Server reply with the home screen items; items with a state name feed the state picker. */
public class HomeAppsBean {
    private Integer errorCode;
    private ArrayList<QuickAccess> data;

    public Integer getErrorCode() { return errorCode; }
    public ArrayList<QuickAccess> getData() { return data; }

    public static class QuickAccess {
        private String ID;
        private String title;
        private String imageURL;
        private String packageName;
        private String launchURL;
        /**
         * Starts as an empty string instead of null, so an item whose state name was never filled
         * in still returns a String. The other String fields start as null.
         */
        private String stateName = "";
        private String alternate_image_url;
        private String alternate_title;
        private String alternate_launch_url;
        /**
         * The plain int fields default to 0 when unset, while the Integer fields from
         * launch_intent down default to null and need a null check before unboxing.
         */
        private int alternateUrl2;
        private int is_url_app;
        private int interstitial_ad;
        private Integer launch_intent;
        private Integer webview_status;
        private Integer multimedia;
        private Integer videoFullScreen;
        private Integer multiWindows;
        private Integer swipe_refresh;

        public String getID() { return ID; }
        public String getTitle() { return title; }
        public String getImageURL() { return imageURL; }
        public String getPackageName() { return packageName; }
        public String getLaunchURL() { return launchURL; }
        public String getStateName() { return stateName; }
        public String getAlternate_image_url() { return alternate_image_url; }
        public String getAlternate_title() { return alternate_title; }
        public String getAlternate_launch_url() { return alternate_launch_url; }
        public int getAlternateUrl2() { return alternateUrl2; }
        public int getIs_url_app() { return is_url_app; }
        public int getInterstitial_ad() { return interstitial_ad; }
        public Integer getLaunch_intent() { return launch_intent; }
        public Integer getWebview_status() { return webview_status; }
        public Integer getMultimedia() { return multimedia; }
        public Integer getVideoFullScreen() { return videoFullScreen; }
        public Integer getMultiWindows() { return multiWindows; }
        public Integer getSwipe_refresh() { return swipe_refresh; }
    }
}
