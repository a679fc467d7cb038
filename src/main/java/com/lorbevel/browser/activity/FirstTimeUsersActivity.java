/*
 * Shows the first-run terms screen. onCreate styles the enter button for partner or default
 * builds, fills the button and agreement texts with the app name, and reads whether terms were
 * already accepted. If they were, it goes straight to BrowserMainActivity and finishes. Otherwise
 * the underlined conditions text opens the terms page in WebViewActivity, and the enter button
 * records acceptance, sets country and region defaults, opens the next screen, finishes and
 * subscribes to FCM topics.
 */
package com.lorbevel.browser.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorbevel.browser.activity.FullScreenWebApp.WebViewActivity;
import com.lorbevel.browser.preferences.AppPreferences;
import com.lorbevel.browser.utils.AppUtils;
import com.lorbevel.browser.utils.LocaleUtils;
import com.lorbevel.browser.fcm.FcmTopicSubscriber;
import com.bs.browser.R;

public class FirstTimeUsersActivity extends AppCompatActivity {

    Button enterButton;
    TextView conditionsText;
    TextView agreeText;

    private AppPreferences preferences;
    private boolean termsAccepted;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.ftu_activity);
        enterButton = (Button) findViewById(R.id.enter_mi);
        // Partner builds get the orange button plus the partner styling; all others get the blue
        // button.
        if (AppUtils.isPartnerBuild()) {
            enterButton.setBackgroundColor(getResources().getColor(R.color.micromax_orange));
            AppUtils.applyPartnerStyle(this);
        } else {
            enterButton.setBackgroundColor(getResources().getColor(R.color.venus_blue));
        }
        // The enter and agree resources are format strings whose placeholder is filled with the
        // app name.
        String buttonText = String.format(getResources().getString(R.string.enter), getResources().getString(R.string.app_name));
        enterButton.setText(buttonText);
        conditionsText = (TextView) findViewById(R.id.conditions);
        agreeText = (TextView) findViewById(R.id.agree_text);
        String agreeMessage = String.format(getResources().getString(R.string.agree), getResources().getString(R.string.app_name));
        agreeText.setText(agreeMessage);
        preferences = AppPreferences.getInstance(getApplicationContext());
        termsAccepted = preferences.isTermsAccepted();
        // Underlined so the conditions text reads as a link.
        conditionsText.setPaintFlags(conditionsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        // Views are set up before this check, even on the path that leaves at once.
        if (termsAccepted) {
            startActivity(new Intent(this, BrowserMainActivity.class));
            finish();
        } else {
            conditionsText.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Partner builds open the partner terms page; all other builds open the
                    // general one.
                    String url = AppUtils.isPartnerBuild() ? "http://www.vendor.example/partnerterms.html" : "http://www.vendor.example/terms.html";
                    Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
                    // The url, title and title-update flag are passed to the web view screen as
                    // intent extras under these keys.
                    intent.putExtra("webview_url", url);
                    intent.putExtra("webview_title", "Terms & Conditions");
                    intent.putExtra("webview_title_update", false);
                    startActivity(intent);
                }
            });
            enterButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Acceptance is stored first, so the next launch takes the early forward path
                    // above.
                    preferences.setTermsAccepted(true);
                    // Bangladesh gets Bengali and region 1 and goes straight to the browser; every
                    // other build is set to India with the state from LocaleUtils and region 0,
                    // then sent to state selection.
                    if (AppUtils.isBangladesh()) {
                        preferences.setCountry("Bangladesh");
                        preferences.setLanguage("Bengali");
                        preferences.setLanguageName("Bengali");
                        // commit is called after the country and language setters and before
                        // setRegion; the India branch makes no commit call here.
                        preferences.commit();
                        preferences.setRegion(1);
                        Intent intent = new Intent(FirstTimeUsersActivity.this, BrowserMainActivity.class);
                        startActivity(intent);
                    } else {
                        preferences.setCountry("India");
                        preferences.setSelectedState(LocaleUtils.getCurrentState());
                        preferences.setRegion(0);
                        startActivity(new Intent(FirstTimeUsersActivity.this, SelectStateActivity.class));
                    }
                    // finish only schedules teardown, so the subscription below still runs, and
                    // back navigation from the next screen skips this one.
                    finish();
                    new FcmTopicSubscriber(getApplicationContext()).subscribe();
                }
            });
        }

    }
}
