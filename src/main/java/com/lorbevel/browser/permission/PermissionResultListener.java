package com.lorbevel.browser.permission;

import java.util.Map;

/**
 * Host of a page that asked for a runtime permission; it hands the result on to the requester.
 */
public interface PermissionResultListener {
    void onPermissionResult(int requestCode, boolean granted, PermissionCallback callback, Map<String, Object> data);
}
