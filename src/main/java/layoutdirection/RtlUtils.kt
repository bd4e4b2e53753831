/*
 * Reports whether the context's current configuration lays views out right to left.
 */
package layoutdirection

import android.content.Context
import android.view.View

object RtlUtils {
    @JvmStatic
    fun isRtl(context: Context) = context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
}
