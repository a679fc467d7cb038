/*
 * Models the mall tab reply as a flat list of items, each a banner or an app tile tagged with a
 * category string. This reply has no error code.
 */
package com.lorbevel.browser.beans;

import java.util.List;

/** Server reply with the mall tab items (banners and apps by category). */
public class TopTabsBean {
    private List<DataEntity> data;

    public List<DataEntity> getData() { return data; }

    public static class DataEntity {
        /**
         * Starts as "" rather than null, so grouping items by category never meets a null key for
         * an item that left it unset.
         */
        private String category = "";
        /**
         * A plain int rather than Integer, so unlike the flags below it reads 0, never null, when
         * unset.
         */
        private int is_banner;
        private String default_image_url;
        private String launch_url;
        private String name;
        private Integer launch_intent;
        private Integer multimedia;
        private Integer vfs;
        private Integer swipe_refresh;
        private Integer interstitial_ad;

        public String getCategory() { return category; }
        public int getIs_banner() { return is_banner; }
        public String getDefault_image_url() { return default_image_url; }
        public String getLaunch_url() { return launch_url; }
        public String getName() { return name; }
        public Integer getLaunch_intent() { return launch_intent; }
        public Integer getMultimedia() { return multimedia; }
        public Integer getVfs() { return vfs; }
        public Integer getSwipe_refresh() { return swipe_refresh; }
        public Integer getInterstitial_ad() { return interstitial_ad; }
    }
}
