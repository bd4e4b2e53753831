package ads

/** Stand-in for the ad SDK's interstitial callback. */
interface InterstitialAdCallback {
    fun onAdClosed()
    fun onAdShown()
}
