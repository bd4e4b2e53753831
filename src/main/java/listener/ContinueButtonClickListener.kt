package listener

import android.content.ActivityNotFoundException
import android.util.Log
import android.view.View
import com.fenvaro.media.cv.ai.recommend.AIEffectRecommendActivity

/** The recommend page's continue button (kind 0): opens what the page recommends, then closes the page. */
class ContinueButtonClickListener(private val activity: AIEffectRecommendActivity, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.initialRecommender?.let {
            try {
                activity.startActivity(it)
            } catch (e: ActivityNotFoundException) {
                Log.e("ContinueButton", "nothing opens the recommendation: $e")
            }
        }
        activity.finish()
    }
}
