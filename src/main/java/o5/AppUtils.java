package o5;

import android.content.Context;

/**
 * The application context for the cutout helpers, taken when a cutout screen opens.
 */
public final class AppUtils {
    public static Context context;

    public static void init(Context context) {
        AppUtils.context = context.getApplicationContext();
    }
}
