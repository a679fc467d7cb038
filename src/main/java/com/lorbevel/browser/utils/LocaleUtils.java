package com.lorbevel.browser.utils;

import java.util.TimeZone;

/**
 * Guesses the user's Indian state before the user picks one.
 */
public class LocaleUtils {

    /** India has one time zone, so only Kolkata's is told apart; the user corrects the guess. */
    public static String getCurrentState() {
        return "Asia/Kolkata".equals(TimeZone.getDefault().getID()) ? "West Bengal" : "Delhi";
    }
}
