package factory

import android.app.Activity
import android.content.Intent
import com.fenvaro.collage2.activity.AiCutoutBackgroundActivity
import config.CutoutConfig

/**
 * Created by reflection in AiCutoutLibraryActivity: a saved cutout opens in the background
 * editor, with what the cutout screen was asked to set up there.
 */
class DefaultCutoutCallbackFactory : CutoutCallbackFactory {
    override fun create(): CutoutHandler = object : CutoutHandler {
        override fun onCutoutSaved(activity: Activity, imagePath: String, sourcePath: String?, config: CutoutConfig?) {
            val intent = Intent(activity, AiCutoutBackgroundActivity::class.java)
                .putExtra("imagePath", imagePath)
                .putExtra("sourcePath", sourcePath)
            if (config != null) {
                intent.putExtra("key_shop_fileName", config.shopFileName)
                    .putExtra("key_background_title", config.backgroundTitle)
                    .putExtra("key_background_radio", config.backgroundRadio)
                    .putExtra("key_is_show_background_fragment", config.showBackgroundFragment)
            }
            activity.startActivity(intent)
        }
    }
}
