/*
 * Shows the browser's bottom options panel: a sliding sheet of tiles over a dimmed backdrop, where
 * each tile either flips a stored preference (night mode, ad blocking, power saving, private
 * browsing, desktop mode) or hands off to the host activity through its QuickAccessListener
 * methods. onCreateView reads AppPreferences, wires every tile to one click handler and picks
 * icons and text colors for normal, incognito and night styling. onResume replays the slide-up,
 * re-dims the backdrop and refreshes the download count badge. onClick acts on each tap 150 ms
 * later, and most tiles end by calling the activity's onBackPressed to dismiss the panel. The
 * shared closing flag drives an animated fade-out and stops later queued taps from acting.
 */
package com.lorbevel.browser.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.browser.activity.Download.DownloadStore;
import com.lorbevel.browser.activity.desktop.DesktopModeHelper;
import com.lorbevel.browser.analytics.Analytics;
import com.lorbevel.browser.data.ThemeHelper;
import com.lorbevel.browser.listeners.QuickAccessListener;
import com.lorbevel.browser.model.download.DownloadItem;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;

import java.util.List;

public class OptionsFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = OptionsFragment.class.getSimpleName();
    /**
     * Static, so it is shared by all instances; onResume re-fetches it from
     * DownloadStore.getInstance each time before reading the download list.
     */
    private static DownloadStore downloadStore;
    AppPreferences settings;
    private QuickAccessListener actions;
    private LinearLayout bottomSlider;
    private RelativeLayout bottomBar;
    private RelativeLayout layoutParent;
    private LinearLayout adBlockSlider;
    private LinearLayout powerSavingSlider;
    private LinearLayout fastDownloadsSlider;
    private ImageView optionsButton;
    private ImageView nightIcon;
    private TextView privateModeText;
    private ImageView privateIcon;
    private ImageView bookmarkIcon;
    private ImageView tellFriendsIcon;
    private ImageView downloadsIcon;
    private ImageView fastDownloadsIcon;
    private ImageView clearDataIcon;
    private ImageView historyIcon;
    private ImageView settingsIcon;
    private TextView downloadBadge;
    ThemeHelper themeHelper;
    DesktopModeHelper desktopMode;
    private ImageView desktopModeIcon;
    /**
     * Decides what the private-tab tile does: true means the next tap enters private browsing
     * (switchPrivateMode(true) and mode 1), false means the tap leaves it. onCreateView starts it
     * at true and clears it when the incognito styling applies, or when night mode is on inside an
     * incognito activity.
     */
    private boolean privateMode;
    private BrowserMainActivity activity;
    private ImageView powerSaverIcon;
    /**
     * Ad-block capability read from AppPreferences: onCreateView treats 1 as supported, while
     * onResume and the ad-block tile treat 0 as unsupported. It is boxed, so each comparison
     * unboxes it.
     */
    private Integer adBlockSupport;
    /**
     * Local copy of the ad-block choice; the ad-block tile flips it and writes it back, so the
     * icon and the preference change together.
     */
    private boolean adBlockEnabled;
    private ImageView adBlockIcon;
    private TextView adBlockText;
    private Context context;
    /**
     * Set true only by the backdrop and the close button inside onClick. Once it is true, every
     * later delayed tap skips its switch, and the block after the switch plays the slide-down and
     * fade before a final onBackPressed.
     */
    boolean closing = false;
    private boolean ready = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.options_layout, container,
                false);
        // The host activity is cast here to QuickAccessListener and below to BrowserMainActivity,
        // so it must be a BrowserMainActivity that implements QuickAccessListener; any other host
        // throws ClassCastException.
        actions = (QuickAccessListener) getActivity();
        themeHelper = ThemeHelper.getInstance(getActivity());
        settings = AppPreferences.getInstance(getActivity());
        adBlockSupport = settings.getAdBlockSupport();
        adBlockEnabled = settings.isAdBlockEnabled();
        desktopMode = new DesktopModeHelper();

        // Without ad-block support (any value but 1) the stored flag is turned off; with it, the
        // user's choice stays.
        if(adBlockSupport == 1 && adBlockEnabled){
            settings.setAdBlockEnabled(true);
        }else{
            settings.setAdBlockEnabled(false);
        }
        activity = (BrowserMainActivity) getActivity();
        // Every tile, the backdrop and the two bar buttons share this fragment's onClick, which
        // dispatches on the view id.
        view.findViewById(R.id.options_layout_parent).setOnClickListener(this);
        view.findViewById(R.id.slider_night_mode).setOnClickListener(this);
        view.findViewById(R.id.slider_adBlock).setOnClickListener(this);
        view.findViewById(R.id.slider_private_tab).setOnClickListener(this);
        view.findViewById(R.id.slider_downloads).setOnClickListener(this);
        view.findViewById(R.id.slider_color_picker).setOnClickListener(this);
        view.findViewById(R.id.slider_settings).setOnClickListener(this);
        view.findViewById(R.id.slider_bookmarks).setOnClickListener(this);
        view.findViewById(R.id.slider_history).setOnClickListener(this);
        view.findViewById(R.id.slider_clear_data).setOnClickListener(this);
        view.findViewById(R.id.slider_fast_downloads).setOnClickListener(this);
        view.findViewById(R.id.action_options).setOnClickListener(this);
        view.findViewById(R.id.action_share).setOnClickListener(this);
        view.findViewById(R.id.slider_power_saving).setOnClickListener(this);
        view.findViewById(R.id.slider_desktop_mode).setOnClickListener(this);
        bottomSlider = (LinearLayout) view.findViewById(R.id.bottom_slider);
        adBlockSlider = (LinearLayout) view.findViewById(R.id.slider_adBlock);

        powerSavingSlider = (LinearLayout) view.findViewById(R.id.slider_power_saving);

        fastDownloadsSlider = (LinearLayout) view.findViewById(R.id.slider_fast_downloads);

        bottomBar = (RelativeLayout) view.findViewById(R.id.bottom_bar);
        privateIcon = (ImageView) view.findViewById(R.id.option_private_icon);
        bookmarkIcon = (ImageView) view.findViewById(R.id.option_bookmark_icon);
        fastDownloadsIcon = (ImageView) view
                .findViewById(R.id.slider_fast_downloads_imageView);
        downloadsIcon = (ImageView) view.findViewById(R.id.option_downloads_icon);
        tellFriendsIcon = (ImageView) view.findViewById(R.id.option_tell_friends_icon);
        clearDataIcon = (ImageView) view.findViewById(R.id.option_clear_data_icon);
        nightIcon = (ImageView) view.findViewById(R.id.option_night_icon);
        adBlockIcon = (ImageView) view.findViewById(R.id.option_adBlock_icon);
        historyIcon = (ImageView) view.findViewById(R.id.option_history_icon);
        desktopModeIcon = (ImageView) view.findViewById(R.id.option_desktop_mode);
        settingsIcon = (ImageView) view.findViewById(R.id.option_settings_icon);
        downloadBadge = (TextView) view.findViewById(R.id.slider_fast_downloads_badge);
        privateModeText = (TextView) view.findViewById(R.id.private_mode_textView);
        adBlockText = (TextView) view.findViewById(R.id.adBlock_text);
        powerSaverIcon = (ImageView) view.findViewById(R.id.slider_power_saver_imageView);
        optionsButton = (ImageView) view.findViewById(R.id.action_options);

        // Picks one of two close icons for the options button; the choice comes from
        // AppUtils.isPartnerBuild().
        if (AppUtils.isPartnerBuild()) {
            optionsButton.setImageResource(R.drawable.mic_global_close);
        } else {
            optionsButton.setImageResource(R.drawable.ic_global_close);
        }

        // The highlighted ad-block icon follows adBlockEnabled as read from preferences above; the
        // incognito and night branches below repeat this choice with their own off icon.
        if (adBlockEnabled) {
            adBlockIcon.setImageResource(R.drawable.ic_ad_blocker_light);
        } else {
            adBlockIcon.setImageResource(R.drawable.ic_ad_blocker);
        }
        bottomBar.setVisibility(View.VISIBLE);

        // Kept for the toasts and the write-settings intent that run inside onClick's delayed
        // runnable.
        context =  getActivity();

        // Exactly one of the power-saving and fast-download tiles is shown: variant 0 shows power
        // saving, and any other value shows fast downloads.
        if(settings.getSliderVariant() == 0){
            powerSavingSlider.setVisibility(View.VISIBLE);
            fastDownloadsSlider.setVisibility(View.GONE);
        }else{
            powerSavingSlider.setVisibility(View.GONE);
            fastDownloadsSlider.setVisibility(View.VISIBLE);
        }

        layoutParent = (RelativeLayout) view
                .findViewById(R.id.options_layout_parent);
        // Reset so that a freshly created view accepts taps even if an earlier dismissal on this
        // instance left the flag set.
        closing = false;

        // Boolean.TRUE.equals marks the icon selected only when the preference reads true.
        if (Boolean.TRUE.equals(settings.isPowerSavingEnabled())) {
            powerSaverIcon.setImageResource(R.drawable.power_saver_selected);
        }
        // Defaults to "next tap enters private mode"; the styling branches below may clear it.
        privateMode = true;
        // incognito styling
        if (getActivity() != null && activity.isIncognito() && settings.getPrivateBrowsingMode() == 1) {
            // Incognito styling needs both an incognito activity and private browsing mode 1. It
            // greys both panel backgrounds, swaps every tile to its private icon variant and
            // changes the private-mode label.
            bottomSlider.setBackgroundColor(getActivity().getResources()
                    .getColor(R.color.incognito_grey));
            view.findViewById(R.id.bottom_up_slider_id).setBackgroundColor(
                    getActivity().getResources()
                            .getColor(R.color.incognito_grey));

            bookmarkIcon.setImageResource(R.drawable.private_bookmarks);
            nightIcon.setImageResource(R.drawable.private_ic_night_mode);
            clearDataIcon.setImageResource(R.drawable.ic_private_new_clear_data);
            settingsIcon.setImageResource(R.drawable.ic_private_new_settings);

            if (adBlockEnabled) {
                adBlockIcon.setImageResource(R.drawable.ic_ad_blocker_light);
            } else {
                adBlockIcon.setImageResource(R.drawable.ic_ad_blocker_private);
            }

            privateIcon.setImageResource(R.drawable.ic_mask_disable_icon);
            downloadsIcon.setImageResource(R.drawable.private_download_icon);
            historyIcon.setImageResource(R.drawable.private_history);
            fastDownloadsIcon
                    .setImageResource(R.drawable.private_ic_fast_downloads);
            powerSaverIcon
                    .setImageResource(R.drawable.private_power_saver_unselected);
            tellFriendsIcon
                    .setImageResource(R.drawable.ic_private_new_tell_friends);
            desktopModeIcon.setImageResource(R.drawable.private_ic_desktop_mode);
            privateModeText
                    .setText(R.string.option_slider_message_private_browsing_mode);

            // Recolors every TextView under the panel, not only direct children, because
            // tintChildTexts recurses into nested layouts.
            tintChildTexts(bottomSlider, R.color.private_mode_icon_color);

            // Inside an incognito activity the private tile becomes the way out, so its next tap
            // switches private mode off.
            privateMode = false;
        } else {
            tintChildTexts(bottomSlider, R.color.black);
        }

        // check if night mode is enabled
        if (getActivity() != null && settings.isNightModeEnabled()) {
            // Night styling runs after the incognito block, so when both apply, its colors and
            // icons win. It first resets privateMode to true and clears it again only for an
            // incognito activity; unlike the incognito block, it does not check for private mode
            // 1.
            privateMode = true;
            bottomSlider.setBackgroundColor(getActivity().getResources()
                    .getColor(R.color.night_mode_color));
            view.findViewById(R.id.bottom_up_slider_id).setBackgroundColor(
                    getActivity().getResources()
                            .getColor(R.color.night_mode_color));
            bookmarkIcon.setImageResource(R.drawable.private_bookmarks);
            // The blue night icon replaces the private variant so the tile shows night mode as on.
            nightIcon.setImageResource(R.drawable.night_mode_blue);
            clearDataIcon.setImageResource(R.drawable.ic_private_new_clear_data);
            settingsIcon.setImageResource(R.drawable.ic_private_new_settings);

            if (getActivity() != null
                    && ((BrowserMainActivity) getActivity()).isIncognito()) {
                privateIcon.setImageResource(R.drawable.ic_mask_disable_icon);
                privateMode = false;
            } else {
                // Outside incognito the private tile shows the night mask and privateMode stays
                // true, so the next tap enters private browsing.
                privateIcon.setImageResource(R.drawable.ic_mask_night);
            }

            downloadsIcon.setImageResource(R.drawable.private_download_icon);
            historyIcon.setImageResource(R.drawable.private_history);
            fastDownloadsIcon
                    .setImageResource(R.drawable.private_ic_fast_downloads);
            tellFriendsIcon
                    .setImageResource(R.drawable.ic_private_new_tell_friends);
            desktopModeIcon.setImageResource(R.drawable.private_ic_desktop_mode);

            if (adBlockEnabled) {
                adBlockIcon.setImageResource(R.drawable.ic_ad_blocker_light);
            } else {
                adBlockIcon.setImageResource(R.drawable.ic_ad_blocker_private);
            }

            powerSaverIcon
                    .setImageResource(R.drawable.private_power_saver_unselected);
            tintChildTexts(bottomSlider, R.color.private_mode_icon_color);
        }

        return view;
    }

    /**
     * Walks the view tree depth first, setting the color resource on each TextView and descending
     * into each nested ViewGroup; other views are left alone. Nothing is tinted once the fragment
     * is detached, because the color is read through getActivity().
     */
    private void tintChildTexts(ViewGroup view, int resID) {
        for (int i = 0; i < view.getChildCount(); i++) {
            View child = view.getChildAt(i);
            if (child instanceof TextView) {
                if (getActivity() != null) {
                    ((TextView) child).setTextColor(getActivity().getResources()
                            .getColor(resID));
                }
            } else if (child instanceof ViewGroup) {
                tintChildTexts((ViewGroup) child, resID);
            }
        }
    }

    @Override
    public void onResume() {
        bottomBar.setVisibility(View.VISIBLE);
        // 153 of 255 is a 60% alpha, which matches the 0.6 start value of the fade played when the
        // panel closes.
        layoutParent.getBackground().setAlpha(153);
        // The sheet is hidden and at once shown again with slide_up, so it slides in on every
        // resume, not only the first.
        bottomSlider.setVisibility(View.GONE);
        if (Boolean.TRUE.equals(settings.isPowerSavingEnabled())) {
            powerSaverIcon.setImageResource(R.drawable.power_saver_selected);
        }
        if (!bottomSlider.isShown()) {
            bottomSlider.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_up));
            bottomSlider.setVisibility(View.VISIBLE);
        }

        // Without ad-block support the tile is greyed with the private icon and the muted text
        // color, whatever theme onCreateView applied.
        if (getActivity() != null && adBlockSupport == 0) {
            adBlockIcon.setImageResource(R.drawable.ic_ad_blocker_private);
            adBlockText.setTextColor(getActivity().getResources().getColor(R.color.private_mode_icon_color));
        }

        // The badge shows the number of stored downloads (three items give "3") and is hidden when
        // the list is empty.
        downloadStore = DownloadStore.getInstance(getActivity());
        List<DownloadItem> items = downloadStore.getDownloads();
        if (items.isEmpty()) {
            downloadBadge.setVisibility(View.GONE);
        } else {
            downloadBadge.setText(String.format("%s", items.size()));
            downloadBadge.setVisibility(View.VISIBLE);
        }
        super.onResume();
    }

    @Override
    public void onClick(final View view) {

        // Each tap is acted on 150 ms later, on the thread that created this Handler, which is the
        // UI thread for click callbacks. The fields are read when the runnable runs, not at tap
        // time.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // A tap queued after a dismissal has started finds closing true and does nothing.
                if (!closing) {
                    switch (view.getId()) {
                        case R.id.slider_power_saving:
                            // From Android M the app needs the write-settings grant to change
                            // screen brightness; without it, the user is sent to the system screen
                            // for this package instead. Older versions take the same steps further
                            // down, without the check.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (Settings.System.canWrite(context)) {
                                    boolean powerSaving = settings.isPowerSavingEnabled();
                                    // Turning power saving on: brightness uses the system 0..255
                                    // scale, with 0 as the fallback. Only values above 20 are
                                    // lowered to 20, so 200 becomes 20 and the preference turns
                                    // on; a value of 20 or less leaves both brightness and the
                                    // flag unchanged.
                                    if (!powerSaving && getActivity() != null) {
                                        int brightness = Settings.System
                                                .getInt(getActivity()
                                                        .getContentResolver(),
                                                        Settings.System.SCREEN_BRIGHTNESS,
                                                        0);
                                        if (brightness > 20 && brightness <= 255) {
                                            try {
                                                Settings.System.putInt(
                                                        getActivity()
                                                                .getContentResolver(),
                                                        android.provider.Settings.System.SCREEN_BRIGHTNESS,
                                                        20);
                                                Toast.makeText(
                                                        getActivity(),
                                                        R.string.message_powersave_enabled,
                                                        Toast.LENGTH_SHORT)
                                                        .show();
                                                settings.setPowerSavingEnabled(true);

                                                powerSaverIcon
                                                        .setImageResource(R.drawable.power_saver_selected);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                        // The pre-change brightness is saved in every case, so the
                                        // next tap can restore it; with 200 as above, turning
                                        // power saving off writes 200 back.
                                        settings.setSavedBrightness(brightness);
                                    } else {
                                        // Turning off: restores the saved level, clears the flag
                                        // and picks the private or normal unselected icon using
                                        // the same incognito and mode 1 test as onCreateView.
                                        int brightness = settings.getSavedBrightness();
                                        try {
                                            if (getActivity() != null) {
                                                Settings.System
                                                        .putInt(getActivity()
                                                                        .getContentResolver(),
                                                                Settings.System.SCREEN_BRIGHTNESS,
                                                                brightness);
                                            }
                                            Toast.makeText(context,
                                                    R.string.message_powersavemode_disabled,
                                                    Toast.LENGTH_SHORT).show();
                                            settings.setPowerSavingEnabled(false);

                                            if (getActivity() != null
                                                    && ((BrowserMainActivity) getActivity())
                                                    .isIncognito()
                                                    && settings.getPrivateBrowsingMode() == 1) {
                                                powerSaverIcon
                                                        .setImageResource(R.drawable.private_power_saver_unselected);
                                            } else {
                                                powerSaverIcon
                                                        .setImageResource(R.drawable.power_saver_unselected);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                } else {
                                    // Opens the system write-settings screen for this package
                                    // through a package: URI; the user must grant access and then
                                    // tap the tile again.
                                    if (context.getPackageName() != null && getActivity() != null) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                                        intent.setData(Uri.parse("package:" + context.getPackageName()));
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                    }
                                }
                            } else {
                                // Before M no runtime grant is checked; these are the same on and
                                // off brightness steps as above.
                                boolean powerSaving = settings.isPowerSavingEnabled();
                                if (!powerSaving && getActivity() != null) {
                                    int brightness = Settings.System
                                            .getInt(getActivity()
                                                    .getContentResolver(),
                                                    Settings.System.SCREEN_BRIGHTNESS,
                                                    0);
                                    if (brightness > 20 && brightness <= 255) {
                                        try {
                                            Settings.System.putInt(
                                                    getActivity()
                                                            .getContentResolver(),
                                                    android.provider.Settings.System.SCREEN_BRIGHTNESS,
                                                    20);
                                            Toast.makeText(
                                                    getActivity(),
                                                    R.string.message_powersave_enabled,
                                                    Toast.LENGTH_SHORT)
                                                    .show();
                                            settings.setPowerSavingEnabled(true);

                                            powerSaverIcon
                                                    .setImageResource(R.drawable.power_saver_selected);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    settings.setSavedBrightness(brightness);
                                } else {
                                    int brightness = settings.getSavedBrightness();
                                    try {
                                        if (getActivity() != null) {
                                            Settings.System
                                                    .putInt(getActivity()
                                                                    .getContentResolver(),
                                                            Settings.System.SCREEN_BRIGHTNESS,
                                                            brightness);
                                        }
                                        Toast.makeText(context,
                                                R.string.message_powersavemode_disabled,
                                                Toast.LENGTH_SHORT).show();
                                        settings.setPowerSavingEnabled(false);

                                        if (getActivity() != null
                                                && ((BrowserMainActivity) getActivity())
                                                .isIncognito()
                                                && settings.getPrivateBrowsingMode() == 1) {
                                            powerSaverIcon
                                                    .setImageResource(R.drawable.private_power_saver_unselected);
                                        } else {
                                            powerSaverIcon
                                                    .setImageResource(R.drawable.power_saver_unselected);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            break;
                        case R.id.slider_fast_downloads:
                            // The panel is dismissed first and then the host opens fast downloads;
                            // downloads, share, bookmarks, history and settings follow the same
                            // back-then-open order.
                            Analytics.logEvent("Fast Downloads",
                                    "Browser_General");
                            closing = false;
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            actions.openFastDownloads();
                            break;
                        case R.id.slider_desktop_mode:
                            Analytics.logEvent("DesktopMode", "Browser_General");
                            // This tile only turns desktop mode on; when desktop mode is already
                            // enabled, the panel just closes.
                            if (!settings.isDesktopModeEnabled()) {
                                desktopMode.toggleDesktopMode(activity);
                            }
                            closing = false;
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            break;
                        case R.id.slider_downloads:
                            Analytics.logEvent("Downloads", "Browser_General");
                            closing = false;
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            actions.openDownloads();
                            break;

                        case R.id.slider_night_mode:
                            Analytics.logEvent("NightMode", "Browser_General");
                            closing = false;
                            // Flips the stored night flag and has the activity apply or remove the
                            // theme before the panel closes.
                            if (settings.isNightModeEnabled()) {
                                settings.setNightModeEnabled(false);
                                activity.disableNightMode();
                            } else {
                                settings.setNightModeEnabled(true);
                                activity.enableNightMode();
                            }
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            break;
                        case R.id.action_share:
                            closing = false;
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            actions.share();
                            break;
                        case R.id.action_options:
                            // The close button and the backdrop are the only cases that set
                            // closing, which triggers the animated dismissal after the switch.
                            closing = true;
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            break;
                        case R.id.slider_color_picker:
                            Analytics.logEvent("Color Picker", "Browser_General");
                            // The color picker is shown before the panel closes, the reverse of
                            // the order used by most hand-off tiles.
                            actions.showColorPicker();
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            break;
                        case R.id.slider_settings:
                            Analytics.logEvent("Settings", "Browser_General");
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            actions.openSettings();
                            closing = false;
                            break;
                        case R.id.slider_bookmarks:
                            Analytics.logEvent("Bookmarks", "Browser_General");
                            closing = false;
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            // The bookmarks tile passes 0 and the history tile passes 1 to the
                            // same host method.
                            actions.openBookmarksOrHistory(0);
                            break;
                        case R.id.slider_history:
                            Analytics.logEvent("History", "Browser_General");
                            closing = false;
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            actions.openBookmarksOrHistory(1);
                            break;
                        case R.id.options_layout_parent:
                            closing = true;
                            break;
                        case R.id.slider_private_tab:
                            Analytics.logEvent("Private Tabs", "Browser_General");
                            closing = false;
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            // When privateMode is true the tap enters private browsing and stores
                            // mode 1; otherwise it leaves and stores mode 0. Only entering clears
                            // the field, and this method never sets it back to true.
                            if (privateMode) {
                                actions.switchPrivateMode(true, null);
                                settings.setPrivateBrowsingMode(1);
                                privateMode = false;
                            } else {
                                actions.switchPrivateMode(false, null);
                                settings.setPrivateBrowsingMode(0);
                            }
                            break;
                        case R.id.slider_clear_data:
                            // Clearing data runs before the panel closes, and the analytics event
                            // is logged afterwards.
                            actions.clearBrowsingData();
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            Analytics.logEvent("Clear Browser Data", "Browser_General");
                            break;
                        case R.id.slider_adBlock:

                            // Support 0 only shows a not-supported toast. Any other value toggles
                            // adBlockEnabled, its icon and the stored preference together, shows
                            // the matching toast, and the panel then closes.
                            if (adBlockSupport == 0) {
                                Toast.makeText(context, activity.getResources().getString(R.string.ads_blocker_not_supported_toast), Toast.LENGTH_SHORT).show();
                            } else if (adBlockEnabled) {
                                adBlockIcon.setImageResource(R.drawable.ic_ad_blocker);
                                adBlockEnabled = false;
                                settings.setAdBlockEnabled(adBlockEnabled);
                                Toast.makeText(context, activity.getResources().getString(R.string.ads_blocker_disabled_toast), Toast.LENGTH_SHORT).show();
                            } else {
                                adBlockEnabled = true;
                                adBlockIcon.setImageResource(R.drawable.ic_ad_blocker_light);
                                settings.setAdBlockEnabled(adBlockEnabled);
                                Toast.makeText(context, activity.getResources().getString(R.string.ads_blocker_enabled_toast), Toast.LENGTH_SHORT).show();
                            }

                            closing = false;
                            if (getActivity() != null) {
                                getActivity().onBackPressed();
                            }
                            break;
                        default:
                            closing = false;
                            break;
                    }
                    // Animated dismissal: the sheet slides down, the backdrop fades from 0.6 to
                    // fully clear over 200 ms and stays clear, and back is pressed 350 ms later,
                    // after the fade has finished.
                    if (closing) {
                        if (bottomSlider.isShown()) {
                            bottomSlider.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.slide_down));
                            bottomSlider.setVisibility(View.GONE);
                        }
                        final AlphaAnimation fadeAnimation = new AlphaAnimation(0.6f, 0.0f);
                        fadeAnimation.setDuration(200);
                        fadeAnimation.setFillAfter(true);
                        layoutParent.startAnimation(fadeAnimation);
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (getActivity() != null) {
                                    getActivity().onBackPressed();
                                }
                            }
                        }, 350);

                    }
                }
            }
        }, 150);
    }
}
