/*
 * Shows sticker groups as a row of icon tabs, colours the selected tab's background and reports a
 * newly chosen tab to a TabSelectListener. selectedTab starts at 1 and changes only when a
 * different tab is tapped. That tap rebinds the old and new tab before calling the listener. Icons
 * load through one Glide request with disk caching off. submitList replaces the tabs and redraws.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvaro.lib.photos.download.bean.StickerGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.download.DownloadPaths;

import collage.collagemaker.photoeditor.R;

import java.util.List;

public final class StickerTabAdapter extends RecyclerView.Adapter {
    public TabSelectListener tabListener;
    public LayoutInflater inflater;
    public RequestBuilder requestManager;
    public List<StickerGroup> tabs;
    public int selectedTab;
    public Context context;


    public StickerTabAdapter(Context context, RequestManager manager, List<StickerGroup> tabs) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.tabs = tabs;
        // DiskCacheStrategy.NONE keeps icons out of the disk cache. A placeholder shows while
        // loading and the same drawable shows on error.
        this.requestManager = ((RequestBuilder)
                ((RequestBuilder)
                        ((RequestBuilder) manager.asDrawable()
                                .placeholder(R.drawable.ic_not_loaded))
                                .error(R.drawable.ic_not_loaded))
                        .diskCacheStrategy(DiskCacheStrategy.NONE))
                .apply(RequestOptions.noAnimation());
        // The second tab starts highlighted. With fewer than two tabs, for example one tab at
        // position 0, no tab shows as selected.
        this.selectedTab = 1;
    }

    public StickerTabAdapter(FragmentActivity activity, TabSelectListener tabListener) {
        // Passes null tabs, so the row is empty until submitList is called.
        this(activity, Glide.with(activity), null);
        this.tabListener = tabListener;
    }

    public final void submitList(List<StickerGroup> tabs) {
        this.tabs = tabs;
        notifyDataSetChanged();
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = this.inflater.inflate(R.layout.adapter_sticker_title, parent, false);
        return new StickerTabHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerTabHolder tabHolder = (StickerTabHolder) holder;
        // The background colour is set only when the list exists, even if the entry at this
        // position is null.
        if (position != -1) {
            if (tabs != null) {
                StickerGroup group = (StickerGroup) this.tabs.get(position);
                if (group != null) {
                    int iconSource = group.type;
                    // Source 1 prefixes thumbPath with the content server's address. Source 0 loads it as it is.
                    // Any other value loads nothing, so a recycled view keeps its old image.
                    if (iconSource == 1) {
                        String baseAddress = DownloadPaths.backupUrl();
                        String iconUrl = baseAddress + group.thumbPath;
                        requestManager.load(iconUrl).into(tabHolder.imageView);
                    } else if (iconSource == 0) {
                        requestManager.load(group.thumbPath).into(tabHolder.imageView);
                    }
                }

                // Colours are set on every bind, so a recycled holder takes the right colour for
                // its new position.
                if (selectedTab == position) {
                    tabHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_sticker_color_tab_select_bg));
                } else {
                    tabHolder.layout.setBackgroundColor(ContextCompat.getColor(context, R.color.bg_sticker_color_tab_no_select_bg));
                }
            }
        }
    }

    public interface TabSelectListener {
        void onTabSelected(int position);
    }

    @Override
    public final int getItemCount() {
        return tabs != null ? tabs.size() : 0;
    }

    public final class StickerTabHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView imageView;
        public RelativeLayout layout;

        public StickerTabHolder(View view) {
            super(view);
            this.imageView = view.findViewById(R.id.sticker_tab_item_img);
            this.layout = (RelativeLayout) view.findViewById(R.id.sticker_tab_item_layout);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1) {
                // Tapping the already selected tab changes nothing and fires no callback.
                int previousTab = selectedTab;
                if (previousTab != position) {
                    selectedTab = position;
                    // The old tab is rebound to drop its colour, then the new one to take it. The
                    // listener runs only after both notifications.
                    notifyItemChanged(previousTab);
                    notifyItemChanged(selectedTab);
                    if (tabListener != null) {
                        tabListener.onTabSelected(position);
                    }
                }
            }
        }
    }
}
