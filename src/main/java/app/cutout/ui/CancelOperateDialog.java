/*
 * A bottom-anchored confirmation dialog for abandoning a cutout. The confirm button closes both
 * the fragment and the dialog carried by the listener. The cancel button, or a tap on the
 * ll_cancel_operate layout, closes only this dialog. Layout inflation and click wiring happen in
 * onCreate, so the views exist only once the dialog is first shown.
 */
package app.cutout.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import callback.CancelOperateCallback;

import collage.collagemaker.photoeditor.R;

public final class CancelOperateDialog extends Dialog implements View.OnClickListener {
    public Context context;
    /**
     * Set by the caller. onClick casts it to CancelOperateCallback, so any other implementation
     * throws ClassCastException on confirm, and a null value makes confirm do nothing.
     */
    public CancelOperateListener listener;
    public LayoutInflater inflater;
    public View view;

    public interface CancelOperateListener {
    }

    public CancelOperateDialog(FragmentActivity context) {
        super(context);
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        if (id == collage.collagemaker.photoeditor.R.id.ai_cutout_ok) {
            if (listener != null) {
                // Close the fragment and the dialog held by the listener
                CancelOperateCallback callback = (CancelOperateCallback) listener;
                DialogFragment fragment = callback.fragment;
                Dialog dialog = callback.dialog;
                // The fragment is dismissed before the dialog it owns. Both are read from the
                // callback, so neither may be null when confirm is tapped.
                fragment.dismiss();
                dialog.dismiss();
            }
        } else if (id == R.id.ai_cutout_cancel || id == R.id.ll_cancel_operate) {
            dismiss();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        view = inflater.inflate(R.layout.cutout_dialog_cancel_operate, null);
        setContentView(view);

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Only the width is forced, to the full display width in pixels. With bottom gravity, the
        // dialog spans the screen edge to edge at its foot.
        lp.width = dm.widthPixels;
        window.setGravity(Gravity.BOTTOM);
        window.setAttributes(lp);
        //设置点击空白处取消
        setCanceledOnTouchOutside(true);

        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        ((AppCompatTextView) view.findViewById(R.id.ai_cutout_ok)).setOnClickListener(this);
        ((AppCompatTextView) view.findViewById(R.id.ai_cutout_cancel)).setOnClickListener(this);
        ((LinearLayout) view.findViewById(R.id.ll_cancel_operate)).setOnClickListener(this);
    }
}
