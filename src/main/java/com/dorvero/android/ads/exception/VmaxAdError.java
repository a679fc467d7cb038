/*
 * Carries an error's code, title and description to the publisher. getErrorList builds a new map
 * of the predefined codes on each call, so a caller can set a description on the result without
 * affecting other callers. Codes outside that map, such as 1013, are built with the public
 * constructor and setters.
 */
package com.dorvero.android.ads.exception;

import java.util.HashMap;
import java.util.Map;

/**
 * An error reported to the publisher: code, title and description.
 */
public class VmaxAdError {

    private String errorCode;
    private String errorTitle;
    private String errorDescription;

    public VmaxAdError() {
    }

    private VmaxAdError(String errorCode, String errorTitle) {
        this.errorCode = errorCode;
        this.errorTitle = errorTitle;
    }

    /**
     * The SDK's errors by code, new ones on each call.
     */
    public static Map<String, VmaxAdError> getErrorList() {
        // Only 1001 (No Fill) and 1002 (Network Error) are defined; get with any other code
        // returns null.
        Map<String, VmaxAdError> errors = new HashMap<String, VmaxAdError>();
        errors.put("1001", new VmaxAdError("1001", "No Fill"));
        errors.put("1002", new VmaxAdError("1002", "Network Error"));
        return errors;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

    public String getErrorDescription() {
        return errorDescription;
    }

    public void setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
    }
}
