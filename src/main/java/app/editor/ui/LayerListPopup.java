/*
 * Shows a 140dp-wide popup with a rounded, center-cropped preview of the image, a merge button and
 * a list of layer rows built from the pipeline's layer stack, which the user can drag to reorder.
 * The constructor wires the views, attaches LayerDragCallback through an ItemTouchHelper and
 * starts a LayerLoadTask. That task copies the stack on the UI thread, builds one LayerItem per
 * layer in the background with the topmost first, then drops layers that have no element and
 * refills the layers list the adapter shares. A finished drag writes the new order back into
 * layerStack.layers, tells its listeners and reloads the rows so each row's stored stack index is
 * current. The loading and reloadOnResult flags coordinate these reloads.
 */
package app.editor.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.brush.BrushElement;
import app.editor.adapter.LayerAdapter;
import app.editor.layer.LayerItem;
import app.galneza.BrushTouchController;
import app.galneza.ImageLayer;
import app.galneza.TextLayerEditor;
import app.pipeline.Controllable;
import app.pipeline.PipelineManager;
import app.editor.util.ActionUtils;
import app.zoom.SelectableElement;
import app.zoom.ZoomElement;

import collage.collagemaker.photoeditor.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Popup window showing the layer list with drag-to-reorder.
 */
public final class LayerListPopup extends PopupWindow
        implements LayerAdapter.Callback, View.OnClickListener {

    public interface LayerListener {
    }

    /** Layer items shown by the adapter. */
    public ArrayList layers = new ArrayList();

    public LayerAdapter adapter;
    public Activity activity;
    public Uri imageUri;
    /**
     * Holds the real layer order: its layers list is copied when rows load and is rewritten after
     * a drag.
     */
    public PipelineManager layerStack;
    /**
     * When non-null, this bitmap is shown as the preview instead of loading imageUri.
     */
    public Bitmap previewBitmap;
    public View contentView;

    public LinearLayoutCompat mergeButton;
    public AppCompatTextView mergeText;
    public AppCompatImageView mergeIcon;
    public RecyclerView layerRecycler;
    public AppCompatImageView backgroundView;

    public LayerListener listener;

    /**
     * Adapter positions from the most recent onMove step. clearView compares them to tell whether
     * a drag changed anything, then sets toPosition to fromPosition so a repeated clearView does
     * nothing.
     */
    public int fromPosition = 0;
    public int toPosition = 0;
    /**
     * Set to the row count only when a load returns more than five rows.
     */
    public int layerCount = 0;
    /**
     * True from the start of a load's background walk until its result is applied; new loads start
     * only while it is false.
     */
    public boolean loading = false;
    /** When true, the AsyncTask result should refresh the adapter. */
    public boolean reloadOnResult = false;

    public LayerListPopup(Activity activity, Uri imageUri, PipelineManager layerStack, Bitmap previewBitmap) {
        this.previewBitmap = previewBitmap;
        this.layerStack = layerStack;
        this.activity = activity;
        this.imageUri = imageUri;

        LayoutInflater layoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = layoutInflater.inflate(R.layout.popup_layer, null);
        setContentView(contentView);

        // Fixed popup width; dismisses on outside touch.
        activity.getWindowManager().getDefaultDisplay().getWidth();
        // The height follows the content, and focusable plus outside-touchable lets a touch
        // outside the popup dismiss it.
        setWidth(ActionUtils.dpToPx(activity, 140.0F));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        update();
        // A background drawable is set so that outside-touch dismissal also works on platform
        // versions that require one.
        setBackgroundDrawable(new ColorDrawable());

        mergeButton = contentView.findViewById(R.id.editor_layer_merge);
        layerRecycler = contentView.findViewById(R.id.editor_layer_recycler);
        backgroundView = contentView.findViewById(R.id.editor_layer_bg);
        mergeText = contentView.findViewById(R.id.editor_layer_merge_text);
        mergeIcon = contentView.findViewById(R.id.editor_layer_merge_icon);

        mergeButton.setOnClickListener(this);

        // The preview is center-cropped and then given 5dp rounded corners; the same options apply
        // to either image source.
        int radius = ActionUtils.dpToPx(this.activity, 5.0F);
        com.bumptech.glide.load.MultiTransformation<Bitmap> transformation = new com.bumptech.glide.load.MultiTransformation<>(
                new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius));
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(transformation);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.activity);
        layerRecycler.setLayoutManager(linearLayoutManager);
        adapter = new LayerAdapter(this.activity, layers);
        layerRecycler.setAdapter(adapter);
        // The adapter reads the same layers list that LayerLoadTask refills in place, so refilling
        // it and notifying is enough to redraw.
        adapter.callback = this;

        androidx.recyclerview.widget.ItemTouchHelper itemTouchHelper =
                new androidx.recyclerview.widget.ItemTouchHelper(new LayerDragCallback());
        itemTouchHelper.attachToRecyclerView(layerRecycler);

        // Load preview image
        if (this.previewBitmap == null) {
            com.bumptech.glide.Glide.with(this.activity)
                    .load(this.imageUri)
                    .centerCrop().apply(options).into(backgroundView);
        } else {
            // An in-memory preview skips both Glide caches, so each popup shows the bitmap's
            // current pixels rather than a cached result from an earlier load.
            com.bumptech.glide.Glide.with(this.activity)
                    .load(this.previewBitmap)
                    .centerCrop().diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .skipMemoryCache(true).apply(options).into(backgroundView);
        }

        // Load layers asynchronously
        if (!loading) {
            // The first load runs with reloadOnResult set, so its result also sets the merge
            // button state and the list height; reloads after a drag clear the flag.
            reloadOnResult = true;
            new LayerLoadTask().execute(new String[0]);
        }
    }

    @Override
    public void onClick(View v) {
        // The merge button is the only view registered with this listener; its click opens a merge
        // dialog answered by MergeConfirmListener.
        if (v.getId() == R.id.editor_layer_merge) {
            LayerMergeDialog mergeDialog = new LayerMergeDialog(activity);
            mergeDialog.listener = new MergeConfirmListener(this);
            mergeDialog.show();
        }
    }

    /**
     * AsyncTask that loads layers from the layer stack on a background thread,
     * then populates the adapter on the UI thread.
     */
    public final class LayerLoadTask extends AsyncTask {
        /** Stack order copied on the UI thread before the load starts. */
        private ArrayList snapshot;
        /** Layers without an element, removed from the stack on the UI thread after the load. */
        private final ArrayList emptyLayers = new ArrayList();

        @Override
        public final void onPreExecute() {
            // The stack is copied here on the UI thread, so the background walk reads its own list
            // whose indices do not shift if the stack changes during the load.
            snapshot = new ArrayList(layerStack.layers);
        }

        @Override
        public final Object doInBackground(Object[] objects) {
            loading = true;
            ArrayList elements = snapshot;

            ArrayList rows = new ArrayList();
            int count = elements.size();
            // Walks from the end of the stack, so the first row is the topmost layer. Layers
            // without an element are removed from the stack only after the walk.
            for (int i = count - 1; i >= 0; i--) {
                // With three layers, i runs 2, 1, 0, so the last layer in the stack becomes the
                // first row.
                Object obj = elements.get(i);
                Controllable layer = (Controllable) obj;

                // Layers of any other Controllable type get no row and stay in the stack.
                if (layer instanceof ImageLayer) {
                    ImageLayer imgLayer = (ImageLayer) layer;
                    ZoomElement zoomElement = null;
                    // Only the first element is used; a layer with no elements is queued for
                    // removal and gets no row.
                    for (Object el : imgLayer.elements) {
                        zoomElement = (ZoomElement) el;
                        break;
                    }
                    if (zoomElement == null) {
                        emptyLayers.add(layer);
                    } else {
                        // Thumbnail from the element's drawable.
                        Bitmap bitmap = null;
                        Drawable drawable = zoomElement.displayDrawable;
                        if (drawable instanceof BitmapDrawable) {
                            bitmap = ((BitmapDrawable) drawable).getBitmap();
                        } else if (drawable instanceof com.bumptech.glide.load.resource.gif.GifDrawable) {
                            // A GIF contributes its first frame, drawn scaled into a new 200x200
                            // bitmap, so its thumbnail is 200x200 whatever the frame size.
                            Bitmap held = ((com.bumptech.glide.load.resource.gif.GifDrawable) drawable).getFirstFrame();
                            if (held != null) {
                                Bitmap scaled = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(scaled);
                                canvas.drawBitmap(held, null, new Rect(0, 0, 200, 200), null);
                                bitmap = scaled;
                            }
                        } else {
                            // Fallback: create a bitmap from bounds and draw into it.
                            Rect bounds = drawable.copyBounds();
                            if (bounds != null) {
                                bitmap = Bitmap.createBitmap(
                                        bounds.width(),
                                        bounds.height(),
                                        Bitmap.Config.ARGB_8888);
                                Canvas canvas = new Canvas(bitmap);
                                drawable.draw(canvas);
                            }
                        }
                        boolean visible = layer.isVisible();
                        // The stored index i is the layer's index in the stack snapshot; clearView
                        // later reads it to place a moved layer.
                        LayerItem item = new LayerItem(bitmap, null,
                                visible, layer, zoomElement, i);
                        rows.add(item);
                    }
                } else if (layer instanceof BrushTouchController) {
                    BrushTouchController brushLayer = (BrushTouchController) layer;
                    BrushElement brushElement = null;
                    for (Object el : brushLayer.elements) {
                        brushElement = (BrushElement) el;
                        break;
                    }
                    if (brushElement == null) {
                        emptyLayers.add(layer);
                    } else {
                        // Brush rows get a transparent placeholder the size of the layer plus a
                        // fixed icon resource, with the icon passed as the first argument.
                        Bitmap placeholder = Bitmap.createBitmap((int) layer.getWidth(), (int) layer.getHeight(),
                                Bitmap.Config.ARGB_4444);
                        Integer iconRes = 2131231533;
                        boolean visible = layer.isVisible();
                        LayerItem item = new LayerItem(iconRes, placeholder, visible, layer,
                                brushElement, i);
                        rows.add(item);
                    }
                } else if (layer instanceof TextLayerEditor) {
                    TextLayerEditor textLayer = (TextLayerEditor) layer;
                    SelectableElement selectableItem = null;
                    for (Object el : textLayer.elements) {
                        selectableItem = (SelectableElement) el;
                        break;
                    }
                    // Text layers always get a row, even with no element, in which case the row
                    // carries a null element; they are never queued for removal.
                    Bitmap placeholder = Bitmap.createBitmap((int) layer.getWidth(), (int) layer.getHeight(),
                            Bitmap.Config.ARGB_4444);
                    Integer iconRes = 2131231533;
                    boolean visible = layer.isVisible();
                    LayerItem item = new LayerItem(iconRes, placeholder, visible, layer,
                            selectableItem, i);
                    rows.add(item);
                }
            }

            return rows;
        }

        @Override
        public final void onPostExecute(Object result) {
            List list = (List) result;
            super.onPostExecute(list);

            // Element-less layers found by the walk are removed from the stack here, on the UI
            // thread.
            for (Object empty : emptyLayers) {
                layerStack.removeItem((Controllable) empty);
            }
            // The shared list is cleared and refilled rather than replaced, so the adapter sees
            // the new rows.
            layers.clear();
            layers.addAll(list);
            adapter.notifyDataSetChanged();

            if (reloadOnResult) {
                adapter.items = layers;
                adapter.notifyDataSetChanged();

                // With no rows, the merge button is disabled and its text and icon are tinted with
                // the unselected colours; any rows re-enable it.
                if (list.size() == 0) {
                    int unselectColor = activity.getResources().getColor(R.color.editor_colorCategoryText);
                    mergeText.setTextColor(unselectColor);
                    mergeIcon.setColorFilter(activity.getResources().getColor(R.color.editor_layer_merge_text_color));
                    mergeButton.setEnabled(false);
                } else {
                    mergeButton.setEnabled(true);
                }

                // More than five rows fixes the recycler at 310dp so the list scrolls instead of
                // growing the popup; five or fewer keep the current height.
                if (list.size() > 5) {
                    layerCount = list.size();
                    int newHeight = ActionUtils.dpToPx(activity, 310.0F);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layerRecycler
                            .getLayoutParams();
                    layoutParams.height = newHeight;
                    layerRecycler.setLayoutParams(layoutParams);
                }
            }

            loading = false;
        }
    }

    /**
     * Item touch callback for drag-to-reorder.
     */
    public final class LayerDragCallback extends androidx.recyclerview.widget.ItemTouchHelper.Callback {

        @Override
        public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            super.clearView(recyclerView, viewHolder);
            // A drag that ended where it began, or a second clearView after the reset below,
            // leaves the stack alone.
            if (fromPosition == toPosition) {
                return;
            }
            // Persist the new z-order to the layer stack and notify its listeners
            int fromIdx = ((LayerItem) layers.get(fromPosition)).position;
            int toIdx = ((LayerItem) layers.get(toPosition)).position;
            Controllable movedLayer = ((LayerItem) layers.get(toPosition)).controllable;
            layerStack.layers.remove(movedLayer);
            layerStack.layers.add(fromIdx, movedLayer);
            // Listeners are told after the stack list has been reordered.
            for (PipelineManager.Listener listener : (ArrayList<PipelineManager.Listener>) layerStack.listeners) {
                listener.onLayersChanged();
            }
            toPosition = fromPosition;

            // Reloading refreshes each row's stored stack index for the new order. reloadOnResult
            // is cleared so the reload skips the merge-button and height setup.
            if (!loading) {
                reloadOnResult = false;
                new LayerLoadTask().execute(new String[0]);
            }
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            // Called once per step while dragging, so both positions describe only the latest
            // step.
            fromPosition = source.getAdapterPosition();
            toPosition = target.getAdapterPosition();
            int i = fromPosition;
            // Adjacent swaps carry the dragged row to its target and shift the rows in between by
            // one; moving from 1 to 3 swaps (1,2) and then (2,3).
            if (i < toPosition) {
                while (i < toPosition) {
                    Collections.swap(layers, i, i + 1);
                    i++;
                }
            } else {
                while (i > toPosition) {
                    Collections.swap(layers, i, i - 1);
                    i--;
                }
            }
            // The adapter is told of the move after the list is reordered, so it animates the row
            // without rebinding.
            adapter.notifyItemMoved(fromPosition, toPosition);
            return true;
        }

        @Override
        public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Drag up and down, no swipe.
            return 196611;
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        }
    }

    /** Answers the merge dialog's OK for this list. */
    public static final class MergeConfirmListener implements LayerMergeDialog.MergeListener {
        public final LayerListPopup this$0;

        public MergeConfirmListener(LayerListPopup popup) {
            this.this$0 = popup;
        }
    }
}
