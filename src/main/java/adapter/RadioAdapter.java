/*
 * Shows the AspectRatio array as icon-and-label cells, reusing CollageAdapter's item layout and
 * IconHolder so that taps arrive as positions. A tap only reports to listener. selectPosition
 * picks which cell gets the selected icon, and the caller updates it and notifies the changed
 * rows.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.photos.imageprocs.AspectRatio;

import collage.collagemaker.photoeditor.R;

/** The collage edit panel's ratios; a tap reports the position, the caller moves the selection. */
public class RadioAdapter extends RecyclerView.Adapter<CollageAdapter.IconHolder> {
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
    public CollageAdapter.IconHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CollageAdapter.IconHolder(inflater.inflate(R.layout.editor_collage_item, parent, false), position -> {
            if (listener != null) {
                listener.onAspectRatioSelected(position);
            }
        });
    }

    @Override
    public void onBindViewHolder(CollageAdapter.IconHolder holder, int position) {
        AspectRatio ratio = ratios[position];
        // Selection is shown by swapping between the ratio's two icon resources, not by
        // setSelected.
        holder.icon.setImageResource(position == selectPosition ? ratio.resSelectIconId : ratio.resIconId);
        // The label joins the ratio's two sides: width 16 and height 9 give "16:9".
        holder.label.setText(ratio.width + ":" + ratio.height);
    }
}
