package app.editor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.SystemClock;

import com.fenvaro.gpuimagefilter.ImageProcess;

import java.util.List;

import app.pipeline.FilterParamsBase;

/** Small helpers the editor screens share. */
public final class ActionUtils {
    private static long lastClickTime;

    private ActionUtils() {
    }

    /** True when the list holds an edit of that filter. */
    public static boolean containsFilter(ImageProcess.FilterIds filterId, List<?> list) {
        if (list == null) return false;
        for (Object o : list) {
            if (o instanceof FilterParamsBase && ((FilterParamsBase) o).filterId == filterId) return true;
        }
        return false;
    }

    /** False for a tap within interval ms of the last allowed one. */
    public static boolean isClickAllowed(long interval) {
        long now = SystemClock.uptimeMillis();
        if (lastClickTime != 0 && now - lastClickTime < interval) return false;
        lastClickTime = now;
        return true;
    }

    public static boolean canClick(long interval) {
        return isClickAllowed(interval);
    }

    public static int dpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** 2 for a device with 6 GB of memory or more, 1 from 3 GB, else 0. */
    public static int getDeviceLevel(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        if (am != null) am.getMemoryInfo(info);
        long gb = info.totalMem / (1024L * 1024 * 1024);
        return gb >= 6 ? 2 : gb >= 3 ? 1 : 0;
    }

    /**
     * The long side a single photo is saved at: the photo's own long side, at most 4096 on a
     * level-2 device, 2048 on level 1 and 1.5 screen widths (1080 at least) otherwise.
     */
    public static int computeImageSize(int imageWidth, int imageHeight, int deviceLevel, int screenWidth,
                                       boolean backEnabled, boolean autoSize) {
        int longSide = Math.max(imageWidth, imageHeight);
        int cap = deviceLevel >= 2 ? 4096 : deviceLevel == 1 ? 2048 : Math.max(1080, (int) (screenWidth * 1.5f));
        if (longSide <= 0) return Math.max(1080, screenWidth);
        return Math.min(longSide, cap);
    }

    public static int computeSize(int imageWidth, int imageHeight, int deviceLevel, int screenWidth,
                                  boolean backEnabled, boolean autoSize) {
        return computeImageSize(imageWidth, imageHeight, deviceLevel, screenWidth, backEnabled, autoSize);
    }
}
