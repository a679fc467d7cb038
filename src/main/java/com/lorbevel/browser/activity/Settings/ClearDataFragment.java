/*
 * Settings screen that offers five data-clearing actions: cache, history, cookies, web storage and
 * everything. Each tap builds a confirmation dialog from the same popup layout, gives it its own
 * title and message, and attaches a matching confirm and cancel listener. onCreateView must run
 * before any listener fires, because the listeners read activity, historyDatabase and
 * messageHandler through the fragment. History and cookies are cleared on a background executor,
 * which reports back through messageHandler with code 1 or 2. Cache, web storage and all-data are
 * cleared directly in the click and show their own message.
 */
package com.lorbevel.browser.activity.Settings;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorbevel.browser.activity.dialog.DialogUtils;
import com.lorbevel.browser.data.HistoryStore;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;

public final class ClearDataFragment extends Fragment implements View.OnClickListener {

    /**
     * Read by the history and all-data confirm listeners when they clear history, so it must be
     * set before any dialog can be confirmed.
     */
    HistoryStore historyDatabase;
    /**
     * Captured once in onCreateView. The cache, all-data and handler paths use this stored
     * reference rather than calling getActivity() again.
     */
    Activity activity;
    View rootView;
    /**
     * These four views are overwritten by every dialog that is built, so they always refer to the
     * most recently opened popup.
     */
    private TextView confirmButton;
    private TextView cancelButton;
    private TextView titleText;
    private TextView messageText;
    Toolbar toolbar;
    LinearLayout backButton;
    LinearLayout clearCacheButton;
    LinearLayout clearHistoryButton;
    LinearLayout clearCookiesButton;
    LinearLayout clearWebStoreButton;
    LinearLayout clearAllButton;
    /**
     * Shared with the history and cookies confirm listeners, whose worker threads post result
     * codes here for display on the main thread.
     */
    Handler messageHandler;

    /**
     * Fragments need a public no-argument constructor so the system can re-create them.
     */
    public ClearDataFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = layoutInflater.inflate(R.layout.fragment_clear_history, viewGroup, false);

        historyDatabase = HistoryStore.getInstance(getActivity());

        activity = getActivity();

        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

        clearCacheButton = (LinearLayout) rootView.findViewById(R.id.clearCache);
        clearHistoryButton = (LinearLayout) rootView.findViewById(R.id.clearHistory);
        clearCookiesButton = (LinearLayout) rootView.findViewById(R.id.clearCookies);
        clearWebStoreButton = (LinearLayout) rootView.findViewById(R.id.clearWebStore);
        clearAllButton = (LinearLayout) rootView.findViewById(R.id.clearAll);

        // Created here on the main thread, so the handler delivers its messages on the main thread
        // even when worker threads send them.
        messageHandler = new ClearMessageHandler(activity);

        // The back control lives inside the toolbar, so it is looked up there rather than in the
        // root view.
        backButton = (LinearLayout) toolbar.findViewById(R.id.back);

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View view) {
                // The click can arrive after the fragment has detached, when getActivity() returns
                // null, so back is only forwarded while attached.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        // All five rows share this fragment's onClick, which picks the dialog by the tapped view's
        // id.
        clearCacheButton.setOnClickListener(this);
        clearHistoryButton.setOnClickListener(this);
        clearCookiesButton.setOnClickListener(this);
        clearWebStoreButton.setOnClickListener(this);
        clearAllButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // Each case assigns this exactly once and hands it to both listeners, which is how each
        // button can dismiss its own dialog.
        final Dialog dialog;

        switch (v.getId()) {

            case R.id.clearCache:

                // If the fragment is detached there is no activity to build the dialog from, so
                // the tap does nothing.
                if (getActivity() != null) {
                    dialog = new Dialog(getActivity());
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();

                    // With a null parent the popup's root layout parameters are not applied;
                    // setContentView supplies the dialog's own.
                    View child = layoutInflater.inflate(R.layout.popup_item, null);

                    dialog.setContentView(child);

                    confirmButton = (TextView) child.findViewById(R.id.confirm_button);

                    cancelButton = (TextView) child.findViewById(R.id.cancel_popup);

                    // Partner builds colour both buttons with the partner colour and other builds
                    // use the default colour; the same choice is repeated in every case.
                    if (AppUtils.isPartnerBuild()) {

                        confirmButton.setTextColor(getResources().getColor(R.color.micromax_orange));
                        cancelButton.setTextColor(getResources().getColor(R.color.micromax_orange));

                    } else {

                        confirmButton.setTextColor(getResources().getColor(R.color.venus_blue));
                        cancelButton.setTextColor(getResources().getColor(R.color.venus_blue));
                    }

                    titleText = (TextView) child.findViewById(R.id.title);
                    messageText = (TextView) child.findViewById(R.id.message);
                    messageText.setText(getResources().getString(R.string.dialog_cache));
                    titleText.setText(getResources().getString(R.string.title_clear_cache));

                    // Confirm clears the cache synchronously inside the click and shows its own
                    // message, so messageHandler is not involved.
                    confirmButton.setOnClickListener(
                            new CacheConfirmClickListener(this, dialog));

                    cancelButton.setOnClickListener(
                            new CacheCancelClickListener(this, dialog));

                    // The transparent window background means only the popup layout's own drawing
                    // is visible, not the default dialog frame.
                    if (dialog.getWindow() != null) {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }

                    // Runs after the content and background are set and before show(), so its
                    // setup is in place when the dialog appears.
                    DialogUtils.configureDialog(getActivity(), dialog);

                    dialog.show();
                }

                break;

            // Built the same way as the cache dialog, except that background, configuration and
            // show() all sit inside the window check, so without a window nothing is shown.
            case R.id.clearHistory:

                if (getActivity() != null) {
                    dialog = new Dialog(getActivity());
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    View child = layoutInflater.inflate(R.layout.popup_item, null);

                    dialog.setContentView(child);

                    confirmButton = (TextView) child.findViewById(R.id.confirm_button);

                    cancelButton = (TextView) child.findViewById(R.id.cancel_popup);

                    if (AppUtils.isPartnerBuild()) {
                        confirmButton.setTextColor(getResources().getColor(R.color.micromax_orange));
                        cancelButton.setTextColor(getResources().getColor(R.color.micromax_orange));

                    } else {

                        confirmButton.setTextColor(getResources().getColor(R.color.venus_blue));
                        cancelButton.setTextColor(getResources().getColor(R.color.venus_blue));
                    }

                    titleText = (TextView) child.findViewById(R.id.title);
                    messageText = (TextView) child.findViewById(R.id.message);
                    titleText.setText(getResources().getString(R.string.title_clear_history));
                    messageText.setText(getResources().getString(R.string.dialog_history));

                    // Confirm clears history on the executor and later sends code 1 to
                    // messageHandler, which shows the history message.
                    confirmButton.setOnClickListener(
                            new HistoryConfirmClickListener(this, dialog));

                    cancelButton.setOnClickListener(
                            new HistoryCancelClickListener(this, dialog));

                    // getActivity() is checked again here because this guard also covers
                    // configureDialog and show().
                    if (dialog.getWindow() != null && getActivity() != null) {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        DialogUtils.configureDialog(getActivity(), dialog);

                        dialog.show();
                    }

                }

                break;

            // Same structure as the history case; confirm clears cookies on the executor and
            // reports with code 2.
            case R.id.clearCookies:
                if (getActivity() != null) {
                    dialog = new Dialog(getActivity());
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    View child = layoutInflater.inflate(R.layout.popup_item, null);

                    dialog.setContentView(child);

                    confirmButton = (TextView) child.findViewById(R.id.confirm_button);

                    cancelButton = (TextView) child.findViewById(R.id.cancel_popup);

                    if (AppUtils.isPartnerBuild()) {
                        confirmButton.setTextColor(getResources().getColor(R.color.micromax_orange));
                        cancelButton.setTextColor(getResources().getColor(R.color.micromax_orange));

                    } else {

                        confirmButton.setTextColor(getResources().getColor(R.color.venus_blue));
                        cancelButton.setTextColor(getResources().getColor(R.color.venus_blue));
                    }

                    titleText = (TextView) child.findViewById(R.id.title);
                    messageText = (TextView) child.findViewById(R.id.message);
                    messageText.setText(getResources().getString(R.string.dialog_cookies));
                    titleText.setText(getResources().getString(R.string.title_clear_cookies));

                    confirmButton.setOnClickListener(
                            new CookiesConfirmClickListener(this, dialog));

                    cancelButton.setOnClickListener(
                            new CookiesCancelClickListener(this, dialog));

                    // As in the history case, the dialog appears only when it has a window.
                    if (dialog.getWindow() != null && getActivity() != null) {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        DialogUtils.configureDialog(getActivity(), dialog);

                        dialog.show();
                    }

                }

                break;

            // Web storage dialog. Here only the background is guarded by the window check, while
            // configureDialog and show() run either way.
            case R.id.clearWebStore:

                if (getActivity() != null) {
                    dialog = new Dialog(getActivity());
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    View child = layoutInflater.inflate(R.layout.popup_item, null);

                    dialog.setContentView(child);

                    confirmButton = (TextView) child.findViewById(R.id.confirm_button);

                    cancelButton = (TextView) child.findViewById(R.id.cancel_popup);

                    if (AppUtils.isPartnerBuild()) {
                        confirmButton.setTextColor(getResources().getColor(R.color.micromax_orange));
                        cancelButton.setTextColor(getResources().getColor(R.color.micromax_orange));

                    } else {

                        confirmButton.setTextColor(getResources().getColor(R.color.venus_blue));
                        cancelButton.setTextColor(getResources().getColor(R.color.venus_blue));
                    }

                    titleText = (TextView) child.findViewById(R.id.title);
                    messageText = (TextView) child.findViewById(R.id.message);
                    titleText.setText(getResources().getString(R.string.title_clear_web_storage));
                    messageText.setText(getResources().getString(R.string.dialog_web_storage));

                    // Confirm deletes web storage synchronously and shows its message itself.
                    confirmButton.setOnClickListener(
                            new WebStorageConfirmClickListener(this, dialog));

                    cancelButton.setOnClickListener(
                            new WebStorageCancelClickListener(this, dialog));

                    if (dialog.getWindow() != null && getActivity() != null) {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    }

                    DialogUtils.configureDialog(getActivity(), dialog);

                    dialog.show();
                }

                break;

            // All-data dialog. Confirm runs every clear synchronously in one click, so no handler
            // message is used.
            case R.id.clearAll:

                if (getActivity() != null) {
                    dialog = new Dialog(getActivity());
                    LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                    View child = layoutInflater.inflate(R.layout.popup_item, null);

                    dialog.setContentView(child);

                    confirmButton = (TextView) child.findViewById(R.id.confirm_button);

                    cancelButton = (TextView) child.findViewById(R.id.cancel_popup);

                    if (AppUtils.isPartnerBuild()) {
                        confirmButton.setTextColor(getResources().getColor(R.color.micromax_orange));
                        cancelButton.setTextColor(getResources().getColor(R.color.micromax_orange));

                    } else {

                        confirmButton.setTextColor(getResources().getColor(R.color.venus_blue));
                        cancelButton.setTextColor(getResources().getColor(R.color.venus_blue));
                    }

                    titleText = (TextView) child.findViewById(R.id.title);
                    messageText = (TextView) child.findViewById(R.id.message);
                    messageText.setText(getResources().getString(R.string.dialog_all_data));
                    titleText.setText(getResources().getString(R.string.title_clear_all_data));

                    confirmButton.setOnClickListener(
                            new AllDataConfirmClickListener(this, dialog));

                    cancelButton.setOnClickListener(
                            new AllDataCancelClickListener(this, dialog));

                    // As with history and cookies, nothing is shown when the dialog has no window.
                    if (dialog.getWindow() != null && getActivity() != null) {
                        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

                        DialogUtils.configureDialog(getActivity(), dialog);

                        dialog.show();
                    }

                }

                break;

        }
    }

    /**
     * Shows the result message on the main thread once a background clear has finished:
     * 1 for history, 2 for cookies.
     */
    private static final class ClearMessageHandler extends Handler {
        /**
         * The activity captured when the fragment's view was created; every message is shown
         * against it.
         */
        final Activity activity;

        /**
         * The handler's no-argument superclass constructor binds it to the looper of the creating
         * thread, which is the main thread when built in onCreateView.
         */
        public ClearMessageHandler(Activity activity) {
            this.activity = activity;
        }

        @Override
        public final void handleMessage(Message msg) {

            // Code 1 comes from HistoryConfirmClickListener and code 2 from
            // CookiesConfirmClickListener; any other code shows nothing.
            switch (msg.what) {

                case 1:
                    AppUtils.showMessage(activity, R.string.message_clear_history);
                    break;

                case 2:
                    AppUtils.showMessage(activity, R.string.message_cookies_cleared);
                    break;
            }
            super.handleMessage(msg);
        }
    }
}
