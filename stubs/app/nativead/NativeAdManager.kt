package app.nativead

import ads.NativeAd
import androidx.lifecycle.MutableLiveData

/** Stand-in for the ad SDK's holder of the home screen's native ads; the stand-in AdsHelper never loads one. */
class NativeAdManager {
    val nativeAds = ArrayList<NativeAd>()
    val adsData = MutableLiveData<List<NativeAd>>()

    companion object {
        @JvmField val LOCK = Any()
        @JvmField var instance: NativeAdManager? = null
    }
}
