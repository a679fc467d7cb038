package com.lorbevel.browser.beans;

import java.util.ArrayList;

/** Server reply with the quick-access tab names, in order. */
public class TabsConfigBean {
    private int error;
    private ArrayList<DataBean> data;

    public int getError() { return error; }
    public ArrayList<DataBean> getData() { return data; }

    public static class DataBean {
        private String name;

        public String getName() { return name; }
    }
}
