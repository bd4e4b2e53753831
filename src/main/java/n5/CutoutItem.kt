package n5

/**
 * A group of cutout shapes: its title, its shapes, and where its first shape sits in the flat
 * list of all groups' shapes.
 */
class CutoutItem {
    var titleResId: Int = 0
    var startIndex: Int = 0
    var cutoutShapeItem: MutableList<CutoutShapeItem> = ArrayList()
}
