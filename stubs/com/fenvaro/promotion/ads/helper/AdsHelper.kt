package com.fenvaro.promotion.ads.helper

import android.app.Application
import android.view.ViewGroup
import ads.NativeAd

/**
 * Stand-in for the ad SDK's helper, which can't be had: it has no ad sources and loads nothing,
 * so the callers take their no-ad path.
 */
class AdsHelper private constructor() {
    val adSources: List<String> = emptyList()

    fun showNativeAd(sources: ListIterator<String>, nativeAd: NativeAd, container: ViewGroup) {}

    companion object {
        private val instance = AdsHelper()

        @JvmStatic
        fun getInstance(application: Application) = instance
    }
}
