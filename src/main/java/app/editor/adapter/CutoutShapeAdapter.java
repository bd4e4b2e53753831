/*
 * Shows cutout shape icons, each one sixth of the screen wide, and puts a border on the selected
 * one. The selection starts at -1, so no shape is bordered until the first click. A click stores
 * the new position, calls the listener, and then redraws the row in previousPosition and the new
 * row. The click does not set previousPosition; onBindViewHolder copies selectedPosition into it
 * after every bind, so it holds the selection as of the last bind.
 */
package app.editor.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import n5.CutoutShapeItem;

import java.util.ArrayList;

public final class CutoutShapeAdapter extends RecyclerView.Adapter {
    public ArrayList items = new ArrayList();
    public int selectedPosition = -1;
    /**
     * Starts at 0, so the first click also redraws row 0 even though no row was bordered yet.
     */
    public int previousPosition = 0;
    public LayoutInflater inflater;
    public int itemWidth;
    public ShapeSelectListener listener;

    public CutoutShapeAdapter(androidx.fragment.app.FragmentActivity activity) {
        this.inflater = LayoutInflater.from(activity);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Integer division; for example, a screen 1080 px wide gives items 180 px wide.
        this.itemWidth = displayMetrics.widthPixels / 6;
    }

    @Override
    public final int getItemCount() {
        if (this.items == null || this.items.size() <= 0) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(android.view.ViewGroup parent, int i) {
        View inflate = this.inflater.inflate(R.layout.adapter_editor_cutout_shape, parent, false);
        // The width is set on the layout params that inflation with a parent creates, before the
        // holder is built.
        inflate.getLayoutParams().width = this.itemWidth;
        return new ShapeViewHolder(inflate);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        ShapeViewHolder shapeViewHolder = (ShapeViewHolder) viewHolder;
        shapeViewHolder.image.setImageResource(((CutoutShapeItem) this.items.get(i)).resId);
        if (i == this.selectedPosition) {
            shapeViewHolder.border.setVisibility(View.VISIBLE);
        } else {
            shapeViewHolder.border.setVisibility(View.GONE);
        }
        // This copy is what later lets a click redraw the row that lost its border.
        this.previousPosition = this.selectedPosition;
    }

    public final class ShapeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView image;
        public AppCompatImageView border;
        public View lineView;

        public ShapeViewHolder(View view) {
            super(view);
            this.image = (AppCompatImageView) view.findViewById(R.id.cutout_adapter_show);
            this.border = (AppCompatImageView) view.findViewById(R.id.cutout_adapter_border);
            RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.rl_cutout_shape_adapter);
            this.lineView = view.findViewById(R.id.cutout_adapter_line);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1) {
                // Set before the listener runs, so the listener already sees the new selection.
                selectedPosition = position;
                if (listener != null) {
                    listener.onShapeSelected(position);
                }
                // Redraws the row bordered at the last bind and then the new one. When both are
                // the same row, that row is redrawn twice.
                CutoutShapeAdapter.this.notifyItemChanged(previousPosition);
                CutoutShapeAdapter.this.notifyItemChanged(selectedPosition);
            }
        }
    }

    public interface ShapeSelectListener {
        void onShapeSelected(int i);
    }
}
