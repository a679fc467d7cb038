package com.lorbevel.browser.beans;

/** Reply to the "pv" news token request. */
public class AccessTokenBean {
    public static class Response {
        private String acessToken;

        public String getAcessToken() { return acessToken; }
    }
}
