/*
 * Request builds its three forms by chaining constructors. The 23-argument form calls the
 * 9-argument one, which calls the 2-argument one, so appId and gcmId are set first and each larger
 * form adds fields on top. Fields a form does not take stay null. Response wraps an error code and
 * a Data block with the id, server version and customer name.
 */
package com.lorbevel.browser.beans;

/**
 * Registration request in three forms (full for a new install, short for a registered one, and
 * the token update) and the server's reply with the assigned app id.
 */
public class ValidateAppBean {
    /**
     * A non-static inner class, so construct it as new ValidateAppBean().new Request(...).
     */
    public class Request {
        private Integer appId;
        private String deviceId;
        private String gcmId;
        private String imei;
        private String reserved1;
        private String appVersion;
        private String model;
        private String brand;
        /**
         * A StringBuffer, not a String; Gson writes it out as its text when the request is
         * serialized.
         */
        private StringBuffer ram;
        private String screenSize;
        private String osVersion;
        private String downloadType;
        private String referralName;
        private String reserved2;
        private String reserved3;
        private String customerName;
        private String reserved4;
        private String reserved5;
        private String stateName;
        private String languageName;
        private Integer serverVersion;
        private String utmMedium;
        private String utmTerm;

        public Request(Integer appId, String deviceId, String gcmId, String imei, String reserved1,
                       String appVersion, String model, String brand, StringBuffer ram,
                       String screenSize, String osVersion, String downloadType,
                       String referralName, String reserved2, String reserved3,
                       String customerName, String reserved4, String reserved5, String stateName,
                       String languageName, Integer serverVersion, String utmMedium,
                       String utmTerm) {
            // Delegates the shared fields first. The middle constructor takes its parameters in a
            // different order (appVersion, serverVersion, brand, customerName, gcmId, ...), so
            // they are reordered here rather than passed straight through.
            this(appId, appVersion, serverVersion, brand, customerName, gcmId, imei, stateName,
                    languageName);
            this.deviceId = deviceId;
            this.reserved1 = reserved1;
            this.model = model;
            this.ram = ram;
            this.screenSize = screenSize;
            this.osVersion = osVersion;
            this.downloadType = downloadType;
            this.referralName = referralName;
            this.reserved2 = reserved2;
            this.reserved3 = reserved3;
            this.reserved4 = reserved4;
            this.reserved5 = reserved5;
            this.utmMedium = utmMedium;
            this.utmTerm = utmTerm;
        }

        public Request(Integer appId, String appVersion, Integer serverVersion, String brand,
                       String customerName, String gcmId, String imei, String stateName,
                       String languageName) {
            this(appId, gcmId);
            this.appVersion = appVersion;
            this.serverVersion = serverVersion;
            this.brand = brand;
            this.customerName = customerName;
            this.imei = imei;
            this.stateName = stateName;
            this.languageName = languageName;
        }

        /**
         * Token-update form. Gson by default omits null fields, so the request body holds only
         * appId and gcmId, and leaves out either one if it is null.
         */
        public Request(Integer appId, String gcmId) {
            this.appId = appId;
            this.gcmId = gcmId;
        }
    }

    public static class Response {
        private int error;
        private Data data;

        public int getError() { return error; }
        public Data getData() { return data; }
    }

    public static class Data {
        /**
         * An Integer, so a reply without an id leaves it null; check it before unboxing.
         */
        private Integer id;
        private Integer serverVersion;
        private String customerName;

        public Integer getId() { return id; }
        public Integer getServerVersion() { return serverVersion; }
        public String getCustomerName() { return customerName; }
    }
}
