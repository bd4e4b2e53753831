package app.adsinit

import android.app.Activity
import app.gift.EditorListener
import com.fenvaro.promotion.ads.helper.AdsHelper
import com.google.android.ump.ConsentInformation
import kotlin.jvm.internal.Ref

/**
 * The consent state is known: ads start once (if they may be requested), then the home screen's
 * listener is told. No consent form shows; hasPolicy tells whether the app checked its own policy.
 */
class ConsentSuccessListener(
    private val hasPolicy: Ref.BooleanRef, private val helper: AdsHelper,
    private val activity: Activity, private val listener: EditorListener
) : ConsentInformation.OnConsentInfoUpdateSuccessListener {
    override fun onConsentInfoUpdateSuccess() {
        if (helper.canRequestAds() && !helper.adsInitialized.getAndSet(true)) {
            helper.initializeAds()
        }
        listener.onComplete()
    }
}
