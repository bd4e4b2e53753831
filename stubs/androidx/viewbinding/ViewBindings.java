package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

/**
 * androidx.databinding:viewbinding is not served here: its one helper that the tree calls, as the
 * library has it (a child of the root, or a view below one, with the id).
 */
public final class ViewBindings {
    private ViewBindings() {
    }

    public static <T extends View> T findChildViewById(View rootView, int id) {
        if (!(rootView instanceof ViewGroup)) {
            return null;
        }
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T view = group.getChildAt(i).findViewById(id);
            if (view != null) {
                return view;
            }
        }
        return null;
    }
}
