/*
 * Lists the adjust panel's parameters as three parallel arrays, with index i of each describing
 * the same parameter. FILTER_IDS gives the filter, TITLE_IDS its title string and ICON_IDS its
 * icon. All twelve icons are the same drawable. The arrays must keep the same length and order, or
 * a title or icon lands on the wrong filter.
 */
package app.filter.presets;

import com.fenvaro.gpuimagefilter.ImageProcess;

import collage.collagemaker.photoeditor.R;

/** The adjust panel's 12 parameters, in list order, with their icons and titles. */
public final class FilterPresets {
    /**
     * The list order runs from brightness through grain, and the other two arrays follow this
     * order.
     */
    public static final ImageProcess.FilterIds[] FILTER_IDS = {
            ImageProcess.FilterIds.BRIGHTNESS, ImageProcess.FilterIds.CONTRAST, ImageProcess.FilterIds.SATURATION,
            ImageProcess.FilterIds.EXPOSURE, ImageProcess.FilterIds.HIGHLIGHT, ImageProcess.FilterIds.SHADOW,
            ImageProcess.FilterIds.TEMPERATURE, ImageProcess.FilterIds.TINT, ImageProcess.FilterIds.HUE,
            ImageProcess.FilterIds.SHARPEN, ImageProcess.FilterIds.BLUR, ImageProcess.FilterIds.GRAIN};
    public static final int[] TITLE_IDS = {
            R.string.editor_tune_brightness, R.string.editor_tune_contrast, R.string.editor_tune_saturation,
            R.string.editor_tune_exposure, R.string.editor_tune_highlight, R.string.editor_tune_shadow,
            R.string.editor_tune_temperature, R.string.editor_tune_tint, R.string.editor_tune_hue,
            R.string.editor_tune_sharpen, R.string.editor_tune_blur, R.string.editor_tune_grain};
    public static final int[] ICON_IDS = {
            R.drawable.editor_ic_tune, R.drawable.editor_ic_tune, R.drawable.editor_ic_tune,
            R.drawable.editor_ic_tune, R.drawable.editor_ic_tune, R.drawable.editor_ic_tune,
            R.drawable.editor_ic_tune, R.drawable.editor_ic_tune, R.drawable.editor_ic_tune,
            R.drawable.editor_ic_tune, R.drawable.editor_ic_tune, R.drawable.editor_ic_tune};

    /**
     * Only static tables; no instances are made.
     */
    private FilterPresets() {
    }
}
