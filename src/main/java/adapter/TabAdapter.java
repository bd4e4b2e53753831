/*
 * Binds a list of string resource ids to tab cells whose root view is the TextView itself. The
 * inner ViewHolder reads the adapter's listener when clicked. selectPosition starts at -1, so no
 * tab shows as selected until the caller sets it and notifies. Taps never move the selection here.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import collage.collagemaker.photoeditor.R;

/** A row of tab titles (string ids); a tap reports the position, the caller moves the selection. */
public class TabAdapter extends RecyclerView.Adapter<TabAdapter.ViewHolder> {
    public interface Listener {
        void onTabSelected(int position);
    }

    public Listener listener;
    public ArrayList<Integer> titles = new ArrayList<>();
    public int selectPosition = -1;
    public int lastSelectPosition;
    private final LayoutInflater inflater;

    public TabAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return titles.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.editor_collage_tab_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // setText(int) takes the Integer as a string resource id, so titles must hold R.string
        // ids, not text.
        holder.title.setText(titles.get(position));
        holder.title.setSelected(position == selectPosition);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView title;

        ViewHolder(View itemView) {
            super(itemView);
            // The inflated layout's root must be a TextView, or creating a holder throws
            // ClassCastException.
            title = (TextView) itemView;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // A tap is dropped while no listener is set or while the holder has no adapter
            // position.
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onTabSelected(position);
            }
        }
    }
}
