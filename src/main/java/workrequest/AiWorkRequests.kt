/*
 * Turns each AI effect call into one WorkManager job. The public functions differ only in the
 * effect name and the integer level they hand to enqueue. enqueue packs the picture's URI string,
 * that name and the level into the worker's input Data, enqueues a one-time request and returns
 * its id.
 */
package workrequest

import android.content.Context
import android.net.Uri
import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.fenvaro.media.cv.ai.set.Constants
import java.util.UUID

/**
 * Enqueues one AI effect on one picture as WorkManager work (AiEffectWorker) and answers the work's
 * id, which ProgressFragment observes.
 */
object AiWorkRequests {

    /**
     * The level is the enum constant's ordinal, so reordering PortraitSketchType's constants
     * changes what the worker receives; cartoon does the same with its own enum.
     */
    @JvmStatic
    fun sketch(context: Context, uri: Uri, type: Constants.PortraitSketchType) = enqueue(context, uri, "sketch", type.ordinal)

    @JvmStatic
    fun cartoon(context: Context, uri: Uri, type: Constants.PortraitCartoonType) = enqueue(context, uri, "cartoon", type.ordinal)

    @JvmStatic
    fun superResolution(context: Context, uri: Uri, scaleFactor: Int) = enqueue(context, uri, "super_resolution", scaleFactor)

    /**
     * Colorize has no level, so 0 fills the slot.
     */
    @JvmStatic
    fun colorize(context: Context, uri: Uri) = enqueue(context, uri, "colorize", 0)

    @JvmStatic
    fun age(context: Context, uri: Uri, age: Int) = enqueue(context, uri, "age", age)

    private fun enqueue(context: Context, uri: Uri, effect: String, level: Int): UUID {
        val input = Data.Builder()
            .putString(AiEffectWorker.KEY_IMAGE_URI, uri.toString())
            .putString(AiEffectWorker.KEY_EFFECT, effect)
            .putInt(AiEffectWorker.KEY_LEVEL, level)
            .build()
        val request = OneTimeWorkRequest.Builder(AiEffectWorker::class.java).setInputData(input).build()
        WorkManager.getInstance(context).enqueue(request)
        return request.id
    }
}
