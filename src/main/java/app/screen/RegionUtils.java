package app.screen;

import android.annotation.SuppressLint;

import java.util.Locale;

/**
 * Read once when the class loads, so later locale changes are not seen.
 */
public final class RegionUtils {

    // 1 unless the default locale's country is India
    @SuppressLint("ConstantLocale")
    public static final int notIndia = !Locale.getDefault().getCountry().equals("IN") ? 1 : 0;
}
