/*
 * Shows background groups as vertical rows, each a titled horizontal list run by a nested
 * BackgroundAdapter that gets a fresh copy of the group's items on every bind. Selection lives in
 * selectedGroupIndex and selectedItemIndex, in each group's selectedIndex and in the items'
 * selected flags. selectItem updates all of these and rebinds the rows that lost and gained the
 * selection. Binding then pushes the selection into the nested adapter and scrolls the row to its
 * chosen item. Download progress for one item is held in progressGroupIndex, progressItemIndex and
 * backgroundProgress or stickerProgress, and is copied into that item when its row binds.
 */
package app.background2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background2.model.BackgroundGroup;
import app.background2.model.BackgroundItem;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.request.RequestOptions;

import collage.collagemaker.photoeditor.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class BackgroundAdapter2 extends RecyclerView.Adapter {
    public Context context;
    public BackgroundListener listener;
    public LayoutInflater inflater;
    /**
     * Raw list of BackgroundGroup entries, cast at each use. Position 0 is the row whose title is
     * hidden.
     */
    public ArrayList groups = new ArrayList<>();
    public int selectedGroupIndex = 0;
    /**
     * Holds the group that was selected before the last selectItem call, so that row can be
     * rebound to drop its highlight.
     */
    public int previousGroupIndex = 0;
    public int selectedItemIndex = 0;
    /**
     * -1 matches no row, because adapter positions start at 0. While it is -1, no progress is
     * copied during binding.
     */
    public int progressGroupIndex = -1;
    public int progressItemIndex = -1;
    public CutoutBackground backgroundProgress;
    public CutoutStencil stickerProgress;

    /**
     * Passed to every row's nested BackgroundAdapter when the row holder is created.
     */
    public RequestBuilder requestManager;

    public int itemPixelSize;
    // offset that centres one item in the screen width
    public int itemOffset;

    public BackgroundAdapter2(FragmentActivity activity, RequestBuilder requestBuilder) {
        this.context = activity;
        this.inflater = LayoutInflater.from(activity);
        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int screenWidth = metrics.widthPixels;
        int columnWidth = screenWidth / 5;
        this.requestManager = requestBuilder;
        this.itemPixelSize = activity.getResources().getDimensionPixelSize(R.dimen.bg_background_size);
        // Example: on a 1080 px wide screen with a 120 px item, the offset is 540 - 60 = 480. The
        // item then spans 480 to 600, centred on 540.
        this.itemOffset = screenWidth / 2 - this.itemPixelSize / 2;
        int radius = activity.getResources().getDimensionPixelSize(R.dimen.bg_radius);
        // Crop to the centre first, then round the corners with radius bg_radius. The rounding
        // therefore applies to the cropped square.
        RequestOptions options = new RequestOptions().transform(new MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)));
        RequestBuilder builder = (RequestBuilder) ((RequestBuilder) ((RequestBuilder) Glide.with(activity).asBitmap().apply(options)
                .override(this.itemPixelSize)).placeholder(R.drawable.ic_background_shape)).error(R.drawable.ic_background_shape);
    }

    /**
     * Writes state into the item's color field and progress into isAbsorbing, then rebinds the
     * whole group row, which reloads all its items into the nested adapter. Only the upper bound
     * of groupIndex is checked, so callers must pass a non-negative groupIndex and an itemIndex
     * inside that group's items.
     */
    public final void setItemState(int state, int itemIndex, int groupIndex, boolean progress) {
        if (groups != null && groupIndex < groups.size()) {
            ((BackgroundGroup) groups.get(groupIndex)).items.get(itemIndex).color = state;
            ((BackgroundGroup) this.groups.get(groupIndex)).items.get(itemIndex).isAbsorbing = progress;
            this.notifyItemChanged(groupIndex);
        }
    }

    /**
     * Clears the selected flag of every item in groupIdx without notifying anything. Callers must
     * rebind the rows themselves, as selectItem does.
     */
    public final void clearGroupSelection(int groupIdx) {
        if (groups != null && groupIdx < groups.size()) {
            List<BackgroundItem> list = ((BackgroundGroup) groups.get(groupIdx)).items;
            Iterator iterator = list.iterator();

            while (iterator.hasNext()) {
                ((BackgroundItem) iterator.next()).selected = false;
            }
            // The first item of group 0 is cleared whatever groupIdx is. So its flag does not stay
            // set when the selection moves to another group.
            if (groups.size() > 0) {
                List<BackgroundItem> firstList = ((BackgroundGroup) groups.get(0)).items;
                if (firstList != null && firstList.size() > 0) {
                    ((BackgroundGroup) groups.get(0)).items.get(0).selected = false;
                }
            }
        }
    }

    /**
     * Example: group 1 is selected and item 3 of group 2 is picked. Group 1's flags are cleared,
     * group 2 gets selectedIndex 3 and item 3 is flagged. previousGroupIndex becomes 1,
     * selectedGroupIndex becomes 2, and rows 2 and 1 are rebound.
     */
    public final void selectItem(int itemIndex, int groupIndex) {
        if (groups != null && groupIndex < groups.size()) {
            // Clearing must come before marking the new item. When groupIndex equals the current
            // group, clearing afterwards would wipe the new flag.
            this.clearGroupSelection(this.selectedGroupIndex);
            if (groupIndex >= 0 && groupIndex < groups.size()) {
                ((BackgroundGroup) groups.get(groupIndex)).selectedIndex = itemIndex;
            }
            List<BackgroundItem> list = ((BackgroundGroup) groups.get(groupIndex)).items;
            if (groupIndex >= 0 && itemIndex >= 0 && itemIndex < list.size()) {
                ((BackgroundGroup) groups.get(groupIndex)).items.get(itemIndex).selected = true;
            }
        }

        // These assignments and notifications run even when the guard above rejected groupIndex.
        // previousGroupIndex is read before selectedGroupIndex is overwritten, so both rows get
        // notified, and the same row twice when they match.
        this.selectedItemIndex = itemIndex;
        this.previousGroupIndex = this.selectedGroupIndex;
        this.selectedGroupIndex = groupIndex;
        this.notifyItemChanged(this.selectedGroupIndex);
        this.notifyItemChanged(this.previousGroupIndex);
    }


    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BackgroundGroupHolder(this.inflater.inflate(R.layout.adapter_background_new,
                parent, false));
    }

    @Override
    public final int getItemCount() {
        // A null or empty list yields 0 rows.
        return this.groups != null && this.groups.size() > 0 ? this.groups.size() : 0;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BackgroundGroupHolder groupHolder = (BackgroundGroupHolder) holder;
        BackgroundGroup group = (BackgroundGroup) this.groups.get(position);
        if (position == 0) {
            groupHolder.titleView.setVisibility(View.GONE);
        } else {
            groupHolder.titleView.setVisibility(View.VISIBLE);
        }

        groupHolder.titleView.setText(group.title);
        BackgroundAdapter itemAdapter = groupHolder.itemAdapter;
        List<BackgroundItem> itemList = group.items;
        // The nested adapter keeps its own list, refilled here. Later changes to the group's list
        // show only after the next bind of this row.
        if (itemList != null) {
            itemAdapter.items.clear();
            itemAdapter.items.addAll(itemList);
            itemAdapter.notifyDataSetChanged();
        }
        // Only the selected row moves the nested selection. The old selectedPosition is saved as
        // previousPosition so both cells redraw. Other rows keep whatever selectedPosition they
        // last had.
        if (selectedGroupIndex == position) {
            int selectedIndex = this.selectedItemIndex;
            itemAdapter.previousPosition = itemAdapter.selectedPosition;
            itemAdapter.selectedPosition = selectedIndex;
            itemAdapter.notifyItemChanged(selectedIndex);
            itemAdapter.notifyItemChanged(itemAdapter.previousPosition);
        }

        LinearLayoutManager layoutManager = (LinearLayoutManager) groupHolder.itemRecycler.getLayoutManager();
        // Each row scrolls to its own group's selectedIndex, not the global selectedItemIndex. The
        // item is placed itemOffset pixels from the start, which centres it.
        int scrollIndex = group.selectedIndex;
        layoutManager.scrollToPositionWithOffset(scrollIndex, this.itemOffset);

        // Progress is copied only when the row being bound is the progress row and the index is
        // below the refilled item count.
        if (position == this.progressGroupIndex) {
            CutoutBackground progressSource = this.backgroundProgress;
            if (progressSource != null) {
                int index = this.progressItemIndex;
                ArrayList items = itemAdapter.items;
                if (items != null && index < items.size()) {
                    int progress = progressSource.progress;
                    CutoutBackground resource = ((BackgroundItem) itemAdapter.items.get(index)).background;
                    if (resource != null) {
                        resource.progress = progress;
                        resource.cutoutBackgroundType = progressSource.cutoutBackgroundType;
                        // The R.id.circle_progress payload lets the nested adapter do a partial
                        // bind of the progress view instead of a full rebind.
                        itemAdapter.notifyItemChanged(index, R.id.circle_progress);
                    }
                }
            }

            CutoutStencil stencilSource = this.stickerProgress;
            if (stencilSource != null) {
                int index = this.progressItemIndex;
                ArrayList items = itemAdapter.items;
                if (items != null && index < items.size()) {
                    int progress = stencilSource.progress;
                    CutoutStencil stencil = ((BackgroundItem) itemAdapter.items.get(index)).stencil;
                    if (stencil != null) {
                        stencil.progress = progress;
                        stencil.cutoutStencilType = stencilSource.cutoutStencilType;
                    }
                    // Unlike the background branch, this notifies even when the item has no
                    // stencil.
                    itemAdapter.notifyItemChanged(index, R.id.circle_progress);
                }
            }
        }
    }


    public interface BackgroundListener {
    }

    /**
     * Each row holder builds its own horizontal LinearLayoutManager and its own nested
     * BackgroundAdapter. All of them share the outer context and requestManager.
     */
    public final class BackgroundGroupHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final BackgroundAdapter2 adapter = BackgroundAdapter2.this;
        public AppCompatTextView titleView;
        public RecyclerView itemRecycler;
        public BackgroundAdapter itemAdapter;

        public BackgroundGroupHolder(View itemView) {
            super(itemView);
            this.titleView = (AppCompatTextView) itemView.findViewById(R.id.adapter_new_background_title);
            this.itemRecycler = (RecyclerView) itemView.findViewById(R.id.adapter_new_background_recycler);
            Context holderContext = context;
            // 0 is LinearLayoutManager.HORIZONTAL, and false keeps the layout unreversed.
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, 0, false);
            Context adapterContext = context;
            RequestBuilder builder = requestManager;
            this.itemAdapter = new BackgroundAdapter(adapterContext, builder);
            this.itemRecycler.setLayoutManager(layoutManager);
            this.itemRecycler.setAdapter(this.itemAdapter);
            this.itemAdapter.listener = new ClickHandler();
            itemView.setOnClickListener(this);
        }

        @Override
        public final void onClick(View view) {
        }

        /** Sends the clicks on the row's items to the panel. */
        public final class ClickHandler implements BackgroundAdapter.OnBackgroundClickListener {
            public final BackgroundGroupHolder holder = BackgroundGroupHolder.this;
        }
    }
}
