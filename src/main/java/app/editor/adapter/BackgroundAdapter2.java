package app.editor.adapter;

import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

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
public final class BackgroundAdapter2 extends RecyclerView.Adapter<BackgroundAdapter2.BackgroundHolder> {

    public interface FreeBackgroundListener {
        void onFreeItemSelected(int position);

        void onCustomImageChanged(boolean enabled);

        void onStickerChanged(int position, int exportType, String path);
    }

    public final ArrayList<FreeSticker> items;
    public final LayoutInflater inflater;
    public final FragmentActivity activity;
    public FreeBackgroundListener listener;
    public int selectedPosition = -1;
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public int themeColor;
    /** While false, taps are ignored. */
    public boolean clickable = true;

    public BackgroundAdapter2(FragmentActivity activity, List<FreeSticker> items) {
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.items = new ArrayList<>(items);
    }

    public void setSelectPosition(int position) {
        int old = selectedPosition;
        selectedPosition = position;
        if (old >= 0) notifyItemChanged(old);
        if (position >= 0) notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public BackgroundHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundHolder(inflater.inflate(R.layout.editor_text_bg_item, parent, false));
    }

    @Override
    public void onBindViewHolder(BackgroundHolder holder, int position) {
        String path = items.get(position).localPath;
        if (position == 0 || TextUtils.isEmpty(path)) {
            holder.icon.setImageResource(R.drawable.editor_ic_text_bg);
        } else {
            Glide.with(activity).load(path).centerCrop().into(holder.icon);
        }
        holder.icon.setSelected(position == selectedPosition);
        if (typeStyle != IController.TypeStyle.DEFAULT && position == 0) {
            holder.icon.setColorFilter(themeColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public final class BackgroundHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView icon;

        public BackgroundHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.editor_text_bg_icon);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            if (!clickable || position == RecyclerView.NO_POSITION) return;
            setSelectPosition(position);
            if (listener != null) listener.onFreeItemSelected(position);
        }
    }
}
