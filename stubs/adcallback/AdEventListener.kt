package adcallback

/** Stand-in for the ad SDK's rewarded ad events. */
interface AdEventListener {
    fun onAdStarted()
    fun onAdRewarded()
    fun onAdDismissed()
}
