package app.cutout.config;

import com.fenvaro.cutout.model.CutoutParameter;

/** Settings the cutout screens share. */
public final class CutoutConfigHolder {
    /** The parameter of the last cutout. */
    public static CutoutParameter parameter;

    private CutoutConfigHolder() {
    }

    /** "#AARRGGBB", as Color.parseColor reads it back. */
    public static String toHexColor(int color) {
        return String.format("#%08X", color);
    }
}
