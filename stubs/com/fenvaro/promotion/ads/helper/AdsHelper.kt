package com.fenvaro.promotion.ads.helper

import android.app.Activity
import android.app.Application
import android.view.ViewGroup

/**
 * Plain stand-in for the maker's ad SDK helper, which can't be had: it has no ad sources, loads
 * nothing and shows nothing, so every show call answers false and the callers take their no-ad path.
 */
class AdsHelper private constructor() {
    val adSources: List<String> = emptyList()

    fun showBannerAd(container: ViewGroup) {}

    fun showAd(placement: Int, container: ViewGroup) {}

    fun loadNativeAd(activity: Activity, container: ViewGroup) {}

    fun loadAd(activity: Activity, sources: ListIterator<String>, container: ViewGroup, placement: Int, tag: String, width: Int, height: Int, callback: Any?) {}

    /** No interstitial is shown: false tells the caller to go on at once. */
    fun showInterstitialAd(activity: Activity, tag: String, force: Boolean, callback: Any?) = false

    /** No interstitial is shown: false tells the caller to go on at once. */
    fun showAd(activity: Activity, tag: String, force: Boolean, listener: AdListener) = false

    /** No rewarded ad is shown: false tells the caller that none came. */
    fun showRewardedAd(activity: Activity, tag: String, force: Boolean, callback: Any?) = false

    companion object {
        private val instance = AdsHelper()

        @JvmStatic
        fun getInstance(application: Application) = instance
    }
}
