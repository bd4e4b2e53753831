package callback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.fenvaro.aicutoutlib.AiCutoutDialogFragment;
import com.fenvaro.aicutoutlib.AiCutoutLibraryActivity;
import com.fenvaro.cutout.model.CutoutParameter;

/**
 * Result handler of AiCutoutLibraryActivity: a saved cutout becomes the activity's result
 * (extra "imagePath", with the source image under "sourcePath") and goes on to the activity's
 * cutout handler (the background editor); the activity closes when the dialog finishes or goes
 * away.
 */
public final class CutoutCallback implements AiCutoutDialogFragment.CutoutCallback {
    public final Activity activity;
    public final String sourcePath;

    public CutoutCallback(Activity activity, String sourcePath) {
        this.activity = activity;
        this.sourcePath = sourcePath;
    }

    @Override
    public void onParameterReady(CutoutParameter parameter) {
    }

    @Override
    public void onSaveCutout(Bitmap maskBitmap, String path, CutoutParameter cutoutParameter) {
        setResult(path);
    }

    @Override
    public void onSaveAiBitmap(Bitmap originBitmap, String path, CutoutParameter cutoutParameter) {
        setResult(path);
    }

    private void setResult(String path) {
        if (path != null) {
            activity.setResult(Activity.RESULT_OK,
                    new Intent().putExtra("imagePath", path).putExtra("sourcePath", sourcePath));
            if (activity instanceof AiCutoutLibraryActivity) {
                AiCutoutLibraryActivity library = (AiCutoutLibraryActivity) activity;
                if (library.getCutoutHandler() != null) {
                    library.getCutoutHandler().onCutoutSaved(activity, path, sourcePath, library.getCutoutConfig());
                }
            }
        }
    }

    @Override
    public void onFinished() {
        activity.finish();
    }

    @Override
    public void release() {
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }
}
