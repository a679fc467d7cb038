/*
 * Binds BrowserMainActivity's view fields for ButterKnife. bind looks up seven views by resource
 * id in source, casts each to its field type and assigns it to the activity; unbind sets the same
 * seven fields back to null. Any field added to bind needs a matching line in unbind.
 */
package com.lorbevel.browser.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.bs.browser.R;

public class BrowserMainActivity$$ViewBinder<T extends BrowserMainActivity> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(ButterKnife.Finder finder, T activity, Object source) {
        // The quoted field name is only used in the error raised when the id is absent from the
        // layout or the view has the wrong type.
        activity.mBrowserFrame = finder.castView((View) finder.findRequiredView(source, R.id.content_frame, "field 'mBrowserFrame'"), R.id.content_frame, "field 'mBrowserFrame'");
        activity.mUiLayout = finder.castView((View) finder.findRequiredView(source, R.id.ui_layout, "field 'mUiLayout'"), R.id.ui_layout, "field 'mUiLayout'");
        activity.mToolbarLayout = finder.castView((View) finder.findRequiredView(source, R.id.toolbar_layout, "field 'mToolbarLayout'"), R.id.toolbar_layout, "field 'mToolbarLayout'");
        activity.mProgressBar = finder.castView((View) finder.findRequiredView(source, R.id.progress_view, "field 'mProgressBar'"), R.id.progress_view, "field 'mProgressBar'");
        activity.mProgressOverviewBar = finder.castView((View) finder.findRequiredView(source, R.id.progress_overview, "field 'mProgressOverviewBar'"), R.id.progress_overview, "field 'mProgressOverviewBar'");
        activity.mSearchBar = finder.castView((View) finder.findRequiredView(source, R.id.search_bar, "field 'mSearchBar'"), R.id.search_bar, "field 'mSearchBar'");
        activity.mToolbar = finder.castView((View) finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'"), R.id.toolbar, "field 'mToolbar'");
    }

    @Override
    public void unbind(T activity) {
        // Clears references so the views can be released once the activity is unbound.
        activity.mBrowserFrame = null;
        activity.mUiLayout = null;
        activity.mToolbarLayout = null;
        activity.mProgressBar = null;
        activity.mProgressOverviewBar = null;
        activity.mSearchBar = null;
        activity.mToolbar = null;
    }

}
