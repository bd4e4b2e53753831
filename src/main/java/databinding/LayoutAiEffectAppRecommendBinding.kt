package databinding

import android.view.View
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageButton
import androidx.constraintlayout.widget.ConstraintLayout

/** The views of layout_ai_effect_app_recommend that the page keeps. */
class LayoutAiEffectAppRecommendBinding(
    val root: ConstraintLayout,
    val bgKeyTips: View,
    val btnContinue: AppCompatButton,
    val btnExit: AppCompatImageButton
)
