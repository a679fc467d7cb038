/*
 * Holds a list of carousel entries, each with an image, a redirect URL, a title and a type. Only
 * the type can be rewritten after the entry is built.
 */
package com.lorbevel.browser.beans;

import java.util.List;

/** One shopping carousel category; the app tags each item with its category label. */
public class ScandidBean {
    private List<CarouselList> carouselList;

    public List<CarouselList> getCarouselList() { return carouselList; }

    public static class CarouselList {
        private String carouselImg;
        private String redirectURL;
        private String title;
        private String type;

        public String getCarouselImg() { return carouselImg; }
        public String getRedirectURL() { return redirectURL; }
        public String getTitle() { return title; }
        public String getType() { return type; }
        /**
         * The only setter here; it overwrites whatever type the entry held before.
         */
        public void setType(String type) { this.type = type; }
    }
}
