package com.fenvaro.promotion.ads.helper

/** Stand-in for the ad SDK's interstitial listener (AdsHelper.showAd). */
interface AdListener {
    fun onAdDismissed()
    fun onAdShowFailed()
}
