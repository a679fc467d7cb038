/*
 * Request is a non-static inner class, so it must be built from a StateBean instance, as new
 * StateBean().new Request(...); Response exposes only an error code.
 */
package com.lorbevel.browser.beans;

/** State or language pick sent to the server. */
public class StateBean {
    public class Request {
        private Integer appId;
        private String referralTopic;
        private String stateName;

        public Request(Integer appId, String referralTopic, String stateName) {
            this.appId = appId;
            this.referralTopic = referralTopic;
            this.stateName = stateName;
        }
    }

    public static class Response {
        private int error;

        public int getError() { return error; }
    }
}
