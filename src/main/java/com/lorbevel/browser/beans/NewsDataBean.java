/*
 * A mutable holder for one news item. Every field has a matching getter and setter, so code
 * building an item from a feed entry fills it one field at a time. Nothing here checks or converts
 * the values.
 */
package com.lorbevel.browser.beans;

/** One news item built from either news feed and kept in the local database. */
public class NewsDataBean {
    /**
     * All fields start as null and stay null until their setter is called.
     */
    private String postId;
    private String imageUrl;
    /**
     * A single string, while PublicVibeBean.PostsBean holds a list of small images, so building
     * this bean from a post needs one string picked from that list.
     */
    private String imageUrlSmall;
    private String source;
    private String title;
    /**
     * Stored as plain text; no date parsing or format check happens here, so any string is kept as
     * given.
     */
    private String publishedDate;
    private String genreName;
    private String languageId;
    private String videoCode;

    public String getPostId() { return postId; }
    public void setPostId(String postId) { this.postId = postId; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getImageUrlSmall() { return imageUrlSmall; }
    public void setImageUrlSmall(String imageUrlSmall) { this.imageUrlSmall = imageUrlSmall; }
    public String getSource() { return source; }
    public void setSource(String source) { this.source = source; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getPublishedDate() { return publishedDate; }
    public void setPublishedDate(String publishedDate) { this.publishedDate = publishedDate; }
    public String getGenreName() { return genreName; }
    public void setGenreName(String genreName) { this.genreName = genreName; }
    public String getLanguageId() { return languageId; }
    public void setLanguageId(String languageId) { this.languageId = languageId; }
    public String getVideoCode() { return videoCode; }
    public void setVideoCode(String videoCode) { this.videoCode = videoCode; }
}
