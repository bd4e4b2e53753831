/*
 * Backs a strip of filter thumbnails and, on tap, applies the chosen filter to the sticker
 * selected in the editor. Binding loads each thumbnail through the supplied Glide request builder,
 * gives the first and last cells end-cap backgrounds, and shows a border only on selectedPosition.
 * A click writes the choice into the FilterFragment that acts as listener. It then builds a
 * FilterRequest from the sticker's working bitmap and hands it to the editor's applyFilter. The
 * highlight moves here, and the fragment's title strip follows the filter's group, only when the
 * fragment's filterApplied flag ends up true; otherwise a toast is shown instead.
 */
package app.background2;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cutout.listeners.EditorFragment;
import app.cutout.ui2.FilterFragment;

import app.cutout.host.FilterSelectCallback;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.cutoutfilterlib.filter.FilterManager;
import com.fenvaro.cutoutfilterlib.filter.ImageEdge;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;
import com.fenvaro.cutoutfilterlib.filter.ImageFilterFx;

import app.cutout.draw.CutoutLayerView;
import sticker.absorb.AbsorbSticker;
import layer.Layer;
import model.EffectConfig;
import filter.FilterRequest;
import model.FilterItem;
import androidx.core.util.Pair;
import util.TypedPair;

import java.util.ArrayList;

public final class FilterAdapter extends RecyclerView.Adapter {
    public Listener listener;
    public ArrayList items = new ArrayList<>();
    /**
     * Row drawn with the border; a click changes it only after the filter has been applied.
     */
    public int selectedPosition = 0;
    /**
     * Holds the row that lost the highlight, so the click handler can rebind it.
     */
    public int previousPosition = 0;
    public LayoutInflater inflater;
    /**
     * Cell width, fixed at construction to one sixth of the display width.
     */
    public int itemWidth;
    public com.bumptech.glide.RequestBuilder requestManager;

    public FilterAdapter(FragmentActivity context, com.bumptech.glide.RequestBuilder requestManager) {
        this.inflater = LayoutInflater.from(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        // Example: a 1080 px wide display gives 180 px per cell, so six cells span the screen
        // width.
        itemWidth = dm.widthPixels / 6;
        this.requestManager = requestManager;
    }

    @Override
    public int getItemCount() {
        // Reports zero for a null or empty list, so nothing is bound before items are assigned.
        return items != null && items.size() > 0 ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // items must hold FilterItem objects, or this cast fails.
        requestManager.load(((FilterItem) items.get(position)).image).into(viewHolder.filterImage);

        // The first and last cells get their own background shapes; with a single item only the
        // first-cell shape is used, because position 0 is checked first.
        if (position == 0) {
            viewHolder.container.setBackgroundResource(R.drawable.cutout_hand_bg_shape);
        } else if (position == items.size() - 1) {
            viewHolder.container.setBackgroundResource(R.drawable.cutout_end_bg_shape);
        } else {
            viewHolder.container.setBackgroundResource(R.drawable.editor_shape_all_bg);
        }

        if (position == selectedPosition) {
            viewHolder.borderView.setVisibility(View.VISIBLE);
        } else {
            viewHolder.borderView.setVisibility(View.GONE);
        }

        previousPosition = selectedPosition;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_filter, parent, false);
        // Overrides the inflated layout width so each cell is itemWidth wide, whatever the XML
        // sets.
        view.getLayoutParams().width = itemWidth;
        return new ViewHolder(view);
    }

    public interface Listener {}

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public AppCompatImageView filterImage;
        public AppCompatImageView borderView;
        public RelativeLayout container;
        public View lineView;

        public ViewHolder(View itemView) {
            super(itemView);
            filterImage = (AppCompatImageView) itemView.findViewById(R.id.filter_adapter_show);
            borderView = (AppCompatImageView) itemView.findViewById(R.id.filter_adapter_border);
            container = (RelativeLayout) itemView.findViewById(R.id.rl_filter_adapter);
            lineView = (View) itemView.findViewById(R.id.filter_adapter_line);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The adapter position is NO_POSITION while a layout change is pending, so such clicks
            // are dropped.
            int position = getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) {
                Listener listener = FilterAdapter.this.listener;
                if (listener != null) {
                    // The listener must be a FilterFragment; the click writes straight into its
                    // fields.
                    FilterFragment fragment = (FilterFragment) listener;
                    fragment.selectedFilterPosition = position;
                    // Every new pick resets intensity to full, which later sets the seek bar to
                    // 100.
                    fragment.filterIntensity = 1.0F;
                    if (fragment.callback != null) {
                        // Records the tapped filter's group, read from the fragment's own
                        // filterItems list, so the title strip can follow it.
                        int groupIndex = fragment.selectedTitlePosition = ((FilterItem) fragment.filterItems.get(position)).titleIndex;
                        FilterSelectCallback callback = fragment.callback;
                        ArrayList paramsList = fragment.filterOptions;
                        float intensity = fragment.filterIntensity;
                        FilterManager engine = fragment.filterManager;
                        // callback must be an EditorFragment.FilterEditorHost; its this$0 is the
                        // editor whose selected layer receives the filter.
                        EditorFragment.FilterEditorHost host = (EditorFragment.FilterEditorHost) callback;
                        EditorFragment editor = host.this$0;
                        Layer currentLayer = editor.layerStack.selectedLayer;
                        boolean applied;
                        // applied ends up false, and the toast path runs, when the selected layer
                        // is not a CutoutLayerView, when it has no current sticker, or when the
                        // type check below fails.
                        if (currentLayer instanceof CutoutLayerView) {
                            CutoutLayerView imageLayer = (CutoutLayerView) currentLayer;
                            editor.cutoutLayerView = imageLayer;
                            AbsorbSticker element = imageLayer.currentItem;
                            if (element != null) {
                                int type = element.state;
                                applied = true;
                                // filters apply only to elements of type 8 or layers whose source type is 1
                                if (type == 8 || imageLayer.getLayerType() == 1) {
                                    EditorFragment hostEditor = host.this$0;
                                    // The editor keeps the first filter manager it is given, and
                                    // later clicks reuse it.
                                    if (hostEditor.filterEngine == null) {
                                        hostEditor.filterEngine = engine;
                                    }
                                    // Stores the position, group and intensity on the sticker
                                    // itself.
                                    element.filterPosition = position;
                                    element.filterTitlePosition = groupIndex;
                                    element.scaleFactor = intensity;
                                    EffectConfig config = element.effectConfig;
                                    ImageEdge.EdgeParams edgeParams = config.edgeParams;
                                    // When the sticker has edge settings, their level is refreshed
                                    // from the config and a new edge pair is stored on the editor.
                                    // Both request branches below copy that pair into their
                                    // FilterRequest.
                                    if (edgeParams != null) {
                                        edgeParams.level = config.edgeLevel;
                                        hostEditor.edgeFilterPair = new TypedPair<>(ImageFilterFx.class, edgeParams.build());
                                    }
                                    // Position 0 removes the filter: the label and filterMap are
                                    // cleared, and the request carries a null filter pair
                                    // alongside the editor's edge pair.
                                    if (position == 0) {
                                        element.label = "";
                                        Bitmap bitmap = element.copyWorkingBitmap();
                                        element.pendingRefresh = true;
                                        Pair<Bitmap, String> source = new Pair<>(bitmap,
                                                element.stickerName);
                                        // Uses the editor's filterEngine, which the check above
                                        // filled in if it was still null.
                                        FilterRequest request = new FilterRequest(source, host.this$0.filterEngine, null);
                                        element.filterMap = null;
                                        EditorFragment target = host.this$0;
                                        request.edgeFilterPair = target.edgeFilterPair;
                                        request.sticker = element;
                                        target.applyFilter(request);
                                    } else {
                                        // the first item is "no filter", so params are shifted by one
                                        ImageFilter.Params params = (ImageFilter.Params) paramsList.get(position - 1);
                                        // Assumes every filterOptions entry is an
                                        // ImageFilterFx.FxParams; the intensity is written into
                                        // that list entry before it is built into the pair.
                                        element.filter = params;
                                        element.label = params.getName();
                                        ((ImageFilterFx.FxParams) params).intensity = intensity;
                                        TypedPair pair = new TypedPair<>(ImageFilterFx.class, params.build());
                                        Pair<Bitmap, String> source = new Pair<>(element.copyWorkingBitmap(),
                                                element.stickerName);
                                        element.pendingRefresh = true;
                                        element.filterMap = pair;
                                        // The same pair is kept on the sticker and on the editor
                                        // as the last applied filter.
                                        host.this$0.filterPair = pair;
                                        FilterRequest request = new FilterRequest(source, engine, pair);
                                        EditorFragment target = host.this$0;
                                        request.edgeFilterPair = target.edgeFilterPair;
                                        request.sticker = element;
                                        target.applyFilter(request);
                                    }
                                    // The intensity controls are hidden for the no-filter item and
                                    // shown for any real filter.
                                    if (position == 0) {
                                        host.this$0.intensityLayout.setVisibility(View.GONE);
                                    } else {
                                        host.this$0.intensityLayout.setVisibility(View.VISIBLE);
                                    }
                                    // Example: intensity 1.0 gives progress 100.
                                    host.this$0.intensitySeekBar.setProgress((int) (intensity * 100.0F));
                                } else {
                                    applied = false;
                                }
                            } else {
                                applied = false;
                            }
                        } else {
                            applied = false;
                        }
                        // Set only when a callback exists; without one, the flag keeps its
                        // previous value and that value decides the branch below.
                        fragment.filterApplied = applied;
                    }
                    if (fragment.filterApplied) {
                        FilterAdapter adapter = fragment.filterAdapter;
                        // previousPosition is captured before selectedPosition changes, so both
                        // the old and the new row are rebound; tapping the current row notifies it
                        // twice.
                        adapter.previousPosition = adapter.selectedPosition;
                        adapter.selectedPosition = position;
                        adapter.notifyItemChanged(position);
                        adapter.notifyItemChanged(adapter.previousPosition);
                        // Moves the title highlight to the tapped filter's group and scrolls the
                        // title list to it.
                        fragment.titleAdapter.selectPosition(fragment.selectedTitlePosition);
                        fragment.titleRecycler.scrollToPosition(fragment.selectedTitlePosition);
                    } else {
                        Toast.makeText(fragment.getActivity(), fragment.getResources().getString(R.string.background_select_tip), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
}
