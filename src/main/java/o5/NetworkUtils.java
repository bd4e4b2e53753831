package o5;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;

/**
 * Size, network and click helpers of the cutout screens.
 */
public final class NetworkUtils {
    /** When the last click that passed isValidClick came (elapsed realtime). */
    public static long lastClick;

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** False for a click within interval ms of the last one that passed (a double tap). */
    public static boolean isValidClick(long interval) {
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now >= lastClick && now - lastClick < interval) return false;
        lastClick = now;
        return true;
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
