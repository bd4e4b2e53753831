package promotion

import android.content.Context
import net.fenvaro.android.xmlparser.widget.view.GiftSwitchView

/** Plain stand-in for the promotion SDK's gift helper: not VIP, and the gift view gets no apps. */
object GiftUtils {
    @JvmStatic
    fun isVip() = false

    /** Ads stay on unless the user is VIP. */
    @JvmStatic
    fun isAdFree(context: Context?) = isVip()

    @JvmStatic
    fun setupGiftSwitchView(context: Context, view: GiftSwitchView) {}
}
