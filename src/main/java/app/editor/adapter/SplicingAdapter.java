package app.editor.adapter;

import android.content.Context;

import java.util.List;

import splicing.SplicingItem;

/** The splicing panel's templates; a tap applies the template through the listener. */
public class SplicingAdapter extends TemplateAdapter<Object> {
    public interface ItemClickListener {
        void selectItem(int position, boolean userInteraction);
    }

    public ItemClickListener listener;
    /** The same as lastPosition, as the splicing panel names it. */
    public int lastSelectedPosition;

    public SplicingAdapter(Context context, List items) {
        super(context, items);
    }

    @Override
    protected String picture(Object item) {
        return ((SplicingItem) item).resource.localPath;
    }

    @Override
    protected void onPicked(int position, Object item) {
        lastSelectedPosition = lastPosition;
        if (listener != null) listener.selectItem(position, true);
    }
}
