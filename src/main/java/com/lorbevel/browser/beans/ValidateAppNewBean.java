package com.lorbevel.browser.beans;

/** Follow-up registration report sent after the validate timer ends. */
public class ValidateAppNewBean {
    public class Request {
        private int appId;

        public Request(int appId) {
            this.appId = appId;
        }
    }

    public static class Response {
        private int error;
    }
}
