package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

import callback.StickerListener;
import com.fenvaro.lib.photos.download.bean.Sticker;

import java.util.List;

/**
 * Binds sticker thumbnails into a grid. Set items before binding; shopMode and itemSize are read
 * only when a view is created, so changing them later affects only new views.
 */
public final class StickerAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public List<Sticker> items;
    public RequestBuilder imageRequest;
    public int itemSize;
    public StickerListener listener;
    public boolean shopMode;

    /**
     * shopMode starts false, so the plain item layout is used until it is set.
     */
    public StickerAdapter(Context context, RequestManager requestManager) {
        inflater = LayoutInflater.from(context);
        q4.f_2 requestOptions = q4.f_2.N();
        imageRequest = requestManager.l().N_2(requestOptions).G(false).l(R.mipmap.icon_photo6).f(b4.f_2.b).N_2(q4.f_2.P());
        shopMode = false;
    }

    @Override
    public int p() {
        // With items unset the count is 0, so nothing is bound or clicked.
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void x(RecyclerView.a0 holder, int position) {
        ViewHolder h = (ViewHolder) holder;

        Sticker item = items.get(position);
        // A null entry binds nothing and leaves the view as it was.
        if (item != null) {
            // Items flagged this way are loaded through their own model, the rest by path
            if (item.isSvg) {
                imageRequest.X(item).R(h.imageView);
            } else {
                imageRequest.Y(item.localPath).R(h.imageView);
            }
        }
    }

    @Override
    public RecyclerView.a0 y(int viewType, RecyclerView parent) {
        View root;
        // Shop cells are forced to an itemSize square. A zero itemSize gives zero-sized cells, so
        // set it first.
        if (shopMode) {
            root = inflater.inflate(R.layout.sticker_adapter_shop_item_layout, parent, false);
            root.getLayoutParams().width = itemSize;
            root.getLayoutParams().height = itemSize;
        } else {
            root = inflater.inflate(R.layout.sticker_adapter_item_layout, parent, false);
        }
        return new ViewHolder(root);
    }

    public final class ViewHolder extends RecyclerView.a0 implements View.OnClickListener {
        public AppCompatImageView imageView;

        public ViewHolder(View view) {
            super(view);
            imageView = (AppCompatImageView) view.findViewById(R.id.sticker_item_img);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = e();
            // -1 is skipped so items.get is never called with it. Nothing happens without a
            // listener.
            if (position != -1 && listener != null) {
                Sticker item = items.get(position);
                if (item != null) {
                    listener.onStickerSelected(item, 0);
                }
            }
        }
    }
}
