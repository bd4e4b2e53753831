/*
 * Shows a popup that lists the editor's sticker and image layers and lets the user reorder them by
 * dragging. LoadLayersTask builds list entries from the pipeline's layer stack off the main
 * thread, and its onPostExecute refills the list the adapter shows. DragCallback moves entries in
 * that list while a drag runs. On drop it moves the real layer in the stack, notifies the stack's
 * listeners and reloads. The loading flag stays set while a load runs and blocks drag handling, so
 * the list is not reordered while it is being replaced.
 */
package app.layer.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background2.LayerAdapter;
import app.cutout.listeners.EditorFragment;
import editor.EditorLayerListener;

import app.cutout.draw.CutoutLayerView;
import app.cutout.draw.GestureOverlayHandler;

import model.LayerEntry;

import collage.collagemaker.photoeditor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import layer.Layer;
import app.pipeline.Controllable;
import app.pipeline.PipelineManager;

import o5.NetworkUtils;

import sticker.absorb.AbsorbSticker;
import sticker.absorb.ImageItem2;

public final class LayerPopup extends PopupWindow implements LayerAdapter.Listener, View.OnClickListener {

    public PipelineManager project;
    public Activity activity;
    public View contentView;
    public LayerListener listener;
    /**
     * Pixel height of 310 dp, used for the popup's height cap and for the list when more than five
     * entries load.
     */
    public int maxListHeight = 0;
    public LayerAdapter adapter;
    public ArrayList<LayerEntry> layers = new ArrayList<>();
    /**
     * Positions from the latest drag step; equal values mean no move is pending. layerCount
     * records the entry count of a load that resized the list.
     */
    public int dragFrom = 0, dragTo = 0, layerCount = 0;
    public boolean loading = false;
    /**
     * Only the first load, started by the constructor, may resize the list; reloads after a drop
     * clear this flag first.
     */
    public boolean resizeOnLoad = false;
    public RecyclerView recycler;

    public final class LoadLayersTask extends AsyncTask {

        @Override
        public final List doInBackground(Object... params) {
            LayerPopup.this.loading = true;
            ArrayList arrayList = LayerPopup.this.project.layers;
            // The entries are gathered apart: the shown list changes on the main thread alone.
            ArrayList<LayerEntry> entries = new ArrayList<>();
            // Walks the stack from its last element down to index 1, so the list shows the stack
            // in reverse order and the element at index 0 never appears. Layers of other types, or
            // without a sticker or image, are skipped. Each entry gets the layer's stack position
            // as its last argument.
            for (int size = arrayList.size() - 1; size > 0; size--) {
                Layer layer = (Layer) arrayList.get(size);
                if (layer instanceof CutoutLayerView) {
                    AbsorbSticker absorbSticker = ((CutoutLayerView) layer).sticker;
                    if (absorbSticker != null) {
                        LayerEntry layerEntry = new LayerEntry<AbsorbSticker>(absorbSticker.stickerName, layer.getPreview(), layer, absorbSticker, size);
                        entries.add(layerEntry);
                    }
                } else if (layer instanceof GestureOverlayHandler) {
                    ImageItem2 imageItem = ((GestureOverlayHandler)layer).image;
                    if (imageItem != null) {
                        LayerEntry layerEntry = new LayerEntry<ImageItem2>(imageItem.imageName, layer.getPreview(), layer, imageItem, size);
                        entries.add(layerEntry);
                    }
                }
            }
            return entries;
        }


        @Override
        public final void onPostExecute(Object list) {
            super.onPostExecute(list);
            LayerAdapter layerAdapter = LayerPopup.this.adapter;
            // The adapter keeps the popup's list object, now holding the task's entries.
            LayerPopup.this.layers.clear();
            LayerPopup.this.layers.addAll((List<LayerEntry>) list);
            layerAdapter.items = LayerPopup.this.layers;
            layerAdapter.notifyDataSetChanged();
            // With more than five entries the list is fixed at maxListHeight; otherwise its height
            // is left as it was.
            if (LayerPopup.this.resizeOnLoad && LayerPopup.this.layers != null && LayerPopup.this.layers.size() > 5) {
                LayerPopup.this.layerCount = LayerPopup.this.layers.size();
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) LayerPopup.this.recycler.getLayoutParams();
                layoutParams.height = LayerPopup.this.maxListHeight;
                LayerPopup.this.recycler.setLayoutParams(layoutParams);
            }
            // Drags are accepted again only once the new entries are in place.
            LayerPopup.this.loading = false;
        }
    }

    public final class DragCallback extends ItemTouchHelper.Callback {
        public DragCallback() {
        }

        @Override
        public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // Runs when a dragged item is dropped. Only the last step counts: dragging from 1 to 3
            // ends with dragFrom 2 and dragTo 3. The moved layer, now at dragTo, is removed from
            // the stack and reinserted at the index held by the entry it displaced last.
            if (!LayerPopup.this.loading && LayerPopup.this.dragFrom != LayerPopup.this.dragTo) {
                int i = ((LayerEntry) LayerPopup.this.layers.get(LayerPopup.this.dragFrom)).index;
                Layer layer = ((LayerEntry) LayerPopup.this.layers.get(LayerPopup.this.dragTo)).layer;
                PipelineManager layerStack = LayerPopup.this.project;
                layerStack.layers.remove(layer);
                layerStack.layers.add(i, (Controllable) layer);
                Iterator it = layerStack.listeners.iterator();
                while (it.hasNext()) {
                    ((PipelineManager.Listener) it.next()).onLayersChanged();
                }
                LayerPopup.this.dragFrom = 0;
                LayerPopup.this.dragTo = 0;
                LayerPopup.this.resizeOnLoad = false;
                // The reload rebuilds the entries and their indexes from the new stack order,
                // without resizing the list.
                new LoadLayersTask().execute(new String[0]);
            }
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            if (!LayerPopup.this.loading) {
                // Called once per step of a drag, so these hold only the latest step. The swaps
                // walk the entry one slot at a time: 1 to 3 swaps 1 with 2, then 2 with 3,
                // shifting the entries in between back by one.
                LayerPopup.this.dragFrom = viewHolder.getAdapterPosition();
                LayerPopup.this.dragTo = target.getAdapterPosition();
                if (LayerPopup.this.dragFrom < LayerPopup.this.dragTo) {
                    for (int i = LayerPopup.this.dragFrom; i < LayerPopup.this.dragTo; i++) {
                        Collections.swap(LayerPopup.this.layers, i, i + 1);
                    }
                } else {
                    for (int i2 = LayerPopup.this.dragFrom; i2 > LayerPopup.this.dragTo; i2--) {
                        Collections.swap(LayerPopup.this.layers, i2, i2 - 1);
                    }
                }
                LayerPopup.this.adapter.notifyItemMoved(LayerPopup.this.dragFrom, LayerPopup.this.dragTo);
            }
            return true;
        }

        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // 3 combines ItemTouchHelper's UP and DOWN flags; during a load those bits are unset,
            // so no vertical drag starts in this vertical list.
            int i = LayerPopup.this.loading ? 32 : 3;
            // the same directions for dragging and the idle state, none for swiping
            return i << 16 | i;
        }

        public final void f(int i) {
        }

        public final void g(RecyclerView.ViewHolder viewHolder) {
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    public LayerPopup(Activity activity,PipelineManager project,int count) {
        this.project = project;
        this.activity = activity;
        contentView =  ((LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.popup_cutout_layer, null);
        setContentView(contentView);
        activity.getWindowManager().getDefaultDisplay().getWidth();
        // A fixed 120 dp width; being focusable and outside-touchable lets a tap outside close the
        // popup.
        setWidth(NetworkUtils.dpToPx(activity,120.0f));
        setFocusable(true);//焦点
        setOutsideTouchable(true);
        update();
        setBackgroundDrawable(new ColorDrawable());
        setAnimationStyle(R.style.LayerPopupAnimStyle);
        maxListHeight = NetworkUtils.dpToPx(activity,310.0f);
        int bottomHeight = NetworkUtils.dpToPx(activity,32.0f);
        // More than five layers cap the height at 310 dp of list plus a 32 dp bottom bar;
        // otherwise each layer gets 62 dp plus the bar, so three layers give 186 + 32 dp. count
        // comes from the caller, not from the entries the load later finds.
        if (count > 5) {
            setHeight(maxListHeight + bottomHeight);
        } else {
            setHeight(NetworkUtils.dpToPx(activity,62.0f) * count + bottomHeight);
        }
        recycler = contentView.findViewById(R.id.background_layer_recycler);
        LinearLayoutCompat linearLayoutCompat = contentView.findViewById(R.id.ll_background_layer_bottom);
        linearLayoutCompat.setOnClickListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        recycler.setLayoutManager(layoutManager);
        // The adapter gets the popup's own layers list, which onPostExecute refills in place.
        adapter = new LayerAdapter(activity, layers);
        recycler.setAdapter(adapter);
        LayerAdapter layerAdapter = adapter;
        layerAdapter.listener = this;
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(recycler);
        setOnDismissListener(new LayerDismissListener(this));
        // The first load is the only one that may resize the list.
        if (!loading) {
            resizeOnLoad = true;
            new LoadLayersTask().execute(new String[0]);
        }
    }

    /**
     * The bottom bar closes the popup; the dismiss listener also runs on that dismiss, so the
     * layer view is made visible again on both paths.
     */
    public final void onClick(View view) {
        if (view.getId() == R.id.ll_background_layer_bottom) {
            if (listener != null) {
                // shows the editor's layer view again
                ((EditorFragment) ((EditorLayerListener) listener).fragment).layerView.setVisibility(View.VISIBLE);
            }
            dismiss();
        }
    }

    public interface LayerListener {

    }
}
