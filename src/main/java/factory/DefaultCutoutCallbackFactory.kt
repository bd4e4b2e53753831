package factory

import android.os.Handler
import android.os.Looper

/**
 * Created by reflection in AiCutoutLibraryActivity; its handler runs on the main thread.
 */
class DefaultCutoutCallbackFactory : CutoutCallbackFactory {
    override fun create(): Handler = Handler(Looper.getMainLooper())
}
