/*
 * Binds DownloadEntry items, each holding either a stencil (type 0) or a background (type 1), to
 * one shared row layout with a rounded preview, a progress ring and a percentage label. The
 * entry's type picks which object supplies the preview URL, the state that decides whether the
 * progress area is hidden, and the progress values. updateProgress takes the same type to know
 * which object inside the stored entry to update before asking for a rebind. Row taps and
 * download-icon taps both hand back the whole DownloadEntry.
 */
package app.background2;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import shop.DownloadEntry;
import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.editor.widget.CircleProgressBar;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import com.bumptech.glide.load.MultiTransformation;

import java.util.ArrayList;

public final class StencilShopMixedAdapter extends RecyclerView.Adapter {
   /**
    * Own copy of the entries, filled only from a non-empty constructor list; each element is cast
    * to DownloadEntry on use.
    */
   public ArrayList items = new ArrayList();
   public StencilShopMixedAdapter.StencilShopMixedListener listener;
   public LayoutInflater inflater;
   public RequestOptions requestOptions;
   /**
    * One Glide builder with placeholder, error drawable and a center-crop then rounded-corner
    * transform, reused by every bind.
    */
   public RequestBuilder requestManager;

   public StencilShopMixedAdapter(FragmentActivity context, RequestManager requestManager, ArrayList itemList) {
      this.inflater = LayoutInflater.from(context);
      if (itemList != null && itemList.size() > 0) {
         this.items.clear();
         this.items.addAll(itemList);
      }

      int radius = context.getResources().getDimensionPixelOffset(R.dimen.bg_shop_image_radius);
      this.requestOptions = (new RequestOptions()).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)));
      WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics displayMetrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(displayMetrics);
      int width = displayMetrics.widthPixels / 2;
      this.requestManager = requestManager.asDrawable().error(R.drawable.ic_no_date).placeholder(R.drawable.ic_no_date).apply(this.requestOptions);
   }

   // type 0 updates the entry's stencil, type 1 its background
   public final void updateProgress(CutoutStencil stencil, CutoutBackground background, int index, int type) {
      // Nothing happens on an empty list, on a type other than 0 or 1, or when the object for the
      // chosen type is null. index must be a valid position in items.
      if (this.items != null && this.items.size() > 0) {
         int progress;
         if (type == 0) {
            if (stencil != null) {
               progress = stencil.progress;
               ((DownloadEntry)this.items.get(index)).stencil.progress = progress;
               ((DownloadEntry)this.items.get(index)).stencil.downloadState = stencil.downloadState;
               // The payload id does not narrow the work: only the two-argument bind is
               // overridden, so the row is fully rebound, preview load included.
               this.notifyItemChanged(index, R.id.circle_progress);
            }
         } else if (type == 1 && background != null) {
            progress = background.progress;
            ((DownloadEntry)this.items.get(index)).background.progress = progress;
            ((DownloadEntry)this.items.get(index)).background.downloadState = background.downloadState;
            this.notifyItemChanged(index, R.id.circle_progress);
         }
      }

   }

   @Override
   public final int getItemCount() {
      return this.items != null ? this.items.size() : 0;
   }

   // every position uses its own view type
   @Override
   public final int getItemViewType(int position) {
      // One type per position means RecyclerView only reuses a holder for the same position, so
      // one entry's hidden progress area never carries over to another.
      return position;
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      StencilShopMixedHolder holder = (StencilShopMixedHolder)viewHolder;
      String url;
      DownloadEntry item = (DownloadEntry)this.items.get(position);
      // Any type other than 0 or 1 leaves the holder untouched, preview included.
      int type = item.type;
      if (type == 0) {
         CutoutStencil s = item.stencil;
         if (s != null) {
            int state = s.cutoutStencilType;
            // Stencil previews always use thumbPath after the fixed asset prefix.
            StringBuilder builder = new StringBuilder("https://media.example/assets/");
            builder.append(s.thumbPath);
            url = builder.toString();
            this.requestManager.load(url).into(holder.previewView);
            // States 2 and 0 hide the progress area. State 1 shows the ring and the percentage
            // only while the download runs; nothing here makes the area visible again.
            if (state == 2) {
               holder.progressLayout.setVisibility(View.GONE);
            } else if (state == 0) {
               holder.progressLayout.setVisibility(View.GONE);
            } else if (state == 1) {
               holder.showProgress(s.progress, s.downloadState);
            }
         }
      } else if (type == 1) {
         CutoutBackground b = item.background;
         if (b != null) {
            int state = b.cutoutBackgroundType;
            // Backgrounds fall back to downloadPath when thumbPath is null or empty; for example,
            // a null thumbPath with downloadPath "bg/2.png" gives the prefix followed by
            // "bg/2.png".
            if (!TextUtils.isEmpty(b.thumbPath)) {
               StringBuilder builder = new StringBuilder("https://media.example/assets/");
               builder.append(b.thumbPath);
               url = builder.toString();
            } else {
               StringBuilder builder = new StringBuilder("https://media.example/assets/");
               builder.append(b.downloadPath);
               url = builder.toString();
            }

            this.requestManager.load(url).into(holder.previewView);
            // Same state rules as the stencil branch, read from cutoutBackgroundType.
            if (state == 2) {
               holder.progressLayout.setVisibility(View.GONE);
            } else if (state == 0) {
               holder.progressLayout.setVisibility(View.GONE);
            } else if (state == 1) {
               holder.showProgress(b.progress, b.downloadState);
            }
         }
      }

   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Stencil and background entries share the stencil row layout and its view ids.
      View view = this.inflater.inflate(R.layout.adapter_stencil_shop, parent, false);
      return new StencilShopMixedAdapter.StencilShopMixedHolder(view);
   }

   public interface StencilShopMixedListener {
      void onDownloadClick(DownloadEntry entry, int position);

      void onItemClick(DownloadEntry entry);
   }

   public final class StencilShopMixedHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      public AppCompatImageView previewView;
      public AppCompatImageView downloadView;
      public CircleProgressBar progressView;
      public AppCompatTextView progressText;
      public RelativeLayout progressLayout;

      public final void showProgress(int progress, int downloadState) {
         // The ring and label get the values whatever the state, and only visibility depends on
         // downloadState. Progress 80 with state 1 shows the ring at 80 and "80%"; any other state
         // hides both.
         int visibility = downloadState == 1 ? View.VISIBLE : View.GONE;
         this.progressView.setProgress(progress);
         this.progressText.setText(progress + "%");
         this.progressView.setVisibility(visibility);
         this.progressText.setVisibility(visibility);
      }

      @Override
      public final void onClick(View v) {
         int index = this.getAdapterPosition();
         DownloadEntry b;
         // -1 is the no-position value from getAdapterPosition, for example after a removal not
         // yet laid out. Such taps, null entries and a missing listener produce no callback.
         if (index != -1 && StencilShopMixedAdapter.this.listener != null && (b = (DownloadEntry)StencilShopMixedAdapter.this.items.get(index)) != null && StencilShopMixedAdapter.this.listener != null) {
            StencilShopMixedAdapter.StencilShopMixedListener callback = StencilShopMixedAdapter.this.listener;
            if (callback != null) {
               callback.onItemClick(b);
            }
         }

      }

      public StencilShopMixedHolder(View itemView) {
         super(itemView);
         this.previewView = (AppCompatImageView)itemView.findViewById(R.id.iv_stencil_shop_preview);
         this.downloadView = (AppCompatImageView)itemView.findViewById(R.id.iv_stencil_shop_download);
         this.progressView = (CircleProgressBar)itemView.findViewById(R.id.circle_progress);
         this.progressText = (AppCompatTextView)itemView.findViewById(R.id.tv_stencil_shop_progress);
         this.progressLayout = (RelativeLayout)itemView.findViewById(R.id.rl_stencil_shop_download);
         // The row reports onItemClick. The clickable download icon handles its own taps through
         // the listener below, so those reach only onDownloadClick.
         itemView.setOnClickListener(this);
         this.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
               int index = StencilShopMixedHolder.this.getAdapterPosition();
               DownloadEntry b;
               if (index != -1 && StencilShopMixedAdapter.this.listener != null && (b = (DownloadEntry)StencilShopMixedAdapter.this.items.get(index)) != null && StencilShopMixedAdapter.this.listener != null) {
                  StencilShopMixedAdapter.StencilShopMixedListener callback = StencilShopMixedAdapter.this.listener;
                  if (callback != null) {
                     // The argument order here is entry first, then position, unlike the other
                     // shop adapters.
                     callback.onDownloadClick(b, index);
                  }
               }

            }
         });
      }
   }
}
