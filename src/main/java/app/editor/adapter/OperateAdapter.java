/*
 * Shows each OperateItem's icon and label in a row and hands the tapped position on. The three
 * listener methods have empty defaults, so each strip overrides only the name it uses. A tap goes
 * to the first listener that is set, checking listener before operateListener.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import collage.collagemaker.photoeditor.R;
import model.OperateItem;

/** A row of operations (replace, swap, flip, turn, zoom); a tap hands the position on. */
public class OperateAdapter extends RecyclerView.Adapter<OperateAdapter.Holder> {
    /** The operate strips name the tap differently; each takes the one it overrides. */
    public interface OperateListener {
        /**
         * Empty defaults let an implementer override just one of the three names.
         */
        default void onOperateSelected(int position) {
        }

        default void onOperationSelected(int position) {
        }

        default void onItemClick(int position) {
        }
    }

    public final Context context;
    /**
     * Read through a wildcard, so the adapter only reads items and never adds to the list.
     */
    public final List<? extends OperateItem> items;
    public OperateListener listener;
    /** The same listener, as the collage strips name it. */
    public OperateListener operateListener;

    public OperateAdapter(Context context, List<? extends OperateItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.editor_category_multiple_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        OperateItem item = items.get(position);
        holder.icon.setImageResource(item.iconRes);
        holder.label.setText(item.label());
    }

    public final class Holder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;

        Holder(View view) {
            super(view);
            icon = view.findViewById(R.id.editor_categoryItemIcon);
            label = view.findViewById(R.id.editor_categoryItemText);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A holder with no adapter position ignores the tap.
            if (position == RecyclerView.NO_POSITION) return;
            // If both fields are set, only listener is called; operateListener is used only while
            // listener is null.
            for (OperateListener l : new OperateListener[]{listener, operateListener}) {
                if (l != null) {
                    // All three methods fire on the chosen listener, so one that overrides more
                    // than one of them acts more than once for a single tap.
                    l.onOperateSelected(position);
                    l.onOperationSelected(position);
                    l.onItemClick(position);
                    return;
                }
            }
        }
    }
}
