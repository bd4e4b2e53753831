/*
 * Shows the settings screen from an XML preference resource and turns taps on its entries into
 * actions. These are an in-app update check, opening the store listing, and starting the feedback,
 * recommendation and privacy screens. onCreate builds the tree and may drop the recommendation
 * entry when the gift check fails, so a tap on that key can only arrive when the check passed.
 * onPreferenceTreeClick dispatches on each tapped preference's key.
 */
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
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import collage.collagemaker.photoeditor.R;

import net.fenvaro.android.xmlparser.PrivacyActivity;
import net.fenvaro.android.xmlparser.feedback.FeedbackActivity;
import net.fenvaro.android.xmlparser.gift.GiftWithGameActivity;
import net.fenvaro.android.xmlparser.update.UpdateManager;

import install.AppInstallChecker;

public class CollageSettingFragment extends PreferenceFragmentCompat {

    /**
     * Set in onAttach only when the host activity implements OnSettingsListener, and stays null
     * for any other host.
     */
    public OnSettingsListener listener;

    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        if (activity instanceof OnSettingsListener) {
            listener = (OnSettingsListener) activity;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflates preference_setting.xml and installs it as the preference screen
        addPreferencesFromResource(R.xml.preference_setting);

        // Hides the recommendation entry when it is not available
        if (!AppInstallChecker.isGiftAvailable(getContext())) {
            // findPreference searches the whole screen by key, nested groups included; a null
            // result means the XML has no such key, and removal is then skipped.
            Preference preference = getPreferenceScreen().findPreference("pref_PreferenceRecommend_key");
            if (preference != null) {
                // Removal goes through the group that directly holds the entry, which may be a
                // category rather than the screen.
                PreferenceGroup parent = preference.getParent();
                parent.removePreference(preference);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public final boolean onPreferenceTreeClick(Preference preference) {
        // Switching on a String throws NullPointerException when getKey returns null, so every
        // preference that can reach this method must carry a key in the XML.
        switch (preference.getKey()) {
            case "collage_check_update":
                Log.e("CollageSettingFragment", "CAMERA_CHECK_UPDATE");
                FragmentActivity appCompatActivity = requireActivity();
                UpdateManager mUpdateManager = new UpdateManager();
                mUpdateManager.checkInAppUpdate(appCompatActivity);
                // Returning true marks the click as handled, so the Preference does not go on to
                // start an intent of its own.
                return true;
            case "pref_score":
                AppInstallChecker.openStoreListing(requireActivity());
                return true;
            case "pref_promotion_ic_feedback":
                Context feedbackContext = requireContext();
                Intent feedbackIntent = new Intent(feedbackContext, FeedbackActivity.class);
                feedbackIntent.putExtra("ui_mode", 1);
                feedbackContext.startActivity(feedbackIntent);
                return true;
            case "pref_PreferenceRecommend_key":
                Intent giftIntent = new Intent(requireActivity(), GiftWithGameActivity.class);
                // Started through the fragment with a null options bundle, while the feedback and
                // privacy cases start from the fragment's context.
                startActivity(giftIntent, null);
                return true;
            case "pref_privacy_policy":
                Context privacyContext = requireContext();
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
        // Unknown keys return false, letting the Preference fall back to any intent the XML gives
        // it.
        return false;
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * The library calls this from inside super.onCreate, before addPreferencesFromResource runs
     * there, so leaving it empty keeps the screen built only once.
     */
    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
    }

    /**
     * Marker interface with no methods; a host activity implements it only to be stored in
     * listener.
     */
    public interface OnSettingsListener {
    }

}
