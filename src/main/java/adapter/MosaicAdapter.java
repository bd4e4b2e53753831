package adapter;

import android.content.Context;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.download.DownloadPaths;
import com.fenvaro.lib.photos.download.bean.Mosaic;

import java.util.ArrayList;
import java.util.List;

import app.editor.adapter.PictureListAdapter;

/**
 * The mosaic tiles: the built-in shapes, then those of the mosaic config (faint until downloaded). A tap
 * selects one and tells the listener.
 */
public final class MosaicAdapter extends PictureListAdapter {

    public interface Listener {
        void onItemSelected(int position);
    }

    public final Context context;
    public final RequestOptions requestOptions;
    public final ArrayList<Mosaic> items = new ArrayList<>();
    public Listener listener;

    public MosaicAdapter(Context context, RequestOptions requestOptions) {
        super(context);
        this.context = context;
        this.requestOptions = requestOptions;
        selectedPosition = 0;
    }

    public void setMosaicList(List<Mosaic> list) {
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * The item's download state changed: its row is drawn again. The row keeps the adapter's item, as
     * the list is set again from the database when a download is written, and the tapped item may be
     * an older copy.
     */
    public void setItemState(Mosaic mosaic, int position) {
        if (position >= 0 && position < items.size()) {
            notifyItemChanged(position);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(PictureHolder holder, int position) {
        Mosaic mosaic = items.get(position);
        if (mosaic.resId > 0) {
            holder.icon.setImageResource(mosaic.resId);
        } else {
            String path = !TextUtils.isEmpty(mosaic.localPath) ? mosaic.localPath : DownloadPaths.backupUrl() + mosaic.thumbPath;
            Glide.with(context).load(path).apply(requestOptions).into(holder.icon);
        }
        holder.icon.setAlpha(mosaic.resId > 0 || mosaic.downloaded ? 1f : 0.5f);
        holder.icon.setSelected(position == selectedPosition);
    }

    @Override
    protected void onPicked(int position) {
        if (listener != null) listener.onItemSelected(position);
    }
}
