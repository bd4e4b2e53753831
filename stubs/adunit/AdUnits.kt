package adunit

import adcallback.AdEventListener
import android.app.Activity

/** Stand-in for one of the ad SDK's ad sources: it holds no ad unit of any type. */
interface AdSource {
    fun getAdUnit(type: Int): Any?
}

/** Stand-in for the ad SDK's rewarded ad unit: never loaded, so it shows nothing (a test may extend it). */
open class RewardedAdUnit {
    open fun isLoaded() = false

    open fun show(activity: Activity, listener: AdEventListener) = false
}
