/*
 * Lists the colors from the color.json asset as text-color swatches, each one eighth of the screen
 * wide, and keeps a selected and a previous index. A tap only reports the parsed color and its
 * position to the listener. The highlight moves when the caller invokes updateSelection with an
 * index or selectColor with a color value, and both rebind just the old and new rows.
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

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.alibaba.fastjson.JSONObject;

import com.alibaba.fastjson.JSON;
import outline.RoundOutlineProvider;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

public final class TextColorAdapter extends RecyclerView.Adapter {
    public ArrayList colors;
    public TextColorListener listener;
    public Context context;
    /**
     * Starts on index 3, the swatch drawn with the white default shape.
     */
    public int selectedIndex = 3;
    public int previousSelected;
    public boolean enabled = true;
    public int itemWidth;
    public LayoutInflater inflater;

    public interface TextColorListener {
        void onTextColorSelected(int i, int i2);
    }

    public TextColorAdapter(FragmentActivity context) {
        int defCol = Color.parseColor("#898989");
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        int selectedCol = this.context.getResources().getColor(R.color.cutout_theme_color);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        // A 1080-pixel-wide display gives 135-pixel items.
        this.itemWidth = metrics.widthPixels / 8;
        this.colors = new ArrayList<>();
        AssetManager am = context.getAssets();
        if (am != null) {
            // try-with-resources closes the stream whether parsing succeeds or fails.
            try (InputStream in = am.open("color.json")) {
                JSONObject obj = JSON.parseObject(IOUtils.toString(in, "UTF-8"));
                if (obj != null) {
                    // Reads keys color0 onward, up to the object's size minus one, and skips
                    // missing keys. A read or parse failure leaves the list as far as it got,
                    // possibly empty.
                    for (int i = 0; i < obj.size(); i++) {
                        String code = obj.getString("color" + i);
                        if (code != null) {
                            this.colors.add(code);
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Matches by substring on the lowercase hex form: 0xFF00FF00 becomes "#00ff00" and selects the
     * first entry contained in it. An already selected match or no match leaves the selection
     * unchanged.
     */
    public final void selectColor(int color) {
        // Replaces the alpha byte of the ARGB hex with "#" to get "#RRGGBB"
        String hex = new StringBuilder(Integer.toHexString(color)).replace(0, 2, "#").toString();
        int size = this.colors.size();
        for (int i = 0; i < size; i++) {
            if (hex.contains((String)this.colors.get(i))) {
                if (this.selectedIndex != i) {
                    this.previousSelected = this.selectedIndex;
                    notifyItemChanged(this.previousSelected);
                    this.selectedIndex = i;
                    notifyItemChanged(this.selectedIndex);
                    return;
                }
                return;
            }
        }
    }

    /**
     * Unlike selectColor, this does no lookup and no equality check; passing the current index
     * simply rebinds that row twice.
     */
    public final void updateSelection(int selectIndex) {
        this.previousSelected = this.selectedIndex;
        this.selectedIndex = selectIndex;
        notifyItemChanged(this.selectedIndex);
        notifyItemChanged(this.previousSelected);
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
        TextColorViewHolder textColorViewHolder = (TextColorViewHolder) holder;
        // Every entry is parsed, even at positions 0 and 3, whose swatches use fixed black and
        // white shapes instead of the parsed color.
        int color = Color.parseColor((String)this.colors.get(position));
        if (position == this.selectedIndex) {
            textColorViewHolder.selectorText.setVisibility(View.VISIBLE);
        } else {
            textColorViewHolder.selectorText.setVisibility(View.GONE);
        }
        if (position == 0) {
            textColorViewHolder.colorText.setBackgroundResource(R.drawable.ic_text_color_default_black_shape);
        } else if (position == 3) {
            textColorViewHolder.colorText.setBackgroundResource(R.drawable.ic_text_color_default_white_shape);
        } else {
            textColorViewHolder.colorText.setBackgroundColor(color);
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.adapter_text_color_item, parent, false);
        // The width is set after inflation, so it overrides the width set in the layout.
        view.getLayoutParams().width = this.itemWidth;
        return new TextColorViewHolder(view);
    }

    public final class TextColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatTextView colorText;
        public AppCompatTextView selectorText;

        public TextColorViewHolder(View itemView) {
            super(itemView);
            this.colorText = (AppCompatTextView) itemView.findViewById(R.id.adapter_stroke_color_text);
            this.selectorText = (AppCompatTextView) itemView.findViewById(R.id.adapter_stroke_color_selector_text);
            itemView.setOnClickListener(this);
            // One radius clips both the swatch and the selector overlay so their corners match.
            int cornerRadius = TextColorAdapter.this.context.getResources().getDimensionPixelSize(R.dimen.bg_text_radius_size);
            this.colorText.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            this.colorText.setClipToOutline(true);
            this.selectorText.setOutlineProvider(new RoundOutlineProvider(cornerRadius));
            this.selectorText.setClipToOutline(true);
        }

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            // Taps with no adapter position, while disabled, or with no listener are ignored;
            // moving the adapter's own selection is left to the listener.
            if (position != -1 && TextColorAdapter.this.enabled && TextColorAdapter.this.listener != null) {
                TextColorAdapter.this.listener.onTextColorSelected(Color.parseColor((String)TextColorAdapter.this.colors.get(position)), position);
            }
        }
    }
}
