package app.pinview;

import com.fenvaro.pinview.pin.LTRGridLayoutManager;

/**
 * 禁止键盘滚动
 */
public final class NoScrollGridLayoutManager extends LTRGridLayoutManager {

    /**
     * Both overrides return false every time; no state changes that.
     */
    @Override
    public boolean f() {
        return false;
    }

    @Override
    public boolean g() {
        return false;
    }
}
