/*
 * Groups one ScandidBean per fixed category under a single wrapper. To read a category, call its
 * getter on getCategoryWiseCarousels(), which returns null when the wrapper is unset.
 */
package com.lorbevel.browser.beans;

/** Server reply with the shopping carousels by category. */
public class ScandidCategoryBean {
    private CategoryWiseCarouselsBean categoryWiseCarousels;

    public CategoryWiseCarouselsBean getCategoryWiseCarousels() { return categoryWiseCarousels; }

    public static class CategoryWiseCarouselsBean {
        /**
         * Each category is its own field with its own getter, with no map or list behind them.
         * Adding a category therefore needs a new field and getter, and any category left unset
         * returns null.
         */
        private ScandidBean all;
        private ScandidBean electronics;
        private ScandidBean menFashion;
        private ScandidBean womenFashion;
        private ScandidBean mobiles;
        private ScandidBean homeKitchen;
        private ScandidBean kidsToys;

        public ScandidBean getAll() { return all; }
        public ScandidBean getElectronics() { return electronics; }
        public ScandidBean getMenFashion() { return menFashion; }
        public ScandidBean getWomenFashion() { return womenFashion; }
        public ScandidBean getMobiles() { return mobiles; }
        public ScandidBean getHomeKitchen() { return homeKitchen; }
        public ScandidBean getKidsToys() { return kidsToys; }
    }
}
