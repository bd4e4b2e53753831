/*
 * Dialog button handler that opens the system app-details settings page for the app's own package
 * and starts it for a result with request code 123, so the stored activity can act when the user
 * comes back.
 */
package app.screen;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

public final class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final PermissionHelper permissionHelper;
    public final Activity activity;


    public OpenSettingsListener(PermissionHelper permissionHelper, Activity activity) {
        this.permissionHelper = permissionHelper;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.permissionHelper.getClass();
        Activity act = this.activity;
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // Builds a URI of the form package:<app package>, which the settings action uses to pick
        // the app.
        intent.setData(Uri.fromParts("package", act.getPackageName(), (String) null));
        act.startActivityForResult(intent, 123);
    }
}
