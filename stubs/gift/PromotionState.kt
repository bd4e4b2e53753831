package gift

import android.content.Context

/** Plain stand-in for the promotion SDK's switch: its dialogs (rate, exit) are on. */
object PromotionState {
    @JvmStatic
    fun isPromotionEnabled(context: Context) = true
}
