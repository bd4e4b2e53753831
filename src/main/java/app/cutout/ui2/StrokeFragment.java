/*
 * Offers stroke styles and stroke colors for the selected cutout sticker, plus a custom color
 * picker and a color picked from the image. onCreate gets the host and its stroke handler.
 * onViewCreated reads the saved choice from the arguments, builds the per-style tables and starts
 * StrokeLoadTask, whose onPostExecute fills the stroke list and restores both selections. The
 * custom-color and absorb buttons act through the handler, cast to
 * EditorFragment.StrokeEditorHost, on the sticker of the editor's selected CutoutLayerView. Both
 * act only when that sticker's state is 8 or the layer type is 1.
 */
package app.cutout.ui2;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background2.ColorAdapter;
import app.background2.StrokeAdapter;
import layer.Layer;
import app.cutout.draw.CutoutLayerView;
import app.cutout.listeners.EditorFragment;
import app.cutout.editor.StrokeColorListener;
import app.cutout.host.CutoutHost;
import app.cutout.host.StrokeSelectionHandler;
import model.BackgroundItem2;
import app.cutout.config.CutoutConfigHolder;
import sticker.absorb.AbsorbSticker;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.cutoutbackgroud.view.BackgroundCircleImageView;

import java.util.ArrayList;

public class StrokeFragment extends Fragment implements View.OnClickListener, ColorAdapter.ColorListener, StrokeAdapter.StrokeListener {
    public RecyclerView strokeColorRecycler;
    public RecyclerView strokeRecycler;
    public AppCompatTextView borderLabel;
    public LinearLayout colorLayout;
    public AppCompatImageView customColorButton;
    public AppCompatImageView cancelButton;
    public AppCompatImageView okButton;
    public ColorAdapter colorAdapter;
    public StrokeAdapter strokeAdapter;
    public com.bumptech.glide.RequestBuilder requestManager;
    public BackgroundCircleImageView absorbColorView;
    /**
     * One BackgroundItem2 per stroke style, filled by StrokeLoadTask; onClick indexes it by
     * selectedStrokePosition.
     */
    public ArrayList strokeItems = new ArrayList();
    public int[] strokeColors;
    public int[] strokeDrawables;
    public Paint.Style[] strokeStyles;
    public int[] strokeWidths;
    public int strokeColor;
    public int selectedStrokePosition = 0;
    /**
     * -1 is kept only when there are no arguments at all; with arguments, a missing key reads as
     * 0. A negative value skips the scroll in StrokeLoadTask.
     */
    public int savedColorPosition = -1;
    /**
     * Half the screen width in pixels, used as the scroll offset that places the saved color near
     * the middle; on a 1080-pixel-wide screen it is 540.
     */
    public int halfWidth;
    /**
     * Opaque black (0xFF000000) unless the arguments carry key_absorb_color. It is both the swatch
     * shown and the color the absorb button applies.
     */
    public int absorbColor = -16777216;
    public boolean colorAbsorbing = false;
    public boolean customColorSelected = false;
    public boolean strokeApplied = false;
    public StrokeSelectionHandler strokeHandler;
    public CutoutHost host;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // host and strokeHandler stay null when the activity does not implement CutoutHost;
        // onClick checks each before using it.
        if (activity instanceof CutoutHost) {
            host = (CutoutHost) activity;
        }
        if (host != null) {
            strokeHandler = host.getStrokeHandler();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stroke, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        if (getArguments() != null) {
            savedColorPosition = getArguments().getInt("key_stroke_color_position");
            strokeColor = getArguments().getInt("key_stroke_color");
            selectedStrokePosition = getArguments().getInt("key_stroke_position");
            int borderWidth = getArguments().getInt("key_stroke_width");
            customColorSelected = getArguments().getBoolean("key_stroke_is_custom_color", false);
            absorbColor = getArguments().getInt("key_absorb_color", absorbColor);
        }

        strokeColorRecycler = view.findViewById(R.id.stroke_color_recycler);
        strokeRecycler = view.findViewById(R.id.stroke_recycler);
        AppCompatTextView borderTitle = view.findViewById(R.id.tv_stroke_title);
        colorLayout = view.findViewById(R.id.ll_stroke_color);
        customColorButton = view.findViewById(R.id.iv_stroke_custom_color);
        borderLabel = view.findViewById(R.id.tv_stroke_color_border);
        absorbColorView = view.findViewById(R.id.stroke_absorb_color);
        cancelButton = view.findViewById(R.id.iv_stroke_cancel);
        okButton = view.findViewById(R.id.iv_stroke_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        customColorButton.setOnClickListener(this);
        absorbColorView.setOnClickListener(this);

        android.util.DisplayMetrics displayMetrics = getActivity().getResources().getDisplayMetrics();
        halfWidth = displayMetrics.widthPixels / 2;

        // strokeColors, strokeDrawables, strokeStyles and strokeWidths are parallel tables of
        // eight entries, one per stroke style. StrokeLoadTask walks them by the index of
        // strokeDrawables, so an added style needs an entry in each table and in the strokeColor
        // and strokePosition resource arrays.
        strokeColors = new int[]{
             Color.parseColor("#000000"),
            R.color.bg_stroke_1_color,
            R.color.bg_stroke_2_color,
            R.color.bg_stroke_3_color,
            R.color.bg_stroke_4_color,
            R.color.bg_stroke_5_color,
            R.color.bg_stroke_6_color,
            R.color.bg_stroke_7_color
        };
        strokeDrawables = new int[]{
            R.drawable.ic_prohibit,
            R.drawable.stroke_2,
            R.drawable.stroke_3,
            R.drawable.stroke_4,
            R.drawable.stroke_7,
            R.drawable.stroke_1,
            R.drawable.stroke_5,
            R.drawable.stroke_6
        };
        strokeStyles = new Paint.Style[]{
            Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.STROKE,
            Paint.Style.STROKE, Paint.Style.STROKE, Paint.Style.FILL,
            Paint.Style.FILL, Paint.Style.FILL
        };
        strokeWidths = new int[]{1, 5, 5, 5, 5, 1, 1, 15};

        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions();
        requestManager = com.bumptech.glide.Glide.with(this).asBitmap().apply(options);

        FragmentActivity activity = getActivity();
        LinearLayoutManager colorLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        strokeColorRecycler.setLayoutManager(colorLayoutManager);
        FragmentActivity activity2 = getActivity();
        colorAdapter = new ColorAdapter(activity2);
        strokeColorRecycler.setAdapter(colorAdapter);
        colorAdapter.listener = this;

        LinearLayoutManager strokeLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        FragmentActivity activity3 = getActivity();
        strokeAdapter = new StrokeAdapter(activity3, requestManager);
        strokeRecycler.setLayoutManager(strokeLayoutManager);
        strokeRecycler.setAdapter(strokeAdapter);
        strokeAdapter.listener = this;

        // Style 0, the ic_prohibit entry, hides the color row; any other style shows it.
        if (selectedStrokePosition == 0) {
            colorLayout.setVisibility(View.GONE);
        } else {
            colorLayout.setVisibility(View.VISIBLE);
        }

        // The border label shows only when the saved stroke used a custom color.
        borderLabel.setVisibility(customColorSelected ? View.VISIBLE : View.GONE);
        absorbColorView.setCircleBackgroundColor(absorbColor);

        // Started last, after the adapters and their listeners exist, because onPostExecute writes
        // into both adapters.
        new StrokeLoadTask().execute();
    }

    @Override
    public final void onClick(View v) {
        int id = v.getId();
        // Cancel and OK only tell the host the panel is done; in this class the stroke is changed
        // through the handler by the custom-color and absorb buttons.
        if (id == R.id.iv_stroke_cancel) {
            if (host != null) {
                host.onPanelDone(this);
            }
        } else if (id == R.id.iv_stroke_ok) {
            if (host != null) {
                host.onPanelDone(this);
            }
        } else if (id == R.id.iv_stroke_custom_color) {
            // Opens a color picker for the current stroke style and clears the preset selection;
            // without a handler the click does nothing.
            if (strokeHandler != null) {
                borderLabel.setVisibility(View.VISIBLE);
                // strokeItems is filled by StrokeLoadTask, so this lookup needs that task to have
                // finished.
                BackgroundItem2 item = (BackgroundItem2) strokeItems.get(selectedStrokePosition);
                item.customColor = true;
                EditorFragment.StrokeEditorHost handler = (EditorFragment.StrokeEditorHost) strokeHandler;
                EditorFragment activity = handler.editor;
                Layer layer = activity.layerStack.selectedLayer;
                if (layer instanceof CutoutLayerView) {
                    CutoutLayerView layerView = (CutoutLayerView) layer;
                    activity.cutoutLayerView = layerView;
                    AbsorbSticker sticker = layerView.currentItem;
                    // The picker opens only for a sticker in state 8 or on a layer of type 1;
                    // otherwise a tip toast is shown. The StrokeColorListener receives the
                    // handler, the sticker and the item.
                    if (sticker != null && (sticker.state == 8 || layerView.getLayerType() == 1)) {
                        ColorPickerPopup popup = new ColorPickerPopup(handler.editor, Color.parseColor(item.colorHex), sticker.customColor);
                        popup.listener = new StrokeColorListener(handler, sticker, item);
                        popup.showAtLocation(popup.contentView, Gravity.BOTTOM, 0, 0);
                    } else {
                        EditorFragment context = handler.editor;
                        Toast.makeText(context, context.getResources().getString(R.string.background_select_tip), Toast.LENGTH_SHORT).show();
                    }
                    // Editor controls are hidden whenever the selected layer is a CutoutLayerView,
                    // whether or not the picker opened.
                    handler.editor.setControlsVisible(false);
                }
                item.colorHex = item.colorHex;
                ColorAdapter colorAdapter2 = colorAdapter;
                // Setting selectedIndex to -1 leaves no preset highlighted, and redrawing the
                // previous index removes its highlight.
                colorAdapter2.previousSelected = colorAdapter2.selectedIndex;
                colorAdapter2.selectedIndex = -1;
                colorAdapter2.notifyItemChanged(-1);
                colorAdapter2.notifyItemChanged(colorAdapter2.previousSelected);
            }
        } else if (id == R.id.stroke_absorb_color) {
            // Applies absorbColor to the current stroke style and puts the layer into color-absorb
            // mode.
            if (strokeHandler != null) {
                absorbColorView.setImageResource(R.drawable.ic_stroke_color_absorption_finish);
                BackgroundItem2 item = (BackgroundItem2) strokeItems.get(selectedStrokePosition);
                int color = absorbColor;
                EditorFragment.StrokeEditorHost handler = (EditorFragment.StrokeEditorHost) strokeHandler;
                // When the editor's current layer is a CutoutLayerView, it becomes both the
                // editor's cutoutLayerView and the layer stack's selection before the mode is set.
                Layer selected = handler.editor.getCurrentLayer();
                if (selected instanceof CutoutLayerView) {
                    EditorFragment activity = handler.editor;
                    CutoutLayerView layerView = activity.cutoutLayerView = (CutoutLayerView) selected;
                    activity.layerStack.select(layerView);
                }
                CutoutLayerView active = handler.editor.cutoutLayerView;
                if (active != null) {
                    // Mode 8 is set on the active layer even when the sticker check below fails
                    // and only the toast is shown.
                    active.setMode(8);
                    CutoutLayerView layerView = handler.editor.cutoutLayerView;
                    AbsorbSticker sticker = layerView.currentItem;
                    if (sticker != null && (sticker.state == 8 || layerView.getLayerType() == 1)) {
                        sticker.enterAbsorbMode();
                        handler.editor.absorbTarget = 3;
                        sticker.refresh();
                        // absorbColor is the value read in onViewCreated. It is converted by
                        // CutoutConfigHolder.toHexColor into the hex string form the item keeps
                        // for its preset colors, then applied with setStyle.
                        item.colorHex = CutoutConfigHolder.toHexColor(color);
                        sticker.setStyle(item);
                        EditorFragment activity = handler.editor;
                        CutoutLayerView current = activity.cutoutLayerView;
                        // These flags go on activity.cutoutLayerView, the same layer the sticker
                        // was taken from, before refreshEditor(false) runs.
                        current.active = false;
                        current.dirty = true;
                        current.pending = true;
                        activity.refreshEditor(false);
                    } else {
                        EditorFragment context = handler.editor;
                        Toast.makeText(context, context.getResources().getString(R.string.background_select_tip), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }

    /**
     * Builds the stroke items off the main thread, then restores the stroke and color selections
     * on the main thread.
     */
    public final class StrokeLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        public final String doInBackground(String... strings) {
            StrokeFragment.this.strokeItems.clear();
            // The strokeColor string array supplies each item's default colorHex and
            // strokePosition supplies its position; both are indexed like strokeDrawables.
            String[] colorHexStrings = StrokeFragment.this.getActivity().getResources().getStringArray(R.array.strokeColor);
            int[] positions = StrokeFragment.this.getActivity().getResources().getIntArray(R.array.strokePosition);
            for (int i = 0; i < StrokeFragment.this.strokeDrawables.length; i++) {
                BackgroundItem2 item = new BackgroundItem2();
                item.resId = StrokeFragment.this.strokeDrawables[i];
                int color = StrokeFragment.this.strokeColors[i];
                item.style = StrokeFragment.this.strokeStyles[i];
                item.index = i;
                item.customColor = false;
                item.colorHex = colorHexStrings[i];
                item.width = StrokeFragment.this.strokeWidths[i];
                item.position = positions[i];
                // Only the item at index 2 is flagged highlighted.
                if (i == 2) {
                    item.highlighted = true;
                } else {
                    item.highlighted = false;
                }
                StrokeFragment.this.strokeItems.add(item);
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            StrokeAdapter strokeAdapter1 = StrokeFragment.this.strokeAdapter;
            ArrayList items = StrokeFragment.this.strokeItems;
            if (items != null) {
                strokeAdapter1.items.clear();
                strokeAdapter1.items.addAll(items);
                strokeAdapter1.notifyDataSetChanged();
            } else {
                strokeAdapter1.getClass();
            }

            // A saved custom color leaves no preset selected. Otherwise the preset matching
            // strokeColor is selected and, when savedColorPosition is not negative, scrolled to
            // halfWidth pixels from the list's start so it sits near the center.
            if (StrokeFragment.this.customColorSelected) {
                ColorAdapter colorAdapter3 = StrokeFragment.this.colorAdapter;
                colorAdapter3.previousSelected = colorAdapter3.selectedIndex;
                colorAdapter3.selectedIndex = -1;
                colorAdapter3.notifyItemChanged(-1);
                colorAdapter3.notifyItemChanged(colorAdapter3.previousSelected);
            } else {
                StrokeFragment.this.colorAdapter.selectColor(StrokeFragment.this.strokeColor);
                if (StrokeFragment.this.savedColorPosition >= 0) {
                    ((LinearLayoutManager) StrokeFragment.this.strokeColorRecycler.getLayoutManager())
                        .scrollToPositionWithOffset(StrokeFragment.this.savedColorPosition, StrokeFragment.this.halfWidth);
                }
            }

            // The saved stroke style is selected last, after the items are in the adapter, and
            // both the old and new rows are redrawn.
            StrokeAdapter strokeAdapter2 = StrokeFragment.this.strokeAdapter;
            int position = StrokeFragment.this.selectedStrokePosition;
            strokeAdapter2.previousPosition = strokeAdapter2.selectedPosition;
            strokeAdapter2.selectedPosition = position;
            strokeAdapter2.notifyItemChanged(position);
            strokeAdapter2.notifyItemChanged(strokeAdapter2.previousPosition);
        }
    }
}
