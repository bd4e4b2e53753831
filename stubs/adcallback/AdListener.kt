package adcallback

/** Stand-in for the ad SDK's rewarded ad listener. */
interface AdListener {
    fun onAdRewarded()
    fun onAdClosed()
}
