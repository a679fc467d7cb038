package com.lorbevel.browser.beans;

/** Home feed row: type 0 = news item, 2 = Vmax ad, 3 = WebView ad at the given ad position. */
public class NewsAdItemBean {
    private final int type;
    private final NewsDataBean item;
    private final int adPosition;

    public NewsAdItemBean(int type, NewsDataBean item, int adPosition) {
        this.type = type;
        this.item = item;
        this.adPosition = adPosition;
    }

    public int getType() { return type; }
    public int getAdPosition() { return adPosition; }
    public NewsDataBean getNewsData() { return item; }
}
