package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.photos.imageprocs.AspectRatio;

import collage.collagemaker.photoeditor.R;

/** The collage edit panel's ratios; a tap reports the position, the caller moves the selection. */
public class RadioAdapter extends RecyclerView.Adapter<RadioAdapter.ViewHolder> {
    public interface Listener {
        void onAspectRatioSelected(int position);
    }

    public Listener listener;
    public int selectPosition;
    public int lastSelectPosition;
    private final LayoutInflater inflater;
    private final AspectRatio[] ratios;

    public RadioAdapter(Context context, AspectRatio[] ratios) {
        inflater = LayoutInflater.from(context);
        this.ratios = ratios;
    }

    @Override
    public int getItemCount() {
        return ratios.length;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.editor_collage_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        AspectRatio ratio = ratios[position];
        holder.icon.setImageResource(position == selectPosition ? ratio.resSelectIconId : ratio.resIconId);
        holder.label.setText(ratio.width + ":" + ratio.height);
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;

        ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.editor_collage_item_icon);
            label = itemView.findViewById(R.id.editor_collage_item_label);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION && listener != null) {
                listener.onAspectRatioSelected(position);
            }
        }
    }
}
