/*
 * Nests posts inside buckets, so reading every post means walking getBuckets and then each
 * bucket's getPosts. Any of these lists may be null when unset, and there are getters only.
 */
package com.lorbevel.browser.beans;

import java.util.List;

/** The "pv" news feed: buckets of posts. */
public class PublicVibeBean {
    private List<BucketsBean> buckets;

    public List<BucketsBean> getBuckets() { return buckets; }

    public static class BucketsBean {
        private List<PostsBean> posts;

        public List<PostsBean> getPosts() { return posts; }
    }

    public static class PostsBean {
        private String postId;
        private String imageUrl;
        /**
         * A list, unlike the single imageUrl beside it and unlike NewsDataBean's single-string
         * imageUrlSmall.
         */
        private List<String> imageUrlSmall;
        /**
         * The source name sits one level down in WhoBean, so getWho().getName() throws
         * NullPointerException when who is unset.
         */
        private WhoBean who;
        private String title;
        private String publishedDate;
        private String genreName;
        private String languageId;
        private String videoTypeId;

        public String getPostId() { return postId; }
        public String getImageUrl() { return imageUrl; }
        public List<String> getImageUrlSmall() { return imageUrlSmall; }
        public WhoBean getWho() { return who; }
        public String getTitle() { return title; }
        public String getPublishedDate() { return publishedDate; }
        public String getGenreName() { return genreName; }
        public String getLanguageId() { return languageId; }
        public String getVideoTypeId() { return videoTypeId; }
    }

    public static class WhoBean {
        private String name;

        public String getName() { return name; }
    }
}
