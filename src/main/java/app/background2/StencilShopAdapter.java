/*
 * Binds a list of CutoutStencil entries to rows with a rounded preview and, for stencils of type
 * 1, a download icon plus a progress ring and a percentage. The constructor builds one Glide
 * request with placeholder, error image and crop-and-round transform, and each row's preview
 * reuses it. updateProgress is the path for download progress: it writes onto the stored entry and
 * has RecyclerView rebind that row from it. The row and its download icon each report taps with
 * the stencil taken from the adapter's own list.
 */
package app.background2;

import android.content.Context;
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

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.editor.widget.CircleProgressBar;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import com.bumptech.glide.load.MultiTransformation;

import java.util.ArrayList;

public final class StencilShopAdapter extends RecyclerView.Adapter {
   /**
    * Own copy of the stencils, filled only when the constructor gets a non-empty list; a null or
    * empty list leaves zero rows.
    */
   public ArrayList items = new ArrayList();
   public StencilShopAdapter.StencilShopListener listener;
   public LayoutInflater inflater;
   public RequestOptions requestOptions;
   /**
    * Preconfigured Glide builder shared by every bind, which only supplies the URL.
    */
   public RequestBuilder requestManager;

   public StencilShopAdapter(FragmentActivity context, RequestManager requestManager, ArrayList itemList) {
      this.inflater = LayoutInflater.from(context);
      if (itemList != null && itemList.size() > 0) {
         this.items.clear();
         this.items.addAll(itemList);
      }

      int radius = context.getResources().getDimensionPixelOffset(R.dimen.bg_shop_image_radius);
      // CenterCrop runs before RoundedCorners, so the radius is applied to the cropped image.
      this.requestOptions = (new RequestOptions()).transform(new MultiTransformation<>(new CenterCrop(), new RoundedCorners(radius)));
      WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
      DisplayMetrics displayMetrics = new DisplayMetrics();
      wm.getDefaultDisplay().getMetrics(displayMetrics);
      int width = displayMetrics.widthPixels / 2;
      this.requestManager = requestManager.asDrawable().error(R.drawable.ic_no_date).placeholder(R.drawable.ic_no_date).apply(this.requestOptions);
   }

   /**
    * Only progress and downloadState are copied onto the entry held at index. The given stencil
    * object itself is not stored, and an index at or past the list size is ignored.
    */
   public final void updateProgress(int index, CutoutStencil stencil) {
      if (this.items != null && index < this.items.size()) {
         int progress = stencil.progress;
         ((CutoutStencil)this.items.get(index)).progress = progress;
         ((CutoutStencil)this.items.get(index)).downloadState = stencil.downloadState;
         // Only the two-argument bind is overridden, so this payload still leads to a full bind of
         // the row, preview load included.
         this.notifyItemChanged(index, R.id.circle_progress);
      }

   }

   @Override
   public final int getItemCount() {
      return this.items != null ? this.items.size() : 0;
   }

   // every position uses its own view type
   @Override
   public final int getItemViewType(int position) {
      // Unique types keep a holder tied to one position, since RecyclerView only reuses holders of
      // the matching type; the download area's visibility set for one stencil cannot show up on
      // another.
      return position;
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      StencilShopHolder holder = (StencilShopHolder)viewHolder;
      CutoutStencil stencil = (CutoutStencil)this.items.get(position);
      if (stencil != null) {
         int state = stencil.cutoutStencilType;
         // Unlike the background adapter, the preview always comes from thumbPath with no
         // downloadPath fallback; thumbPath "st/3.png" gives the asset prefix followed by
         // "st/3.png".
         StringBuilder builder = new StringBuilder("https://media.example/assets/");
         builder.append(stencil.thumbPath);
         String url = builder.toString();
         this.requestManager.load(url).into(holder.previewView);
         // States 0 and 2 hide the whole download area. State 1 shows the download icon, and the
         // ring and the text only while the download runs. Other values change nothing.
         if (state == 2) {
            holder.downloadLayout.setVisibility(View.GONE);
         } else if (state == 0) {
            holder.downloadLayout.setVisibility(View.GONE);
         } else if (state == 1) {
            // While its download runs the ring and the percentage show over the download icon.
            if (stencil.downloadState == 1) {
               // Example: progress 60 draws the ring at 60 and the text "60%".
               holder.progressView.setProgress(stencil.progress);
               holder.progressText.setText(stencil.progress + "%");
               holder.progressText.setVisibility(View.VISIBLE);
               holder.progressView.setVisibility(View.VISIBLE);
            } else {
               holder.progressText.setVisibility(View.GONE);
               holder.progressView.setVisibility(View.GONE);
            }
            holder.downloadView.setVisibility(View.VISIBLE);
         }
      }

   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Every view type inflates this one layout; the type value only keeps holders apart.
      View view = this.inflater.inflate(R.layout.adapter_stencil_shop, parent, false);
      return new StencilShopAdapter.StencilShopHolder(view);
   }

   public interface StencilShopListener {
      void onItemClick(CutoutStencil stencil);

      void onDownloadClick(int position, CutoutStencil stencil);
   }

   public final class StencilShopHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      public AppCompatImageView previewView;
      public AppCompatImageView downloadView;
      public CircleProgressBar progressView;
      public AppCompatTextView progressText;
      public RelativeLayout downloadLayout;

      @Override
      public final void onClick(View v) {
         int index = this.getAdapterPosition();
         CutoutStencil stencil;
         // -1 from getAdapterPosition means the holder has no current position, for instance while
         // a removal is pending. Such taps, null entries and an unset listener all end without a
         // callback.
         if (index != -1 && StencilShopAdapter.this.listener != null && (stencil = (CutoutStencil)StencilShopAdapter.this.items.get(index)) != null && StencilShopAdapter.this.listener != null) {
            StencilShopAdapter.StencilShopListener callback = StencilShopAdapter.this.listener;
            if (callback != null) {
               callback.onItemClick(stencil);
            }
         }

      }

      public StencilShopHolder(View itemView) {
         super(itemView);
         this.previewView = (AppCompatImageView)itemView.findViewById(R.id.iv_stencil_shop_preview);
         this.downloadView = (AppCompatImageView)itemView.findViewById(R.id.iv_stencil_shop_download);
         this.progressView = (CircleProgressBar)itemView.findViewById(R.id.circle_progress);
         this.progressText = (AppCompatTextView)itemView.findViewById(R.id.tv_stencil_shop_progress);
         this.downloadLayout = (RelativeLayout)itemView.findViewById(R.id.rl_stencil_shop_download);
         // The row reports onItemClick, and the download icon, being clickable itself, keeps its
         // taps for onDownloadClick below.
         itemView.setOnClickListener(this);
         this.downloadView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
               int index = StencilShopHolder.this.getAdapterPosition();
               CutoutStencil stencil;
               if (index != -1 && StencilShopAdapter.this.listener != null && (stencil = (CutoutStencil)StencilShopAdapter.this.items.get(index)) != null && StencilShopAdapter.this.listener != null) {
                  StencilShopAdapter.StencilShopListener callback = StencilShopAdapter.this.listener;
                  if (callback != null) {
                     // The position is handed over so the caller can match later progress to this
                     // row through updateProgress.
                     callback.onDownloadClick(index, stencil);
                  }
               }

            }
         });
      }
   }
}
