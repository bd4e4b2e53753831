/*
 * LiveData Observer whose int kind chooses how target and each value are handled. Kinds 0 and 1
 * pass the value to target as a Function1. Any other kind treats target as a CropView and the
 * value as an EditorState, then writes that state into the view's editorController.
 */
package app.cutout.listeners;

import androidx.lifecycle.Observer;

import com.fenvaro.lib.photos.editor.view.CropView;

import app.editor.adapter.EditorViewController;

import kotlin.jvm.functions.Function1;

import state.EditorState;

public final class TypedObserverDispatch implements Observer {
    public final int kind;
    public final Object target;

    public TypedObserverDispatch(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void onChanged(Object value) {
        switch (kind) {
            case 0: {
                Function1 callback = (Function1) target;
                callback.invoke(value);
            }
            break;
            case 1: {
                Function1 callback = (Function1) target;
                callback.invoke(value);
            }
            break;
            default: {
                CropView view = (CropView) target;
                EditorState state = (EditorState) value;
                // A null state, or a view with no controller, leaves everything unchanged.
                if (state != null) {
                    EditorViewController controller = view.editorController;
                    if (controller != null) {
                        controller.editorState = state;
                        // The selection resets to position 0 whenever a new state arrives, before
                        // s() is called.
                        controller.selectedPosition = 0;
                        controller.s();
                    }
                }
            }
            break;
        }
    }
}
