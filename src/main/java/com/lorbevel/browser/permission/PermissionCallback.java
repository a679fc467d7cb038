package com.lorbevel.browser.permission;

import java.util.Map;

/**
 * Receives the outcome of a runtime permission request, with the data the requester handed in.
 */
public interface PermissionCallback {
    void onResult(int requestCode, boolean granted, Map<String, Object> data);
}
