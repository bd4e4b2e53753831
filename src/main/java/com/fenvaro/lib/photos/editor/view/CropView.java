package com.fenvaro.lib.photos.editor.view;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import splicing.SplicingImage;

/**
 * The fold panel's strip of splicing templates in the new multiple collage: select applies the
 * template at an index to the strip; the panel slides with the fold panel.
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

    public void animatePanel(int duration, boolean show) {
        View view = getView();
        if (view != null) {
            view.animate().translationY(show ? 0 : view.getHeight()).setDuration(duration).start();
        }
    }
}
