package app.cutout.host;

import androidx.fragment.app.Fragment;

import callback.EditorCallback;
import cutout.CutoutProvider;

/** The cutout editor as its panels see it: the handlers they act through and their close calls. */
public interface CutoutHost {
    BackgroundCallback getBackgroundCallback();

    SaveListener getSaveListener();

    StrokeSelectionHandler getStrokeHandler();

    FilterSelectCallback getFilterCallback();

    EditorCallback getEditorCallback();

    TransparentController getTransparentController();

    CutoutProvider getProvider();

    /** The stroke or filter panel closes. */
    void onPanelDone(Fragment fragment);

    void onRadioSelected(Fragment fragment);

    void onEdgeDone(Fragment fragment);

    void closeFragment(Fragment fragment);
}
