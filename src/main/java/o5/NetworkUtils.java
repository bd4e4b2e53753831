package o5;

import android.content.Context;

/**
 * Size helpers of the cutout screens.
 */
public final class NetworkUtils {

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * The edge length to decode an image at: its longer side, at most maxSize. An unknown size
     * (0) gives maxSize. The device level, screen width and flag do not change the result.
     */
    public static int calculateTargetSize(int width, int height, int level, int screenWidth,
                                          boolean flag, int maxSize) {
        int longest = Math.max(width, height);
        return longest <= 0 ? maxSize : Math.min(longest, maxSize);
    }
}
