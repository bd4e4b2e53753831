/*
 * Binds a list of LayerItem rows, each showing the layer's icon as either a Bitmap or a drawable
 * resource id. Hidden layers are dimmed to 40% opacity. The list is held as given, so the caller
 * can swap it out through items and must call the notify methods itself.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import app.editor.layer.LayerItem;
import collage.collagemaker.photoeditor.R;

/** The rows of the layer list, topmost layer first: each layer's picture. */
public final class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.LayerHolder> {

    /** The layer list that owns the rows. */
    public interface Callback {
    }

    /**
     * A raw list; every element must be a LayerItem or binding throws a ClassCastException.
     */
    public List items;
    public final LayoutInflater inflater;
    public Callback callback;

    public LayerAdapter(Context context, List items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // A null list shows as no rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public LayerHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LayerHolder(inflater.inflate(R.layout.editor_layer_item, parent, false));
    }

    @Override
    public void onBindViewHolder(LayerHolder holder, int position) {
        LayerItem item = (LayerItem) items.get(position);
        // An icon of any other type leaves the image view as it was.
        if (item.icon instanceof Bitmap) {
            holder.picture.setImageBitmap((Bitmap) item.icon);
        } else if (item.icon instanceof Integer) {
            holder.picture.setImageResource((Integer) item.icon);
        }
        // Alpha is set on every bind, so a recycled row that was dimmed becomes fully opaque again
        // for a visible layer.
        holder.itemView.setAlpha(item.visible ? 1f : 0.4f);
    }

    public static final class LayerHolder extends RecyclerView.ViewHolder {
        public final ImageView picture;

        public LayerHolder(View view) {
            super(view);
            picture = view.findViewById(R.id.editor_layer_item_image);
        }
    }
}
