package app.editor.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

import com.fenvaro.gpuimagefilter.ImageProcess;

import java.util.List;

import app.pipeline.FilterParamsBase;

/** Small helpers the editor screens share. */
public final class ActionUtils {
    /** When the last allowed tap came (uptime ms), 0 before any. */
    public static long lastClickTime;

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
        long gb = Math.round(info.totalMem / (1024.0 * 1024 * 1024));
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

    public static int measureTextWidth(Paint paint, String text) {
        return measureTextWidth(text, paint);
    }

    /** Today's weekday, as a poster's date text shows it. */
    public static String getDateLabel() {
        return new java.text.SimpleDateFormat("EEEE", java.util.Locale.getDefault()).format(new java.util.Date());
    }

    /** This month's name, as a poster's date text starts. */
    public static String getDatePrefix() {
        return new java.text.SimpleDateFormat("MMM", java.util.Locale.getDefault()).format(new java.util.Date());
    }

    /** The width of the longest line of the text in the paint, in whole pixels. */
    public static int measureTextWidth(String text, Paint paint) {
        float width = 0;
        for (String line : text.split("\n", -1)) width = Math.max(width, paint.measureText(line));
        return (int) Math.ceil(width);
    }

    /**
     * Whether a tool that only the full app offers may open. An editor started from another app
     * (intentFrom set) shows the tip instead, and the tool stays shut; the tip's OK hands the
     * photos to that app's action (its package intentUri) for the function type.
     */
    public static boolean checkSticker(Activity activity, String functionType, String intentUri, String intentFrom,
                                       String tipTitle, String tipContent, ArrayList<Uri> uris, String jumpTitle,
                                       int jumpIcon, String editorType, String action, boolean privateDirectory) {
        if (TextUtils.isEmpty(intentFrom)) return true;
        app.editor.ui.TipDialog dialog = new app.editor.ui.TipDialog(activity, Color.WHITE, Color.BLACK, tipTitle, tipContent,
                true, !TextUtils.isEmpty(jumpTitle), jumpTitle, jumpIcon, false);
        dialog.listener = new app.editor.ui.TipDialog.TipListener() {
            @Override
            public void onCancel() {
                dialog.dismiss();
            }

            @Override
            public void onOk() {
                dialog.dismiss();
                Intent intent = new Intent(action);
                intent.setPackage(intentUri);
                intent.putParcelableArrayListExtra("extra-image-uris", uris);
                intent.putExtra("key_function_type", functionType);
                intent.putExtra("key_editor_type", editorType);
                intent.putExtra("key_private_directory", privateDirectory);
                try {
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException | IllegalArgumentException e) {
                    android.util.Log.e("ActionUtils", "no app for " + action);
                }
            }
        };
        dialog.show();
        return false;
    }
}
