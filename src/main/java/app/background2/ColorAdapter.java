/*
 * Lists the colors read from the color.json asset as swatches for the stroke editor, keeping a
 * selected and a previous index so only the changed rows are rebound. selectColor moves the
 * highlight to match a color chosen elsewhere. A tap copies the stroke fragment's currently
 * selected stroke item with the tapped color and applies it to the current cutout sticker.
 * isTextMode picks the item layout and corner radius and is read only when view holders are
 * created, so it must be set before the list is first laid out.
 */
package app.background2;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.cutout.draw.CutoutLayerView;
import app.cutout.listeners.EditorFragment;
import app.cutout.listeners.EditorFragment.StrokeEditorHost;
import app.cutout.ui2.StrokeFragment;
import app.cutout.host.StrokeSelectionHandler;
import collage.collagemaker.photoeditor.R;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.JSON;
import layer.Layer;
import model.BackgroundItem2;
import org.apache.commons.io.IOUtils;
import outline.RoundOutlineProvider;
import sticker.absorb.AbsorbSticker;

import java.io.InputStream;
import java.util.ArrayList;

public final class ColorAdapter extends RecyclerView.Adapter {
    public ArrayList colors;
    public ColorListener listener;
    public Context context;
    /**
     * Starts on index 3, which onBindViewHolder draws with the white default shape instead of a
     * flat color.
     */
    public int selectedIndex = 3;
    public int previousSelected;
    /**
     * When false, taps are ignored; selectColor and rebinding still work.
     */
    public boolean enabled = true;
    public boolean isTextMode = false;
    public int itemWidth;
    public LayoutInflater inflater;

    public ColorAdapter(FragmentActivity context) {
        int defCol = Color.parseColor("#898989");
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        int selectedCol = this.context.getResources().getColor(R.color.cutout_theme_color);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // Ten swatches across the screen: a 1080-pixel-wide display gives 108-pixel items.
        this.itemWidth = metrics.widthPixels / 10;
        this.colors = new ArrayList<>();
        AssetManager am = context.getAssets();
        if (am != null) {
            InputStream in = null;
            try {
                in = am.open("color.json");
                JSONObject obj = JSON.parseObject(IOUtils.toString(in, "UTF-8"));
                if (obj != null) {
                    // Keys are read as color0, color1 and onward, up to one less than the object's
                    // size, and a missing key is skipped. For example, keys color0, color1 and
                    // color5 give a size of 3, so i runs 0 to 2: color2 is absent and color5 is
                    // never read, which leaves two entries.
                    for (int i = 0; i < obj.size(); i++) {
                        String code = obj.getString("color" + i);
                        if (code != null) {
                            this.colors.add(code);
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                // Runs on failure as well; in is still null if open threw, which closeQuietly
                // accepts.
                IOUtils.closeQuietly(in);
            }
        }
    }

    public interface ColorListener {
    }

    /**
     * Matches by substring against the lowercase hex that Integer.toHexString produces, so list
     * entries must be written the same way. For example, 0xFFFF0000 becomes "#ff0000" and matches
     * "#ff0000" but not "#FF0000". The first matching entry wins, and an already selected match or
     * no match changes nothing.
     */
    public final void selectColor(int color) {
        String hexString = Integer.toHexString(color);
        // Replaces the alpha byte of the ARGB hex with "#" to get "#RRGGBB"
        String hex = new StringBuilder(hexString).replace(0, 2, "#").toString();
        int size = this.colors.size();
        for (int i = 0; i < size; i++) {
            if (hex.contains((String)this.colors.get(i))) {
                if (this.selectedIndex != i) {
                    this.previousSelected = this.selectedIndex;
                    // The old row is rebound first so its selector hides, then the new row is
                    // rebound to show it.
                    notifyItemChanged(this.previousSelected);
                    this.selectedIndex = i;
                    notifyItemChanged(this.selectedIndex);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public final int getItemCount() {
        if (this.colors != null) {
            return this.colors.size();
        }
        return 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ColorViewHolder colorHolder = (ColorViewHolder) holder;
        int color = Color.parseColor((String)this.colors.get(position));
        if (position == this.selectedIndex) {
            colorHolder.selectorText.setVisibility(View.VISIBLE);
        } else {
            colorHolder.selectorText.setVisibility(View.GONE);
        }
        // Positions 0 and 3 are drawn with fixed black and white default shapes whatever color the
        // list holds there; every other position is filled with its parsed color.
        if (position == 0) {
            colorHolder.colorText.setBackgroundResource(R.drawable.ic_color_default_black_shape);
        } else if (position == 3) {
            colorHolder.colorText.setBackgroundResource(R.drawable.ic_color_default_white_shape);
        } else {
            colorHolder.colorText.setBackgroundColor(color);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (this.isTextMode) {
            view = this.inflater.inflate(R.layout.adapter_text_color_item, parent, false);
        } else {
            view = this.inflater.inflate(R.layout.adapter_stroke_color_item, parent, false);
        }
        // The width is forced after inflation, so it overrides the width set in the layout.
        view.getLayoutParams().width = this.itemWidth;
        return new ColorViewHolder(view);
    }

    public final class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatTextView colorText;
        public AppCompatTextView selectorText;

        public ColorViewHolder(View itemView) {
            super(itemView);
            this.colorText = (AppCompatTextView) itemView.findViewById(R.id.adapter_stroke_color_text);
            this.selectorText = (AppCompatTextView) itemView.findViewById(R.id.adapter_stroke_color_selector_text);
            itemView.setOnClickListener(this);
            int cornerRadius = 0;
            // Text mode uses its own radius dimension; the same outline clips both the swatch and
            // its selector overlay so their corners line up.
            if (ColorAdapter.this.isTextMode) {
                cornerRadius = ColorAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.bg_text_radius_size);
            } else {
                cornerRadius = ColorAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.bg_radius_size);
            }
            this.colorText.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            this.colorText.setClipToOutline(true);
            this.selectorText.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            this.selectorText.setClipToOutline(true);
        }

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1 && ColorAdapter.this.enabled && ColorAdapter.this.listener != null) {
                String colorString = (String)ColorAdapter.this.colors.get(position);
                int colors = Color.parseColor(colorString);
                // The cast requires the listener to be a StrokeFragment; the ColorListener
                // interface itself declares no methods.
                StrokeFragment fragmentEditorStroke = (StrokeFragment) ColorAdapter.this.listener;
                fragmentEditorStroke.strokeColor = colors;
                if (fragmentEditorStroke.strokeHandler != null) {
                    fragmentEditorStroke.borderLabel.setVisibility(View.GONE);
                    // The new item copies the selected stroke's index, width, style, resource and
                    // dash setting, takes the tapped hex and list position, and clears
                    // customColor.
                    BackgroundItem2 item = (BackgroundItem2) fragmentEditorStroke.strokeItems.get(fragmentEditorStroke.selectedStrokePosition);
                    BackgroundItem2 newItem = new BackgroundItem2();
                    boolean showHint = item.customColor;
                    newItem.index = item.index;
                    newItem.width = item.width;
                    newItem.style = item.style;
                    newItem.resId = item.resId;
                    newItem.dashed = item.dashed;
                    newItem.colorHex = colorString;
                    newItem.position = position;
                    newItem.customColor = false;
                    StrokeSelectionHandler selectionHandler = fragmentEditorStroke.strokeHandler;
                    StrokeEditorHost editorHost = (StrokeEditorHost) selectionHandler;
                    EditorFragment editor = editorHost.editor;
                    Layer layer = editor.layerStack.selectedLayer;
                    if (layer instanceof CutoutLayerView) {
                        CutoutLayerView layerView = (CutoutLayerView) layer;
                        editor.cutoutLayerView = layerView;
                        AbsorbSticker sticker = layerView.currentItem;
                        // The style is applied only when the sticker's state equals 8 or the
                        // cutout view reports one layer; with no sticker, or in the other case, a
                        // tip toast is shown instead. A selected layer that is not a
                        // CutoutLayerView gets neither.
                        if (sticker != null && (sticker.state == 8 || layerView.getLayerCount() == 1)) {
                            sticker.setStyle(newItem);
                        } else {
                            AppCompatActivity activity = editorHost.editor;
                            Toast.makeText(activity, activity.getResources().getString(R.string.background_select_tip), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Runs whether or not the style was applied.
                    editorHost.editor.updateUi(false);
                    ColorAdapter adapter = fragmentEditorStroke.colorAdapter;
                    // The highlight moves in the fragment's color adapter whether or not the style
                    // was applied, and both the new and the old rows are rebound.
                    adapter.previousSelected = adapter.selectedIndex;
                    adapter.selectedIndex = position;
                    adapter.notifyItemChanged(position);
                    adapter.notifyItemChanged(adapter.previousSelected);
                }
            }
        }
    }

}
