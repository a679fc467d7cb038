/*
 * Models the version reply as an error code plus a TableVersion, which holds one version string
 * per cached list and a set of remote settings. Every version string starts as "". Comparing a
 * stored empty TableVersion with any non-empty server value therefore shows a difference for each
 * list.
 */
package com.lorbevel.browser.beans;

import java.util.List;

/**
 * Server reply with the table versions and remote config. A changed version string tells a page
 * to refetch its list.
 */
public class VersionBean {
    /**
     * An Integer here, unlike the int error codes of the other replies, so it can be null and must
     * be checked before unboxing.
     */
    private Integer error;
    private TableVersion tableVersion;

    public Integer getError() { return error; }
    public TableVersion getTableVersion() { return tableVersion; }

    /** Version strings default to "", so an empty TableVersion stands for "nothing stored yet". */
    public static class TableVersion {
        private String hsVersion = "";
        private String cpVersion = "";
        private String taVersion = "";
        private String tanVersion = "";
        private String qsVersion = "";
        private String cmVersion = "";
        /**
         * Spelled ttversion with a lower-case v, unlike its siblings; the getter keeps that
         * spelling.
         */
        private String ttversion = "";
        private String tcVersion = "";
        private String hostVersion = "";
        private String whiteListVersion = "";
        /**
         * The settings from here down have no initializer, so unset Integer and String ones are
         * null, while appsAdPosition, a plain int, is 0.
         */
        private Integer app_launch_page;
        private Integer pv_layout;
        private String pv_urls;
        private Integer fast_download;
        private Integer dau2_timer;
        private Integer scandid_carousel;
        private String news_options;
        private Integer adblocker;
        private List<String> trendItems;
        private String minAppVersion;
        private String maxAppVersion;
        private int appsAdPosition;

        /**
         * The explicit no-argument constructor runs the field initializers, so an object built
         * with it has the "" defaults above.
         */
        public TableVersion() {
        }

        public String getHsVersion() { return hsVersion; }
        public String getCpVersion() { return cpVersion; }
        public String getTaVersion() { return taVersion; }
        public String getTanVersion() { return tanVersion; }
        public String getQsVersion() { return qsVersion; }
        public String getCmVersion() { return cmVersion; }
        public String getTtversion() { return ttversion; }
        public String getTcVersion() { return tcVersion; }
        public String getHostVersion() { return hostVersion; }
        public String getWhiteListVersion() { return whiteListVersion; }
        public Integer getApp_launch_page() { return app_launch_page; }
        public Integer getPv_layout() { return pv_layout; }
        public String getPv_urls() { return pv_urls; }
        public Integer getFast_download() { return fast_download; }
        public Integer getDau2_timer() { return dau2_timer; }
        public Integer getScandid_carousel() { return scandid_carousel; }
        public String getNews_options() { return news_options; }
        public Integer getAdblocker() { return adblocker; }
        public List<String> getTrendItems() { return trendItems; }
        public String getMinAppVersion() { return minAppVersion; }
        public String getMaxAppVersion() { return maxAppVersion; }
        public int getAppsAdPosition() { return appsAdPosition; }
    }
}
