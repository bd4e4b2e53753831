package picker;

import android.app.Activity;
import android.os.Bundle;

/** Lets the user pick one photo; the result reaches the activity's onActivityResult under requestCode. */
public interface ImagePicker {
    void pickImage(Activity activity, Bundle extras, int requestCode);
}
