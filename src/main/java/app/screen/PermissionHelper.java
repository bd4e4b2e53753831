/*
 * Decides whether the app can read the user's photos and videos, choosing which permissions to
 * check by API level, and can show a dialog that leads to the app's settings page. On API 34 and
 * up any one of three media permissions is enough; below that, every permission returned by
 * getStoragePermissions must be granted. The dialog is built once and cached in permissionDialog,
 * and its positive button hands off to OpenSettingsListener.
 */
package app.screen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;

import androidx.appcompat.app.AlertDialog;

import collage.collagemaker.photoeditor.R;

import androidx.core.content.ContextCompat;

public final class PermissionHelper {
    public static volatile PermissionHelper instance;
    /**
     * Created on the first showPermissionDialog call and reused after that, so later calls reshow
     * the dialog bound to the first activity passed in.
     */
    public AlertDialog permissionDialog = null;

    public static boolean hasStoragePermission(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        int index = 0;
        if (sdkInt >= 34) {
            // any granted media permission (including partial access) is enough
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_IMAGES") != 0 && ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VIDEO") != 0 && ContextCompat.checkSelfPermission(context, "android.permission.READ_MEDIA_VISUAL_USER_SELECTED") != 0) {
                return false;
            }
            return true;
        }
        String[] storagePermissions = getStoragePermissions();
        boolean granted = true;
        // Requires every listed permission; on API 29, for example, both external-storage read and
        // write must be granted, and a check that throws counts as denied.
        while (index < storagePermissions.length) {
            try {
                granted = ContextCompat.checkSelfPermission(context, storagePermissions[index]) == 0;
            } catch (Exception unused) {
                granted = false;
            }
            if (!granted) {
                return false;
            }
            index++;
        }
        return true;
    }

    public static String[] getStoragePermissions() {
        int sdkInt = Build.VERSION.SDK_INT;
        // Returns nothing to request on API 34 and up, because hasStoragePermission checks the
        // media permissions directly there.
        if (sdkInt >= 34) {
            return new String[0];
        }
        if (sdkInt == 33) {
            return new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        }
        if (sdkInt >= 30) {
            return new String[]{"android.permission.READ_EXTERNAL_STORAGE"};
        }
        return new String[]{"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
    }

    // Shows the dialog that sends the user to the app's settings, creating it on first use
    public final void showPermissionDialog(Activity activity) {
        Dialog dialog = this.permissionDialog;
        if (dialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setMessage(R.string.permission_messages);
            builder.setPositiveButton(R.string.permission_btn_open, new OpenSettingsListener(this, activity));
            builder.setNegativeButton(R.string.permission_btn_cancel, null);
            // Back presses and outside touches won't dismiss it, so only the two buttons close it.
            builder.setCancelable(false);
            AlertDialog create = builder.create();
            create.show();
            this.permissionDialog = create;
            return;
        }
        dialog.show();
    }

}
