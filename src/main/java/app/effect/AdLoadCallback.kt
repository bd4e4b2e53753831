/*
 * Connects an ad load result to a reward-gated action. On success it closes the waiting dialog and
 * shows the first rewarded unit that any ad source accepts, with AdRewardListener sending the
 * reward to the callback. On failure it falls back to the helper's own rewarded-ad call with
 * AdDismissListener, and shows a toast if that call returns false. Both listeners only ever call
 * the callback with true.
 */
package app.effect

import adcallback.AdCallback
import adcallback.AdListener
import adunit.RewardedAdUnit
import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import android.widget.Toast
import collage.collagemaker.photoeditor.R
import com.fenvaro.promotion.ads.helper.AdsHelper

class AdLoadCallback(
    private val application: Application,
    private val activity: Activity,
    private val dialog: AlertDialog,
    private val callback: (Boolean) -> Unit
) : AdCallback {
    override fun onAdLoaded(loadedAd: Any?) {
        // The dialog is closed before any show attempt, so it closes even when no unit ends up
        // being shown.
        dialog.dismiss()
        val adsHelper = AdsHelper.getInstance(application)
        val listener = AdRewardListener(callback)
        // Only try to show when some source already holds a loaded ad unit of type 3
        val hasLoadedAd = adsHelper.adSources.any { source ->
            val adUnit = source.getAdUnit(3)
            adUnit is RewardedAdUnit && adUnit.isLoaded()
        }
        if (hasLoadedAd) {
            // Sources are tried in order and the loop stops at the first unit whose show returns
            // true; if every show returns false, nothing is shown and the callback is never
            // called.
            for (source in adsHelper.adSources) {
                val adUnit = source.getAdUnit(3)
                if (adUnit is RewardedAdUnit && adUnit.show(activity, listener)) {
                    return
                }
            }
        }
    }

    override fun onAdFailed(errorMsg: String) {
        // On this path the dialog stays open while the ad runs; AdDismissListener closes it only
        // when the ad is closed.
        val result = AdsHelper.getInstance(application).showRewardedAd(activity, "", true, AdDismissListener(dialog, callback))
        if (!result) {
            dialog.dismiss()
            Toast.makeText(activity, R.string.ai_effect_loading_failed_toast_tip, Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Used only on the failure path: a reward calls the callback with true, and closing the ad
     * closes the dialog.
     */
    class AdDismissListener(
        private val dialog: AlertDialog,
        private val callback: (Boolean) -> Unit
    ) : AdListener {
        override fun onAdRewarded() {
            callback(true)
        }

        override fun onAdClosed() {
            dialog.dismiss()
        }
    }
}
