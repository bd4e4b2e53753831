/*
 * Prompt dialog with a title, a message, an optional icon and an optional ad label, plus an
 * alternative header that shows another app's name and icon. The constructor only stores the
 * values. onCreate reads them once to bind the views, so changing a field after the dialog has
 * been created does not update it. The two buttons forward to TipListener and never dismiss the
 * dialog themselves, which leaves that to the listener.
 */
package app.editor.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import collage.collagemaker.photoeditor.R;

public final class TipDialog extends EditorDialog implements View.OnClickListener {
    public String title;
    public String content;
    public int backgroundColor;
    public int textColor;
    public boolean showIcon;
    public boolean showIntentTitle;
    public boolean showAd;
    public String intentTitle;
    /**
     * -1 selects the default collage icon in onCreate; any other value is used as a drawable
     * resource.
     */
    public int intentIconRes;
    public interface TipListener {
        public void onCancel();

        public void onOk();
    }

    public Context context;// Context used for resources.
    public View rootView;// Root view.
    public LayoutInflater inflater;// Inflates the dialog layout.
    /**
     * When this is null, both buttons do nothing, and the dialog is not closed either.
     */
    public TipListener listener;// Button click callback.

    public LinearLayout intentTitleLayout;// Jump to the title bar layout of other applications.
    public AppCompatImageView intentIconView;// Jump to other application icons.
    public TextView intentTitleView;// Jump to other application titles.

    public LinearLayout titleLayout;// Title bar layout.
    public TextView titleView;// Title.
    public AppCompatTextView cancelButton;// Cancel button.
    public AppCompatTextView okButton;// Confirm button.

    public TextView contentView;// Content.
    public LinearLayout tipLayout;// Prompt box layout.
    public AppCompatImageView iconView;// Prompt box icon.
    public AppCompatTextView adView;// Advertising.
    /**
     * Arguments map one to one onto the fields, and nothing is rendered until onCreate.
     */
    public TipDialog(Context mContext, int color, int textColor, String title, String contentText, boolean showIcon, boolean showIntentTitle, String intentTitle, int intentIconRes, boolean showAd) {
        super(mContext);
        context = mContext;
        backgroundColor = color;
        this.title = title;
        content = contentText;
        this.textColor = textColor;
        this.showIcon = showIcon;
        this.showIntentTitle = showIntentTitle;
        this.intentTitle = intentTitle;
        this.intentIconRes = intentIconRes;
        this.showAd = showAd;
        // Tapping outside never closes this dialog, so a button choice is expected.
        setCanceledOnTouchOutside(false);
        inflater = LayoutInflater.from(context);
    }


    /**
     * Dispatches by view id. The dialog stays open after either callback unless the listener
     * closes it.
     */
    @Override
    public final void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.btn_tip_cancel) {
            if (listener != null) {
                listener.onCancel();
            }
        } else if (vId == R.id.btn_tip_ok) {
            if (listener != null) {
                listener.onOk();
            }
        }
    }


    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = inflater.inflate(R.layout.editor_dialog_tip, null);
        setContentView(rootView);

        // Views are looked up by id from the freshly inflated root. A missing id leaves a null
        // field that fails at the first call on it.
        titleView = (TextView) rootView.findViewById(R.id.tv_tip_title);
        cancelButton = (AppCompatTextView) rootView.findViewById(R.id.btn_tip_cancel);
        okButton = (AppCompatTextView) rootView.findViewById(R.id.btn_tip_ok);
        contentView = (TextView) rootView.findViewById(R.id.tv_tip_content);
        tipLayout = (LinearLayout) rootView.findViewById(R.id.ll_tip);
        iconView = (AppCompatImageView) rootView.findViewById(R.id.iv_tip_icon);

        titleLayout = (LinearLayout) rootView.findViewById(R.id.ll_tip_title);

        intentTitleLayout = (LinearLayout) rootView.findViewById(R.id.ll_tip_intent_title);
        intentIconView = (AppCompatImageView) rootView.findViewById(R.id.iv_tip_intent_icon);
        intentTitleView = (TextView) rootView.findViewById(R.id.tv_tip_intent_title);
        adView = (AppCompatTextView) rootView.findViewById(R.id.tv_tip_ad);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Uses the platform string resource, so the cancel label follows the system language.
        cancelButton.setText(android.R.string.cancel);

        if (showIcon) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.GONE);
        }

        if (showAd) {
            adView.setVisibility(View.INVISIBLE);
        } else {
            adView.setVisibility(View.VISIBLE);
        }

        // The intent header replaces the normal title bar, so exactly one of the two layouts is
        // visible.
        if (showIntentTitle) {
            titleLayout.setVisibility(View.GONE);
            intentTitleLayout.setVisibility(View.VISIBLE);

            // A null or empty intentTitle falls back to the editor_go_other_app_name string.
            if (TextUtils.isEmpty(intentTitle)) {
                intentTitleView.setText("" + context.getResources().getString(R.string.editor_go_other_app_name));
            } else {
                intentTitleView.setText("" + intentTitle);
            }

            if (intentIconRes != -1) {
                intentIconView.setImageResource(intentIconRes);
            } else {
                intentIconView.setImageResource(R.mipmap.ic_collage_icon);
            }
        } else {
            titleLayout.setVisibility(View.VISIBLE);
            intentTitleLayout.setVisibility(View.GONE);
        }


        contentView.setText("" + content);
        titleView.setText("" + title);

        // This runs after the setText above, so a null or empty title ends up as the tooltip
        // string.
        if (TextUtils.isEmpty(title)) {
            titleView.setText(context.getResources().getString(R.string.fenvaro_tooltip));
        }

        // The same textColor is applied to both title and message; the buttons keep their layout
        // colors.
        tipLayout.setBackgroundColor(backgroundColor);
        titleView.setTextColor(textColor);
        contentView.setTextColor(textColor);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The window is 85% of the display width; for example, a 1080 px display gives 918 px.
        // Height is left to the layout.
        lp.width = (int) (metrics.widthPixels * 0.85f);
        window.setAttributes(lp);
    }

}
