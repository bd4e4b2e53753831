/*
 * Shows a row of shop titles and marks the one at selectedIndex as selected. With styleType
 * "Dark", the selected title gets a filled background shape and the others get a shape chosen by
 * darkStyle. Any other styleType draws no background and marks the selection with a visible line
 * view and a title color instead. A tap only reports its position to the listener; the adapter
 * does not change selectedIndex on a tap, setSelectedIndex does.
 */
package app.background2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import shop.TitleItem;
import collage.collagemaker.photoeditor.R;

import java.util.ArrayList;

public final class ShopTitleAdapter extends RecyclerView.Adapter {
   public Context context;
   /**
    * Starts empty and the constructor does not fill it; rows appear only after entries are added
    * to this public list.
    */
   public ArrayList items = new ArrayList();
   public ShopTitleAdapter.ShopTitleListener listener;
   public String darkStyle;
   public String styleType;
   public LayoutInflater inflater;
   /**
    * Index of the highlighted title. It is 0 by default, so the first title is marked before any
    * selection is made.
    */
   public int selectedIndex = 0;

   @Override
   public final int getItemCount() {
      return this.items != null && this.items.size() > 0 ? this.items.size() : 0;
   }

   @Override
   public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
      ShopTitleHolder holder = (ShopTitleHolder)viewHolder;
      holder.titleView.setText(((TitleItem)this.items.get(position)).title);
      // The comparison is case-sensitive, and a null styleType falls to the underline branch.
      if ("Dark".equals(this.styleType)) {
         holder.lineView.setVisibility(View.GONE);
         if (position == this.selectedIndex) {
            holder.titleLayout.setBackgroundResource(R.drawable.ic_shop_bg_shape);
            holder.titleView.setTextColor(this.context.getResources().getColor(R.color.bg_shop_adapter_text_select_color));
         } else if ("default".equals(this.darkStyle)) {
            holder.titleLayout.setBackgroundResource(R.drawable.ic_shop_default_bg_shape);
            holder.titleView.setTextColor(this.context.getResources().getColor(R.color.cutout_shape_text_color));
         } else {
            holder.titleLayout.setBackgroundResource(R.drawable.ic_shop_default_bg_white_shape);
            holder.titleView.setTextColor(this.context.getResources().getColor(R.color.bg_shop_adapter_text_white_color));
         }
      } else {
         holder.titleLayout.setBackground(null);
         if (position == this.selectedIndex) {
            holder.titleView.setTextColor(this.context.getResources().getColor(R.color.cutout_shop_title_color));
            holder.lineView.setVisibility(View.VISIBLE);
         } else {
            // Both cases set line visibility and text color, because a recycled holder may still
            // carry the other case's settings.
            holder.lineView.setVisibility(View.GONE);
            holder.titleView.setTextColor(this.context.getResources().getColor(R.color.cutout_shape_text_color));
         }
      }

   }

   @Override
   public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = this.inflater.inflate(R.layout.adapter_shop_title, parent, false);
      return new ShopTitleAdapter.ShopTitleHolder(view);
   }

   public ShopTitleAdapter(Context context, String darkStyle, String styleType) {
      this.context = context;
      this.darkStyle = darkStyle;
      this.styleType = styleType;
      this.inflater = LayoutInflater.from(context);
   }

   // refreshes both the previously and the newly selected title
   public final void setSelectedIndex(int i) {
      int last = this.selectedIndex;
      this.selectedIndex = i;
      this.t(last);
      this.t(this.selectedIndex);
   }

   public interface ShopTitleListener {
      void onTitleSelected(int position);
   }

   public final class ShopTitleHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
      public AppCompatTextView titleView;
      public AppCompatTextView lineView;
      public LinearLayout titleLayout;

      @Override
      public final void onClick(View v) {
         // A result of -1 is treated as no position and the tap is dropped; the listener field is
         // read into a local before the call.
         int index = this.e();
         if (index != -1) {
            ShopTitleAdapter.ShopTitleListener callback = ShopTitleAdapter.this.listener;
            if (callback != null) {
               callback.onTitleSelected(index);
            }
         }

      }

      public ShopTitleHolder(View itemView) {
         super(itemView);
         this.titleView = (AppCompatTextView)itemView.findViewById(R.id.tv_shop_title_adapter);
         this.lineView = (AppCompatTextView)itemView.findViewById(R.id.tv_shop_line_adapter);
         this.titleLayout = (LinearLayout)itemView.findViewById(R.id.ll_shop_title_adapter);
         itemView.setOnClickListener(this);
      }
   }
}
