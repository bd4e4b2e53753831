package com.fenvaro.promotion.ads.helper;

import android.app.Activity;
import android.app.Application;
import android.view.ViewGroup;

/**
 * Plain stand-in for the maker's ad SDK helper (not to be had): no ad ever loads or shows, so
 * every show call answers false and the caller goes on as without an ad.
 */
public final class AdsHelper {
    private static AdsHelper instance;

    public static final class Companion {
        public static AdsHelper getInstance(Application application) {
            return AdsHelper.getInstance(application);
        }
    }

    public static synchronized AdsHelper getInstance(Application application) {
        if (instance == null) instance = new AdsHelper();
        return instance;
    }

    public void loadBannerAd(Activity activity, ViewGroup container, String scene, int index, Object callback) {
    }

    public void showBannerAd(Activity activity, ViewGroup container, String scene, int index, Object callback) {
    }

    public void destroyBannerAd(ViewGroup container) {
    }

    /** Answers whether an interstitial was shown: never. */
    public boolean showInterstitialAd(Activity activity, String scene, boolean force, Object callback) {
        return false;
    }
}
