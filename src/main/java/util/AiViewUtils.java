package util;

import collage.collagemaker.photoeditor.R;

/**
 * The canvas ratios of the ratio panel, by entry: 0 the default 9:16, 1 a custom size, 2 the
 * screen (both sized by the panel), then fixed sizes in pixels. icons are the entries' normal
 * icons, labels their selected icons. idWidths and idHeights are the ID-photo sizes, in the order
 * of R.array.backgroundIdRadio.
 */
public final class AiViewUtils {
    public static final float[] widths = {720, 0, 0, 1080, 1080, 1080, 1080, 1080, 1920, 1620, 1440, 1350,
            1080, 2160, 1080, 1500, 820, 1280, 1000, 1080, 1200, 1584, 1080, 600};
    public static final float[] heights = {1280, 0, 0, 1080, 1350, 1440, 1620, 1920, 1080, 1080, 1080, 1080,
            2160, 1080, 2340, 500, 312, 720, 1500, 1920, 628, 396, 566, 900};
    public static final int[] titles = {R.string.cutout_ratio_default, R.string.cutout_ratio_custom,
            R.string.cutout_ratio_screen, R.string.cutout_ratio_1_1, R.string.cutout_ratio_4_5, R.string.cutout_ratio_3_4,
            R.string.cutout_ratio_2_3, R.string.cutout_ratio_9_16, R.string.cutout_ratio_16_9, R.string.cutout_ratio_3_2,
            R.string.cutout_ratio_4_3, R.string.cutout_ratio_5_4, R.string.cutout_ratio_1_2, R.string.cutout_ratio_2_1,
            R.string.cutout_ratio_9_19, R.string.cutout_ratio_3_1, R.string.cutout_ratio_cover, R.string.cutout_ratio_16_9,
            R.string.cutout_ratio_2_3, R.string.cutout_ratio_story, R.string.cutout_ratio_link, R.string.cutout_ratio_4_1,
            R.string.cutout_ratio_wide, R.string.cutout_ratio_2_3};
    public static final int[] icons = new int[titles.length];
    public static final int[] labels = new int[titles.length];
    public static final float[] idWidths = {295, 413, 260, 413, 390, 600};
    public static final float[] idHeights = {413, 579, 378, 531, 567, 600};

    static {
        java.util.Arrays.fill(icons, R.drawable.editor_ratio_normal);
        java.util.Arrays.fill(labels, R.drawable.editor_ratio_selected);
    }

    private AiViewUtils() {
    }
}
