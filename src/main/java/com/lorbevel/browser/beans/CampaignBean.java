/*
 * Carries a campaign reply: an error code and a list of CampaignData entries. Each entry holds
 * display texts, a redirect URL, an image address and several numeric switches. It has getters
 * only and no constructor, so nothing in this class sets the fields.
 */
package com.lorbevel.browser.beans;

import java.util.List;

/** Server reply with the campaign banners. */
public class CampaignBean {
    /**
     * An Integer, so it stays null when no value was filled in; check it before unboxing or
     * comparing with ==.
     */
    private Integer error;
    private List<CampaignData> data;

    public Integer getError() { return error; }
    public List<CampaignData> getData() { return data; }

    public static class CampaignData {
        private String title;
        private String title2;
        private String description;
        private String redirectURL;
        private String carousel_img;
        /**
         * These switches are Integer, not int, so each one stays null when unset, and unboxing an
         * unset one throws NullPointerException.
         */
        private Integer launch_intent;
        private Integer multiWindows;
        private Integer swipe_refresh;
        private Integer iad_start;
        private Integer iad_close;

        public String getTitle() { return title; }
        public String getTitle2() { return title2; }
        public String getDescription() { return description; }
        public String getRedirectURL() { return redirectURL; }
        public String getCarousel_img() { return carousel_img; }
        public Integer getLaunch_intent() { return launch_intent; }
        public Integer getMultiWindows() { return multiWindows; }
        public Integer getSwipe_refresh() { return swipe_refresh; }
        public Integer getIad_start() { return iad_start; }
        public Integer getIad_close() { return iad_close; }
    }
}
