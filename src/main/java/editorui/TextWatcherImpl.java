package editorui;

import android.text.Editable;
import android.text.TextWatcher;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import app.poster.TextSpec;

/**
 * The text row's counter: while a poster text is typed, it shows the typed length against the
 * text's limit, for example "7/20".
 */
public final class TextWatcherImpl implements TextWatcher {

    private final PhotoEditorActivity activity;

    public TextWatcherImpl(PhotoEditorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        TextSpec spec = activity.selectedTextSpec;
        if (spec != null) {
            activity.textCountView.setText(s.length() + "/" + spec.maxLength);
        }
    }
}
