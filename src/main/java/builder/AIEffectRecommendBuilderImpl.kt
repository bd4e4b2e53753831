package builder

import android.content.Intent
import android.net.Uri

/** Created by reflection (public, no arguments): the store page of the app recommended for more AI effects. */
class AIEffectRecommendBuilderImpl : AIEffectRecommendBuilder {
    override fun build() = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$RECOMMENDED_APP"))

    companion object {
        /** A placeholder: the recommended app's id is the maker's to fill in. */
        const val RECOMMENDED_APP = "com.example.aieffects"
    }
}
