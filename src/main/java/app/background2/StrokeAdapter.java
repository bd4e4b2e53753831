/*
 * Shows stroke style thumbnails loaded through a Glide request builder and keeps a selected and a
 * previous position. When the listener is a StrokeFragment, a tap stores the position on the
 * fragment, applies the fragment's matching stroke item to the current cutout sticker, and records
 * whether that worked in strokeApplied. Only when it worked does the highlight move and the color
 * row sync with the item's stored color and list position. Whether the width slider shows depends
 * on the tapped position.
 */
package app.background2;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cutout.draw.CutoutLayerView;
import app.cutout.listeners.EditorFragment;
import app.cutout.listeners.EditorFragment.StrokeEditorHost;
import app.cutout.ui2.StrokeFragment;
import app.cutout.host.StrokeSelectionHandler;
import collage.collagemaker.photoeditor.R;
import layer.Layer;
import model.BackgroundItem2;
import sticker.absorb.AbsorbSticker;

import java.util.ArrayList;

/**
 * Horizontal list of stroke styles, each one sixth of the screen wide. Clicks with a StrokeFragment
 * as listener route the choice to the current cutout sticker; another listener hears the position.
 */
public final class StrokeAdapter extends RecyclerView.Adapter {
    public ArrayList items = new ArrayList<>();
    public StrokeListener listener;
    /**
     * One Glide builder is reused for every thumbnail; each bind loads the item's resId into the
     * image view.
     */
    public com.bumptech.glide.RequestBuilder requestManager;
    public LayoutInflater inflater;
    public int itemWidth;
    public int selectedPosition = 0;
    public int previousPosition = 0;

    public interface StrokeListener {
        /** A host other than StrokeFragment (the editor's cutout-background panel) applies the tapped stroke itself. */
        default void onStrokeSelected(int position) {
        }
    }

    public StrokeAdapter(FragmentActivity activity, com.bumptech.glide.RequestBuilder manager) {
        this.inflater = LayoutInflater.from(activity);
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Six cells across: a 1080-pixel-wide display gives 180-pixel cells.
        this.itemWidth = metrics.widthPixels / 6;
        this.requestManager = manager;
    }

    @Override
    public final int getItemCount() {
        if (this.items == null || this.items.size() <= 0) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StrokeViewHolder strokeViewHolder = (StrokeViewHolder) holder;
        // Items must be BackgroundItem2 entries; only resId is used here.
        requestManager.load(((BackgroundItem2) this.items.get(position)).resId).into(strokeViewHolder.strokeImage);
        if (position == this.selectedPosition) {
            strokeViewHolder.strokeImage.setSelected(true);
            strokeViewHolder.borderImage.setVisibility(View.VISIBLE);
        } else {
            strokeViewHolder.strokeImage.setSelected(false);
            strokeViewHolder.borderImage.setVisibility(View.INVISIBLE);
        }
        // Every bind copies selectedPosition into previousPosition, so after any rebind
        // previousPosition equals the selection, not only after a tap.
        this.previousPosition = this.selectedPosition;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.adapter_stroke, parent, false);
        view.getLayoutParams().width = this.itemWidth;
        return new StrokeViewHolder(view);
    }

    public final class StrokeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView strokeImage;
        public AppCompatImageView borderImage;

        public StrokeViewHolder(View itemView) {
            super(itemView);
            this.strokeImage = (AppCompatImageView) itemView.findViewById(R.id.stroke_adapter_show);
            this.borderImage = (AppCompatImageView) itemView.findViewById(R.id.stroke_adapter_border);
            RelativeLayout cutoutStrokeShow = (RelativeLayout) itemView.findViewById(R.id.rl_stroke_adapter);
            AppCompatImageView appCompatImageView = (AppCompatImageView) itemView.findViewById(R.id.stroke_adapter_null);
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1 && StrokeAdapter.this.listener != null) {
                // Any other listener receives only the position, and this adapter's selection is
                // not moved for it.
                if (!(StrokeAdapter.this.listener instanceof StrokeFragment)) {
                    StrokeAdapter.this.listener.onStrokeSelected(position);
                    return;
                }
                StrokeFragment fragmentEditorStroke = (StrokeFragment) StrokeAdapter.this.listener;
                // The position is stored before anything is applied, and the item comes from the
                // fragment's strokeItems rather than this adapter's items, so the two lists must
                // share indices.
                fragmentEditorStroke.selectedStrokePosition = position;
                BackgroundItem2 item = (BackgroundItem2) fragmentEditorStroke.strokeItems.get(position);
                // With no handler, strokeApplied is not recomputed, and the previous tap's result
                // decides the branch below.
                StrokeSelectionHandler selectionHandler = fragmentEditorStroke.strokeHandler;
                if (selectionHandler != null) {
                    StrokeEditorHost editorHost = (StrokeEditorHost) selectionHandler;
                    editorHost.editor.updateUi(false);
                    EditorFragment editor = editorHost.editor;
                    Layer layer = editor.layerStack.selectedLayer;
                    boolean available;
                    if (layer instanceof CutoutLayerView) {
                        CutoutLayerView layerView = (CutoutLayerView) layer;
                        editor.cutoutLayerView = layerView;
                        AbsorbSticker sticker = layerView.currentItem;
                        if (sticker != null) {
                            available = true;
                            // The stroke is applied only when the sticker's state equals 8 or the
                            // cutout view reports one layer. Every other case, including no
                            // sticker or a selected layer that is not a CutoutLayerView, marks it
                            // as not applied.
                            if (sticker.state == 8 || layerView.getLayerCount() == 1) {
                                sticker.strokeIndex = position;
                                sticker.setStyle(item);
                                // && binds tighter than ||, so the slider shows for positions 1 to
                                // 4 and for 8: position 3 gives true, 5 gives false and 8 gives
                                // true. Its progress is set from the item's width.
                                if (position != 0 && position < 5 || position == 8) {
                                    editorHost.editor.progressLayout.setVisibility(View.VISIBLE);
                                    editorHost.editor.progressSeekBar.setProgress(item.width);
                                } else {
                                    editorHost.editor.progressLayout.setVisibility(View.GONE);
                                }
                            } else {
                                available = false;
                            }
                        } else {
                            available = false;
                        }
                    } else {
                        available = false;
                    }
                    fragmentEditorStroke.strokeApplied = available;
                }
                if (fragmentEditorStroke.strokeApplied) {
                    StrokeAdapter adapter = fragmentEditorStroke.strokeAdapter;
                    // The fragment's stroke adapter moves its highlight and rebinds the new and
                    // old rows.
                    adapter.previousPosition = adapter.selectedPosition;
                    adapter.selectedPosition = position;
                    adapter.notifyItemChanged(position);
                    adapter.notifyItemChanged(adapter.previousPosition);
                    // Position 0 hides the color row; any other stroke syncs the row to the item's
                    // stored color.
                    if (fragmentEditorStroke.selectedStrokePosition == 0) {
                        fragmentEditorStroke.colorLayout.setVisibility(View.GONE);
                    } else {
                        // selectColor looks the hex up in the color list, then the row scrolls so
                        // the item's saved list position sits halfWidth pixels from the start.
                        fragmentEditorStroke.colorAdapter.selectColor(Color.parseColor(item.colorHex));
                        ((LinearLayoutManager) fragmentEditorStroke.strokeColorRecycler.getLayoutManager()).scrollToPositionWithOffset(item.position, fragmentEditorStroke.halfWidth);
                        fragmentEditorStroke.colorLayout.setVisibility(View.VISIBLE);
                        // The border label shows only for items marked with a custom color.
                        if (item.customColor) {
                            fragmentEditorStroke.borderLabel.setVisibility(View.VISIBLE);
                        } else {
                            fragmentEditorStroke.borderLabel.setVisibility(View.GONE);
                        }
                    }
                } else {
                    // Shown when the stroke was not applied; the selection stays where it was.
                    Toast.makeText(fragmentEditorStroke.getActivity(), fragmentEditorStroke.getResources().getString(R.string.background_select_tip), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
