/*
 * Click handler for the ad-choice icon, which opens the controller's adChoiceActionUrl;
 * hasAdChoice stores that url before registerView attaches this listener.
 * Utility.handleChromeandExternalClick picks how the url is opened. An Intent result gets the url
 * as its data and is started from the controller's context. Any other result is used as a
 * CustomTabsIntent, whose launchUrl opens the url itself.
 */
package com.dorvero.android.ads.api;

import android.content.Intent;
import android.net.Uri;
import android.support.customtabs.CustomTabsIntent;
import android.view.View;

import com.dorvero.android.ads.util.Utility;

// Opens the ad choice action url
final class NativeAdClickListener implements View.OnClickListener {
    final NativeAdController controller;

    NativeAdClickListener(NativeAdController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {
        Uri uriAdChoice = Uri.parse(controller.adChoiceActionUrl);
        boolean isCustomTabClient = false;
        Object clickHandler = Utility.handleChromeandExternalClick(controller.context);
        Intent intent;
        if (clickHandler != null && clickHandler instanceof Intent) {
            intent = (Intent) clickHandler;
        } else {
            isCustomTabClient = true;
            intent = ((CustomTabsIntent) clickHandler).intent;
        }
        intent.setData(Uri.parse(uriAdChoice.toString()));
        if (isCustomTabClient) {
            ((CustomTabsIntent) clickHandler).launchUrl(controller.context,
                    Uri.parse(uriAdChoice.toString()));
        } else {
            controller.context.startActivity(intent);
        }
    }
}
