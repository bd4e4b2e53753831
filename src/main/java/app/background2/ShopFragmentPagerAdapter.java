/*
 * Serves one page per ShopEntry. getItem takes the entry's stored fragment, builds a fresh Bundle
 * with the entry's group name, request code and intercept size plus the adapter-wide style type,
 * and passes it to the fragment's Q1 before returning it.
 */
package app.background2;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.h0_2;

import shop.ShopEntry;

import java.util.ArrayList;

public final class ShopFragmentPagerAdapter extends h0_2 {
   public ArrayList items;
   public String styleType;

   @Override
   public final int getCount() {
      return this.items != null && this.items.size() > 0 ? this.items.size() : 0;
   }

   public ShopFragmentPagerAdapter(FragmentManager fragmentManager, ArrayList items, String styleType) {
      super(fragmentManager);
      // Copied into a new list, so a null argument gives zero pages and later edits to the
      // caller's list do not change getCount.
      this.items = new ArrayList();
      this.styleType = styleType;
      if (items != null) {
         this.items.clear();
         this.items.addAll(items);
      }

   }

   @Override
   public final Fragment getItem(int position) {
      ShopEntry entry = (ShopEntry)this.items.get(position);
      Fragment fragment = entry.fragment;
      Bundle bundle = new Bundle();
      bundle.putString("key_group_name", entry.groupName);
      bundle.putInt("key_shop_request_code", entry.requestCode);
      bundle.putString("key_shop_style_type", this.styleType);
      bundle.putInt("key_intercept_Size", entry.interceptSize);
      fragment.Q1(bundle);
      return fragment;
   }
}
