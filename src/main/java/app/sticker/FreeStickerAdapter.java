/*
 * Binds shop templates to grid cells and forwards taps. Items are DownloadElement objects held in
 * the adapter's own list; callers change them through updateItem, or by editing items and
 * notifying. onBindViewHolder uses each item's downloaded flag and downloadState to pick the image
 * source and to show or hide the progress text and download mark. ItemHolder routes a tap to the
 * listener according to which view was hit.
 */
package app.sticker;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.download.DownloadPaths;
import com.fenvaro.lib.photos.download.bean.DownloadElement;

import java.util.ArrayList;
import java.util.List;

import collage.collagemaker.photoeditor.R;

/**
 * Grid of shop templates (posters, splicings, free-collage backgrounds). A cell shows the
 * template, its percentage while it downloads, and, when asked for, a download mark on templates
 * not downloaded yet. A tap on the mark asks the listener to download the template, a tap on the
 * cell to open it.
 */
public final class FreeStickerAdapter extends RecyclerView.Adapter<FreeStickerAdapter.ItemHolder> {
    /**
     * Untyped, so each element is cast to DownloadElement when bound. It is filled by copying the
     * constructor's list, so later changes to the caller's list don't show here.
     */
    public final ArrayList items = new ArrayList();
    public final RequestManager requestManager;
    public final boolean showDownloadIcon;
    /**
     * May stay null, in which case taps are ignored.
     */
    public StickerDownloadListener downloadListener;

    public interface StickerDownloadListener {
        void onDownloadClick(int position);

        void onItemClick(int position);
    }

    public FreeStickerAdapter(Context context, RequestManager requestManager, List items, boolean showDownloadIcon) {
        this.requestManager = requestManager;
        this.items.addAll(items);
        this.showDownloadIcon = showDownloadIcon;
    }

    public void updateItem(DownloadElement item, int position) {
        // A position past the end is ignored; otherwise only that one cell is rebound.
        if (position < items.size()) {
            items.set(position, item);
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.sticker_adapter_free_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        DownloadElement item = (DownloadElement) items.get(position);
        // A downloaded template shows its file, the others their thumbnail on the content server.
        String image = item.downloaded && !TextUtils.isEmpty(item.localPath) ? item.localPath : DownloadPaths.backupUrl() + item.thumbPath;
        requestManager.load(image).into(holder.image);
        // State 1 means downloading: the percentage shows and the download mark is hidden.
        boolean downloading = item.downloadState == 1;
        holder.progress.setVisibility(downloading ? View.VISIBLE : View.GONE);
        holder.progress.setText(item.progress + "%");
        // The mark needs showDownloadIcon, a template not yet downloaded, and no download running.
        holder.download.setVisibility(showDownloadIcon && !item.downloaded && !downloading ? View.VISIBLE : View.GONE);
    }

    public final class ItemHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final ImageView image;
        public final TextView progress;
        public final ImageView download;

        public ItemHolder(View view) {
            super(view);
            image = view.findViewById(R.id.shop_item_img);
            progress = view.findViewById(R.id.shop_item_progress);
            download = view.findViewById(R.id.shop_item_download);
            view.setOnClickListener(this);
            download.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION comes up while the cell is being removed or laid out again.
            if (position == RecyclerView.NO_POSITION || downloadListener == null) {
                return;
            }
            // The cell and its mark share this listener, so the clicked view tells them apart.
            if (v == download) {
                downloadListener.onDownloadClick(position);
            } else {
                downloadListener.onItemClick(position);
            }
        }
    }
}
