/*
 * Shows the root settings rows. onClick maps the tapped row's id to its screen and puts that
 * screen into settings_container on the back stack. The back row goes through the activity's Back
 * handling instead.
 */
package com.lorbevel.browser.activity.Settings;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bs.browser.R;

/**
 * Root settings list. Each row puts its screen over this one on the back stack, so Back returns
 * here.
 */
public class SettingsFragment extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        rootView.findViewById(R.id.clearData).setOnClickListener(this);
        rootView.findViewById(R.id.whiteList).setOnClickListener(this);
        rootView.findViewById(R.id.debugSettings).setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onClick(View view) {
        // A click can arrive after the fragment is detached, when there is no activity to act on.
        if (getActivity() == null) {
            return;
        }
        Fragment fragment;
        switch (view.getId()) {
            case R.id.clearData:
                fragment = new ClearDataFragment();
                break;
            case R.id.whiteList:
                fragment = new WhiteListFragment();
                break;
            case R.id.debugSettings:
                fragment = new DebugSettingsFragment();
                break;
            // The back row, and any id not listed above, lands here: Back pops the stack or leaves
            // the screen.
            default:
                getActivity().onBackPressed();
                return;
        }
        // replace swaps this list out, and addToBackStack lets Back undo that swap and show the
        // list again.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.settings_container, fragment)
                .addToBackStack(null)
                .commit();
    }
}
