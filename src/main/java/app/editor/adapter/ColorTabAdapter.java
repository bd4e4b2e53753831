/*
 * Shows one swatch per colour from R.array.editor_colors, read once when the adapter is built. The
 * selection is a single index, with -1 meaning none; setSelectedPosition rebinds only the old and
 * the new rows. setSelectedColor turns a colour value into its index, and a tap, unless clickable
 * is false, selects the swatch and reports its colour and position.
 */
package app.editor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

/**
 * The row of colours the text and background panels offer (R.array.editor_colors; white first,
 * black second). A tap selects the colour and tells the listener its value and position.
 */
public final class ColorTabAdapter extends RecyclerView.Adapter<ColorTabAdapter.ColorHolder> {

    public interface ColorItemListener {
        void onColorChanged(int color, int position);
    }

    public final int[] colors;
    public final LayoutInflater inflater;
    public ColorItemListener listener;
    public int selectedPosition = -1;
    /** While false, taps are ignored. */
    public boolean clickable = true;

    public ColorTabAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.colors = context.getResources().getIntArray(R.array.editor_colors);
    }

    public int getColor(int position) {
        // An index outside the array falls back to the first colour; getColor(-1) returns
        // colors[0].
        return position >= 0 && position < colors.length ? colors[position] : colors[0];
    }

    public void setSelectedPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        // The checks skip -1, so clearing the selection rebinds only the row that had it, and
        // nothing is rebound for "none".
        if (old >= 0) notifyItemChanged(old);
        if (position >= 0) notifyItemChanged(position);
    }

    public void setSelectPosition(int position) {
        // The same call under a second name.
        setSelectedPosition(position);
    }

    /** Selects the colour's entry, or none when the list lacks it. */
    public void setSelectedColor(int color) {
        int position = -1;
        // The loop stops at the first match, so a colour listed twice at 0 and 5 selects 0; a
        // colour not in the list leaves -1 and clears the selection.
        for (int i = 0; i < colors.length && position < 0; i++) {
            if (colors[i] == color) position = i;
        }
        setSelectedPosition(position);
    }

    @Override
    public int getItemCount() {
        return colors.length;
    }

    @Override
    public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ColorHolder(inflater.inflate(R.layout.editor_color_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ColorHolder holder, int position) {
        holder.swatch.setBackgroundColor(colors[position]);
        holder.itemView.setSelected(position == selectedPosition);
    }

    public final class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View swatch;

        public ColorHolder(View view) {
            super(view);
            swatch = view.findViewById(R.id.editor_color_swatch);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // While clickable is false the tap changes neither the selection nor the listener.
            if (!clickable || position == RecyclerView.NO_POSITION) return;
            // The selection is updated before the listener runs, so the listener sees the new
            // selectedPosition.
            setSelectedPosition(position);
            if (listener != null) listener.onColorChanged(colors[position], position);
        }
    }
}
