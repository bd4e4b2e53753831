/*
 * Builds a screen-wide popup of fixed 265dp height from the popup_color layout and wires its two
 * buttons to this class. The color picker and hue wheel get separate listener objects that keep a
 * reference back to this popup. A non-null selectedItem seeds both views at construction. A click
 * on cancel hands originalValue to the callback and a click on ok hands selectedItem to it, and
 * either click then dismisses. The caller must assign listener before the user clicks, or the
 * buttons only close the window.
 */
package app.cutout.ui2;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.cutoutbackgroud.model.CustomColorItem;
import com.fenvaro.cutoutbackgroud.view.BackgroundColorPickerView;
import com.fenvaro.cutoutbackgroud.view.ColorWheelView;

import o5.NetworkUtils;

public final class ColorPickerPopup extends PopupWindow implements View.OnClickListener {
    public AppCompatImageView cancelButton;
    public CustomColorItem selectedItem;
    /**
     * May stay null. onClick checks it before each call, so an unset callback only skips the
     * notification.
     */
    public ColorPopupCallback listener;
    public int popupWidth;
    public View contentView;
    /**
     * Returned unchanged through onCancel. Nothing in this class modifies it after construction.
     */
    public int originalValue;
    public int colorIndex;
    public AppCompatImageView okButton;
    public BackgroundColorPickerView colorPicker;
    public ColorWheelView colorWheel;

    public ColorPickerPopup(final FragmentActivity context, final int originalValue, final CustomColorItem selectedItem) {
        super((Context)context);
        this.selectedItem = new CustomColorItem();
        this.selectedItem = selectedItem;
        this.originalValue = originalValue;
        // Read from the activity's default display, so the popup always spans the full display
        // width.
        this.popupWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        // Inflated with no parent. The layout must contain the four ids looked up below, or the
        // casts and listener calls fail.
        this.setContentView(this.contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_color, (ViewGroup)null));
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        this.setWidth(this.popupWidth);
        this.setHeight(NetworkUtils.dpToPx((Context)context, 265.0f));
        // A background drawable is set so that, with the outside-touchable flag, a touch outside
        // can close the window. A ColorDrawable with no color set is transparent.
        this.setBackgroundDrawable((Drawable)new ColorDrawable());
        this.setAnimationStyle(R.style.ColorPopupAnimStyle);
        this.cancelButton = (AppCompatImageView)this.contentView.findViewById(R.id.iv_color_cancel);
        this.okButton = (AppCompatImageView)this.contentView.findViewById(R.id.iv_color_ok);
        this.colorPicker = (BackgroundColorPickerView)this.contentView.findViewById(R.id.color_picker);
        this.colorWheel = (ColorWheelView)this.contentView.findViewById(R.id.color_wheel);
        this.cancelButton.setOnClickListener((View.OnClickListener)this);
        this.okButton.setOnClickListener((View.OnClickListener)this);
        this.colorPicker.setOnColorChangedListener((BackgroundColorPickerView.OnColorChangedListener)new ColorPickerListener(this));
        // With a null item the wheel and picker keep their own defaults, and a later ok click
        // passes null to onConfirm.
        if (this.selectedItem != null) {
            this.colorWheel.setHue(this.selectedItem.getHue());
            this.colorPicker.setInit(this.selectedItem);
        }
        // Registered only after the initial setHue call, so that call cannot reach
        // HueWheelListener.
        this.colorWheel.setOnColorChangedListener((ColorWheelView.OnColorChangedListener)new HueWheelListener(this));
    }

    @Override
    public void onClick(final View view) {
        // Dispatches by view id. Clicks from any other view fall through and do nothing.
        final int id = view.getId();
        if (id == R.id.iv_color_cancel) {
            if (this.listener != null) {
                this.listener.onCancel(this.originalValue);
            }
            this.dismiss();
        }
        else if (id == R.id.iv_color_ok) {
            if (this.listener != null) {
                this.listener.onConfirm(this.selectedItem);
            }
            this.dismiss();
        }
    }

    /**
     * Both button handlers in this class call into it. onConfirm receives the item and onCancel
     * receives the value saved at construction.
     */
    public interface ColorPopupCallback
    {
        void onConfirm(final CustomColorItem p0);

        void onHueChanged(final int p0);

        void onCancel(final int p0);
    }
}
