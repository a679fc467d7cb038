/*
 * Carries the services reply: an error code and a list of QuickAccess tiles. Each tile holds its
 * display and launch data, numeric switches, two interstitial flags and a list of SubcategoryBean
 * entries. It has getters only, so the fields are filled from outside this class.
 */
package com.lorbevel.browser.beans;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** Server reply with the services tiles; each tile carries its subcategories. */
public class QuickServicesBean {
    private Integer errorCode;
    private ArrayList<QuickAccess> data;

    public Integer getErrorCode() { return errorCode; }
    public ArrayList<QuickAccess> getData() { return data; }

    public static class QuickAccess {
        /**
         * An Integer, so it is null when unset; compare values with equals rather than ==, because
         * == compares references.
         */
        private Integer ID;
        private String title;
        private String imageURL;
        /**
         * Starts as an empty string instead of null, so a tile with no launch URL still returns a
         * String. The other String fields start as null.
         */
        private String launchURL = "";
        private String packageName;
        private String big_default_image_url;
        private Integer launch_intent;
        private Integer multimedia;
        private Integer videoFullScreen;
        private Integer multiWindows;
        private Integer swipe_refresh;
        private Integer web_view_status;
        /**
         * These two are plain ints, so they read 0 when unset, while the Integer switches above
         * read null and need a null check before unboxing.
         */
        private int interstitial_ad_OnStart;
        private int interstitial_ad_OnClose;
        /**
         * Null when unset; check it before iterating a tile's subcategories.
         */
        private List<SubcategoryBean> subcategories;

        public Integer getID() { return ID; }
        public String getTitle() { return title; }
        public String getImageURL() { return imageURL; }
        public String getLaunchURL() { return launchURL; }
        public String getPackageName() { return packageName; }
        public String getBig_default_image_url() { return big_default_image_url; }
        public Integer getLaunch_intent() { return launch_intent; }
        public Integer getMultimedia() { return multimedia; }
        public Integer getVideoFullScreen() { return videoFullScreen; }
        public Integer getMultiWindows() { return multiWindows; }
        public Integer getSwipe_refresh() { return swipe_refresh; }
        public Integer getWeb_view_status() { return web_view_status; }
        public int getInterstitial_ad_OnStart() { return interstitial_ad_OnStart; }
        public int getInterstitial_ad_OnClose() { return interstitial_ad_OnClose; }
        public List<SubcategoryBean> getSubcategories() { return subcategories; }

        /**
         * Serializable on its own, while the enclosing QuickAccess is not, so a subcategory can be
         * serialized without its tile.
         */
        public static class SubcategoryBean implements Serializable {
            private String name;
            private String launch_url;

            public String getName() { return name; }
            public String getLaunch_url() { return launch_url; }
        }
    }
}
