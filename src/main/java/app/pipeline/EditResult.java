package app.pipeline;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/** What a step made for one item: the edited bitmap and the edits it carries. */
public class EditResult {

    /** An item that shows the results made for it. */
    public interface Target {
        void applyResult(EditResult result);

        /** What a step for this item reads when it names no input. */
        default Object stepInput() {
            return null;
        }
    }

    public Object item;
    public Object source;
    /** The input as decoded, before the edits. */
    public Bitmap original;
    public Bitmap bitmap;
    public final ArrayList<FilterEdit> filterEdits = new ArrayList<>();

    public EditResult() {
    }

    public EditResult(Object item, Bitmap bitmap, List<? extends FilterEdit> edits) {
        this.item = item;
        this.bitmap = bitmap;
        if (edits != null) filterEdits.addAll(edits);
    }

    /** Hands the result to its item when the item shows results. */
    public void applyToItem() {
        if (item instanceof Target) ((Target) item).applyResult(this);
    }
}
