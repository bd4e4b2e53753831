/*
 * Full-screen exit confirmation dialog for the photo editor. onCreate inflates the layout,
 * stretches the window over the whole display with a transparent background, and wires two rows to
 * onClick. The ll_discard row hands control to the listener's host activity. It first asks
 * AdsHelper to show an interstitial ad, and only when none is shown does it set the result and
 * finish the host itself. The ll_main_exit row just dismisses the dialog.
 */
package app.editor.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.ExitDialogListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.promotion.ads.helper.AdsHelper;

public final class ExitDialog extends Dialog implements View.OnClickListener {
    public View rootView;
    /** Discard text. */
    public AppCompatTextView discardTextView;
    /**
     * Applied only in onCreate, so it must be set before the dialog is first shown. An empty value
     * keeps the layout's own text.
     */
    public String discardText;
    /**
     * Must be a PhotoEditorActivity.OnExitListener, because the discard click casts it. A null
     * listener makes the discard row do nothing.
     */
    public ExitListener listener;
    public Context context;
    public LayoutInflater inflater;

    public interface ExitListener {
    }

    public ExitDialog(Context context) {
        super(context);
        this.context = context;
        discardText = "";
        inflater = LayoutInflater.from(context);
    }


    @Override
    public final void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.ll_discard) {
            if (listener != null) {
                PhotoEditorActivity.OnExitListener exitListener = (PhotoEditorActivity.OnExitListener) listener;
                if (!AdsHelper.getInstance(exitListener.host.getApplication())
                        .showInterstitialAd(exitListener.host, "", true, new ExitDialogListener(exitListener))) {
                    Intent intent = new Intent();
                    intent.putExtra("key_go_home", false);
                    intent.putExtra("key_go_home_type", "onBackPressed");
                    // -1 is Activity.RESULT_OK. The extras carry key_go_home as false and
                    // key_go_home_type as onBackPressed back to the caller.
                    exitListener.host.setResult(-1, intent);
                    // Dismisses the listener's dialog before finishing the host, and skips both
                    // when the host is already finishing or destroyed.
                    if (!exitListener.host.isFinishing() && !exitListener.host.isDestroyed()) {
                        exitListener.dialog.dismiss();
                        exitListener.host.finish();
                    }
                }
            }
        } else if (vId == R.id.ll_main_exit) {
            dismiss();
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.editor_dialog_exit, null);
        // Window features must be requested before setContentView; requesting one afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        lp.width = dm.widthPixels;
        lp.height = dm.heightPixels;
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.TOP);
        window.setAttributes(lp);
        this.setCanceledOnTouchOutside(true);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        LinearLayout saveLayout = rootView.findViewById(R.id.ll_discard);
        saveLayout.setOnClickListener(this);

        LinearLayout discardLayout = rootView.findViewById(R.id.ll_main_exit);
        discardLayout.setOnClickListener(this);

        discardTextView = rootView.findViewById(R.id.tv_discard);

        if (!TextUtils.isEmpty(discardText)) {
            discardTextView.setText(discardText);
        }
    }
}
