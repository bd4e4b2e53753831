/*
 * A full-width dialog anchored at the bottom, offering "discard" and "cancel". Tapping discard
 * calls the caller-supplied DiscardListener. Tapping cancel or the outer layout dismisses the
 * dialog. The constructor picks colours from the style, and onCreate applies them after inflating.
 * Callers assign discardListener directly, and discarding does not close the dialog by itself.
 */
package app.editor.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.controller.IController;

public class CancelDialog extends Dialog implements View.OnClickListener {

    public Context context;
    public View contentView;
    public LinearLayout cancelLayout;
    public LayoutInflater inflater;
    public AppCompatTextView discardButton, cancelButton;
    /**
     * When this is null, tapping discard does nothing.
     */
    public DiscardListener discardListener;
    public IController.TypeStyle typeStyle;
    public int textColor = Color.BLACK;
    public int backgroundColor = Color.WHITE;

    /**
     * Only WHITE replaces the default black and white with resource colours.
     */
    public CancelDialog(@NonNull FragmentActivity context, IController.TypeStyle typeStyle) {
        super(context);
        this.context = context;
        this.typeStyle = typeStyle;
        inflater = LayoutInflater.from(context);

        if (this.typeStyle == IController.TypeStyle.WHITE) {
            textColor = this.context.getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = this.context.getResources().getColor(R.color.editor_white);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent because the dialog window becomes its container through
        // setContentView.
        contentView = inflater.inflate(R.layout.editor_dialog_cancel_operate, null);
        setContentView(contentView);
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        context.getResources().getDisplayMetrics();
        // MATCH_PARENT width together with zero decor padding makes the panel span the whole
        // screen width; gravity then pins it to the bottom.
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(attributes);
        setCanceledOnTouchOutside(true);

        // A transparent window background, so only the inflated layout's own colours are visible.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        discardButton = contentView.findViewById(R.id.editor_cancel_discard);
        discardButton.setOnClickListener(this);

        cancelButton = contentView.findViewById(R.id.editor_cancel);
        cancelButton.setOnClickListener(this);

        cancelLayout = contentView.findViewById(R.id.ll_cancel_operate);
        // Clicks on the outer layout dismiss the dialog, in the same way as the cancel button.
        cancelLayout.setOnClickListener(this);
        // textColor is applied to the cancel button only; the discard button gets just the
        // background colour.
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            cancelLayout.setBackgroundColor(backgroundColor);
            discardButton.setBackgroundColor(backgroundColor);
            cancelButton.setTextColor(textColor);
            cancelButton.setBackgroundColor(backgroundColor);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Discard leaves the dialog open, so the listener must dismiss it if needed.
        if (viewId == R.id.editor_cancel_discard) {
            if (discardListener != null){
                discardListener.onDiscard();
            }
        } else if (viewId == R.id.editor_cancel || viewId == R.id.ll_cancel_operate) {
            dismiss();
        }
    }

    public interface DiscardListener{
        void onDiscard();
    }
}
