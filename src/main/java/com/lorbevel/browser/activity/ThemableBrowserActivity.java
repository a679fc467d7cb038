package com.lorbevel.browser.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.bs.browser.R;

/**
 * Base of the browser's screens: applies the app theme before the content is set.
 */
public abstract class ThemableBrowserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
    }
}
