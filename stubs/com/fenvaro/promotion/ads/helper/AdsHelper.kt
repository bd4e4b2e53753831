package com.fenvaro.promotion.ads.helper

import android.app.Activity
import android.app.Application
import android.content.Context
import android.view.ViewGroup
import ads.InterstitialAdCallback
import ads.NativeAd
import adcallback.AdCallback
import adunit.AdSource
import adunit.RewardedAdUnit
import nativeads.AdsLoadCallback
import com.google.android.ump.ConsentInformation
import java.util.concurrent.atomic.AtomicBoolean
import singleton.SingletonHolder2

/**
 * Stand-in for the ad SDK's helper, which can't be had: it has no ad sources and loads nothing,
 * so the callers take their no-ad path. Only a test's own call can set adSources.
 */
class AdsHelper private constructor() {
    var adSources: List<AdSource> = emptyList()
    val nativeAdSources: List<AdSource> = emptyList()
    var adsSuppressed = false
    var externalLaunch = false

    fun showNativeAd(sources: ListIterator<AdSource>, nativeAd: NativeAd, container: ViewGroup) {}

    /** Loads nothing: the callback hears that no ad came. */
    fun loadNativeAds(context: Context, sources: ListIterator<AdSource>, placement: Int, count: Int, tag: String, flags: Int, callback: AdsLoadCallback) {
        callback.onLoaded(emptyList())
    }

    fun showBannerAd(context: Context, container: ViewGroup) {}

    fun showBannerAd(activity: Activity, container: ViewGroup, scene: String, index: Int, callback: Any?) {}

    fun loadBannerAd(activity: Activity, container: ViewGroup, scene: String, index: Int, callback: Any?) {}

    fun removeBannerAd(container: ViewGroup) {}

    fun loadBannerAd(context: Context, container: ViewGroup) {}

    fun releaseBannerAd(container: ViewGroup) {}

    fun destroyBannerAd(container: ViewGroup) {}

    /** No interstitial is shown; false tells the caller to go on at once. */
    fun showInterstitialAd(activity: Activity, tag: String, force: Boolean, callback: InterstitialAdCallback?) = false

    fun showInterstitialAd(activity: Activity, scene: String, force: Boolean, callback: Any?) = false

    fun showBannerAd(container: ViewGroup) {}

    fun showAd(placement: Int, container: ViewGroup) {}

    fun loadNativeAd(activity: Activity, container: ViewGroup) {}

    fun loadAd(activity: Activity, sources: ListIterator<AdSource>, container: ViewGroup, placement: Int, tag: String, width: Int, height: Int, callback: Any?) {}

    /** No interstitial is shown: false tells the caller to go on at once. */
    fun showAd(activity: Activity, tag: String, force: Boolean, listener: AdListener) = false

    /** A rewarded ad (unit type 3) is loaded when a source holds one; else the load fails. */
    fun loadRewardedAd(activity: Activity, tag: String, callback: AdCallback) {
        val unit = adSources.map { it.getAdUnit(3) }.firstOrNull { it is RewardedAdUnit && it.isLoaded() }
        if (unit != null) {
            callback.onAdLoaded(unit)
        } else {
            callback.onAdFailed("no rewarded ad")
        }
    }

    /** No rewarded ad is shown: false tells the caller that none came. */
    fun showRewardedAd(activity: Activity, tag: String, force: Boolean, callback: Any?) = false

    // The start's calls (home screen, settings). No consent is needed, so ads may be asked for; none come.
    var application: Application? = null
    var consentRequested = false
    val consentInformation = ConsentInformation()
    val adsInitialized = AtomicBoolean(false)
    /** The loaded native ad's view; none loads. */
    val nativeAdLayout: ViewGroup? = null

    fun canRequestAds() = consentInformation.canRequestAds()

    fun initializeAds() {}

    fun showBanner(context: Context, container: ViewGroup) {}

    fun removeBanner(container: ViewGroup) {}

    fun removeAd(placement: Int, container: ViewGroup?) {}

    fun releaseAd(placement: Int, container: ViewGroup?) {}

    companion object {
        private val instance = AdsHelper()

        @JvmField
        val singletonHolder = SingletonHolder2<AdsHelper, Application> { instance.apply { application = it } }

        @JvmStatic
        fun getInstance(application: Application) = singletonHolder.getInstance(application)
    }
}
