/*
 * Lists sticker groups as shop cards, each with a cover image and a name, and reports taps to a
 * ShopItemListener. submit replaces the list and redraws every card. Binding loads covers through
 * one Glide request built in the constructor. The name comes from LocalizedNames.nameMap and falls
 * back to the group's enName. Clicks look the group up by its current adapter position.
 */
package app.background2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.imageload.AppConfig;
import app.localization.LocalizedNames;
import com.fenvaro.lib.photos.download.bean.StickerGroup;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.download.DownloadPaths;

import collage.collagemaker.photoeditor.R;

import java.util.HashMap;
import java.util.List;

public final class MivaRexAdapter extends RecyclerView.Adapter {
    /**
     * Null until submit is called; getItemCount treats null as no cards.
     */
    public List<StickerGroup> groups;
    public ShopItemListener listener;
    public LayoutInflater inflater;
    public RequestBuilder requestManager;

    public MivaRexAdapter(FragmentActivity activity, RequestManager manager) {
        this.inflater = LayoutInflater.from(activity);
        RequestOptions requestOptions = RequestOptions.fitCenterTransform();
        // One shared request: fit-centre, error drawable, memory cache kept, all disk caching, no
        // animation. Each bind loads a new url into it.
        this.requestManager = ((RequestBuilder)
                ((RequestBuilder) ((RequestBuilder) manager.asDrawable().apply(requestOptions)
                        .error(R.drawable.ic_not_loaded))
                        .skipMemoryCache(false))
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .apply(RequestOptions.noAnimation());
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_sticker_shop, parent, false);
        return new MivaRexHolder(view);
    }


    @Override
    public final int getItemCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MivaRexHolder shopHolder = (MivaRexHolder) holder;
        StickerGroup group = groups.get(position);
        // A null entry binds nothing, so a recycled card keeps the image and name it showed
        // before.
        if (group != null) {
            // The cover is loaded from the content server's address followed by storeImg.
            String url = DownloadPaths.backupUrl() + group.storeImg;

            requestManager.load(url).into(shopHolder.imageView);


            // init is called on every bind before the static nameMap is read.
            LocalizedNames localizedNames = LocalizedNames.init(inflater.getContext(), false);
            String groupName = group.groupName;
            HashMap<String, String> hashMap = LocalizedNames.nameMap;

            // The lookup key is groupName. A null groupName, a null map or a missing key all fall
            // back to enName; for example, a name absent from the map shows enName.
            String name = groupName != null && hashMap != null ? hashMap.get(groupName) : null;
            if (name != null) {
                shopHolder.nameView.setText(name);
            } else {
                shopHolder.nameView.setText(group.enName);
            }
        }

    }

    /**
     * Stores the caller's list itself and redraws all cards. Later edits to that list need another
     * notify to show.
     */
    public final void submit(List<StickerGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    public interface ShopItemListener {
        void onItemClick(StickerGroup group, int position);
    }

    public final class MivaRexHolder extends RecyclerView.ViewHolder implements
            View.OnClickListener {
        public AppCompatImageView imageView;
        public AppCompatTextView nameView;

        public MivaRexHolder(View itemView) {
            super(itemView);
            this.imageView = (AppCompatImageView) itemView.findViewById(R.id.sticker_adapter_shop_img);
            this.nameView = (AppCompatTextView) itemView.findViewById(R.id.sticker_adapter_shop_name);
            itemView.setOnClickListener(this);
            // The ripple view and the card both route taps to the same onClick.
            itemView.findViewById(R.id.sticker_adapter_ripple).setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
            int position = this.getAdapterPosition();
            // -1 is RecyclerView.NO_POSITION, which is returned while the holder is not bound to a
            // row; such taps are ignored.
            if (position != -1) {
                if (listener != null) {
                    StickerGroup group = (StickerGroup) groups.get(position);
                    if (group != null) {
                        listener.onItemClick(group, position);
                    }
                }
            }
        }
    }
}
