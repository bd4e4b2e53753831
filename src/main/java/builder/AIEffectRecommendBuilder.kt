package builder

import android.content.Intent

/** Builds what the recommend page's continue button opens; AIEffectRecommendActivity creates it by reflection. */
interface AIEffectRecommendBuilder {
    fun build(): Intent?
}
