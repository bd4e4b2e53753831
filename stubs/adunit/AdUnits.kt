package adunit

import adcallback.AdEventListener
import android.app.Activity

/** Stand-in for one of the ad SDK's ad sources: it holds no ad unit of any type. */
interface AdSource {
    fun getAdUnit(type: Int): Any?
}

/** Stand-in for the ad SDK's rewarded ad unit: never loaded, so it shows nothing. */
class RewardedAdUnit {
    fun isLoaded() = false

    fun show(activity: Activity, listener: AdEventListener) = false
}
