/*
 * Shows filter categories and filters in two horizontal lists, and writes the chosen positions
 * back into the sticker of the editor's selected cutout layer. onCreate takes the host and its
 * filter callback from the activity. onViewCreated builds both lists and starts FilterLoadTask,
 * which fills filterItems and titleItems off the main thread and then hands them to the adapters.
 * saveSelection is the one place the choice is stored: both buttons set confirmed and call it, and
 * onDestroyView calls it only when no button did, so the choice is stored once however the panel
 * closes.
 */
package app.cutout.ui2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.background2.FilterAdapter;
import app.background2.TitleAdapter;
import layer.Layer;
import app.cutout.draw.CutoutLayerView;
import app.cutout.listeners.EditorFragment;
import app.cutout.host.CutoutHost;
import app.cutout.host.FilterSelectCallback;
import model.FilterItem;
import model.FilterTitleItem;
import sticker.absorb.AbsorbSticker;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.cutoutfilterlib.filter.FilterManager;
import com.fenvaro.cutoutfilterlib.filter.ImageFilter;

import java.util.ArrayList;

public class FilterFragment extends Fragment implements View.OnClickListener, TitleAdapter.Listener, FilterAdapter.Listener {
    public RecyclerView titleRecycler;
    public RecyclerView filterRecycler;
    public AppCompatImageView cancelButton;
    public AppCompatImageView okButton;
    public TitleAdapter titleAdapter;
    public FilterAdapter filterAdapter;
    public com.bumptech.glide.RequestBuilder requestManager;
    public ArrayList filterImages = new ArrayList();
    public ArrayList filterItems = new ArrayList();
    public ArrayList titleItems = new ArrayList();
    /**
     * Index into filterAdapter.items, where index 0 is the extra item that loadFilterData puts
     * first. It is read from the arguments in onViewCreated and is the value saveSelection stores.
     */
    public int selectedFilterPosition = 0;
    /**
     * Category index; saveSelection overwrites it with the titleIndex of the selected filter item,
     * so the two positions stay consistent.
     */
    public int selectedTitlePosition = 0;
    public boolean cancelled = false;
    public float scale = 1.0f;
    public boolean firstLoad = true;
    /**
     * Set by either button before it saves, which tells onDestroyView that the selection was
     * already stored.
     */
    public boolean confirmed = false;
    public boolean filterApplied = false;
    public boolean scrollingDown = false;
    public float filterIntensity = 1.0f;
    public FilterSelectCallback callback;
    public ArrayList filterOptions;
    public FilterManager filterManager;
    public CutoutHost host;

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Closing the panel without a button still saves the current selection; the buttons set
        // confirmed first so the selection is not saved a second time.
        if (!this.confirmed) {
            saveSelection();
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // host stays null when the activity does not implement CutoutHost, and then callback stays
        // null too; onClick and saveSelection check both before using them.
        if (activity instanceof CutoutHost) {
            host = (CutoutHost) activity;
        }
        if (host != null) {
            callback = host.getFilterCallback();
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_filter, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Bundle.getInt returns 0 for a missing key, so without these keys both lists start on
        // their first entry.
        if (getArguments() != null) {
            selectedFilterPosition = getArguments().getInt("key_filter_position");
            selectedTitlePosition = getArguments().getInt("key_filter_title_position");
        }

        titleRecycler = view.findViewById(R.id.filter_title_recycler);
        filterRecycler = view.findViewById(R.id.filter_recycler);
        cancelButton = view.findViewById(R.id.iv_filter_cancel);
        okButton = view.findViewById(R.id.iv_filter_ok);

        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        int radius = getResources().getDimensionPixelSize(R.dimen.bg_filter_radius);
        // Thumbnails are center-cropped first and rounded second, so the corner radius applies to
        // the cropped image rather than to the source bitmap.
        com.bumptech.glide.request.RequestOptions options = new com.bumptech.glide.request.RequestOptions().transform(
              new com.bumptech.glide.load.MultiTransformation<>(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)));
        requestManager = com.bumptech.glide.Glide.with(this).asBitmap().apply(options);

        FragmentActivity activity = getActivity();
        LinearLayoutManager titleLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        FragmentActivity activity2 = getActivity();
        titleAdapter = new TitleAdapter(activity2);
        titleRecycler.setLayoutManager(titleLayoutManager);
        titleRecycler.setAdapter(titleAdapter);
        // The listener is set before any data arrives, because items only appear once
        // FilterLoadTask finishes.
        titleAdapter.listener = this;

        LinearLayoutManager filterLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        FragmentActivity activity3 = getActivity();
        filterAdapter = new FilterAdapter(activity3, requestManager);
        filterRecycler.setLayoutManager(filterLayoutManager);
        filterRecycler.setAdapter(filterAdapter);
        filterAdapter.listener = this;

        filterRecycler.addOnScrollListener(new EdgeScrollListener(this));

        // Load filter data
        filterManager = new FilterManager(getActivity());
        // FilterManager.filters is a static list, read from the class after the instance is
        // created; FilterLoadTask copies it into filterImages.
        filterOptions = FilterManager.filters;
        new FilterLoadTask().execute();
    }

    @Override
    public final void onClick(View v) {
        // Cancel and OK run the same steps: set confirmed, store the selection, then let the host
        // close the panel.
        int id = v.getId();
        if (id == R.id.iv_filter_cancel) {
            confirmed = true;
            saveSelection();
            if (host != null) {
                host.onPanelDone(this);
            }
        } else if (id == R.id.iv_filter_ok) {
            confirmed = true;
            saveSelection();
            if (host != null) {
                host.onPanelDone(this);
            }
        }
    }

    /**
     * Stores the selected filter and category positions in the current sticker of the editor's
     * selected layer. The category is taken from the item: with three filters in category 0, the
     * item at position 4 has titleIndex 1, so selectedTitlePosition becomes 1. When the list is
     * null or the position is past its end, the old category is kept.
     */
    public final void saveSelection() {
        int filterPos = selectedFilterPosition;
        java.util.List list = this.filterAdapter.items;
        if (list != null && filterPos < list.size()) {
            FilterItem item = (FilterItem) list.get(filterPos);
            selectedTitlePosition = item.titleIndex;
        }
        FilterSelectCallback selectCallback = callback;
        if (selectCallback != null) {
            int filterPosition = selectedFilterPosition;
            int titlePosition = selectedTitlePosition;
            // The callback is cast to EditorFragment.FilterEditorHost, so any other implementation
            // throws ClassCastException; this$0 gives the editor whose layer stack is read.
            // Nothing is stored unless the selected layer is a CutoutLayerView with a current
            // sticker.
            EditorFragment activity = ((EditorFragment.FilterEditorHost) selectCallback).this$0;
            Layer layer = activity.layerStack.selectedLayer;
            if (layer instanceof CutoutLayerView) {
                CutoutLayerView layerView = (CutoutLayerView) layer;
                // The editor's cutoutLayerView is set to the selected layer even when that layer
                // has no sticker.
                activity.cutoutLayerView = layerView;
                AbsorbSticker sticker = layerView.currentItem;
                if (sticker != null) {
                    sticker.filterPosition = filterPosition;
                    sticker.filterTitlePosition = titlePosition;
                }
            }
        }
    }

    /**
     * Loads filter data on a background thread and publishes it to both adapters on the main
     * thread. The fragment's lists are written only in doInBackground and read only in
     * onPostExecute.
     */
    public final class FilterLoadTask extends AsyncTask<String, Integer, String> {

        @Override
        public final String doInBackground(String... strings) {
            // Clearing first means a repeated run rebuilds filterImages rather than appending to
            // it.
            FilterFragment.this.filterImages.clear();
            for (int o = 0; o < FilterFragment.this.filterOptions.size(); o++) {
                ImageFilter.Params option = (ImageFilter.Params) FilterFragment.this.filterOptions.get(o);
                FilterFragment.this.filterImages.add(option);
            }
            // loadFilterData also clears and refills filterItems and titleItems.
            FilterFragment.this.loadFilterData();
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            TitleAdapter titleAdapter2 = FilterFragment.this.titleAdapter;
            ArrayList titles = FilterFragment.this.titleItems;
            // The adapter's own list is cleared before the copy, so a reload replaces its contents
            // rather than appending to them.
            if (titles != null) {
                titleAdapter2.items.clear();
                titleAdapter2.items.addAll(titles);
                titleAdapter2.notifyDataSetChanged();
            } else {
                titleAdapter2.getClass();
            }

            FilterAdapter filterAdapter2 = FilterFragment.this.filterAdapter;
            ArrayList filters = FilterFragment.this.filterItems;
            if (filters != null) {
                filterAdapter2.items.clear();
                filterAdapter2.items.addAll(filters);
                filterAdapter2.notifyDataSetChanged();
            } else {
                filterAdapter2.getClass();
            }

            // Selection is restored after the data swap: the old selected index becomes
            // previousPosition and both rows are redrawn, which clears the old highlight and draws
            // the new one.
            FilterAdapter filterAdapter3 = FilterFragment.this.filterAdapter;
            int selectedFilterPosition = FilterFragment.this.selectedFilterPosition;
            filterAdapter3.previousPosition = filterAdapter3.selectedPosition;
            filterAdapter3.selectedPosition = selectedFilterPosition;
            filterAdapter3.notifyItemChanged(selectedFilterPosition);
            filterAdapter3.notifyItemChanged(filterAdapter3.previousPosition);

            // Both lists scroll to the restored positions, so the selected filter and category are
            // visible when the panel opens.
            FilterFragment.this.filterRecycler.scrollToPosition(FilterFragment.this.selectedFilterPosition);
            FilterFragment.this.titleAdapter.selectPosition(FilterFragment.this.selectedTitlePosition);
            FilterFragment.this.titleRecycler.scrollToPosition(FilterFragment.this.selectedTitlePosition);
        }
    }

    /**
     * Builds one FilterTitleItem per category and a flat filterItems list of every filter, with
     * each filter's titleIndex pointing at its category. The FilterManager arrays are parallel:
     * titleColors, lockIcons, filterValues and filterNames each need at least titleIds.length
     * rows.
     */
    private void loadFilterData() {
        int[] titleColors = FilterManager.titleColors;
        int[] titleIds = FilterManager.titleIds;
        String[] titleStrings = FilterManager.titleStrings;
        int[] lockIcons = FilterManager.lockIcons;
        int[][] filterValues = FilterManager.filterValues;
        String[][] filterNames = FilterManager.filterNames;

        titleItems.clear();
        filterItems.clear();
        int startPosition = 1; // index 0 holds the item inserted after the loop

        for (int i = 0; i < titleIds.length; i++) {
            FilterTitleItem titleItem = new FilterTitleItem();
            titleItem.title = titleIds[i];
            titleItem.color = titleColors[i];
            int lockId = lockIcons[i];

            ArrayList subItems = new ArrayList();
            for (int j = 0; j < filterValues[i].length; j++) {
                FilterItem filterItem = new FilterItem();
                filterItem.value = filterValues[i][j];

                if (j < 9) {
                    String prefix = titleStrings[i];
                } else {
                    String prefix2 = titleStrings[i];
                }
                String itemName = filterNames[i][j];
                int itemLockId = lockIcons[i];

                filterItem.titleIndex = i;
                filterItems.add(filterItem);
                subItems.add(filterItem);
            }

            // startIndex is the category's first position in the final list, counting the item
            // inserted at 0. With 4 filters in category 0 and 3 in category 1, category 0 starts
            // at 1 and category 1 at 5.
            titleItem.startIndex = startPosition;
            startPosition += filterValues[i].length;
            titleItems.add(titleItem);
        }

        // Inserted after the loop, so it shifts every filter up by one; this is why startPosition
        // began at 1.
        filterItems.add(0, new FilterItem(0));
    }
}
