/*
 * Routes clicks from several screens through one OnClickListener, choosing behaviour from the type
 * code given at construction and casting the stored target to the class that code expects. Type 0
 * asks the activity returned by the cutout fragment's T0() to go back. Type 1 forwards image and
 * zoom taps from a MediaHolder once its image has loaded. Type 2 maps four bottom-bar button ids
 * to DetailBottomControlListener callbacks. Any other type flips password masking on the text view
 * held in an r_2's f. A target of the wrong class for its type fails with ClassCastException only
 * when a click arrives.
 */
package app.gallery.detail2;

import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;

import androidx.activity.ComponentActivity;
import androidx.fragment.app.Fragment;

import photos.holders.MediaHolder;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.photos.gallery.simple.ui.detail.cutout.CutoutDetailFragment;
import com.fenvaro.photos.gallery.simple.widget.DetailBottomControlBar;
import com.google.android.material.textfield.r_2;

import control.DetailBottomControlListener;

public final class ButtonClickListener implements View.OnClickListener {
    /**
     * Cast on every click, so it must be an instance of the class that matches type.
     */
    public final Object target;
    /**
     * 0, 1 and 2 select the fragment, holder and bottom-bar branches; every other value falls to
     * the default branch.
     */
    public final int type;

    public ButtonClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }


    @Override
    public void onClick(View view) {
        // Stays null when the clicked view is null, which makes every id comparison in branch 2
        // fail, so no callback is called.
        Integer num = null;
        switch (type) {
            case 0: {
                Fragment fragment = (CutoutDetailFragment) target;
                ComponentActivity activity = fragment.T0();
                if (activity != null) {
                    activity.onBackPressed();
                }
                break;
            }
            case 1:
                MediaHolder holder = (MediaHolder) target;
                // Without a view there is no id to match, so the click is dropped.
                if (view == null) {
                    return;
                }
                int id = view.getId();
                if (id == R.id.iv_image) {
                    // Taps that arrive before the image has loaded are ignored.
                    if (holder.imageLoaded) {
                        holder.listener.onImageClick(holder.imageView, holder.e());
                        return;
                    }
                    return;
                } else if (id != R.id.cgallery_zoom_icon) {
                    return;
                } else {
                    if (holder.imageLoaded) {
                        holder.listener.onZoomClick(holder.imageView, holder.e());
                        return;
                    }
                    return;
                }
            case 2: {
                DetailBottomControlBar bar = (DetailBottomControlBar) target;
                if (view != null) {
                    num = Integer.valueOf(view.getId());
                }
                // A matching id with no listener attached is consumed here and goes nowhere else.
                if (num != null && num.intValue() == R.id.bottom_control_share) {
                    DetailBottomControlListener detailBottomControlListener = bar.bottomControlListener;
                    if (detailBottomControlListener != null) {
                        detailBottomControlListener.onShareClick();
                        return;
                    }
                    return;
                } else if (num == null || num.intValue() != R.id.bottom_control_edit) {
                    if (num == null || num.intValue() != R.id.bottom_control_delete) {
                        // onMoreClick is the only bottom-bar callback that receives the clicked
                        // view.
                        if (num != null && num.intValue() == R.id.bottom_control_more) {
                            DetailBottomControlListener detailBottomControlListener2 = bar.bottomControlListener;
                            if (detailBottomControlListener2 != null) {
                                detailBottomControlListener2.onMoreClick(view);
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    DetailBottomControlListener detailBottomControlListener3 = bar.bottomControlListener;
                    if (detailBottomControlListener3 != null) {
                        detailBottomControlListener3.onDeleteClick();
                        return;
                    }
                    return;
                } else {
                    DetailBottomControlListener detailBottomControlListener4 = bar.bottomControlListener;
                    if (detailBottomControlListener4 != null) {
                        detailBottomControlListener4.onEditClick();
                        return;
                    }
                    return;
                }
            }
            default:
                r_2 delegate = (r_2) target;

                TextView editText = delegate.f;
                if (editText != null) {
                    // Read before the masking is swapped so the cursor can be put back at the same
                    // offset. A value below 0 means there is no selection, and then nothing is
                    // restored.
                    int selectionEnd = editText.getSelectionEnd();
                    TextView editText2 = delegate.f;
                    // Toggle between hidden and visible password text
                    if (editText2 != null && (editText2.getTransformationMethod() instanceof PasswordTransformationMethod)) {
                        delegate.f.setTransformationMethod(null);
                    } else {
                        delegate.f.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    }
                    if (selectionEnd >= 0) {
                        delegate.f.setSelection(selectionEnd);
                    }
                    delegate.q();
                    return;
                }
                return;
        }
    }
}
