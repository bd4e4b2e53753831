/*
 * Builds the form list in code when the dialog is created: a vertical list at the top of the
 * window, with one text row for each form the photo count allows. The rows come in the order
 * collage, free collage, poster and strip, and the current form has a highlighted background. A
 * tap on a row closes the dialog. For a different form, the tap then passes that form's mode
 * string to the activity's editorTypeListener. Every dismissal reaches dismissListener through the
 * listener installed in the constructor.
 */
package ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.controller.IController;

import java.util.ArrayList;

/**
 * The forms the editor's photos can take, listed under the title when its arrow is tapped, the
 * current one marked. A pick makes the editor again in that form (editorTypeListener).
 */
public final class ShareDialog extends Dialog {
    public final PhotoEditorActivity activity;
    public final IController.TypeOfEditor editorType;
    /**
     * Only the count of uris is kept; it decides which rows onCreate adds.
     */
    public final int imageCount;
    /** Told when the list closes, by a pick, back or a touch outside. */
    public DialogInterface.OnDismissListener dismissListener;

    public ShareDialog(PhotoEditorActivity activity, ArrayList<Uri> uris, IController.TypeOfEditor editorType,
                       AppCompatImageView arrow, IController.TypeStyle style, String functionType, String intentUri,
                       String intentFrom, String tipTitle, String tipContent, String jumpTitle, int jumpIcon,
                       String action, boolean privateDirectory, boolean immersiveStatusBar) {
        super(activity);
        this.activity = activity;
        this.editorType = editorType;
        imageCount = uris.size();
        // The dialog's own listener is set once and reads the field at dismiss time, so
        // dismissListener may be set or replaced after construction; when it is null, nothing is
        // told.
        setOnDismissListener(dialog -> {
            if (dismissListener != null) {
                dismissListener.onDismiss(dialog);
            }
        });
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout list = new LinearLayout(getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundColor(getContext().getColor(R.color.editor_colorPrimary));
        // A collage and a free collage take 2 to 9 photos; a poster and a strip take any count.
        if (imageCount > 1) {
            addForm(list, IController.TypeOfEditor.Collage, "collage", R.string.editor_collage);
            addForm(list, IController.TypeOfEditor.Free, "free", R.string.editor_free_collage);
        }
        // These two rows are added for every count, so a single photo shows only poster and strip.
        addForm(list, IController.TypeOfEditor.Poster, "poster", R.string.editor_poster);
        addForm(list, IController.TypeOfEditor.Splicing, "splicing", R.string.intl_function_name_filmstrip);
        // The list spans the window's width and wraps its rows in height; top gravity shows it as
        // a drop-down from the top of the screen.
        setContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        getWindow().setGravity(Gravity.TOP);
        setCanceledOnTouchOutside(true);
    }

    private void addForm(LinearLayout list, IController.TypeOfEditor type, String mode, int name) {
        TextView row = new TextView(getContext());
        // Example: a 56 px action bar gives 14 px above and below the text and 28 px on each side;
        // the integer division drops any remainder.
        int padding = getContext().getResources().getDimensionPixelSize(R.dimen.editor_heightActionBar) / 4;
        row.setPadding(padding * 2, padding, padding * 2, padding);
        row.setText(name);
        row.setTextColor(getContext().getColor(R.color.editor_colorDefaultText));
        // The current form is marked.
        if (type == editorType) {
            row.setBackgroundColor(getContext().getColor(R.color.editor_theme_color));
        }
        row.setOnClickListener(v -> {
            // Dismissing first means dismissListener hears a pick as well. Picking the form
            // already in use only closes the list.
            dismiss();
            if (type != editorType) {
                // The mode string sent is one of "collage", "free", "poster" or "splicing", as
                // passed to addForm.
                activity.editorTypeListener.onEditorTypeChanged(mode);
            }
        });
        list.addView(row);
    }
}
