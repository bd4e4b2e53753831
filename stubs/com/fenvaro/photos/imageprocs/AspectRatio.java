package com.fenvaro.photos.imageprocs;

import collage.collagemaker.photoeditor.R;

/**
 * Replacement for the maker's image library (not in the tree): the canvas ratios the editor
 * offers, width:height, with the icons its ratio lists show.
 */
public enum AspectRatio {
    OneToOne(1, 1), TwoToThree(2, 3), ThreeToTwo(3, 2), ThreeToFour(3, 4), FourToThree(4, 3),
    FourToFive(4, 5), FiveToFour(5, 4), NineToSixteen(9, 16), SixteenToNine(16, 9);

    public final int width;
    public final int height;
    public final int resIconId = R.drawable.editor_ratio_normal;
    public final int resSelectIconId = R.drawable.editor_ratio_selected;
    public final int layoutIconId = R.drawable.editor_ratio_normal;

    AspectRatio(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** width / height */
    public float getRatio() {
        return width / (float) height;
    }
}
