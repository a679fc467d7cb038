/*
 * Carries one page of items. Each item holds several strings and a list of image strings, all
 * exposed read-only.
 */
package com.lorbevel.browser.beans;

import java.util.List;

/** One page of the "np" news feed. */
public class NewsPointBean {
    private List<ItemsEntity> items;

    public List<ItemsEntity> getItems() { return items; }

    public static class ItemsEntity {
        private String mwu;
        /**
         * A list that stays null when unset; check it before iterating or indexing.
         */
        private List<String> images;
        private String pn;
        private String hl;
        private String dl;

        public String getMwu() { return mwu; }
        public List<String> getImages() { return images; }
        public String getPn() { return pn; }
        public String getHl() { return hl; }
        public String getDl() { return dl; }
    }
}
