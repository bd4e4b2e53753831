package n5

import android.graphics.Path

/**
 * One cutout shape: its outline (parsed from the path data of R.array.cutout_shape_*) and its
 * icon.
 */
class CutoutShapeItem {
    var name: Path? = null
    @JvmField
    var resId: Int = 0
}
