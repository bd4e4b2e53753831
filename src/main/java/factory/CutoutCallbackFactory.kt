package factory

import android.os.Handler

/**
 * Makes the handler that the cutout screen keeps for the steps after the cutout.
 */
interface CutoutCallbackFactory {
    fun create(): Handler
}
