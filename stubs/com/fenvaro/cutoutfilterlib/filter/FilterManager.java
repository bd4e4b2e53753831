package com.fenvaro.cutoutfilterlib.filter;

import android.content.Context;
import android.graphics.Bitmap;

import com.fenvaro.gpuimagefilter.ImageProcess.FilterIds;

import java.util.ArrayList;

import collage.collagemaker.photoeditor.R;

/**
 * Part of the cutout filter library's replacement: the filter groups (titles) and their filters,
 * and the engine that runs built filters over a bitmap. filters holds the Params in strip order;
 * filterValues[group][i] is the filter's index there.
 */
public final class FilterManager {
    public static final int[] titleIds = {R.string.cutout_filter_classic, R.string.cutout_filter_warm, R.string.cutout_filter_cool};
    public static final String[] titleStrings = {"C", "W", "L"};
    public static final int[] titleColors = {0xFF8E8E93, 0xFFE0803A, 0xFF3A8EE0};
    public static final int[] lockIcons = {0, 0, 0};
    public static final String[][] filterNames = {{"C1", "C2", "C3"}, {"W1", "W2"}, {"L1", "L2"}};
    public static final int[][] filterValues = {{0, 1, 2}, {3, 4}, {5, 6}};
    public static final ArrayList<ImageFilter.Params> filters = new ArrayList<>();

    static {
        add("C1", new FilterIds[]{FilterIds.SATURATION}, -1f);
        add("C2", new FilterIds[]{FilterIds.SATURATION, FilterIds.TEMPERATURE}, -0.8f, 0.6f);
        add("C3", new FilterIds[]{FilterIds.CONTRAST, FilterIds.TEMPERATURE}, -0.3f, 0.3f);
        add("W1", new FilterIds[]{FilterIds.TEMPERATURE, FilterIds.BRIGHTNESS}, 0.5f, 0.1f);
        add("W2", new FilterIds[]{FilterIds.TINT}, -0.5f);
        add("L1", new FilterIds[]{FilterIds.TEMPERATURE}, -0.5f);
        add("L2", new FilterIds[]{FilterIds.CONTRAST, FilterIds.SATURATION}, -0.4f, -0.3f);
    }

    private static void add(String name, FilterIds[] ids, float... values) {
        filters.add(new ImageFilterFx.FxParams(name, ids, values));
    }

    public final Context context;

    public FilterManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The source run through each built filter in turn; null filters are passed over. */
    public Bitmap apply(Bitmap source, ImageFilter... steps) {
        Bitmap out = source;
        for (ImageFilter step : steps) {
            if (step != null) out = step.apply(out);
        }
        return out;
    }
}
