/*
 * Handles the tab-list response that QuickAccessManager.reloadTcData requests: when the HTTP call
 * succeeds and the error code is 0, it clears the manager repository's cached tab list and the
 * LocalDatabase copy, then saves the server's list. A non-successful response, a non-zero error
 * code or a failure leaves both stores untouched.
 */
package com.lorbevel.browser.activity.QuickAccess;

import com.lorbevel.browser.beans.TabsConfigBean;
import com.lorbevel.browser.storage.LocalDatabase;

import retrofit2.Response;
import com.lorbevel.browser.data.ApiCallbacks.ResponseCallback;

import java.util.ArrayList;

final class TabsConfigCallback implements ResponseCallback {
    TabsConfigCallback(QuickAccessManager manager) {
        this.manager = manager;
    }

    public void onResponse(Response response) {
        if (response.isSuccessful()) {
            TabsConfigBean bean = (TabsConfigBean) response.body();
            if (bean.getError() == 0) {
                ArrayList<TabsConfigBean.DataBean> tabsConfig = bean.getData();
                if (this.manager.repository.getTabsConfig() != null && manager.repository.getTabsConfig().size() > 0) {
                    manager.repository.getTabsConfig().clear();
                }

                // Both stores are cleared before saving, even when the returned data is null or
                // empty.
                LocalDatabase.getInstance(this.manager.context).clearTabsConfig();
                this.manager.repository.saveTabsConfig(this.manager.context, tabsConfig);
            } else {
                new StringBuilder("getTopApps Error ").append(Integer.toString(bean.getError()));
            }
        }
    }

    public void onFailure(Throwable throwable) {
    }

    private final QuickAccessManager manager;
}
