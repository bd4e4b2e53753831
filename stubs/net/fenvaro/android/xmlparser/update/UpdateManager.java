package net.fenvaro.android.xmlparser.update;

import android.app.Activity;
import android.widget.Toast;

import collage.collagemaker.photoeditor.R;

/**
 * Stand-in for the app framework's in-app update (the app store's update service, which can't be
 * had): no update is ever offered, so the check tells the user the app is up to date.
 */
public class UpdateManager {
    public void checkInAppUpdate(Activity activity) {
        Toast.makeText(activity, R.string.update_latest, Toast.LENGTH_SHORT).show();
    }
}
