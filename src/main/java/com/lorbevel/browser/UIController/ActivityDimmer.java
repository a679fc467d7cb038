/*
 * Dims each newly created activity to half opacity while the dim preference is on, except the
 * three full-screen web view activity types, by registering itself for lifecycle callbacks on the
 * application it is given. The constructor casts its context to Application, so it must be passed
 * the application context or the cast throws. Only creation and destruction act; the other
 * callbacks are empty.
 */
package com.lorbevel.browser.UIController;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.lorbevel.browser.activity.FullScreenWebApp.FullScreenWebViewActivity;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;
import com.lorbevel.browser.activity.FullScreenWebApp.WebViewPagerActivity;
import com.lorbevel.browser.preferences.AppPreferences;

public final class ActivityDimmer extends View implements Application.ActivityLifecycleCallbacks
{
    Context context;
    AppPreferences preferences;

    public ActivityDimmer( Context context ) {
        super(context);
        this.context = context;
        preferences = AppPreferences.getInstance(context);
        ( (Application) context ).registerActivityLifecycleCallbacks(this);
    }

    @Override
    public final void onActivityCreated( Activity activity, Bundle savedInstanceState ) {
        if ( ! ( activity instanceof FullScreenWebViewActivity ) && ! ( activity instanceof WebViewActivity ) && ! ( activity instanceof WebViewPagerActivity ) ) {
            // The preference is read at each activity's creation, so toggling it does not change
            // windows already created.
            if ( preferences.isDimEnabled() ) {
                activity.getWindow().getDecorView().setAlpha(0.5f);
            }
        }
    }

    @Override
    public final void onActivityDestroyed( Activity activity ) {
        // Resets alpha to 1 whenever dim is enabled at destruction, including for the excluded
        // activities whose alpha was never lowered.
        if ( preferences.isDimEnabled() ) {
            activity.getWindow().getDecorView().setAlpha(1.0f);
        }
    }

    @Override public final void onActivityStarted( Activity activity ) {
    }

    @Override public final void onActivityResumed( Activity activity ) {
    }

    @Override public final void onActivityPaused( Activity activity ) {
    }

    @Override public final void onActivityStopped( Activity activity ) {
    }

    @Override public final void onActivitySaveInstanceState( Activity activity, Bundle outState ) {
    }
}
