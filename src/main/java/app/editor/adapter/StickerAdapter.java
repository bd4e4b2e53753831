/*
 * An OperateAdapter row whose callback receives the tapped position as an option id. The Callback
 * interface turns OperateListener's onItemClick into onOptionSelected.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.RequestBuilder;

import java.util.List;

import model.OperateItem;

/** The multiple collage's sticker row (sticker, text, draw): an operate row whose tap reports the option. */
public class StickerAdapter extends OperateAdapter {
    public interface Callback extends OperateListener {
        void onOptionSelected(int id);

        @Override
        default void onItemClick(int position) {
            // The position is passed on unchanged, so option ids follow the order of the items
            // list.
            onOptionSelected(position);
        }
    }

    public StickerAdapter(Context context, RequestBuilder<Drawable> glide, List<? extends OperateItem> items) {
        super(context, items);
    }

    public Callback getCallback() {
        // Works only while listener holds a Callback, as setCallback stores it; any other
        // OperateListener there makes this cast throw.
        return (Callback) listener;
    }

    public void setCallback(Callback callback) {
        listener = callback;
    }
}
