package ads

/** Stand-in for the ad SDK's interstitial listener: the ad was closed (go on) or cancelled. */
interface AdListener {
    fun onFinish()
    fun onCancel()
}
