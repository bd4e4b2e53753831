/*
 * Creates a CallbackProvider by loading DefaultCallbackProvider through its class name and calling
 * its no-argument constructor.
 */
package app.cutout;

import android.annotation.SuppressLint;
import android.util.Log;

public final class CallbackFactory {
    @SuppressLint("LongLogTag")
    public static CallbackProvider create() {
        CallbackProvider mProvider = null;
        try {
            mProvider = (CallbackProvider) Class.forName(DefaultCallbackProvider.class.getName()).newInstance();
        } catch (ClassNotFoundException e) {
            Log.e("CutoutBackgroundCallbackUtils", "ClassNotFoundException  " + e.getMessage());
        } catch (InstantiationException e) {
            Log.e("CutoutBackgroundCallbackUtils", "InstantiationException  " + e.getMessage());
        } catch (IllegalAccessException e) {
            Log.e("CutoutBackgroundCallbackUtils", "IllegalAccessException  " + e.getMessage());
        }

        // Stays null when any of the three reflective exceptions occurred; each is only logged, so
        // callers have to handle a null provider.
        return mProvider;
    }
}
