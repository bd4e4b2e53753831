/*
 * Drives the skin smoothing slider of a SkinSmoothFragment by writing into that fragment's fields.
 * While the slider moves it updates the value label and smoothLevel, and in mode 0 it applies the
 * smoothing filter at once through the fragment's applyFilter with its pointList. In any other
 * mode nothing is applied until the drag ends. Then the level goes straight to the activity's
 * singleEditor through the fragment's editorListener.
 */
package app.editor.ui;

import android.widget.SeekBar;

import com.fenvaro.gpuimagefilter.ImageProcess;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import app.galneza.EditorImageSource;
import callback.EditorCallback;
import app.pipeline.FilterEdit;

public final class SkinSmoothSeekListener implements android.widget.SeekBar.OnSeekBarChangeListener {
    public final SkinSmoothFragment owner;

    public SkinSmoothSeekListener(SkinSmoothFragment fragment) {
        this.owner = fragment;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.owner.whitenFilterText.setText(progress + "");
        // Progress 35 gives a smoothLevel of 35 / 100 = 0.35.
        this.owner.smoothLevel = ((float) progress) / 100.0f;
        if (this.owner.mode == 0) {
            this.owner.filterParam.setFilterId(ImageProcess.FilterIds.SKIN_SMOOTH);
            FilterEdit filterEdit = this.owner.filterParam;
            SkinSmoothFragment fragment = this.owner;
            filterEdit.strength = fragment.smoothLevel;
            fragment.applyFilter(fragment.pointList, this.owner.filterParam);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Mode 0 has already applied the filter during the drag, so only other modes act here, and
        // only when an editorListener is set.
        if (this.owner.mode != 0 && this.owner.editorListener != null) {
            this.owner.filterParam.strength = this.owner.smoothLevel;
            this.owner.filterParam.setFilterId(ImageProcess.FilterIds.SKIN_SMOOTH);
            EditorCallback editorListener = this.owner.editorListener;
            // The cast expects editorListener to be a PhotoEditorActivity.EditorCallbackImpl; any
            // other EditorCallback throws ClassCastException.
            EditorImageSource editHelper = ((PhotoEditorActivity.EditorCallbackImpl) editorListener).activity.singleEditor;
            if (editHelper != null) {
                editHelper.applyFilterEdit(this.owner.filterParam);
            }
        }
    }
}
