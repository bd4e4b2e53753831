/*
 * Shows cutout backgrounds as rounded thumbnails in a RecyclerView and keeps one row marked as
 * selected. The constructor copies the given list and builds one Glide request, with a fixed
 * preview size, center crop, rounded corners and a placeholder for both loading and error; every
 * bind reuses that request with a new URL. Binding chooses the thumbnail path, shows or hides the
 * download badge from the item's download fields, and draws a border on the selected row. The view
 * holder's click handler moves the selection, redraws the old and new rows, and passes the clicked
 * item to the listener.
 */
package app.editor.adapter;

import android.content.Context;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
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

import com.fenvaro.lib.photos.download.bean.CutoutBackground;

import java.util.ArrayList;

public final class CutoutBackgroundAdapter extends RecyclerView.Adapter {
    /**
     * Starts at 0, so the first row shows its border before any click. previousPosition holds the
     * row that was selected before the latest click.
     */
    public int selectedPosition = 0;
    public int previousPosition;
    /**
     * The list is a raw type. Binding and clicking cast each element to CutoutBackground, so any
     * other element type throws ClassCastException.
     */
    public ArrayList items = new ArrayList();
    public OnBackgroundSelectedListener listener;

    public LayoutInflater inflater;
    /**
     * Built once in the constructor. Each bind only calls load on it, so every row gets the same
     * size, transforms and placeholder.
     */
    public RequestBuilder<Drawable> requestManager;
    public RequestOptions requestOptions;
    public int cornerRadius;
    /**
     * When false, clicks are ignored and the current selection stays.
     */
    public boolean selectable = true;
    public int previewHeight = 0;
    public int previewWidth = 0;

    public CutoutBackgroundAdapter(Context context, ArrayList arrayList) {
        this.inflater = LayoutInflater.from(context);
        // A null list leaves items empty. Otherwise the elements are added to the adapter's own
        // list, not to the caller's.
        if (arrayList != null) {
            this.items.clear();
            this.items.addAll(arrayList);
            notifyDataSetChanged();
        }
        // The same radius feeds the RoundedCorners transform and the view outline below, so the
        // rounding of the bitmap matches the clip.
        this.cornerRadius = context.getResources().getDimensionPixelOffset(R.dimen.editor_dual_exposure_radius);
        this.previewHeight = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_height);
        this.previewWidth = context.getResources().getDimensionPixelOffset(R.dimen.editor_free_preview_width);
        // CenterCrop runs first, so the corners are rounded on the cropped preview-sized image.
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
        return new BackgroundViewHolder(this.inflater.inflate(R.layout.editor_adapter_cutout_background_item, parent, false));
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        BackgroundViewHolder backgroundViewHolder = (BackgroundViewHolder) viewHolder;
        // Skips the bind when the position is -1.
        if (i != -1) {
            CutoutBackground backgroundItem = (CutoutBackground) this.items.get(i);
            int state = backgroundItem.downloadState;
            // thumbPath wins when it is non-empty. Otherwise downloadPath is appended to the same
            // fixed asset base. For example, an empty thumbPath with downloadPath "bg/7.jpg" loads
            // the base followed by "bg/7.jpg".
            String url = !TextUtils.isEmpty(backgroundItem.thumbPath) ? new StringBuilder("https://assets.example/photolib/").append(backgroundItem.thumbPath).toString() : new StringBuilder("https://assets.example/photolib/").append(backgroundItem.downloadPath).toString();
            this.requestManager.load(url).into(backgroundViewHolder.image);
            // State 1 shows the download icon. Every other state hides both the icon and the
            // progress text.
            if (state == 1) {
                backgroundViewHolder.downloadIcon.setVisibility(View.VISIBLE);
                if (backgroundItem.showProgress == 1) {
                    backgroundViewHolder.downloadProgress.setVisibility(View.VISIBLE);
                    // Progress is shown as a whole percentage, so 42 becomes "42%". It appears
                    // only while showProgress is 1.
                    backgroundViewHolder.downloadProgress.setText(backgroundItem.progress + "%");
                } else {
                    backgroundViewHolder.downloadProgress.setVisibility(View.GONE);
                }
            } else {
                backgroundViewHolder.downloadIcon.setVisibility(View.GONE);
                backgroundViewHolder.downloadProgress.setVisibility(View.GONE);
            }
            if (i == this.selectedPosition) {
                backgroundViewHolder.border.setVisibility(View.VISIBLE);
            } else {
                backgroundViewHolder.border.setVisibility(View.GONE);
            }
        }
    }

    public final class BackgroundViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public AppCompatImageView image;
        public AppCompatImageView border;
        public AppCompatImageView downloadIcon;
        public AppCompatTextView downloadProgress;

        public BackgroundViewHolder(View view) {
            super(view);
            this.image = (AppCompatImageView) view.findViewById(R.id.iv_cutout_background_image);
            this.border = (AppCompatImageView) view.findViewById(R.id.editor_cutout_background_border);
            this.downloadIcon = (AppCompatImageView) view.findViewById(R.id.iv_cutout_background_download);
            this.downloadProgress = (AppCompatTextView) view.findViewById(R.id.tv_cutout_download_progress);
            view.setOnClickListener(this);
            // Clips the image view to a rounded rectangle the size of the view, so the placeholder
            // is rounded as well. setClipToOutline must be on for the outline to take effect.
            this.image.setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public final void getOutline(View view, Outline outline) {
                    outline.setRoundRect(0, 0, BackgroundViewHolder.this.image.getWidth(), BackgroundViewHolder.this.image.getHeight(), cornerRadius);
                }
            });
            this.image.setClipToOutline(true);
        }

        @Override
        public final void onClick(View view) {
            // getAdapterPosition returns -1 while the holder has no valid adapter position; such
            // clicks are dropped.
            int position = getAdapterPosition();
            if (position != -1 && selectable) {
                previousPosition = selectedPosition;
                // Clicking the row that is already selected does nothing, and the listener is not
                // called.
                if (previousPosition != position) {
                    selectedPosition = position;
                    CutoutBackgroundAdapter.this.notifyItemChanged(position);
                    // Both rows are redrawn so that the border moves. The check skips the old row
                    // only when previousPosition is negative.
                    if (previousPosition >= 0) {
                        CutoutBackgroundAdapter.this.notifyItemChanged(previousPosition);
                    }
                    if (listener != null) {
                        listener.onBackgroundSelected(position, (CutoutBackground) items.get(position));
                    }
                }
            }
        }
    }

    public interface OnBackgroundSelectedListener {
        void onBackgroundSelected(int i, CutoutBackground backgroundItem);
    }
}
