/*
 * Dialog that always opens with the editor's EditorDialogTheme style, whatever context creates it.
 */
package app.editor.ui;

import android.app.Dialog;
import android.content.Context;

import collage.collagemaker.photoeditor.R;

public class EditorDialog extends Dialog {
    public EditorDialog(Context context) {
        super(context, R.style.EditorDialogTheme);
    }
}
