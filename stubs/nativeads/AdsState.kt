package nativeads

import ads.NativeAd
import androidx.lifecycle.MutableLiveData

/** Stand-in for the ad SDK's shared native-ad state; with the stand-in AdsHelper it stays empty. */
class AdsState {
    var isLoading = false
    var isLoaded = false
    val nativeAds = MutableLiveData<List<NativeAd>>()

    companion object {
        @JvmField val LOCK = Any()
        @JvmField var instance: AdsState? = null
    }
}

/** Ends a native-ad load: marks the state loaded and publishes the ads. */
class AdsLoadCallback(private val state: AdsState) {
    fun onLoaded(ads: List<NativeAd>) {
        state.isLoading = false
        state.isLoaded = true
        state.nativeAds.postValue(ads)
    }
}
