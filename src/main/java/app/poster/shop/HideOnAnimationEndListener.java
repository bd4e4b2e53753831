/*
 * Hides the given RecyclerView once the animation it listens to finishes, by setting it to GONE so
 * it no longer takes layout space.
 */
package app.poster.shop;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HideOnAnimationEndListener extends AnimatorListenerAdapter {

    private final RecyclerView recyclerView;

    public HideOnAnimationEndListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        recyclerView.setVisibility(View.GONE);
    }
}
