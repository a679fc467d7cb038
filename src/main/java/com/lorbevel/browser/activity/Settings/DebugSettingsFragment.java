/*
 * Debug settings screen that inflates a layout, reads each setting once from AppPreferences into
 * fields, and paints every row from those fields. Clicks go through onClick by view id. Switch
 * rows flip the cached boolean, swap the toggle image and write the new value straight back. The
 * user agent, quick access and server rows open dialogs that save only on OK. setUserAgent and
 * setServer turn a stored index into label text, and setServer also writes the matching service
 * URL, so both run at view creation and again after each confirmed choice. Partner builds use a
 * different "on" toggle image and OK button color throughout.
 */
package com.lorbevel.browser.activity.Settings;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbevel.browser.activity.dialog.DialogUtils;
import com.lorbevel.browser.app.BrowserApplication;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.storage.LocalDatabase;
import com.lorbevel.browser.utils.AppUtils;
import com.bs.browser.R;

/**
 * One click handler serves every row, with the view id choosing the action; only the toolbar back
 * button has its own listener.
 */
public class DebugSettingsFragment extends Fragment implements View.OnClickListener {

    View rootView;
    Toolbar toolbar;
    LinearLayout backButton;

    LinearLayout userAgentContainer;
    LinearLayout quickAccessLocationContainer;
    ImageView blockAdsImage;
    ImageView nativeAdsImage;
    ImageView intAdsImage;
    ImageView javaScriptImage;
    ImageView leakCanarySwitchImage;
    TextView agentText;
    TextView quickAccessUrlText;
    TextView appIdText;
    LinearLayout serverContainer;
    TextView selectedServerText;
    ImageView duplicateNotificationImage;

    /**
     * Set in onCreateView; onClick, setServer and setUserAgent all use it, so they rely on the
     * view having been created first.
     */
    AppPreferences preferences;
    /**
     * Stored 1-based (1 default, 2 desktop, 3 mobile, 4 custom, as mapped in setUserAgent), while
     * the selection list in the dialog is 0-based.
     */
    int userAgentMode;
    int appId;
    /**
     * 0 selects the dev server and 1 production; setServer leaves label and URL alone for any
     * other value.
     */
    int serverIndex;
    String quickAccessUrl;
    /**
     * The booleans below are cached copies of the stored switches; a click flips the cached value
     * rather than re-reading the preference, then persists the result.
     */
    boolean blockAdsEnabled;
    boolean javaScriptEnabled;
    boolean leakCanaryEnabled;
    boolean nativeAdsEnabled;
    boolean intAdsEnabled;
    boolean duplicateNotificationEnabled;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_debug, container, false);
        toolbar = rootView.findViewById(R.id.toolbar);
        userAgentContainer = rootView.findViewById(R.id.userAgentContainer);
        quickAccessLocationContainer = rootView.findViewById(R.id.quickAccessLocationContainer);
        serverContainer = rootView.findViewById(R.id.selectserverlayout);
        blockAdsImage = rootView.findViewById(R.id.enableBlockImage);
        nativeAdsImage = rootView.findViewById(R.id.enableNativeAdsImage);
        intAdsImage = rootView.findViewById(R.id.enableIntAdsImage);
        javaScriptImage = rootView.findViewById(R.id.enableJavaScript);
        agentText = rootView.findViewById(R.id.textViewDefault);
        selectedServerText = rootView.findViewById(R.id.selectedserver);
        quickAccessUrlText = rootView.findViewById(R.id.quickAccessUrl);
        appIdText = rootView.findViewById(R.id.debug_app_id);
        leakCanarySwitchImage = rootView.findViewById(R.id.leakCanary_switch_image);
        duplicateNotificationImage = rootView.findViewById(R.id.duplicate_notification);

        // A disabled view does not deliver clicks, so outside debug builds the leak switch shows
        // its stored state but cannot be changed here.
        leakCanarySwitchImage.setEnabled(BrowserApplication.isDebugBuild());

        backButton = toolbar.findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                // getActivity() is null once the fragment is detached, and the back click then
                // does nothing.
                if (getActivity() != null) {
                    getActivity().onBackPressed();
                }
            }
        });

        userAgentContainer.setOnClickListener(this);
        blockAdsImage.setOnClickListener(this);
        nativeAdsImage.setOnClickListener(this);
        intAdsImage.setOnClickListener(this);
        javaScriptImage.setOnClickListener(this);
        // The row is hidden, so the quick access dialog in onClick is reached only if this
        // visibility is changed.
        quickAccessLocationContainer.setVisibility(View.GONE);

        quickAccessLocationContainer.setOnClickListener(this);

        leakCanarySwitchImage.setOnClickListener(this);

        serverContainer.setOnClickListener(this);

        duplicateNotificationImage.setOnClickListener(this);

        // All values are read once here; changes made outside this screen are not picked up until
        // the view is recreated.
        preferences = AppPreferences.getInstance(getActivity());
        userAgentMode = preferences.getUserAgentMode();
        serverIndex = preferences.getServerIndex();
        blockAdsEnabled = preferences.isAdBlockEnabled();
        nativeAdsEnabled = preferences.isNativeAdsEnabled();
        intAdsEnabled = preferences.isIntAdsEnabled();
        javaScriptEnabled = preferences.isJavaScriptEnabled();
        quickAccessUrl = preferences.getQuickAccessUrl();
        appId = preferences.getAppId();
        leakCanaryEnabled = preferences.isLeakCanaryEnabled();
        duplicateNotificationEnabled = preferences.isDuplicateNotificationEnabled();

        quickAccessUrlText.setText(quickAccessUrl);
        // 0 leaves the layout's own text in place; any other id is shown in decimal, e.g. 42
        // becomes "42".
        if (appId != 0) {
            appIdText.setText(String.format("%s", appId));
        }

        // Each switch shows one of three images: off, the partner "on" image, or the regular "on"
        // image. onClick repeats the same choice when a switch is tapped.
        if(blockAdsEnabled) {
            if(AppUtils.isPartnerBuild()){
                blockAdsImage.setImageResource(R.drawable.mic_new_toggle_on);
            } else {
                blockAdsImage.setImageResource(R.drawable.ic_new_toggle_on);
            }
        } else {
            blockAdsImage.setImageResource(R.drawable.ic_new_toggle_off);
        }

        if(nativeAdsEnabled) {
            if(AppUtils.isPartnerBuild()) {
                nativeAdsImage.setImageResource(R.drawable.mic_new_toggle_on);
            } else {
                nativeAdsImage.setImageResource(R.drawable.ic_new_toggle_on);
            }
        } else {
            nativeAdsImage.setImageResource(R.drawable.ic_new_toggle_off);
        }

        if(intAdsEnabled) {
            if(AppUtils.isPartnerBuild()) {
                intAdsImage.setImageResource(R.drawable.mic_new_toggle_on);
            } else {
                intAdsImage.setImageResource(R.drawable.ic_new_toggle_on);
            }
        } else {
            intAdsImage.setImageResource(R.drawable.ic_new_toggle_off);
        }

        if(javaScriptEnabled) {
            if(AppUtils.isPartnerBuild()) {
                javaScriptImage.setImageResource(R.drawable.mic_new_toggle_on);
            } else {
                javaScriptImage.setImageResource(R.drawable.ic_new_toggle_on);
            }
        } else {
            javaScriptImage.setImageResource(R.drawable.ic_new_toggle_off);
        }

        if(leakCanaryEnabled) {
            if (AppUtils.isPartnerBuild()) {
                leakCanarySwitchImage.setImageResource(R.drawable.mic_new_toggle_on);
            } else {
                leakCanarySwitchImage.setImageResource(R.drawable.ic_new_toggle_on);
            }
        } else {
            leakCanarySwitchImage.setImageResource(R.drawable.ic_new_toggle_off);
        }

        if(duplicateNotificationEnabled) {
            if (AppUtils.isPartnerBuild()) {
                duplicateNotificationImage.setImageResource(R.drawable.mic_new_toggle_on);
            } else {
                duplicateNotificationImage.setImageResource(R.drawable.ic_new_toggle_on);
            }
        } else {
            duplicateNotificationImage.setImageResource(R.drawable.ic_new_toggle_off);
        }
        // Runs only after the fields are loaded. A stored mode of 4 opens the custom agent dialog
        // as soon as the screen is built, and setServer rewrites the stored URL for the current
        // index each time the view is created.
        setUserAgent(userAgentMode);
        setServer(serverIndex);

        return rootView;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.userAgentContainer: {
                if (getActivity() != null) {
                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    dialogBuilder.setTitle(getResources().getString(R.string.title_user_agent));
                    // Re-read so that a choice left unconfirmed in an earlier, dismissed dialog is
                    // not what gets preselected.
                    userAgentMode = preferences.getUserAgentMode();
                    // Mode is 1-based and the list is 0-based: stored mode 3 preselects item 2,
                    // and tapping item 0 sets mode 1. Only the field changes on a tap; nothing is
                    // saved until OK.
                    dialogBuilder.setSingleChoiceItems(R.array.user_agent, userAgentMode - 1, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            userAgentMode = which + 1;
                        }
                    });

                    dialogBuilder.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            preferences.setUserAgentMode(userAgentMode);
                            // With mode 4 this opens a second dialog for entering the custom agent
                            // string.
                            setUserAgent(userAgentMode);
                        }
                    });

                    android.support.v7.app.AlertDialog userAgentDialog = dialogBuilder.create();
                    userAgentDialog.show();

                    // Dialog buttons exist only once the dialog is shown, so the color is applied
                    // after show().
                    Button yesDialogButton = userAgentDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (AppUtils.isPartnerBuild()) {
                        yesDialogButton.setTextColor(getResources().getColor(R.color.micromax_orange));
                    } else {
                        yesDialogButton.setTextColor(getResources().getColor(R.color.venus_blue));
                    }

                    // getWindow() can be null; the rounded background and the DialogUtils setup
                    // are then both skipped.
                    if (userAgentDialog.getWindow() != null) {
                        userAgentDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded);
                        DialogUtils.configureDialog(getActivity(), userAgentDialog);
                    }
                }
                break;
            }

            case R.id.enableBlockImage: {
                // Flip, redraw, then persist; the preference is written on every click, not only
                // when the screen closes.
                if(blockAdsEnabled) {
                    blockAdsImage.setImageResource(R.drawable.ic_new_toggle_off);
                    blockAdsEnabled = false;
                } else {
                    if(AppUtils.isPartnerBuild()) {
                        blockAdsImage.setImageResource(R.drawable.mic_new_toggle_on);
                    } else {
                        blockAdsImage.setImageResource(R.drawable.ic_new_toggle_on);
                    }
                    blockAdsEnabled = true;
                }

                preferences.setAdBlockEnabled(blockAdsEnabled);
                break;
            }

            case R.id.enableNativeAdsImage: {
                if(nativeAdsEnabled) {
                    nativeAdsImage.setImageResource(R.drawable.ic_new_toggle_off);
                    nativeAdsEnabled = false;
                } else {
                    if(AppUtils.isPartnerBuild()) {
                        nativeAdsImage.setImageResource(R.drawable.mic_new_toggle_on);
                    } else {
                        nativeAdsImage.setImageResource(R.drawable.ic_new_toggle_on);
                    }
                    nativeAdsEnabled = true;
                }

                preferences.setNativeAdsEnabled(nativeAdsEnabled);
                // Unlike the ad-block and JavaScript switches, this one shows a restart toast
                // after saving.
                Toast.makeText(getContext(), "Please restart the Browser", Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.enableIntAdsImage: {
                if(intAdsEnabled) {
                    intAdsImage.setImageResource(R.drawable.ic_new_toggle_off);
                    intAdsEnabled = false;
                } else {
                    if(AppUtils.isPartnerBuild()) {
                        intAdsImage.setImageResource(R.drawable.mic_new_toggle_on);
                    } else {
                        intAdsImage.setImageResource(R.drawable.ic_new_toggle_on);
                    }
                    intAdsEnabled = true;
                }

                preferences.setIntAdsEnabled(intAdsEnabled);
                // Same restart toast as the native ads switch.
                Toast.makeText(getContext(), "Please restart the Browser", Toast.LENGTH_LONG).show();
                break;
            }

            case R.id.enableJavaScript: {
                if(javaScriptEnabled) {
                    javaScriptImage.setImageResource(R.drawable.ic_new_toggle_off);
                    javaScriptEnabled = false;
                } else {
                    if(AppUtils.isPartnerBuild()) {
                        javaScriptImage.setImageResource(R.drawable.mic_new_toggle_on);
                    } else {
                        javaScriptImage.setImageResource(R.drawable.ic_new_toggle_on);
                    }
                    javaScriptEnabled = true;
                }

                preferences.setJavaScriptEnabled(javaScriptEnabled);
                break;
            }

            case R.id.quickAccessLocationContainer: {
                if (getActivity() != null) {
                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    dialogBuilder.setTitle(getResources().getString(R.string.title_custom_quickaccesspage));

                    final EditText text = new EditText(getActivity());
                    quickAccessUrl = preferences.getQuickAccessUrl();
                    if (quickAccessUrl.startsWith("http://")) {
                        text.setText(quickAccessUrl);
                    } else {
                        text.setText("https://www.google.com");
                    }
                    dialogBuilder.setView(text);

                    dialogBuilder.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // The text is saved exactly as typed, with no checking, and also shown
                            // in the row.
                            String url = text.getText().toString();
                            preferences.setQuickAccessUrl(url);
                            quickAccessUrlText.setText(url);
                        }
                    });

                    android.support.v7.app.AlertDialog customQuickAccessDialog = dialogBuilder.create();
                    customQuickAccessDialog.show();

                    Button yesDialogButton = customQuickAccessDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (AppUtils.isPartnerBuild()) {
                        yesDialogButton.setTextColor(getResources().getColor(R.color.micromax_orange));
                    } else {
                        yesDialogButton.setTextColor(getResources().getColor(R.color.venus_blue));
                    }

                    if (customQuickAccessDialog.getWindow() != null) {
                        customQuickAccessDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded);
                        DialogUtils.configureDialog(getActivity(), customQuickAccessDialog);
                    }
                }
                break;
            }

            case R.id.leakCanary_switch_image: {
                // Reachable only when the switch is enabled, that is in debug builds.
                if (leakCanaryEnabled) {
                    leakCanarySwitchImage.setImageResource(R.drawable.ic_new_toggle_off);
                    leakCanaryEnabled = false;
                } else {
                    if (AppUtils.isPartnerBuild()) {
                        leakCanarySwitchImage.setImageResource(R.drawable.mic_new_toggle_on);
                    } else {
                        leakCanarySwitchImage.setImageResource(R.drawable.ic_new_toggle_on);
                    }
                    leakCanaryEnabled = true;
                }

                preferences.setLeakCanaryEnabled(leakCanaryEnabled);
                break;
            }
            case R.id.selectserverlayout: {
                if (getActivity() != null) {
                    android.support.v7.app.AlertDialog.Builder dialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    dialogBuilder.setTitle(getResources().getString(R.string.title_select_server));

                    // Re-read so the preselected item matches the saved index rather than an
                    // unconfirmed tap; the index is used directly as the list position.
                    serverIndex = preferences.getServerIndex();
                    dialogBuilder.setSingleChoiceItems(R.array.select_server, serverIndex, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            serverIndex = which;
                        }
                    });

                    dialogBuilder.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            // Order: save the index, let setServer store the matching URL, then
                            // reset the local database before asking for a restart.
                            preferences.setServerIndex(serverIndex);
                            setServer(serverIndex);

                            // Runs on every OK, even when the same server is chosen again.
                            LocalDatabase.getInstance(getActivity()).reset();

                            Toast.makeText(getContext(), "Please restart the Browser", Toast.LENGTH_LONG).show();
                        }
                    });

                    android.support.v7.app.AlertDialog serverDialog = dialogBuilder.create();
                    serverDialog.show();

                    Button yesDialogButton = serverDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (AppUtils.isPartnerBuild()) {
                        yesDialogButton.setTextColor(getResources().getColor(R.color.micromax_orange));
                    } else {
                        yesDialogButton.setTextColor(getResources().getColor(R.color.venus_blue));
                    }

                    if (serverDialog.getWindow() != null) {
                        serverDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded);
                        DialogUtils.configureDialog(getActivity(), serverDialog);
                    }
                }
                break;
            }

            case R.id.duplicate_notification: {
                // Same flip, redraw and persist pattern, with no restart toast.
                if (duplicateNotificationEnabled) {
                    duplicateNotificationImage.setImageResource(R.drawable.ic_new_toggle_off);
                    duplicateNotificationEnabled = false;
                } else  {
                    if (AppUtils.isPartnerBuild()) {
                        duplicateNotificationImage.setImageResource(R.drawable.mic_new_toggle_on);
                    } else {
                        duplicateNotificationImage.setImageResource(R.drawable.ic_new_toggle_on);
                    }
                    duplicateNotificationEnabled = true;
                }
                preferences.setDuplicateNotificationEnabled(duplicateNotificationEnabled);
                break;
            }

            default:
                break;
        }
    }

    /**
     * Maps the index to a label and writes a service URL to preferences; for index 1 the URL
     * depends on whether this is a partner build. Any other index changes neither the label nor
     * the stored URL.
     */
    final void setServer(int index) {
        switch (index) {
            case 0:
                selectedServerText.setText(getResources().getString(R.string.server_dev));
                preferences.setUrl("https://dev.service.example/");
                break;
            case 1:
                selectedServerText.setText(getResources().getString(R.string.server_production));
                if(AppUtils.isPartnerBuild()) {
                    preferences.setUrl("https://partner.service.example/");
                } else {
                    preferences.setUrl("https://live.service.example/");
                }
                break;
        }
    }

    /**
     * Maps a 1-based mode to its label; values outside 1..4 leave the label unchanged. Mode 4 also
     * opens a text dialog whose OK saves the typed string as the custom agent; dismissing it keeps
     * mode 4 with the earlier custom string.
     */
    final void setUserAgent(final int index) {
        switch (index) {
            case 1: {
                agentText.setText(getResources().getString(R.string.agent_default));
                break;
            }
            case 2: {
                agentText.setText(getResources().getString(R.string.agent_desktop));
                break;
            }
            case 3: {
                agentText.setText(getResources().getString(R.string.agent_mobile));
                break;
            }
            case 4: {
                agentText.setText(getResources().getString(R.string.agent_custom));
                if (getActivity() != null) {
                    android.support.v7.app.AlertDialog.Builder customAgentDialogBuilder = new android.support.v7.app.AlertDialog.Builder(getActivity());
                    customAgentDialogBuilder.setTitle(getResources().getString(R.string.title_user_agent));

                    // The field starts empty rather than holding the saved custom agent.
                    final EditText text = new EditText(getActivity());
                    customAgentDialogBuilder.setView(text);

                    customAgentDialogBuilder.setPositiveButton(getResources().getString(R.string.action_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            String agent = text.getText().toString();
                            preferences.setCustomUserAgent(agent);
                            // The label was already set to custom above; this sets it again after
                            // the save.
                            agentText.setText(getResources().getString(R.string.agent_custom));
                        }
                    });


                    android.support.v7.app.AlertDialog userAgentDialog = customAgentDialogBuilder.create();
                    userAgentDialog.show();

                    Button yesDialogButton = userAgentDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    if (AppUtils.isPartnerBuild()) {
                        yesDialogButton.setTextColor(getResources().getColor(R.color.micromax_orange));
                    } else {
                        yesDialogButton.setTextColor(getResources().getColor(R.color.venus_blue));
                    }

                    if (userAgentDialog.getWindow() != null) {
                        userAgentDialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_rounded);
                        DialogUtils.configureDialog(getActivity(), userAgentDialog);
                    }
                }
                break;
            }
            default:
                break;
        }
    }
}
