package com.fenvaro.lib.photos.editor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The fold-out panel of the new multiple collage: it holds one page a kind (children 0 to 2:
 * filters, adjust, stickers), shows the page of currentType (1 to 3) and folds open or shut.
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
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setVisibility(i == type - 1 ? VISIBLE : GONE);
        }
    }

    /** Unfolds (expand) or folds the panel, fading over duration ms. */
    public void animateExpand(int duration, boolean expand) {
        expanded = expand;
        setVisibility(expand ? VISIBLE : GONE);
        if (expand) {
            setAlpha(0f);
            animate().alpha(1f).setDuration(duration).start();
        }
    }
}
