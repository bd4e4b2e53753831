package databinding

import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import org.libpag.PAGView

/** The views of fragment_progress. */
class ProgressPageBinding(
    val root: ConstraintLayout,
    val billboardImage: PAGView,
    val billboardInfoText: AppCompatTextView,
    val btnBack: AppCompatImageView,
    val giftSwitchContainer: FrameLayout,
    val nativeAdContainer: FrameLayout,
    val processingProgress: ProgressBar,
    val progressPageAppBar: ConstraintLayout
)
