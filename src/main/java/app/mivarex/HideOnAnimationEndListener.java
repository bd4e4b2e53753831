/*
 * Animator listener that sets the held RecyclerView to GONE when an animation ends, so the view
 * leaves layout afterwards; the other animation callbacks keep the adapter's empty behaviour.
 */
package app.mivarex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public final class HideOnAnimationEndListener extends AnimatorListenerAdapter {
    public final RecyclerView recyclerView;

    public HideOnAnimationEndListener(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        recyclerView.setVisibility(View.GONE);
    }
}
