package adcallback

/** Stand-in for the ad SDK's load callback: an ad came, or loading failed with a message. */
interface AdCallback {
    fun onAdLoaded(loadedAd: Any?)
    fun onAdFailed(errorMsg: String)
}
