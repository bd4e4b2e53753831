package com.fenvaro.lib.photos.editor.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The fold-out panel of the new multiple collage: it shows one kind of panel at a time
 * (currentType: 1 filters, 2 adjust, 3 stickers) and folds open or shut.
 */
public class MultipleFoldLayout extends FrameLayout {
    public int currentType;
    public boolean expanded;

    public MultipleFoldLayout(Context context) {
        this(context, null);
    }

    public MultipleFoldLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCurrentType(int type) {
        currentType = type;
    }

    /** Unfolds (expand) or folds the panel over duration ms. */
    public void animateExpand(int duration, boolean expand) {
        expanded = expand;
        setVisibility(VISIBLE);
        float from = getTranslationY(), to = expand ? 0 : getHeight();
        ValueAnimator animator = ValueAnimator.ofFloat(from, to);
        animator.setDuration(duration);
        animator.addUpdateListener(a -> setTranslationY((float) a.getAnimatedValue()));
        animator.start();
    }
}
