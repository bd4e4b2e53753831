package com.fenvaro.lib.photos.mivarex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.viewpager.widget.ViewPager;

/**
 * The home shop's pager. Its pages page sideways; a vertical drag on a page tells the host to fold
 * the strips above the pager away (drag up, once per fold) or to bring them back (drag down).
 */
public class VerticalViewPager extends ViewPager {
    public interface OnScrollListener {
        /** A drag down after a fold: show the strip of the current page again. */
        void onScrollReset();

        /** The first drag up: measure the strips, then fold them. */
        void onFirstLayout();
    }

    public OnScrollListener scrollListener;
    public boolean folded;
    private final int touchSlop;
    private float downY;

    public VerticalViewPager(Context context) {
        this(context, null);
    }

    public VerticalViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** A new page starts with its strip shown. */
    public void resetScroll() {
        folded = false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getRawY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && scrollListener != null) {
            float dy = ev.getRawY() - downY;
            if (dy < -touchSlop && !folded) {
                folded = true;
                scrollListener.onFirstLayout();
            } else if (dy > touchSlop && folded) {
                folded = false;
                scrollListener.onScrollReset();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
