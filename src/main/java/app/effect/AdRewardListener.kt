/*
 * Passes a reward event to the callback as true; start and dismissal events are ignored.
 */
package app.effect

import adcallback.AdEventListener

class AdRewardListener(
    private val callback: (Boolean) -> Unit
) : AdEventListener {
    override fun onAdStarted() {

    }

    override fun onAdRewarded() {
        callback(true)
    }

    override fun onAdDismissed() {

    }
}
