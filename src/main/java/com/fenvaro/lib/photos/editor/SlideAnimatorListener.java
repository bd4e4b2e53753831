/*
 * Follows the bottom-container slide-in that SlideInAnimatorUpdater starts, and works entirely
 * through that updater's activity and fragment. The activity's loading flag is true while the
 * animation runs. On end, it clears the flag and, in Splicing mode, scrolls a pending element into
 * view once. It also hides undo and redo, disables gestures when the adjust fragment is present,
 * and, outside Splicing mode, updates the layer type for the updater's fragment. Because Android
 * calls onAnimationEnd after onAnimationCancel, the end steps also run after a cancel.
 */
package com.fenvaro.lib.photos.editor;

import android.animation.Animator;
import android.graphics.RectF;
import android.view.View;

import androidx.annotation.NonNull;

import com.fenvaro.lib.photos.editor.controller.IController;

public final class SlideAnimatorListener implements Animator.AnimatorListener {
    public final SlideInAnimatorUpdater updater;

    public SlideAnimatorListener(SlideInAnimatorUpdater updater) {
        this.updater = updater;
    }

    @Override
    public void onAnimationStart(@NonNull Animator animation) {
        this.updater.activity.isLoading = true;
    }

    @Override
    public void onAnimationEnd(@NonNull Animator animation) {
        this.updater.activity.isLoading = false;
        if (this.updater.activity.editorType == IController.TypeOfEditor.Splicing) {
            if (this.updater.activity.pendingScrollElement != null && this.updater.activity.scrollToPendingElement) {
                // The flag is cleared before scrolling, so a pending element is scrolled to only
                // once.
                this.updater.activity.scrollToPendingElement = false;
                RectF newPath = this.updater.activity.pendingScrollElement.bounds;
                if (newPath != null) {
                    // The target is the element's bottom plus its height again; for example,
                    // bounds 800 to 1000 give 1200, and with an editor height of 1100 the view
                    // scrolls to 100.
                    float changeY = newPath.bottom + newPath.height();
                    if (changeY > (float) this.updater.activity.editorView.getEditorHeight()) {
                        this.updater.activity.scrollView.setScrollY((int) (changeY - (float) this.updater.activity.editorView.getEditorHeight()));
                    }
                }

                // The pending element is cleared even when its bounds are null.
                this.updater.activity.pendingScrollElement = null;
            }
        }

        this.updater.activity.redoButton.setVisibility(View.GONE);
        this.updater.activity.undoButton.setVisibility(View.GONE);
        if (this.updater.activity.adjustFragment != null) {
            // While the adjust fragment exists, the gesture layout is reset and stops taking
            // input.
            this.updater.activity.gestureLayout.setCanOperate(false);
            this.updater.activity.gestureLayout.reset();
        }

        if (this.updater.activity.editorType != IController.TypeOfEditor.Splicing) {
            this.updater.activity.updateLayerType(this.updater.fragment);
        }

    }

    @Override
    public void onAnimationCancel(@NonNull Animator animation) {
        // Only the buttons are hidden here; the loading flag is cleared in onAnimationEnd, which
        // follows a cancel.
        this.updater.activity.redoButton.setVisibility(View.GONE);
        this.updater.activity.undoButton.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
