/*
 * LiveData Observer whose int kind decides how target and each incoming value are cast and used.
 * Kind 0 forwards the value to target as a Function1. Kind 1 hands a CropView and an EditorState
 * to CropView.onEditorStateChanged. Every other kind treats target as a PhotosFragment and value
 * as an Integer.
 */
package app.cutout.listeners;

import androidx.lifecycle.Observer;

import com.fenvaro.lib.photos.editor.view.CropView;
import com.fenvaro.photos.gallery.common.lib.ui.photos.PhotosFragment;

import kotlin.jvm.functions.Function1;

import state.EditorState;

public final class ObserverDispatch implements Observer {
    public final int kind;
    public final Object target;

    public ObserverDispatch(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                // A target that is not a Function1 throws ClassCastException here.
                Function1 callback = (Function1) target;
                callback.invoke(value);
            }
            break;
            case 1:
                CropView.onEditorStateChanged((CropView) target, (EditorState) value);
                break;
            default: {
                PhotosFragment fragment = (PhotosFragment) target;
                // Unboxing a null value throws NullPointerException.
                int type = (Integer) value;
                if (fragment.timeLineType != type) {
                    fragment.timeLineType = type;
                }
                // loadMedia runs on every value, even when the type is unchanged.
                fragment.loadMedia();
            }
            break;
        }
    }
}
