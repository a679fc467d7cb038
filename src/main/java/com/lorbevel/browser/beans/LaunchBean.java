package com.lorbevel.browser.beans;

/** Launch report sent to the server for a registered app id. */
public class LaunchBean {
    public class Request {
        private int appId;

        public Request(int appId) {
            this.appId = appId;
        }
    }

    public static class Response {
        private int error;

        public int getError() { return error; }
    }
}
