/*
 * Lists sticker groups in a RecyclerView, each row showing the group's icon and a name. One Glide
 * request is configured in the constructor and reused for every bind, loading from the content
 * server's address joined with the group's storeImg. The caller assigns items and listener
 * directly; with no items the list is empty. A tap on a row or on its ripple view reports the
 * group at that position. layoutMode is read only when holders are created, so it must be set
 * before the list first lays out to get the black-background rows.
 */
package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.download.DownloadPaths;

import app.localization.LocalizedNames;
import com.fenvaro.lib.photos.download.bean.StickerGroup;

import java.util.List;

public final class MivaRexAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    /**
     * Read on every bind and click; after replacing it the adapter must be notified so positions
     * stay in step.
     */
    public List<StickerGroup> items;
    public RequestBuilder imageRequest;
    public MivaRexListener listener;

    public int layoutMode = 0; // 0 : white background / 1 : black background.

    public MivaRexAdapter(Context context, RequestManager requestManager) {
        inflater = LayoutInflater.from(context);
        RequestOptions requestOptions = RequestOptions.fitCenterTransform();
        // Fit-center scaling, sticker_ic_no on failure, full disk caching and no animation, fixed
        // once for all rows.
        imageRequest = requestManager.asDrawable().apply(requestOptions).error(R.mipmap.sticker_ic_no).skipMemoryCache(false).diskCacheStrategy(DiskCacheStrategy.ALL).apply(RequestOptions.noAnimation());
    }

    @Override
    public int getItemCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder h = (ViewHolder) holder;

        StickerGroup item = items.get(position);
        if (item != null) {
            // The icon path is appended to the content server's address. Glide uses the joined
            // string as the image source.
            imageRequest.load(DownloadPaths.backupUrl() + item.storeImg).into(h.imageView);
            // Look up a localized group name, falling back to the group's own display name
            LocalizedNames.init(h.itemView.getContext(), false);
            // fileName is the lookup key in LocalizedNames.nameMap. When it is null or has no
            // entry, enName is shown instead; for example, a group whose fileName is null always
            // shows its enName.
            String groupName = item.fileName;
            String name = null;
            if (groupName != null) {
                name = (String) LocalizedNames.nameMap.get(groupName);
            }
            if (name != null) {
                h.nameView.setText(name);
            } else {
                h.nameView.setText(item.enName);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = null;
        switch (layoutMode) {
            case 0:
                root = inflater.inflate(R.layout.sticker_adapter_shop_layout_white_bg, parent, false);
                break;
            case 1:
                root = inflater.inflate(R.layout.sticker_adapter_shop_layout_black_bg, parent, false);
                break;

        }
        return new ViewHolder(root);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView imageView;
        public AppCompatTextView nameView;

        /**
         * The root and the ripple view share this handler, so a tap on either selects the group.
         */
        public ViewHolder(View view) {
            super(view);
            imageView = (AppCompatImageView) view.findViewById(R.id.sticker_adapter_shop_img);
            nameView = (AppCompatTextView) view.findViewById(R.id.sticker_adapter_shop_name);
            view.setOnClickListener(this);
            view.findViewById(R.id.sticker_adapter_ripple).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 while the holder has no bound position, for example
            // during a pending layout, so such taps are ignored.
            int position = getAdapterPosition();
            if (position != -1 && listener != null) {
                StickerGroup item = items.get(position);
                if (item != null) {
                    listener.onGroupSelected(item);
                }
            }
        }
    }
}
