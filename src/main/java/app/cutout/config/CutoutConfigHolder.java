package app.cutout.config;

import android.app.Activity;

import com.fenvaro.cutout.model.CutoutParameter;

import java.util.ArrayList;

/** Settings the cutout screens share. */
public final class CutoutConfigHolder {
    /** The parameter of the last cutout. */
    public static CutoutParameter parameter;
    /** The shop's mixed hot list in its shuffled order, kept while the item count stays the same. */
    public static final ArrayList shopItemsCache = new ArrayList();

    private CutoutConfigHolder() {
    }

    /** "#AARRGGBB", as Color.parseColor reads it back. */
    public static String toHexColor(int color) {
        return String.format("#%08X", color);
    }

    public static void setSystemBarColors(Activity activity, int statusColor, int navigationColor) {
        activity.getWindow().setStatusBarColor(statusColor);
        activity.getWindow().setNavigationBarColor(navigationColor);
    }
}
