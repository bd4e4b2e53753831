/*
 * Click listener that runs a close or back action on the stored target, with type choosing the
 * cast. Depending on the case, it finishes an activity, triggers back navigation, or lets a
 * PinFragment prepare its exit before leaving. A target of the wrong class for its type throws
 * ClassCastException on click.
 */
package app.mivarex;

import android.app.Activity;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.h_2;

import com.fenvaro.collage2.activity.CollageSettingActivity;
import com.fenvaro.photos.gallery.common.lib.ui.view.ActionViewDetailFragment;
import com.fenvaro.photos.gallery.simple.ui.children.CutoutChildrenFragment;
import com.fenvaro.pinview.fragment.PinFragment;

import pin.PinOptions;

/**
 * 统一的视图点击事件分发器
 * 根据 type 区分不同的 targetObj 类型，并执行对应的返回/关闭操作。
 * type: 0: CollageSettingActivity; 1: ActionViewDetailFragment; 2: CutoutChildrenFragment; 其他: PinFragment
 */
public final class ViewClickDispatcher implements View.OnClickListener {
    public final int type;
    public final Object targetObj;

    /**
     * The arguments come in the order (target, type), the reverse of the field order.
     */
    public ViewClickDispatcher(Object targetObj, int type) {
        this.type = type;
        this.targetObj = targetObj;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0:
                ((CollageSettingActivity) targetObj).v0().c();
                break;
            case 1: {
                ActionViewDetailFragment detailFragment = (ActionViewDetailFragment) targetObj;
                // The pending transition is set to 0, 0 before the back press, so the back
                // navigation runs without a transition animation.
                Activity activity = detailFragment.T0();
                if (activity != null) {
                    activity.overridePendingTransition(0, 0);
                }
                ComponentActivity hostActivity = detailFragment.T0();
                if (hostActivity != null) {
                    hostActivity.onBackPressed();
                }
                break;
            }
            case 2: {
                Activity activity = ((CutoutChildrenFragment) targetObj).T0();
                if (activity != null) {
                    activity.finish();
                }
                break;
            }
            default: {
                PinFragment pinFragment = (PinFragment) targetObj;
                // prepareExit runs first in every case: when the activity is then finished, when
                // the h_2 branch is taken, and when neither applies because the activity is null
                // or of another class.
                pinFragment.prepareExit();
                Activity activity = pinFragment.T0();
                PinOptions options = pinFragment.options;
                // 按配置决定结束整个页面，还是只退回上一层
                if (options != null && options.finishActivityOnExit()) {
                    if (activity != null) {
                        activity.finish();
                    }
                } else if (activity instanceof h_2) {
                    ((h_2) activity).I1().U();
                }
                break;
            }
        }
    }
}
