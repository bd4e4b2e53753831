/*
 * Forwards each value a LiveData delivers to the wrapped l_2 function by calling invoke. Both
 * switch branches do the same work: they read a fragment constant, pass the function to g_2.f with
 * the label "$tmp0", then invoke it with the value.
 */
package app.cutout.ui2;

import androidx.lifecycle.Observer;

import com.fenvaro.cutoutbackgroud.fragment.StickerDetailFragment;
import com.fenvaro.lib.photos.editor.view.MultipleFreeBackgroundFragment;

import yi.l_2;
import zi.g_2;

public final class FunctionObserver implements Observer {
    public final int classId;
    public final l_2 function;

    public FunctionObserver(l_2 function, int classId) {
        this.classId = classId;
        this.function = function;
    }

    @Override
    public final void onChanged(Object object) {
        // Only 0 picks the first branch; any other classId, such as 1 or -3, falls to default.
        switch (this.classId) {
            case 0: {
                l_2 valueCallback = this.function;
                int i = StickerDetailFragment.DEFAULT_STATE;
                g_2.f(valueCallback, "$tmp0");
                valueCallback.invoke(object);
                return;
            }
            default: {
                l_2 valueCallback2 = this.function;
                int i2 = MultipleFreeBackgroundFragment.DEFAULT_POSITION;
                g_2.f(valueCallback2, "$tmp0");
                valueCallback2.invoke(object);
                return;
            }
        }
    }
}
