/*
 * Shows collage layer thumbnails as fixed-width cells in a RecyclerView. Its items come from an
 * IndexedArrayMap that the host assigns after construction. A tap records the position in
 * selectedPosition, hands the layer to the activity's collage editor, and redraws the old and new
 * cells. The bind step updates previousPosition so the next tap knows which cell lost the
 * highlight. The listener must be a PhotoEditorActivity.LayoutListenerImpl, because the click path
 * casts it to reach the activity.
 */
package app.editor.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.galneza.CollageHelper;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import editor.LayoutListener;
import collage.CollageLayer;
import util.IndexedArrayMap;

public final class LayoutPageAdapter extends RecyclerView.Adapter {
    public IndexedArrayMap<CollageLayer> items;

    /**
     * Index of the highlighted cell. It is set by taps or by the hosting fragment.
     */
    public int selectedPosition = 0;

    /**
     * Copied from selectedPosition on each bind that has a thumbnail. onClick uses it to repaint
     * the cell that was highlighted before.
     */
    public int previousPosition = 0;

    public LayoutListener listener;

    public int itemWidth;


    public LayoutInflater inflater;

    public com.bumptech.glide.RequestBuilder requestManager;

    public LayoutPageAdapter(Context context, com.bumptech.glide.RequestBuilder requestManager) {

        inflater = LayoutInflater.from(context);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);

        // Makes each cell a fifth of the screen width, using integer division. For example, 1080
        // px gives 216 px cells and 1082 px also gives 216.
        itemWidth = metrics.widthPixels / 5;

        this.requestManager = requestManager;

    }


    @Override
    public final int getItemCount() {
        // Items are null until the host assigns them, so the list shows nothing before then.
        return items != null ? items.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PageViewHolder cellViewHolder = (PageViewHolder) holder;

        // the layer is stored under the key kept at this index
        CollageLayer layer = (CollageLayer) items.l(items.a[position], null);
        // Layers without a thumbnail are skipped. A recycled holder then keeps the image and
        // selected state it had last.
        if (layer != null && layer.getThumbnail() != null) {

            requestManager

                    .load(layer.getThumbnail())

                    .into(cellViewHolder.imageView);
            if (position == selectedPosition) {

                cellViewHolder.imageView.setSelected(true);


            } else {
                cellViewHolder.imageView.setSelected(false);
            }
            // Example: if cell 2 is selected and rebound, previousPosition becomes 2. A tap on
            // cell 5 then repaints cells 2 and 5.
            previousPosition = selectedPosition;

        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.editor_fragment_layout_page_item, parent, false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        // The width is forced on the inflated LayoutParams, which exist because inflate is given
        // the parent.
        layoutParams.width = itemWidth;

        return new PageViewHolder(view);
    }

    public final class PageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public ImageView imageView;

        public PageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.editor_layoutItem);
            itemView.setOnClickListener(this);


        }


        @Override
        public final void onClick(View v) {
            // -1 is RecyclerView's NO_POSITION, reported while the holder is being removed or a
            // layout is pending. Such taps are ignored.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition != -1) {
                selectedPosition = adapterPosition;
                CollageLayer layer = (CollageLayer) items.l(items.a[adapterPosition], null);
                if (listener != null) {
                    // A listener of any other type makes this cast throw ClassCastException.
                    PhotoEditorActivity activity = ((PhotoEditorActivity.LayoutListenerImpl) listener).activity;
                    CollageHelper collageController = activity.collageEditor;
                    if (collageController != null) {
                        // The activity's position and the layout change only when a collage editor
                        // exists. The highlight moves either way.
                        activity.layoutSelectPosition = adapterPosition;
                        collageController.applyLayout(layer);
                    }
                }
                // If the same cell is tapped again, both calls repaint that one cell.
                notifyItemChanged(previousPosition);
                notifyItemChanged(selectedPosition);


            }
        }


    }
}
