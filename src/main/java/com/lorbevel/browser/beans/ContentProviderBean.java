/*
 * Carries an error code and a list of CPAPIs entries, each pairing a name with a launch URL. The
 * getters return the fields as stored.
 */
package com.lorbevel.browser.beans;

import java.util.ArrayList;

/** Server reply with the content-provider APIs (name and launch URL). */
public class ContentProviderBean {
    private Integer errorCode;
    private ArrayList<CPAPIs> data;

    public Integer getErrorCode() { return errorCode; }
    public ArrayList<CPAPIs> getData() { return data; }

    public static class CPAPIs {
        private String name;
        private String launchUrl;

        public String getName() { return name; }
        public String getLaunchUrl() { return launchUrl; }
    }
}
