/*
 * Fills in BaseLaunchActivity's hooks for this app: MainActivity is the screen to open next, the
 * privacy policy screen opens with its URL passed as an extra, and the launch-complete hook does
 * nothing.
 */
package com.fenvaro.collage2.activity;

import android.content.Intent;
import android.text.TextUtils;

import net.fenvaro.android.xmlparser.PrivacyActivity;

import rl.BaseLaunchActivity;

public class LaunchActivity extends BaseLaunchActivity {

    public static final int PRIVACY_REQUEST = 0;

    @Override
    public final Class getMainActivityClass() {
        return MainActivity.class;
    }

    @Override
    public final void openPrivacyPolicy() {
        Intent intent = new Intent(this, PrivacyActivity.class);
        String privacyUrl = "https://policy.example/privacy";

        // The extra is added only for a non-empty URL.
        if (!TextUtils.isEmpty(privacyUrl))
            intent.putExtra("privacy_url",  privacyUrl);

        startActivity(intent);
    }

    @Override
    public final void onLaunchComplete() {

    }
}
