package cutout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenvaro.aicutoutlib.AiCutoutDialogFragment;
import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;

import aicutout.AiCutoutProvider;

/**
 * The AI cutout: the cutout dialog the editor shows over a photo (cutoutDialog), or the cutout
 * screen started for a result.
 */
public final class AiCutoutProviderImpl implements AiCutoutProvider {
    public AiCutoutDialogFragment cutoutDialog;

    /** Opens the cutout screen (extras: the bundle given, or none); its result comes back under requestCode. */
    public void startCutout(Activity activity, Bundle extras, int requestCode) {
        Intent intent = new Intent(activity, AiCutoutLibraryActivity.class);
        if (extras != null) intent.putExtras(extras);
        activity.startActivityForResult(intent, requestCode);
    }
}
