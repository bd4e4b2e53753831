package tasks;

import com.fenvaro.collage2.activity.CollageSettingActivity;
import com.fenvaro.promotion.ads.helper.AdsHelper;

/**
 * Runs once a screen's ad container is laid out. Type 1: the settings screen's native ad, as wide
 * as the container and the given height.
 */
public final class DeferredAction implements Runnable {
    public final Object target;
    public final int height;
    public final int type;

    public DeferredAction(Object target, int height, int type) {
        this.target = target;
        this.height = height;
        this.type = type;
    }

    @Override
    public void run() {
        if (type == 1) {
            CollageSettingActivity activity = (CollageSettingActivity) target;
            if (activity.isFinishing() || activity.adContainer == null) return;
            AdsHelper helper = AdsHelper.getInstance(activity.getApplication());
            helper.loadAd(activity, helper.getNativeAdSources().listIterator(), activity.adContainer, 202, "",
                    activity.adContainer.getWidth(), height, null);
        }
    }
}
