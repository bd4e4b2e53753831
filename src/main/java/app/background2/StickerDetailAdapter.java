/*
 * Shows the stickers of one group as images and passes chosen stickers to a StickerHostListener.
 * downloadMode is read when cells are created and picks a square download cell of itemSize or the
 * plain detail cell. displayMode is read at bind to pick the image source and at click to decide
 * whether a sticker may be chosen. These fields and the stickers list are public and set directly
 * by callers, so changes apply only to cells created or bound afterwards.
 */
package app.background2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import listener.StickerHostListener;
import com.fenvaro.lib.photos.download.bean.Sticker;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.download.DownloadPaths;

import collage.collagemaker.photoeditor.R;

import java.util.ArrayList;

public final class StickerDetailAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of Sticker entries, cast at each use.
     */
    public ArrayList stickers = new ArrayList<>();
    // display mode 4 loads each sticker from its own url and allows every click
    public int displayMode = 0;
    /**
     * Read only in onCreateViewHolder, so changing it does not alter cells already created.
     */
    public boolean downloadMode = false;
    public StickerHostListener clickListener;

    public LayoutInflater inflater;
    public RequestBuilder requestManager;
    /**
     * Width and height in pixels forced onto download cells. It stays 0 until a caller sets it.
     */
    public int itemSize;

    public StickerDetailAdapter(FragmentActivity activity, RequestManager manager) {
        this.inflater = LayoutInflater.from(activity);
        RequestOptions requestOptions = RequestOptions.fitCenterTransform();
        // Memory cache skipped, placeholder and error drawable, no animation. The same request is
        // reused for every cell.
        this.requestManager = ((RequestBuilder) ((RequestBuilder) ((RequestBuilder) manager.asDrawable().apply(requestOptions)
                .skipMemoryCache(true)).placeholder(R.drawable.ic_not_loaded))
                .error(R.drawable.ic_not_loaded)).apply(RequestOptions.noAnimation());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        if (downloadMode) {
            view = inflater.inflate(R.layout.adapter_sticker_shop_download, parent, false);
            view.getLayoutParams().width = itemSize;
            view.getLayoutParams().height = itemSize;
        } else {
            view = inflater.inflate(R.layout.adapter_sticker_detial, parent, false);
        }
        return new StickerDetailHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        StickerDetailHolder detailHolder = (StickerDetailHolder) holder;
        Sticker sticker = (Sticker) this.stickers.get(position);
        // Local stickers are passed as the model itself. Mode 4 loads the downloaded file. All other
        // modes append sticker.downloadPath to the content server's address.
        if (sticker != null) {
            // isSvg is tested before the mode, so it takes priority in mode 4 as well.
            if (sticker.isSvg) {
                requestManager.load(sticker).into(detailHolder.imageView);
            } else if (displayMode == 4) {
                requestManager.load(sticker.localPath).into(detailHolder.imageView);
            } else {
                String url = DownloadPaths.backupUrl() + sticker.downloadPath;
                requestManager.load(url).into(detailHolder.imageView);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return stickers != null ? stickers.size() : 0;
    }

    @Override
    public final long getItemId(int position) {
        // Ids equal positions, so an id follows the slot rather than the sticker in it.
        return position;
    }

    public final class StickerDetailHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView imageView;

        public StickerDetailHolder(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_sticker_detail_img);
            view.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = getAdapterPosition();
            if (position != -1 && clickListener != null) {
                Sticker sticker = (Sticker) stickers.get(position);
                if (sticker != null) {
                    // Outside mode 4 only type 0 passes. Any other type makes the tap do nothing,
                    // with no callback.
                    if (displayMode == 4) {
                        clickListener.onStickerSelected(sticker);
                    } else if (sticker.type == 0) {
                        clickListener.onStickerSelected(sticker);
                    }

                }
            }
        }
    }
}
