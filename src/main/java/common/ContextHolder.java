package common;

import android.content.Context;

/** The context the last toast of the cutout screens was made with. */
public final class ContextHolder {
    public static Context context;

    private ContextHolder() {
    }
}
