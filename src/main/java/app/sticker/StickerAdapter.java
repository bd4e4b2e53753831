/*
 * Shows stickers in a RecyclerView and reports the tapped one to a StickerListener. The Glide
 * request is built once with fit-center scaling, an error icon and no disk caching, then reused
 * for every bind. Stickers with isSvg set are loaded by passing the Sticker object itself as the
 * model, the rest by their localPath. shopMode picks the row layout when holders are created, and
 * in shop mode each cell is forced to an itemSize square.
 */
package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.download.bean.Sticker;

import java.util.List;

public final class StickerAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public List<Sticker> items;
    public RequestBuilder imageRequest;
    /**
     * Applied only in shop mode, as both width and height, so 120 gives 120 by 120 cells. Set it
     * before holders are created, since rows already inflated keep their old size.
     */
    public int itemSize;
    public StickerListener listener;
    public boolean shopMode;

    public StickerAdapter(Context context, RequestManager requestManager) {
        inflater = LayoutInflater.from(context);
        RequestOptions requestOptions = RequestOptions.fitCenterTransform();
        // Memory caching stays on while nothing is written to the disk cache.
        imageRequest = requestManager.asDrawable().apply(requestOptions).skipMemoryCache(false).error(R.mipmap.icon_photo6).diskCacheStrategy(DiskCacheStrategy.NONE).apply(RequestOptions.noAnimation());
        shopMode = false;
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

        Sticker item = items.get(position);
        if (item != null) {
            // Items flagged this way are loaded through their own model, the rest by path
            if (item.isSvg) {
                imageRequest.load(item).into(h.imageView);
            } else {
                imageRequest.load(item.localPath).into(h.imageView);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root;
        if (shopMode) {
            root = inflater.inflate(R.layout.sticker_adapter_shop_item_layout, parent, false);
            root.getLayoutParams().width = itemSize;
            root.getLayoutParams().height = itemSize;
        } else {
            root = inflater.inflate(R.layout.sticker_adapter_item_layout, parent, false);
        }
        return new ViewHolder(root);
    }

    public final class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = (AppCompatImageView) view.findViewById(R.id.sticker_item_img);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A value of -1 means the holder has no adapter position at the moment, so the tap is
            // dropped.
            int position = getAdapterPosition();
            if (position != -1 && listener != null) {
                Sticker item = items.get(position);
                if (item != null) {
                    // This adapter always passes 0 as the second argument.
                    listener.addSticker(item, 0);
                }
            }
        }
    }
}
