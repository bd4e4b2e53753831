/*
 * Shows cutout stencils as rounded thumbnails with one selected row. The constructor builds a
 * single Glide request with a fixed preview size, center crop, rounded corners and a placeholder,
 * and every bind reuses it. Binding always builds the URL from thumbPath. For states 0 and 2 it
 * loads that URL only when NetworkUtils reports a network, and otherwise loads the stencil's local
 * thumbnail file. The view holder's click handler moves the selection, redraws the old and new
 * rows, and passes the stencil to the listener.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import o5.NetworkUtils;

import java.util.ArrayList;

public final class CutoutBackgroundPhotoAdapter extends RecyclerView.Adapter {
    /**
     * Starts at 0, so the first row is bordered before any click. previousPosition keeps the row
     * that was selected before the latest click.
     */
    public int selectedPosition = 0;
    public int previousPosition;
    /**
     * A raw list whose elements are cast to CutoutStencil in both bind and click.
     */
    public ArrayList items = new ArrayList();
    public OnBackgroundPhotoSelectedListener listener;

    public LayoutInflater inflater;
    public RequestBuilder<Drawable> requestManager;
    public RequestOptions requestOptions;
    public int cornerRadius;
    /**
     * When false, clicks are ignored.
     */
    public boolean selectable = true;
    public int previewWidth = 0;
    public int previewHeight = 0;
    /**
     * Kept so that every bind for states 0 and 2 can check network availability.
     */
    public Context context;

    public CutoutBackgroundPhotoAdapter(Context context, ArrayList arrayList) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // A null list leaves items empty. Otherwise its elements are added to the adapter's own
        // list.
        if (arrayList != null) {
            this.items.clear();
            this.items.addAll(arrayList);
            notifyDataSetChanged();
        }
        this.cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        // The preview size comes from the cutout preview dimensions and is passed to override
        // below, so every thumbnail is decoded at that size.
        this.previewHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_cutout_preview_height);
        this.previewWidth = context.getResources().getDimensionPixelOffset(R.dimen.editor_cutout_preview_width);
        // CenterCrop runs before RoundedCorners, and the radius matches the outline clip set in
        // the view holder.
        this.requestOptions = new RequestOptions().transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(this.cornerRadius)));
        RequestBuilder<Drawable> builder = Glide.with(context).asDrawable().placeholder(R.mipmap.icon_photo6).error(R.mipmap.icon_photo6);
        this.requestManager = builder.override(this.previewWidth, this.previewHeight).apply(this.requestOptions);
    }

    @Override
    public final int getItemCount() {
        ArrayList arrayList = this.items;
        return arrayList != null ? arrayList.size() : 0;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        return new BackgroundPhotoViewHolder(this.inflater.inflate(R.layout.editor_adapter_cutout_background_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BackgroundPhotoViewHolder backgroundPhotoViewHolder = (BackgroundPhotoViewHolder) viewHolder;
        // Skips the bind when the position is -1.
        if (i != -1) {
            CutoutStencil cutoutStencil = (CutoutStencil) this.items.get(i);
            int state = cutoutStencil.downloadState;
            // There is no fallback path. A null thumbPath is appended by StringBuilder as the text
            // "null".
            String url = new StringBuilder("https://assets.example/photolib/").append(cutoutStencil.thumbPath).toString();
            // State 1 always loads the remote image and shows the download icon. Progress shows
            // only while showProgress is 1, e.g. 42 becomes "42%".
            if (state == 1) {
                this.requestManager.load(url).into(backgroundPhotoViewHolder.image);
                backgroundPhotoViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                if (cutoutStencil.showProgress == 1) {
                    backgroundPhotoViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                    backgroundPhotoViewHolder.downloadProgress.setText(cutoutStencil.progress + "%");
                } else {
                    backgroundPhotoViewHolder.downloadProgress.setVisibility(View.GONE);
                }
            } else if (state == 2 || state == 0) {
                if (NetworkUtils.isNetworkAvailable(this.context)) {
                    this.requestManager.load(url).into(backgroundPhotoViewHolder.image);
                } else {
                    this.requestManager.load(cutoutStencil.cutoutThumbLocalPath).into(backgroundPhotoViewHolder.image);
                }
                backgroundPhotoViewHolder.downloadIcon.setVisibility(View.GONE);
                backgroundPhotoViewHolder.downloadProgress.setVisibility(View.GONE);
            }
            // Only the row at selectedPosition gets the border. The click handler redraws the old
            // and new rows so the border moves.
            if (i == this.selectedPosition) {
                backgroundPhotoViewHolder.border.setVisibility(View.VISIBLE);
            } else {
                backgroundPhotoViewHolder.border.setVisibility(View.GONE);
            }
        }
    }

    public final class BackgroundPhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView image;
        public AppCompatImageView border;
        public AppCompatImageView downloadIcon;
        public AppCompatTextView downloadProgress;

        public BackgroundPhotoViewHolder(View view) {
            super(view);
            this.image = (AppCompatImageView) view.findViewById(R.id.iv_cutout_background_image);
            this.border = (AppCompatImageView) view.findViewById(R.id.editor_cutout_background_border);
            this.downloadIcon = (AppCompatImageView) view.findViewById(R.id.iv_cutout_background_download);
            this.downloadProgress = (AppCompatTextView) view.findViewById(R.id.tv_cutout_download_progress);
            view.setOnClickListener(this);
            // Rounds the view's own outline with the same radius as the Glide transform.
            // setClipToOutline is needed for the clip to apply.
            this.image.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public final void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, BackgroundPhotoViewHolder.this.image.getWidth(), BackgroundPhotoViewHolder.this.image.getHeight(), cornerRadius);
                }
            });
            this.image.setClipToOutline(true);
        }

        @Override
        public final void onClick(View view) {
            // Returns -1 while the holder has no valid adapter position, so such clicks are
            // ignored.
            int position = getAdapterPosition();
            if (position != -1 && selectable) {
                previousPosition = selectedPosition;
                // Clicking the row that is already selected changes nothing and does not call the
                // listener.
                if (previousPosition != position) {
                    selectedPosition = position;
                    CutoutBackgroundPhotoAdapter.this.notifyItemChanged(position);
                    // Redraws the old row as long as it is not negative.
                    if (previousPosition >= 0) {
                        CutoutBackgroundPhotoAdapter.this.notifyItemChanged(previousPosition);
                    }
                    if (listener != null) {
                        listener.onBackgroundPhotoSelected(position, (CutoutStencil) items.get(position));
                    }
                }
            }
        }
    }

    public interface OnBackgroundPhotoSelectedListener {
        void onBackgroundPhotoSelected(int i, CutoutStencil cutoutStencil);
    }
}
