package cutout;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity;

/**
 * The host's photo picker: the gallery selector for one photo. Its result (extras key-select-uris
 * and key-select-paths) goes to the fragment when one is given, else to the activity.
 */
public class CutoutHelper {

    public void pickImage(Activity activity, Fragment fragment, int requestCode) {
        Intent intent = new Intent(activity, CGallerySelectActivity.class);
        intent.putExtra("args-media-type", 2);
        intent.putExtra("args-min-select-count", 1);
        intent.putExtra("args-max-select-count", 1);
        intent.putExtra("args-finish-activity", true);
        if (fragment != null) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }

    public void launch(Activity activity, Fragment fragment, int requestCode) {
        pickImage(activity, fragment, requestCode);
    }

    public void start(Activity activity, Fragment fragment, int requestCode) {
        pickImage(activity, fragment, requestCode);
    }

    public void startCutout(Activity activity, Fragment fragment, int requestCode) {
        pickImage(activity, fragment, requestCode);
    }
}
