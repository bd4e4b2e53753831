/*
 * Grid layout manager whose grid never scrolls, because it reports both horizontal and vertical
 * scrolling as unavailable.
 */
package app.pinview;

import com.fenvaro.pinview.pin.LTRGridLayoutManager;

/**
 * 禁止键盘滚动
 */
public final class NoScrollGridLayoutManager extends LTRGridLayoutManager {

    @Override
    public boolean canScrollHorizontally() {
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
