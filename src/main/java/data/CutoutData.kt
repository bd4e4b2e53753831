package data

import collage.collagemaker.photoeditor.R

/**
 * The cutout shape tables. Group i has the title titleIds[i], the icons shapeIds[i] and the path
 * data of the i-th array in order base, animal, plant, letter, vehicle, fruit
 * (R.array.cutout_shape_*), one entry per icon.
 */
object CutoutData {
    @JvmField
    val titleIds = intArrayOf(
        R.string.cutout_shape_title_base, R.string.cutout_shape_title_animal,
        R.string.cutout_shape_title_plant, R.string.cutout_shape_title_letter,
        R.string.cutout_shape_title_vehicle, R.string.cutout_shape_title_fruit
    )

    @JvmField
    val shapeIds = arrayOf(
        intArrayOf(R.drawable.ic_cutout_shape_circle, R.drawable.ic_cutout_shape_square,
            R.drawable.ic_cutout_shape_heart, R.drawable.ic_cutout_shape_star),
        intArrayOf(R.drawable.ic_cutout_shape_cat, R.drawable.ic_cutout_shape_fish),
        intArrayOf(R.drawable.ic_cutout_shape_leaf, R.drawable.ic_cutout_shape_tree),
        intArrayOf(R.drawable.ic_cutout_shape_letter_l, R.drawable.ic_cutout_shape_letter_t),
        intArrayOf(R.drawable.ic_cutout_shape_car, R.drawable.ic_cutout_shape_boat),
        intArrayOf(R.drawable.ic_cutout_shape_apple, R.drawable.ic_cutout_shape_pear)
    )
}
