package app.effect

import android.app.Activity
import android.app.AlertDialog
import android.app.Application
import com.fenvaro.promotion.ads.helper.AdsHelper

/**
 * Runs under the ad loading dialog: loads a rewarded ad, which AdLoadCallback shows; only its
 * reward answers true. A failed load closes the dialog with a toast and answers nothing.
 */
class AdLoadingDialogCallback(
    private val activity: Activity,
    private val application: Application,
    private val onResult: (Boolean) -> Unit
) : (AlertDialog) -> Unit {
    override fun invoke(dialog: AlertDialog) {
        AdsHelper.getInstance(application).loadRewardedAd(activity, "", AdLoadCallback(application, activity, dialog, onResult))
    }
}
