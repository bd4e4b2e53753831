/*
 * A ScrollView whose scrolling can be switched off. While it is locked, it neither intercepts nor
 * handles touches, so they all reach the child, for example a gesture that edits the canvas.
 * Scroll changes are passed on to a single listener as the new and old vertical positions.
 */
package com.fenvaro.lib.photos.editor.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

/** Scrolls a tall canvas (splicing); scrolling can be switched off while a gesture edits it. */
public class EditorScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(int scrollY, int oldScrollY);
    }

    /** True while scrolling is switched off. */
    public boolean scrollLocked;
    public Handler scrollHandler = new Handler(Looper.getMainLooper());
    public OnScrollChangedListener scrollListener;

    public EditorScrollView(Context context) {
        this(context, null);
    }

    public EditorScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        scrollLocked = !canScroll;
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        scrollListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While locked, returning false leaves every touch with the child, so a drag on the canvas
        // does not scroll the view.
        return !scrollLocked && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Also returns false while locked, so touches that reach this view are not used to scroll.
        return !scrollLocked && super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the vertical positions are passed on; horizontal changes are dropped.
        if (scrollListener != null) scrollListener.onScrollChanged(t, oldt);
    }
}
