package r7;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Display;

/**
 * The screen's navigation bar, and the time of the last accepted tap of the cutout dialog's OK.
 */
public final class NavigationBarUtil {
    public static long lastClickTime;

    /**
     * True when the display's full height exceeds the height the window is given, the part that
     * the navigation bar takes.
     */
    public static boolean hasNavigationBar(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics full = new DisplayMetrics();
        DisplayMetrics usable = new DisplayMetrics();
        display.getRealMetrics(full);
        display.getMetrics(usable);
        return full.heightPixels > usable.heightPixels || full.widthPixels > usable.widthPixels;
    }
}
