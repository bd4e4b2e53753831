/*
 * Lists fonts in a RecyclerView, each row showing a preview image, a name and either a download
 * icon or a percentage. Taps go to OnFontClickListener with the Font and its position. updateItem
 * copies fresh download fields into the stored Font and then refreshes that row. onBindViewHolder
 * reads selectedPosition, resId or fileName, and downloadState and showProgress to choose what
 * each row shows.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import t6.Font;

import java.util.ArrayList;

public final class FontAdapter extends RecyclerView.Adapter {
    public Context context;
    /**
     * Raw list cast to Font on each read; updateItem changes these objects in place rather than
     * replacing them.
     */
    public ArrayList items = new ArrayList();
    public LayoutInflater inflater;
    /**
     * Starts at 0, so the first row is highlighted until a caller changes it.
     */
    public int selectedPosition = 0;
    /**
     * While null, row taps are ignored.
     */
    public OnFontClickListener listener;

    public FontAdapter(FragmentActivity context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public interface OnFontClickListener {
        void onFontClick(Font item, int position);
    }

    public final class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView downloadIcon;
        public AppCompatImageView fontImage;
        public AppCompatTextView fontName;
        public AppCompatTextView fontValue;

        /**
         * The click listener is set on the inner constraint layout, not on the item view, so taps
         * outside that layout are not reported.
         */
        public FontViewHolder(View itemView) {
            super(itemView);
            this.fontImage = itemView.findViewById(R.id.iv_text_adapter_font);
            this.fontName = itemView.findViewById(R.id.tv_text_adapter_font_name);
            this.downloadIcon = itemView.findViewById(R.id.iv_text_adapter_font_download);
            this.fontValue = itemView.findViewById(R.id.tv_text_adapter_font_value);
            ((ConstraintLayout) itemView.findViewById(R.id.bg_text_adapter_font_main)).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // A value of -1 is treated as no valid row and ignored.
            int pos = e();
            if (pos != -1 && listener != null) {
                listener.onFontClick((Font) FontAdapter.this.items.get(pos), pos);
            }
        }
    }

    /**
     * Only progress, showProgress, url and downloadState are copied. A null font or a position at
     * or past the list size is ignored. The row is then passed to u with the percentage view's id.
     */
    public void updateItem(Font newFont, int position) {
        if (newFont != null && items != null && position < items.size()) {
            Font origin = (Font) items.get(position);
            origin.progress = newFont.progress;
            origin.showProgress = newFont.showProgress;
            origin.url = newFont.url;
            origin.downloadState = newFont.downloadState;
            u(position, R.id.tv_text_adapter_font_value);
        }
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FontViewHolder holderFont = (FontViewHolder) holder;
        Font item = (Font) items.get(position);
        if (position != -1) {
            holderFont.fontName.setText(item.label);
            // Only the row equal to selectedPosition gets the selected background shape.
            if (position == selectedPosition) {
                holderFont.fontImage.setBackgroundResource(R.drawable.background_text_font_bg_select_shape);
            } else {
                holderFont.fontImage.setBackgroundResource(R.drawable.background_text_font_bg_shape);
            }
            // A non-zero resId loads the bundled resource; otherwise the image path is d_2.P()
            // joined with fileName. Both chains pass the same loading drawable twice.
            if (item.resId != 0) {
                ((com.bumptech.glide.n_2) ((com.bumptech.glide.n_2) com.bumptech.glide.c_2.e(context)
                        .q(item.resId)
                        .y(R.drawable.ic_background_text_font_default_loading))
                        .l(R.drawable.ic_background_text_font_default_loading))
                        .R(holderFont.fontImage);
            } else {
                String path = com.google.android.play.core.appupdate.d_2.P() + item.fileName;
                ((com.bumptech.glide.n_2) ((com.bumptech.glide.n_2) com.bumptech.glide.c_2.e(context)
                        .s(path)
                        .y(R.drawable.ic_background_text_font_default_loading))
                        .l(R.drawable.ic_background_text_font_default_loading))
                        .R(holderFont.fontImage);
            }
            holderFont.fontImage.setColorFilter(e0.a_2.d_2.a(context, R.color.bg_text_font_icon_color));
            // For downloadState 1, the text is always updated, but showProgress decides whether
            // the percentage (1) or the download icon shows. 0 and 8 are View.VISIBLE and
            // View.GONE.
            if (item.downloadState == 1) {
                holderFont.fontValue.setText(item.progress + "%");
                if (item.showProgress == 1) {
                    holderFont.fontValue.setVisibility(0);
                    holderFont.downloadIcon.setVisibility(8);
                } else {
                    holderFont.fontValue.setVisibility(8);
                    holderFont.downloadIcon.setVisibility(0);
                }
            } else {
                // Any other download state hides both the icon and the percentage.
                holderFont.downloadIcon.setVisibility(8);
                holderFont.fontValue.setVisibility(8);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.bg_adapter_font_item, parent, false);
        return new FontViewHolder(view);
    }
}
