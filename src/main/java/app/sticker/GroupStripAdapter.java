/*
 * Base class for a selectable strip of group names. Subclasses supply the count, each label, and
 * what a new selection does, while this class tracks the selected position and styles the text.
 */
package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

/**
 * A strip of group names over a shop page (poster or splicing picture counts). The selected name
 * is highlighted; a tap on another one reports the old and the new position.
 */
public abstract class GroupStripAdapter extends RecyclerView.Adapter<GroupStripAdapter.GroupHolder> {
    public final Context context;
    public final String styleType;
    /**
     * Starts at 0, so the first group is highlighted until a tap changes it.
     */
    public int currentPosition;
    public int lastPosition;

    protected GroupStripAdapter(Context context, String styleType) {
        this.context = context;
        this.styleType = styleType;
    }

    /**
     * Called on each bind for the text at that position.
     */
    protected abstract CharSequence label(int position);

    /**
     * Called only when the selection changes, after currentPosition already holds newPosition.
     */
    protected abstract void onSelected(int oldPosition, int newPosition);

    @Override
    public GroupHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new GroupHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_edit_group_item, parent, false));
    }

    @Override
    public void onBindViewHolder(GroupHolder holder, int position) {
        holder.text.setText(label(position));
        holder.text.setSelected(position == currentPosition);
        // The white style gets its own text color; every other style gets the default one.
        holder.text.setTextColor(context.getResources().getColor("white".equals(styleType)
                ? R.color.sticker_group_text_white_style : R.color.sticker_group_text_default_style));
    }

    public final class GroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final TextView text;

        public GroupHolder(View view) {
            super(view);
            text = view.findViewById(R.id.group_item_text);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap on the name that is already selected does nothing.
            if (position != RecyclerView.NO_POSITION && position != currentPosition) {
                lastPosition = currentPosition;
                currentPosition = position;
                onSelected(lastPosition, currentPosition);
            }
        }
    }
}
