package o5;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Size, network, click and status-bar helpers of the cutout and shop screens, and the shops' style
 * ("default" is the dark style, "white" the light one) that the home screen sets.
 */
public final class NetworkUtils {
    public static String themeStyle = "default";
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

    public static void applyStatusBarColor(Activity activity, int colorRes) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    public static void applyTopPadding(View view, int top) {
        view.setPadding(view.getPaddingLeft(), top, view.getPaddingRight(), view.getPaddingBottom());
    }

    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
