/*
 * Shows a full-width focusable popup whose seek bar picks a hue at full saturation and value, and
 * the preview follows each change. The starting item, or a red one when none is given, sets the
 * bar and the preview. Each change replaces colorItem with a new custom item instead of editing
 * the one passed in. OK hands the current colour and item to the listener, and then both buttons
 * dismiss the popup. The dismiss listener calls onDismiss, so it comes after onColorPicked and
 * also after an outside tap.
 */
package app.editor.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import androidx.fragment.app.FragmentActivity;

import app.color.CustomColorItem2;
import collage.collagemaker.photoeditor.R;
import com.fenvaro.lib.photos.editor.controller.IController;

/**
 * The editor's custom colour popup: a hue bar and a preview. OK reports the colour and its item
 * (kept by the caller to reopen there); the popup tells its listener when it closes.
 */
public final class ColorPickerPopup extends PopupWindow implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public interface ColorPickListener {
        void onColorPicked(int color, CustomColorItem2 colorItem);

        void onDismiss();
    }

    public final View rootView;
    public final View preview;
    public final SeekBar hueBar;
    public ColorPickListener colorPickListener;
    public CustomColorItem2 colorItem;

    public ColorPickerPopup(FragmentActivity activity, CustomColorItem2 colorItem, IController.TypeStyle typeStyle) {
        super(activity);
        this.colorItem = colorItem != null ? colorItem : new CustomColorItem2(Color.RED);
        rootView = activity.getWindow().getDecorView();
        View content = LayoutInflater.from(activity).inflate(R.layout.editor_popup_color, null);
        setContentView(content);
        setWidth(activity.getResources().getDisplayMetrics().widthPixels);
        setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Together with setFocusable, a touch outside closes the popup, which still reaches
        // onDismiss.
        setOutsideTouchable(true);
        // The background follows the editor's style: white for the WHITE style, dark grey for any
        // other.
        setBackgroundDrawable(new ColorDrawable(typeStyle == IController.TypeStyle.WHITE ? Color.WHITE : Color.DKGRAY));
        preview = content.findViewById(R.id.editor_color_preview);
        hueBar = content.findViewById(R.id.editor_color_hue);
        // The hue is rounded to the bar's whole-number steps; the bar's range comes from the
        // layout.
        hueBar.setProgress(Math.round(this.colorItem.hue));
        preview.setBackgroundColor(this.colorItem.color);
        hueBar.setOnSeekBarChangeListener(this);
        content.findViewById(R.id.editor_color_ok).setOnClickListener(this);
        content.findViewById(R.id.editor_color_cancel).setOnClickListener(this);
        setOnDismissListener(() -> {
            if (colorPickListener != null) colorPickListener.onDismiss();
        });
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Example: progress 120 gives HSV (120, 1, 1), pure green. Every colour from this bar is
        // fully saturated and at full brightness.
        colorItem = new CustomColorItem2(Color.HSVToColor(new float[]{progress, 1f, 1f}));
        // Stored so that a popup opened later with this item puts the bar back at the same place.
        colorItem.hue = progress;
        colorItem.isCustom = true;
        preview.setBackgroundColor(colorItem.color);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        // Cancel sends nothing, so the caller keeps its earlier colour.
        if (v.getId() == R.id.editor_color_ok && colorPickListener != null) {
            colorPickListener.onColorPicked(colorItem.color, colorItem);
        }
        // Runs for both buttons, so on OK onDismiss follows onColorPicked.
        dismiss();
    }
}
