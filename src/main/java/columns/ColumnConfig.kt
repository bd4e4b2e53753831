package columns

import android.content.res.Resources

/** Column counts and cell sizes of the media grids. */
object ColumnConfig {
    /** Portrait column count (2 to 8) to the landscape count showing cells of about the same size. */
    @JvmField
    val columnMap: Map<Int, Int> = mapOf(2 to 4, 3 to 5, 4 to 7, 5 to 9, 6 to 10, 7 to 12, 8 to 14)

    @JvmStatic
    fun landscapeColumns(portraitColumns: Int) = columnMap[portraitColumns] ?: portraitColumns

    private fun width(orientation: Int): Int {
        val metrics = Resources.getSystem().displayMetrics
        val short = minOf(metrics.widthPixels, metrics.heightPixels)
        val long = maxOf(metrics.widthPixels, metrics.heightPixels)
        return if (orientation == 1) long else short
    }

    /** Side of a cell when [columns] fill the width of the screen in [orientation] (1 landscape). */
    @JvmStatic
    fun itemSizeFor(columns: Int, orientation: Int) = width(orientation) / columns.coerceAtLeast(1)

    /** How many cells of [itemSize] fit across the screen in [orientation]. */
    @JvmStatic
    fun spanCountFor(itemSize: Int, orientation: Int) = (width(orientation) / itemSize.coerceAtLeast(1)).coerceAtLeast(1)
}
