package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import collage.collagemaker.photoeditor.R;
import model.LayerEntry;

/**
 * The rows of the layer list: each layer's picture and its show/hide switch
 * (LayerClickListener); a tap on a row keeps the list's height to its rows (MultiActionClickListener).
 */
public final class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.ViewHolder> {

    /** The layer list that owns the adapter. */
    public interface Listener {
    }

    public final LayoutInflater inflater;
    /** The rows; layers is the same list. */
    public List<LayerEntry> items;
    public List<LayerEntry> layers;
    public Listener listener;

    public LayerAdapter(Context context, List<LayerEntry> items) {
        inflater = LayoutInflater.from(context);
        this.items = this.layers = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.adapter_cutout_layer, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        LayerEntry entry = items.get(position);
        holder.image.setImageBitmap(entry.preview);
        holder.eye.setText(entry.visible ? R.string.cutout_layer_shown : R.string.cutout_layer_hidden);
        holder.eye.setOnClickListener(new LayerClickListener(this, holder, 0));
        holder.itemView.setOnClickListener(new MultiActionClickListener(this, holder, 0));
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final ImageView image;
        public final TextView eye;

        public ViewHolder(View view) {
            super(view);
            image = view.findViewById(R.id.bg_adapter_layer_img);
            eye = view.findViewById(R.id.bg_adapter_layer_eye);
        }
    }
}
