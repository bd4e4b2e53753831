/*
 * Keeps the brush editor's text in step with an editable field: after each edit it stores the new
 * text on the editor, uses the default string resource when the field is empty, and passes the
 * editor's position, size and text to the activity's brush listener.
 */
package app.editor.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public final class BrushTextWatcher implements TextWatcher {

    public final BrushEditor editor;
    public BrushTextWatcher(BrushEditor brushEditor) {
        this.editor = brushEditor;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        editor.brushText = s.toString();
        if (TextUtils.isEmpty(editor.brushText)) {
            editor.brushText = editor.requireContext().getString(R.string.editor_brush_default_text);
        }
        ((PhotoEditorActivity.PhotoEditorBrushListener) editor.listener).onBrushTextChanged(editor.textX, editor.textY, editor.textSize, editor.brushText);
    }

}
