package app.aieffect

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.fenvaro.media.cv.ai.set.Constants
import com.fenvaro.media.cv.ai.set.ui.AISetActivity

/** Opens the portrait cartoon effect of the given style on a picked picture. */
object AiCartoonLauncher {
    @JvmStatic
    fun startCartoon(activity: Activity, uri: Uri?, type: Constants.PortraitCartoonType) {
        val intent = Intent(activity, AISetActivity::class.java)
        intent.action = "com.fenvaro.media.portrait.cartoon.ali"
        intent.data = uri
        intent.putExtra("key_ali_portrait_anime_type", type.value)
        activity.startActivity(intent)
    }
}
