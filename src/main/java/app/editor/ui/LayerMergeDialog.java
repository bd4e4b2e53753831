/*
 * Confirmation dialog for merging layers. onCreate inflates the layout and wires both buttons to
 * onClick, and onStart sizes the window. On cancel, onClick only dismisses. On OK it walks from
 * the merge listener to the layer list popup and then to the photo editor activity, which closes
 * that popup's dialog and runs the merge.
 */
package app.editor.ui;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

public final class LayerMergeDialog extends Dialog implements View.OnClickListener {

    public LayoutInflater inflater;
    public View contentView;
    public AppCompatTextView cancelText;
    public AppCompatTextView okText;
    public MergeListener listener;

    public LayerMergeDialog(Activity context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.editor_dialog_layer_merge_cancel) {
            dismiss();
        } else if (v.getId() == R.id.editor_dialog_layer_merge_ok) {
            if (listener != null) {
                dismiss();
                // The OK path needs listener to be a LayerListPopup.MergeConfirmListener. The
                // merge runs only when the popup has a listener and at least one layer; otherwise
                // the dialog just closes and nothing else happens.
                LayerListPopup.MergeConfirmListener confirmListener = (LayerListPopup.MergeConfirmListener) listener;
                LayerListPopup layerPanel = confirmListener.this$0;
                if (layerPanel.listener != null && layerPanel.layers.size() > 0) {
                    PhotoEditorActivity.PhotoEditorMergeListener mergeListener =
                            (PhotoEditorActivity.PhotoEditorMergeListener) confirmListener.this$0.listener;
                    mergeListener.val$a.dismiss();
                    PhotoEditorActivity activity = mergeListener.this$0;
                    // layerMergeConfirmed is set before applyLayerMerge is called, so it already
                    // holds true while the merge runs.
                    activity.layerMergeConfirmed = true;
                    activity.applyLayerMerge(false);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = inflater.inflate(R.layout.editor_dialog_layer_merge, null);
        setContentView(contentView);
        cancelText = contentView.findViewById(R.id.editor_dialog_layer_merge_cancel);
        okText = contentView.findViewById(R.id.editor_dialog_layer_merge_ok);
        cancelText.setOnClickListener(this);
        okText.setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        // The width is 95% of the display width, e.g. a 1080 px wide screen gives a 1026 px
        // dialog. The height wraps the content and the backdrop is dimmed to half.
        attributes.width = (int) (displayMetrics.widthPixels * 0.95F);
        attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
        attributes.dimAmount = 0.5F;
        getWindow().setAttributes(attributes);
    }

    /**
     * Declares no methods; onClick casts whatever is stored in listener to
     * LayerListPopup.MergeConfirmListener.
     */
    public interface MergeListener {
    }

}
