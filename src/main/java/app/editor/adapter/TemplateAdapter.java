/*
 * Lists template items, copied into its own list at construction, and frames the one at
 * selectedPosition. Subclasses give the picture path that Glide loads and the action taken on a
 * pick. A tap sets lastPosition and selectedPosition, then redraws both rows with the border id as
 * payload, so only the frame is reset and the cover is not reloaded. It calls onPicked last.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import collage.collagemaker.photoeditor.R;

/**
 * A row of template pictures (posters, splicing strips), the selected one framed. A tap selects a
 * template while the panel is up (panelShown); the frame alone is redrawn with the border payload.
 */
public abstract class TemplateAdapter<T> extends RecyclerView.Adapter<TemplateAdapter<T>.Holder> {
    public final Context context;
    public final ArrayList<T> items = new ArrayList<>();
    /**
     * Starts at 0, so the first template is framed before any tap.
     */
    public int selectedPosition;
    public int lastPosition;
    public boolean panelShown = true;

    protected TemplateAdapter(Context context, List<T> items) {
        this.context = context;
        // A null list gives an empty row instead of failing.
        if (items != null) this.items.addAll(items);
    }

    /** The picture the row shows. */
    protected abstract String picture(T item);

    protected abstract void onPicked(int position, T item);

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_adapter_template_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position, @NonNull List<Object> payloads) {
        // Set on every bind, full or partial, so the payload binds from onClick reach the frame.
        holder.border.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // Only a full bind with no payload loads the cover, and the border payload skips the Glide
        // load.
        if (payloads.isEmpty()) {
            Glide.with(context).load(picture(items.get(position))).into(holder.cover);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        // An empty payload list makes the three-argument version load the picture as well as set
        // the frame.
        onBindViewHolder(holder, position, new ArrayList<>());
    }

    public final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView cover;
        public final View border;

        Holder(View view) {
            super(view);
            cover = view.findViewById(R.id.editor_template_cover);
            border = view.findViewById(R.id.editor_splicing_cover_border);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // Taps are ignored while the panel is hidden or while the row has no adapter position.
            if (!panelShown || position == RecyclerView.NO_POSITION) return;
            lastPosition = selectedPosition;
            selectedPosition = position;
            // Tapping the already selected row redraws that same row twice with the border
            // payload.
            notifyItemChanged(lastPosition, R.id.editor_splicing_cover_border);
            notifyItemChanged(position, R.id.editor_splicing_cover_border);
            onPicked(position, items.get(position));
        }
    }
}
