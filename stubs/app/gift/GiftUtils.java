package app.gift;

import android.content.Context;

/**
 * Stand-in for the ad-free purchase state, whose billing service can't be had: nothing was
 * bought, so ads are never turned off.
 */
public final class GiftUtils {
    private GiftUtils() {
    }

    public static boolean isAdFree(Context context) {
        return false;
    }
}
