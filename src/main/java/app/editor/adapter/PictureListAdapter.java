/*
 * Keeps one selected picture in a row of items inflated from editor_text_bg_item, and subclasses
 * supply the binding, the item count and what a pick does. A tap goes through
 * PictureHolder.onClick. It checks clickable and a valid adapter position, moves the selection
 * with setSelectPosition and only then calls onPicked, so onPicked always sees the new selection.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

/** A row of pictures of which one is selected; a tap selects the picture and hands its position on. */
public abstract class PictureListAdapter extends RecyclerView.Adapter<PictureListAdapter.PictureHolder> {
    public final LayoutInflater inflater;
    /**
     * -1 means nothing is selected, and setSelectPosition skips the redraw for a negative
     * position.
     */
    public int selectedPosition = -1;
    public int lastPosition;
    /** While false, taps are ignored. */
    public boolean clickable = true;

    protected PictureListAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    /** A picture was tapped (it is selected already). */
    protected abstract void onPicked(int position);

    /**
     * Stores the old selection in lastPosition and redraws only the old and new rows. Example:
     * going from 2 to 5 redraws rows 2 and 5, going from -1 to 3 redraws only row 3, and passing
     * -1 clears the selection and redraws only the old row.
     */
    public void setSelectPosition(int position) {
        lastPosition = selectedPosition;
        selectedPosition = position;
        if (lastPosition >= 0) notifyItemChanged(lastPosition);
        if (position >= 0) notifyItemChanged(position);
    }

    @Override
    public PictureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PictureHolder(inflater.inflate(R.layout.editor_text_bg_item, parent, false));
    }

    public final class PictureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;

        public PictureHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.editor_text_bg_icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes while the row is being removed or the adapter is being updated, so
            // such taps are dropped along with taps made while clickable is false.
            if (!clickable || position == RecyclerView.NO_POSITION) return;
            setSelectPosition(position);
            onPicked(position);
        }
    }
}
