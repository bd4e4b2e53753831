package app.sticker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.k_2;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.google.android.play.core.appupdate.d_2;

import app.imageload.AppConfig;
import com.fenvaro.lib.photos.download.bean.StickerGroup;

import java.util.List;

/**
 * Lists sticker groups for the shop. layoutMode picks the row layout when a view is created, so
 * set it before the list is shown.
 */
public final class MivaRexAdapter extends RecyclerView.Adapter {
    public LayoutInflater inflater;
    public List<StickerGroup> items;
    public RequestBuilder imageRequest;
    public MivaRexListener listener;

    public int layoutMode = 0; // 0 : white background / 1 : black background.

    public MivaRexAdapter(Context context, RequestManager requestManager) {
        inflater = LayoutInflater.from(context);
        q4.f_2 requestOptions = q4.f_2.N();
        imageRequest = requestManager.l().N_2(requestOptions).l(R.mipmap.sticker_ic_no).G(false).f(b4.f_2.a).N_2(q4.f_2.P());
    }

    @Override
    public int p() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public void x(RecyclerView.a0 holder, int position) {
        ViewHolder h = (ViewHolder) holder;

        StickerGroup item = items.get(position);
        if (item != null) {
            // The icon path is appended to the prefix from d_2.O(). Glide uses the joined string
            // as the image source.
            imageRequest.Y(d_2.O() + item.storeImg).R(h.imageView);
            // Look up a localized group name, falling back to the group's own display name
            k_2.n(k_2.b, AppConfig.context);
            String groupName = item.groupName;
            String name = null;
            // A null groupName skips the lookup and falls back to displayName, as does a name
            // missing from the map.
            if (groupName != null) {
                name = (String) k_2.c.get(groupName);
            }
            if (name != null) {
                h.nameView.setText(name);
            } else {
                h.nameView.setText(item.enName);
            }
        }
    }

    @Override
    public RecyclerView.a0 y(int viewType, RecyclerView parent) {
        View root = null;
        // Only 0 and 1 are handled. For any other value root stays null.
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

    public final class ViewHolder extends RecyclerView.a0 implements View.OnClickListener {
        public AppCompatImageView imageView;
        public AppCompatTextView nameView;

        public ViewHolder(View view) {
            super(view);
            imageView = (AppCompatImageView) view.findViewById(R.id.sticker_adapter_shop_img);
            nameView = (AppCompatTextView) view.findViewById(R.id.sticker_adapter_shop_name);
            // The root and the ripple view share this handler, so a tap on either selects the
            // group once.
            view.setOnClickListener(this);
            view.findViewById(R.id.sticker_adapter_ripple).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = e();
            // -1 is skipped so items.get is never called with it. Nothing is reported without a
            // listener.
            if (position != -1 && listener != null) {
                StickerGroup item = items.get(position);
                if (item != null) {
                    listener.onGroupSelected(item);
                }
            }
        }
    }
}
