/*
 * A lazily created singleton sends each DataListener event to the listeners in the order they were
 * added. Nothing removes a listener, so one added twice is called twice.
 */
package com.lorbevel.browser.manager;

import java.util.ArrayList;
import java.util.List;

/** Passes banner, ad-ready and resume events on to every registered listener. */
public class DataManager implements DataListener {
    private static DataManager instance;
    private final List<DataListener> listeners = new ArrayList<>();

    public static synchronized DataManager getInstance() {
        if (instance == null) {
            instance = new DataManager();
        }
        return instance;
    }

    public void addListener(DataListener listener) {
        listeners.add(listener);
    }

    @Override
    public void refreshBanners() {
        // Iterates over a copy, so a listener that registers another during the call causes no
        // ConcurrentModificationException; the new listener only hears later events.
        for (DataListener listener : new ArrayList<>(listeners)) listener.refreshBanners();
    }

    @Override
    public void onAdReady() {
        for (DataListener listener : new ArrayList<>(listeners)) listener.onAdReady();
    }

    @Override
    public void onResumeRefresh() {
        for (DataListener listener : new ArrayList<>(listeners)) listener.onResumeRefresh();
    }
}
