/*
 * Lists the free collage's backgrounds from a copy of the given FreeSticker list. Position 0 and
 * any entry without a local path show the built-in background icon; the others are loaded from
 * localPath with Glide, centre-cropped. The selection lives in the inherited selectedPosition, and
 * only the first entry takes the theme tint. Picks arrive through the onPicked hook and are passed
 * to the listener as a bare position.
 */
package app.editor.adapter;

import android.graphics.PorterDuff;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.download.bean.FreeSticker;
import com.fenvaro.lib.photos.editor.controller.IController;

import java.util.ArrayList;
import java.util.List;

import collage.collagemaker.photoeditor.R;

/**
 * The free collage's backgrounds: the colour entry first, then the downloaded backgrounds. A tap
 * selects the entry and tells the listener its position.
 */
public final class BackgroundAdapter2 extends PictureListAdapter {

    public interface FreeBackgroundListener {
        void onFreeItemSelected(int position);

        void onCustomImageChanged(boolean enabled);

        void onStickerChanged(int position, int exportType, String path);
    }

    public final ArrayList<FreeSticker> items;
    public final FragmentActivity activity;
    public FreeBackgroundListener listener;
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public int themeColor;

    public BackgroundAdapter2(FragmentActivity activity, List<FreeSticker> items) {
        super(activity);
        this.activity = activity;
        // Copied into the adapter's own ArrayList, so later changes to the caller's list do not
        // change the rows.
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, int position) {
        String path = items.get(position).localPath;
        // Position 0 always shows the icon even if it has a path; any other entry with an empty
        // path, say position 3, falls back to the same icon.
        if (position == 0 || TextUtils.isEmpty(path)) {
            holder.icon.setImageResource(R.drawable.editor_ic_text_bg);
        } else {
            Glide.with(activity).load(path).centerCrop().into(holder.icon);
        }
        holder.icon.setSelected(position == selectedPosition);
        // The else branch clears the tint so a recycled view now showing a picture does not keep
        // it.
        if (typeStyle != IController.TypeStyle.DEFAULT && position == 0) {
            holder.icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        } else {
            holder.icon.clearColorFilter();
        }
    }

    @Override
    protected void onPicked(int position) {
        // With no listener set, the pick goes nowhere.
        if (listener != null) listener.onFreeItemSelected(position);
    }
}
