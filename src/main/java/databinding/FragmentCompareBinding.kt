package databinding

import android.widget.FrameLayout
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView

/** The views of fragment_compare. */
class FragmentCompareBinding(
    val root: ConstraintLayout,
    val bannerAdLayout: FrameLayout,
    val btnBack: AppCompatImageButton,
    val btnCompare: AppCompatImageButton,
    val btnSave: AppCompatImageButton,
    val comparePageAppBar: ConstraintLayout,
    val originImage: AppCompatImageView,
    val resultImage: SubsamplingScaleImageView,
    val title: AppCompatTextView
)
