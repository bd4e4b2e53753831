package model

/** A help page: its [type] (0 a bundled image) and the image's drawable [resId]. */
class HelpImageItem(val type: Int, val resId: Int)
