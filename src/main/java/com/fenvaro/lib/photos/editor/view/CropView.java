package com.fenvaro.lib.photos.editor.view;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import splicing.SplicingImage;

/**
 * The new multiple collage's bottom panel (the float, CategoryFloatFragment): select applies the
 * splicing template at an index to the strip; the panel gives way to a panel opening over it.
 */
public class CropView extends Fragment {
    public int selectedIndex;

    public void select(int index) {
        selectedIndex = index;
        if (getActivity() instanceof PhotoEditorActivity) {
            PhotoEditorActivity activity = (PhotoEditorActivity) getActivity();
            if (activity.splicingImages != null && index >= 0 && index < activity.splicingImages.count) {
                PhotoEditorActivity.applySplicingImage(activity, (SplicingImage) activity.splicingImages.items[index],
                        activity.selectPath, index, false);
            }
        }
    }

    /** The panel gives way to a panel opening over its place (it goes), or slides back up (show). */
    public void animatePanel(int duration, boolean show) {
        View view = getView();
        if (view != null) {
            view.setVisibility(show ? View.VISIBLE : View.GONE);
            if (show) {
                view.setTranslationY(view.getHeight());
                view.animate().translationY(0).setDuration(duration).start();
            }
        }
    }
}
