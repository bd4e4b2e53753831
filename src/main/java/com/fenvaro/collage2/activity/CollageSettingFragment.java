package com.fenvaro.collage2.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceInflater;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import collage.collagemaker.photoeditor.R;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.update.UpdateManager;

import tl.AppInstallChecker;

/**
 * Settings screen. A host activity may implement OnSettingsListener.
 */
public class CollageSettingFragment extends PreferenceFragmentCompat {

    public OnSettingsListener listener;

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        // If the host does not implement the interface, listener stays null.
        if (activity instanceof OnSettingsListener) {
            listener = (OnSettingsListener) activity;
        }
    }

    @Override
    public final void s1(Bundle savedInstanceState) {
        super.s1(savedInstanceState);
        // Inflates preference_setting.xml and installs it as the preference screen
        PreferenceManager preferenceManager = T0;
        // Fails fast, as the message says, when this runs before the preference manager exists.
        if (preferenceManager == null) {
            throw new RuntimeException("This should be called after super.onCreate.");
        }
        Context context = M1();
        PreferenceScreen currentScreen = T0.g;
        // This flag is cleared only after the pending editor, if there is one, has been applied.
        preferenceManager.e = true;
        PreferenceInflater inflater = new PreferenceInflater(context, preferenceManager);
        XmlResourceParser xml = context.getResources().getXml(R.xml.preference_setting);
        PreferenceGroup group;
        try {
            group = inflater.inflate(xml, currentScreen);
        } finally {
            // The parser is closed even when inflation throws.
            xml.close();
        }
        PreferenceScreen screen = (PreferenceScreen) group;
        screen.onAttachedToHierarchy(preferenceManager);
        boolean screenChanged = false;
        SharedPreferences.Editor editor = preferenceManager.d;
        if (editor != null) {
            editor.apply();
        }
        preferenceManager.e = false;
        PreferenceManager manager = T0;
        PreferenceGroup oldScreen = manager.g;
        // The screen is swapped only when it differs, and the old screen's v() runs first.
        if (screen != oldScreen) {
            if (oldScreen != null) {
                oldScreen.v();
            }
            manager.g = screen;
            screenChanged = true;
        }
        if (screenChanged) {
            V0 = true;
            // Message 1 is posted only if none is already queued, so several changes in a row
            // collapse into one.
            if (W0 && !Y0.hasMessages(1)) {
                Y0.obtainMessage(1).sendToTarget();
            }
        }

        // Hides the recommendation entry when it is not available
        if (!AppInstallChecker.isGiftAvailable(V0())) {
            Preference preference = T0.g.findPreference("pref_PreferenceRecommend_key");
            if (preference != null) {
                PreferenceGroup parent = preference.X;
                // Removal happens under the parent's lock. The parent link is cleared only if it
                // still points to this parent.
                synchronized (parent) {
                    preference.F();
                    if (preference.X == parent) {
                        preference.X = null;
                    }
                    if (parent.K0.remove(preference)) {
                        String key = preference.k;
                        if (key != null) {
                            // For keyed preferences, h() is stored under the key. P0 is removed
                            // and then posted, so at most one run stays pending.
                            parent.I0.put(key, preference.h());
                            parent.J0.removeCallbacks(parent.P0);
                            parent.J0.post(parent.P0);
                        }
                        if (parent.N0) {
                            preference.v();
                        }
                    }
                }
                // The adapter is notified after the lock is released, using the same
                // remove-then-post pattern.
                Preference.OnPreferenceChangeInternalListener changeListener = parent.F;
                if (changeListener != null) {
                    PreferenceGroupAdapter adapter = (PreferenceGroupAdapter) changeListener;
                    adapter.h.removeCallbacks(adapter.i);
                    adapter.h.post(adapter.i);
                }
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        // Every clickable preference needs a key, because switching on a null String throws
        // NullPointerException.
        switch (preference.k) {
            case "collage_check_update":
                Log.e("CollageSettingFragment", "CAMERA_CHECK_UPDATE");
                FragmentActivity appCompatActivity = T0();
                UpdateManager mUpdateManager = new UpdateManager();
                mUpdateManager.checkInAppUpdate(appCompatActivity);
                return true;
            case "pref_score":
                AppInstallChecker.openStoreListing(T0());
                return true;
            case "pref_promotion_ic_feedback":
                Context feedbackContext = K1();
                Intent feedbackIntent = new Intent(feedbackContext, FeedbackActivity.class);
                feedbackIntent.putExtra("ui_mode", 1);
                feedbackContext.startActivity(feedbackIntent);
                return true;
            case "pref_PreferenceRecommend_key":
                Intent giftIntent = new Intent(T0(), GiftWithGameActivity.class);
                startActivity(giftIntent, null);
                return true;
            case "pref_privacy_policy":
                Context privacyContext = K1();
                Intent privacyIntent = new Intent(privacyContext, PrivacyActivity.class);
                String privacyUrl = "https://policy.example/privacy";
                if (!TextUtils.isEmpty(privacyUrl)) {
                    privacyIntent.putExtra("privacy_url", privacyUrl);
                }
                privacyContext.startActivity(privacyIntent);
                return true;
            default:
                break;
        }
        // Unmatched keys return false, so the framework's default handling applies.
        return false;
    }

    @Override
    public final void C1() {
        D = true;
    }

    @Override
    public final void X1() {
    }

    public interface OnSettingsListener {
    }

}
