/*
 * Returns the status bar height in pixels, but only when the screen is found to have a notch or
 * cutout; otherwise it returns 0. Detection runs a chain of probes, each later one tried only
 * while nothing has been found yet: a system property read through reflection, the platform
 * DisplayCutout from the root window insets, two reflective vendor checks, a package-manager
 * feature flag, the framework's built-in cutout config string, and the insets once more. Every
 * probe catches its own failures and counts them as no cutout. The height comes from the
 * framework's status_bar_height dimension, with a reflective fallback.
 */
package app.screen;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;

public final class StatusBarUtils {
    // Returns the status bar height on devices with a notch or display cutout, otherwise 0
    public static int getStatusBarHeight(Activity activity) {
        int result = 0;
        Context context = activity.getApplicationContext();
        boolean hasDisplayCutout = false;
        int isXiaomiNotch = 0;
        try {
            Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method getInt = systemProperties.getMethod("getInt", String.class, int.class);
            // Calls SystemProperties.getInt reflectively with default 0; if the class or method
            // can't be reached, the exception is printed and the value stays 0, which means no
            // notch.
            isXiaomiNotch = (Integer) getInt.invoke(systemProperties, new String("ro.miui.notch"), new Integer(0));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (isXiaomiNotch == 1) {// 小米判断
            hasDisplayCutout = true;
        }
        if (!hasDisplayCutout) {
            View currentRootView = activity.getWindow().getDecorView();
            DisplayCutout cutout = null;
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 28) {
                // getRootWindowInsets returns null while the decor view is not attached, so
                // calling this before the window is shown skips this probe.
                WindowInsets insets = currentRootView.getRootWindowInsets();
                if (insets != null) {
                    cutout = insets.getDisplayCutout();
                }
            }
            hasDisplayCutout = cutout != null;
            if (!hasDisplayCutout) {
                Context context2 = activity.getApplicationContext();
                // Huawei
                try {
                    Class<?> clazz = context2.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
                    Method methodInt = clazz.getMethod("hasNotchInScreen");
                    // The method is static, so the Class object passed as receiver is ignored; the
                    // extra Throwable branch also absorbs Errors, and those are not logged.
                    hasDisplayCutout = (boolean) methodInt.invoke(clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                }
            }
            if (!hasDisplayCutout) {
                Context context2 = activity.getApplicationContext();
                boolean ret = false;
                // OPPO判断方法
                try {
                    PackageManager packageManager = context2.getApplicationContext().getPackageManager();
                    // hasSystemFeature returns false when the device does not declare the feature.
                    ret = packageManager.hasSystemFeature("com.oppo.feature.screen.heteromorphism");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                hasDisplayCutout = ret;
            }
            if (!hasDisplayCutout) {
                Context context2 = activity.getApplicationContext();
                // vivo
                try {
                    Class<?> clazz = context2.getClassLoader().loadClass("android.util.FtFeature");
                    Method methodInt = clazz.getMethod("isFeatureSupport", Integer.TYPE);
                    // The boolean result is taken as is; any failure leaves the flag false, as it
                    // was on entry to this step.
                    hasDisplayCutout = (boolean) methodInt.invoke(clazz, 0x00000020);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (Throwable e) {
                }
            }
            if (!hasDisplayCutout) {
                boolean ret = false;
                Context context2 = activity.getApplicationContext();
                try {
                    Resources resources = context2.getResources();
                    // getIdentifier returns 0 when the resource is absent, so spec becomes null
                    // and the check yields false; a non-empty cutout spec string counts as a
                    // cutout.
                    int resource = resources.getIdentifier("config_mainBuiltInDisplayCutout", "string", "android");
                    String spec = (resource > 0) ? resources.getString(resource) : null;
                    ret = !TextUtils.isEmpty(spec);
                } catch (Exception e) {
                    Log.w("PunchHole", "Can not update hasDisplayCutout. " + e.toString());
                }
                hasDisplayCutout = ret;
            }
            if (!hasDisplayCutout) {
                View rootView = activity.getWindow().getDecorView();
                cutout = null;
                sdkInt = Build.VERSION.SDK_INT;
                if (sdkInt >= 28) {
                    WindowInsets insets = rootView.getRootWindowInsets();
                    if (insets != null) {
                        cutout = insets.getDisplayCutout();
                    }
                }
                hasDisplayCutout = cutout != null;
            }
        }
        if (hasDisplayCutout) {
            // The size is converted to pixels for the current density; for example, 24dp at
            // density 2.75 gives 66.
            int resourceId = activity.getApplicationContext().getResources().getIdentifier("status_bar_height",
                    "dimen", "android");
            if (resourceId > 0) {
                result = activity.getApplicationContext().getResources().getDimensionPixelSize(resourceId);
            }
            if (result <= 0) {
                try {
                    // The fallback reads the integer id from the internal R$dimen class by
                    // reflection and parses its string form; any failure leaves result at 0.
                    Class<?> clazz = Class.forName("com.android.internal.R$dimen");
                    Object object = clazz.newInstance();
                    String height = clazz.getField("status_bar_height").get(object).toString();
                    int dimenId = Integer.parseInt(height);
                    result = activity.getApplicationContext().getResources().getDimensionPixelSize(dimenId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // The result is 0 both when no cutout was found and when the height could not be resolved,
        // so callers can't tell these cases apart.
        return result;
    }
}
