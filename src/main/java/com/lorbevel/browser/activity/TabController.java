package com.lorbevel.browser.activity;

import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The open tabs of one mode (normal or incognito), in order, with the current one shown in the
 * browser frame while the mode is active.
 */
public class TabController {

    private final BrowserMainActivity activity;
    private final FrameLayout frame;
    private final boolean incognito;
    final List<BrowserTab> tabs = new ArrayList<>();
    private int current = -1;
    boolean shown;

    TabController(BrowserMainActivity activity, FrameLayout frame, boolean incognito) {
        this.activity = activity;
        this.frame = frame;
        this.incognito = incognito;
        this.shown = !incognito;
    }

    public BrowserTab getCurrentTab() {
        return current < 0 ? null : tabs.get(current);
    }

    int getCurrentPosition() {
        return current;
    }

    /** Opens a new tab after the others and makes it current. */
    BrowserTab newTab() {
        BrowserTab tab = new BrowserTab(activity, this, incognito);
        tabs.add(tab);
        frame.addView(tab.webView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        current = tabs.size() - 1;
        show(shown);
        return tab;
    }

    public void closeTab(int position) {
        if (position < 0 || position >= tabs.size()) {
            return;
        }
        BrowserTab tab = tabs.remove(position);
        frame.removeView(tab.webView);
        tab.webView.destroy();
        if (current >= position && current > 0 || current >= tabs.size()) {
            current--;
        }
        show(shown);
    }

    public void closeOtherTabs() {
        BrowserTab keep = getCurrentTab();
        for (int i = tabs.size() - 1; i >= 0; i--) {
            if (tabs.get(i) != keep) {
                closeTab(i);
            }
        }
    }

    void closeAllTabs() {
        for (int i = tabs.size() - 1; i >= 0; i--) {
            closeTab(i);
        }
    }

    /** Shows the current tab (and hides the rest), or hides them all when the mode is left. */
    void show(boolean shown) {
        this.shown = shown;
        for (int i = 0; i < tabs.size(); i++) {
            tabs.get(i).webView.setVisibility(shown && i == current ? View.VISIBLE : View.GONE);
        }
    }
}
