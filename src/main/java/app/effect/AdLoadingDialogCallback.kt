package app.effect

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import com.fenvaro.promotion.ads.helper.AdsHelper

/**
 * Runs under the ad loading dialog: closes it and shows a rewarded ad, whose reward answers true.
 * When no ad can be shown the caller goes on at once (true).
 */
class AdLoadingDialogCallback(
    private val activity: Activity,
    private val application: Application,
    private val onResult: (Boolean) -> Unit
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        val shown = AdsHelper.getInstance(application).showRewardedAd(activity, "", true, AdRewardListener(onResult))
        dialog.dismiss()
        if (!shown) {
            onResult(true)
        }
    }
}
