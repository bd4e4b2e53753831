package app.gift

import android.app.Activity
import app.adsinit.AdsInitCallback
import com.fenvaro.promotion.ads.helper.AdsHelper
import com.google.android.ump.FormError

/** Ends the home screen's consent step: ads start when they may be requested, else the error is told. */
class EditorListener(private val activity: Activity, private val callback: AdsInitCallback) {
    @JvmOverloads
    fun onComplete(error: FormError? = null) {
        when {
            error != null -> callback.onFailure(error.message)
            AdsHelper.getInstance(activity.application).canRequestAds() -> callback.onSuccess()
            else -> callback.onFailure("ads may not be requested")
        }
    }
}
