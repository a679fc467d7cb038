package com.lorbevel.browser.beans;

/**
 * Row of the apps list: type 0 wraps a sponsored app (TopAppsNewBean.QuickAccess), type 1 another
 * app (TopAppsBean.QuickAccess).
 */
public class AppItemBean {
    private final int type;
    private final Object item;

    public AppItemBean(int type, Object item) {
        this.type = type;
        this.item = item;
    }

    public int getType() {
        return type;
    }

    public TopAppsBean.QuickAccess getAsOtherApp() {
        return (TopAppsBean.QuickAccess) item;
    }

    public TopAppsNewBean.QuickAccess getAsSponsoredApp() {
        return (TopAppsNewBean.QuickAccess) item;
    }
}
