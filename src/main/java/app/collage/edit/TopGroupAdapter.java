/*
 * Lists the top entries, each with an icon loaded through Glide and a title, and turns a tap into
 * an action chosen by the entry's type. Every handled type casts the listener to MainActivity and
 * checks hasAllPermissions. If any permission is missing, it requests the storage permissions
 * instead of acting. The collage, edit and cutout entries open the simple gallery selector, while
 * the gallery entry starts LibCameraHomeActivity. Before the edit entry checks permissions, it may
 * show an interstitial ad, and that ad can take over the tap.
 */
package app.collage.edit;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.Glide;
import com.fenvaro.collage2.activity.MainActivity;
import com.fenvaro.collage2.data.EditTopGroup;
import com.fenvaro.collage2.view.RollTextView;
import com.fenvaro.photos.gallery.home.LibCameraHomeActivity;
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher;
import com.fenvaro.promotion.ads.helper.AdsHelper;

import app.screen.PermissionHelper;
import app.mivarex.ActivityOpenListener;

import java.util.ArrayList;
import java.util.List;

public final class TopGroupAdapter extends RecyclerView.Adapter<TopGroupAdapter.TopItemViewHolder> {
    public Context context;
    /**
     * The same list is passed to every holder, so a holder's lookup by adapter position matches
     * what the adapter bound.
     */
    public List<EditTopGroup> groups;
    public TopItemListener listener;

    public TopGroupAdapter(Context context, ArrayList<EditTopGroup> groups, TopItemListener listener) {
        this.context = context;
        this.groups = groups;
        this.listener = listener;
    }

    @Override
    public final int getItemCount() {
        List<EditTopGroup> list = this.groups;
        if (list != null) {
            return list.size();
        }
        return 0;
    }

    @Override
    public final TopItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new TopItemViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_top_item, parent, false), this.context, this.groups, this.listener);
    }

    @Override
    public final void onBindViewHolder(TopItemViewHolder holder, int position) {
        // Glide is given the context stored at construction rather than the parent's, and loads
        // the icon resource id straight into the item's image view.
        Glide.with(holder.context).load(holder.groups.get(position).iconRes).into(holder.imageView);
        holder.titleView.setText(holder.groups.get(position).titleRes);
    }

    public interface TopItemListener {
    }

    /**
     * Static, so it does not reach the adapter. Its constructor hands it the context, list and
     * listener instead.
     */
    public static final class TopItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public Context context;
        public List<EditTopGroup> groups;
        public ImageView imageView;
        public ConstraintLayout itemLayout;
        public TopItemListener listener;
        public RollTextView titleView;

        public TopItemViewHolder(View itemView, Context context, List<EditTopGroup> mainTopGroups, TopItemListener topItemListener) {
            super(itemView);
            this.context = context;
            this.groups = mainTopGroups;
            this.listener = topItemListener;
            this.itemLayout = (ConstraintLayout) itemView.findViewById(R.id.top_item_layout);
            this.imageView = (ImageView) itemView.findViewById(R.id.top_item_img);
            this.titleView = (RollTextView) itemView.findViewById(R.id.top_item_text);
            // The whole item layout takes the tap, not just the icon or the title.
            this.itemLayout.setOnClickListener(this);
        }

        @Override
        public final void onClick(View v) {
            // The type of the entry at the current adapter position picks the action. A type with
            // no case of its own falls to default and does nothing.
            switch (this.groups.get(getAdapterPosition()).type) {
                case collage:
                    // With no listener the tap is dropped, because every action needs the
                    // MainActivity the listener is cast to.
                    TopItemListener topItemListener = this.listener;
                    if (topItemListener != null) {
                        MainActivity mainActivity = (MainActivity) topItemListener;
                        // With permissions granted, collage opens the selector with its own
                        // arguments. Otherwise only the permission request is made.
                        if (mainActivity.hasAllPermissions()) {
                            SimpleGalleryLauncher.openSelector(mainActivity, 5, 1, 9);
                            return;
                        } else {
                            mainActivity.checkAndRequestPermissions(PermissionHelper.getStoragePermissions());
                            return;
                        }
                    }
                    return;
                case edit:
                    TopItemListener topItemListener2 = this.listener;
                    if (topItemListener2 != null) {
                        MainActivity openEdit = (MainActivity) topItemListener2;
                        Application application = openEdit.getApplication();
                        // When an ad is shown, the listener continues once it closes
                        if (!AdsHelper.Companion.getInstance(application).showInterstitialAd(openEdit, "", true, new ActivityOpenListener(openEdit))) {
                            // Only when no ad was shown does the edit entry check permissions and
                            // open the selector itself.
                            if (openEdit.hasAllPermissions()) {
                                SimpleGalleryLauncher.openSelector(openEdit, 6, 1, 1);
                                return;
                            } else {
                                openEdit.checkAndRequestPermissions(PermissionHelper.getStoragePermissions());
                                return;
                            }
                        } else {
                            return;
                        }
                    }
                    return;
                case gallery:
                    if (this.listener != null) {
                        MainActivity mainActivity2 = (MainActivity) this.listener;
                        if (mainActivity2.hasAllPermissions()) {
                            // Unlike the other entries, gallery starts an activity instead of the
                            // selector, and puts key-full-screen set to true in the extras.
                            Intent intent = new Intent(mainActivity2, LibCameraHomeActivity.class);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("key-full-screen", true);
                            intent.putExtras(bundle);
                            mainActivity2.startActivity(intent);
                            return;
                        }
                        mainActivity2.checkAndRequestPermissions(PermissionHelper.getStoragePermissions());
                        return;
                    }
                    return;
                case cutout:
                    TopItemListener topItemListener4 = this.listener;
                    if (topItemListener4 != null) {
                        MainActivity mainActivity4 = (MainActivity) topItemListener4;
                        if (mainActivity4.hasAllPermissions()) {
                            // Cutout goes through openSelectorWithBundle with a null bundle rather
                            // than the plain openSelector that collage and edit use.
                            SimpleGalleryLauncher.openSelectorWithBundle(mainActivity4, 7, null, true, true);
                            return;
                        } else {
                            mainActivity4.checkAndRequestPermissions(PermissionHelper.getStoragePermissions());
                            return;
                        }
                    }
                    return;
                default:
                    return;
            }
        }
    }
}
