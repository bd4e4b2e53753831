/*
 * Shows the cutout shop as two-column staggered grids in one of three modes: hot items mixing
 * stencils and backgrounds, the stencils of one group, or the backgrounds of one group. loadGroup
 * picks the mode, makes one of the three RecyclerViews visible and observes the matching
 * view-model LiveData with observer classes. StencilLoadTask, BackgroundLoadTask and HotMergeTask
 * reset items whose downloaded files are gone, filter or reorder the shared lists in
 * doInBackground, and copy the result into their adapter in onPostExecute. Adapter callbacks
 * enqueue downloads through DownLoadMultipleFileWork or DownLoadSingleFileWork, or open
 * ShopDetailActivity.
 */
package app.cutout.ui2;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.background2.BackgroundShopAdapter;
import app.background2.StencilShopAdapter;
import app.background2.StencilShopMixedAdapter;
import app.cutout.CallbackFactory;
import app.cutout.CallbackProvider;
import app.cutout.config.CutoutConfigHolder;
import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;
import com.fenvaro.lib.photos.download.bean.DownloadItem;
import shop.DownloadEntry;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerViewModel;
import o5.NetworkUtils;
import androidx.lifecycle.ViewModelProvider;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShopStencilBackgroundFragment extends Fragment implements View.OnClickListener, StencilShopAdapter.StencilShopListener, BackgroundShopAdapter.BackgroundShopListener, StencilShopMixedAdapter.StencilShopMixedListener {
    public RecyclerView stencilRecycler;
    public RecyclerView backgroundRecycler;
    public RecyclerView hotRecycler;
    public StencilShopAdapter stencilAdapter;
    public BackgroundShopAdapter backgroundAdapter;
    public StencilShopMixedAdapter hotAdapter;
    public RequestManager requestManager;
    public String groupName;
    /**
     * Replaced by the key_shop_style_type argument when one is given, and passed unchanged to
     * ShopDetailActivity on every item click.
     */
    public String styleType = "default";
    /**
     * Holds the stencil grid's items and, in hot mode, the stencil half of the mixed list. Both
     * are rewritten in place by the tasks' doInBackground and read again in onPostExecute.
     */
    public ArrayList stencilItems = new ArrayList();
    /**
     * Holds the background grid's items and, in hot mode, the background half of the mixed list.
     * It is rewritten in place by BackgroundLoadTask and HotMergeTask.
     */
    public ArrayList backgroundItems = new ArrayList();
    public int loadCount = 0;
    /**
     * Starts true, so without a key_is_hot argument the fragment opens in hot mode. loadGroup
     * overwrites it, and StencilLoadTask reads it to choose between filtering and reordering.
     */
    public boolean isHot = true;
    public DownloadDao downloadController;
    public int requestCode = 0;
    public StickerViewModel viewModel;
    /**
     * These are the full lists HotMergeTask starts from. It resets their broken downloads and
     * copies only their hot items into stencilItems and backgroundItems.
     */
    public List<CutoutStencil> hotStencils = new ArrayList<>();
    public List<CutoutBackground> hotBackgrounds = new ArrayList<>();
    /**
     * Mixed DownloadEntry list for the hot grid. Type 0 entries carry a stencil and type 1 entries
     * carry a background; the list is also copied into CutoutConfigHolder.shopItemsCache.
     */
    public ArrayList shopItems = new ArrayList();

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop_stencil_background, container, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (this.getArguments() != null) {
            // A missing group name becomes "". Outside hot mode, loadGroup then registers no
            // observer, so no grid gets filled.
            this.groupName = this.getArguments().getString("key_group_name", "");
            this.getArguments().getInt("key_shop_request_code", -1);
            this.styleType = this.getArguments().getString("key_shop_style_type", this.styleType);
            this.getArguments().getInt("key_intercept_Size", 10);
            this.isHot = this.getArguments().getBoolean("key_is_hot", this.isHot);
        }
        this.stencilRecycler = (RecyclerView) view.findViewById(R.id.shop_stencil_recycler);
        this.backgroundRecycler = (RecyclerView) view.findViewById(R.id.shop_background_recycler);
        this.hotRecycler = (RecyclerView) view.findViewById(R.id.shop_hot_recycler);
        CallbackProvider callbackProvider = CallbackFactory.create();
        if (callbackProvider != null) {
            callbackProvider.getCallback();
        }
        this.downloadController = DownloadDatabaseManager.getInstance(getActivity()).getDownloadDao();
        this.requestManager = Glide.with(this);
        // The ViewModelProvider is scoped to this fragment, so later lookups for this fragment
        // return the same StickerViewModel instance.
        this.viewModel = new ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication())).get(StickerViewModel.class);
        // All three grids use two vertical staggered columns. Each adapter is built on the
        // fragment's own list and reports clicks back here through its listener field.
        this.stencilRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.stencilRecycler.setAdapter(this.stencilAdapter = new StencilShopAdapter(getActivity(), this.requestManager, this.stencilItems));
        this.stencilAdapter.listener = this;
        this.backgroundRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.backgroundRecycler.setAdapter(this.backgroundAdapter = new BackgroundShopAdapter(getActivity(), this.requestManager, this.backgroundItems));
        this.backgroundAdapter.listener = this;
        this.hotRecycler.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        this.hotRecycler.setAdapter(this.hotAdapter = new StencilShopMixedAdapter(getActivity(), this.requestManager, this.shopItems));
        this.hotAdapter.listener = this;
        // Runs last because it needs the recyclers, the view model and the argument values set up
        // above.
        loadGroup(this.groupName, this.isHot, true);
    }

    @Override // androidx.fragment.app.Fragment
    public void onDestroy() {
        super.onDestroy();
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
    }

    /**
     * Takes the stencil list as its only argument. The String result is always null; it serves
     * only to end the task and trigger onPostExecute.
     */
    public final class StencilLoadTask extends AsyncTask<List<CutoutStencil>, Void, String> {
        public StencilLoadTask() {
        }

        @Override // android.os.AsyncTask
        public String doInBackground(List<CutoutStencil>[] lists) {
            List<CutoutStencil> list = lists[0];
            // In hot mode, stencilItems ends up holding only the hot stencils, in input order, and
            // no reordering happens.
            if (ShopStencilBackgroundFragment.this.isHot) {
                ShopStencilBackgroundFragment.retryStencilDownloads(ShopStencilBackgroundFragment.this, list);
                ShopStencilBackgroundFragment.keepSelectedStencils(ShopStencilBackgroundFragment.this, list);
                return null;
            }
            ShopStencilBackgroundFragment.retryStencilDownloads(ShopStencilBackgroundFragment.this, list);
            if (ShopStencilBackgroundFragment.this.stencilItems == null) {
                return null;
            }
            // Stable partition: hot stencils come first, then the rest, each group in input order.
            // For example, [a, B, c] with B hot becomes [B, a, c].
            ArrayList selected = new ArrayList();
            ArrayList unselected = new ArrayList();
            for (CutoutStencil stencil : list) {
                if (stencil.isHot) {
                    selected.add(stencil);
                } else {
                    unselected.add(stencil);
                }
            }
            ShopStencilBackgroundFragment.this.stencilItems.clear();
            ShopStencilBackgroundFragment.this.stencilItems.addAll(selected);
            ShopStencilBackgroundFragment.this.stencilItems.addAll(unselected);
            return null;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            StencilShopAdapter adapter = ShopStencilBackgroundFragment.this.stencilAdapter;
            ArrayList list = ShopStencilBackgroundFragment.this.stencilItems;
            // An empty result leaves the adapter's previous items on screen, because the copy and
            // refresh happen only for a non-empty list.
            if (list != null && list.size() > 0) {
                adapter.items.clear();
                adapter.items.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Works like the non-hot path of StencilLoadTask but for backgrounds: it resets broken
     * downloads, then places hot items before the rest, keeping their order.
     */
    public final class BackgroundLoadTask extends AsyncTask<List<CutoutBackground>, Void, String> {
        public BackgroundLoadTask() {
        }

        @Override // android.os.AsyncTask
        public String doInBackground(List<CutoutBackground>[] lists) {
            List<CutoutBackground> list = lists[0];
            ShopStencilBackgroundFragment.retryBackgroundDownloads(ShopStencilBackgroundFragment.this, list);
            if (ShopStencilBackgroundFragment.this.backgroundItems == null) {
                return null;
            }
            ArrayList selected = new ArrayList();
            ArrayList unselected = new ArrayList();
            for (CutoutBackground item : list) {
                if (item.isHot) {
                    selected.add(item);
                } else {
                    unselected.add(item);
                }
            }
            ShopStencilBackgroundFragment.this.backgroundItems.clear();
            ShopStencilBackgroundFragment.this.backgroundItems.addAll(selected);
            ShopStencilBackgroundFragment.this.backgroundItems.addAll(unselected);
            return null;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            BackgroundShopAdapter adapter = ShopStencilBackgroundFragment.this.backgroundAdapter;
            ArrayList list = ShopStencilBackgroundFragment.this.backgroundItems;
            if (list != null && list.size() > 0) {
                adapter.items.clear();
                adapter.items.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Hot mode takes precedence over isStencil. In stencil mode an empty group still shows the
     * stencil grid but observes nothing. In background mode an empty group changes neither
     * visibility nor observers. Each call adds new observers for the view lifecycle without
     * removing those from earlier calls.
     */
    public void loadGroup(String groupName, boolean isHot, boolean isStencil) {
        this.isHot = isHot;
        this.groupName = groupName;
        if (isHot) {
            this.hotRecycler.setVisibility(View.VISIBLE);
            this.stencilRecycler.setVisibility(View.GONE);
            this.backgroundRecycler.setVisibility(View.GONE);
            this.viewModel.getAllCutoutStencils().observe(getViewLifecycleOwner(), new PairedLoadObserver(this));
            this.viewModel.getAllCutoutBackgrounds().observe(getViewLifecycleOwner(), new CountingLoadObserver(this));
            return;
        }
        if (isStencil) {
            this.hotRecycler.setVisibility(View.GONE);
            this.stencilRecycler.setVisibility(View.VISIBLE);
            this.backgroundRecycler.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(this.groupName)) {
                this.viewModel.getCutoutStencilsByGroup(this.groupName).observe(getViewLifecycleOwner(), new ListRenderObserver(this));
                return;
            }
            return;
        }
        if (!TextUtils.isEmpty(groupName)) {
            this.hotRecycler.setVisibility(View.GONE);
            this.stencilRecycler.setVisibility(View.GONE);
            this.backgroundRecycler.setVisibility(View.VISIBLE);
            this.viewModel.getCutoutBackgroundsByGroup(this.groupName).observe(getViewLifecycleOwner(), new ListLoadObserver(this));
        }
    }

    /**
     * Builds the hot grid from hotStencils and hotBackgrounds and ignores its own arguments. After
     * resetting both lists, it keeps only hot items in stencilItems and backgroundItems, then
     * either reuses the cached shuffled order or builds and shuffles a new one.
     */
    public final class HotMergeTask extends AsyncTask<List<?>, Void, String> {
        public HotMergeTask() {
        }

        @Override // android.os.AsyncTask
        public String doInBackground(List<?>[] lists) {
            ShopStencilBackgroundFragment.retryStencilDownloads(ShopStencilBackgroundFragment.this, ShopStencilBackgroundFragment.this.hotStencils);
            ShopStencilBackgroundFragment.retryBackgroundDownloads(ShopStencilBackgroundFragment.this, ShopStencilBackgroundFragment.this.hotBackgrounds);
            ShopStencilBackgroundFragment.keepSelectedStencils(ShopStencilBackgroundFragment.this, ShopStencilBackgroundFragment.this.hotStencils);
            List<CutoutBackground> backgroundList = ShopStencilBackgroundFragment.this.hotBackgrounds;
            // Unlike BackgroundLoadTask, this drops non-hot backgrounds instead of moving them
            // behind the hot ones.
            if (ShopStencilBackgroundFragment.this.backgroundItems != null && backgroundList != null) {
                ArrayList selected = new ArrayList();
                for (CutoutBackground item : backgroundList) {
                    if (item.isHot) {
                        selected.add(item);
                    }
                }
                ShopStencilBackgroundFragment.this.backgroundItems.clear();
                ShopStencilBackgroundFragment.this.backgroundItems.addAll(selected);
            }
            // Cleared first so each run rebuilds the mixed list from scratch, whichever branch
            // below fills it.
            ShopStencilBackgroundFragment.this.shopItems.clear();
            ArrayList cachedList = CutoutConfigHolder.shopItemsCache;
            // The cached entries are reused only when they hold the same items as now; they are
            // then pointed at the current items, which carry the current states.
            int size = ShopStencilBackgroundFragment.this.stencilItems.size() + ShopStencilBackgroundFragment.this.backgroundItems.size();
            // Reuse the cached mixed order while it still holds the current items
            if (cachedList != null && cachedList.size() > 0 && size == cachedList.size() && refreshEntries(cachedList)) {
                ShopStencilBackgroundFragment.this.shopItems.addAll(cachedList);
            } else {
                // Stencil entries are added before background entries. This order lasts only until
                // the shuffle below.
                if (ShopStencilBackgroundFragment.this.stencilItems.size() > 0) {
                    int i = 0;
                    while (i < ShopStencilBackgroundFragment.this.stencilItems.size()) {
                        if (i < ShopStencilBackgroundFragment.this.stencilItems.size()) {
                            DownloadEntry entry = new DownloadEntry();
                            CutoutStencil stencil = (CutoutStencil) ShopStencilBackgroundFragment.this.stencilItems.get(i);
                            entry.stencil = stencil;
                            entry.type = 0;
                            ShopStencilBackgroundFragment.this.shopItems.add(entry);
                        }
                        i++;
                    }
                }
                int i2 = 0;
                while (i2 < ShopStencilBackgroundFragment.this.backgroundItems.size()) {
                    if (i2 < ShopStencilBackgroundFragment.this.backgroundItems.size()) {
                        DownloadEntry entry2 = new DownloadEntry();
                        CutoutBackground item2 = (CutoutBackground) ShopStencilBackgroundFragment.this.backgroundItems.get(i2);
                        entry2.background = item2;
                        entry2.type = 1;
                        ShopStencilBackgroundFragment.this.shopItems.add(entry2);
                    }
                    i2++;
                }
                // Random mix, e.g. 3 stencils plus 2 backgrounds give 5 entries in random order.
                // It is stored in the static cache, so a later run with the same items shows the
                // same order.
                Collections.shuffle(ShopStencilBackgroundFragment.this.shopItems);
                // The cache receives the same DownloadEntry objects as shopItems, so when a later
                // refreshEntries repoints a cached entry, entries already handed to the grid
                // change too.
                ArrayList shuffled = ShopStencilBackgroundFragment.this.shopItems;
                CutoutConfigHolder.shopItemsCache.clear();
                CutoutConfigHolder.shopItemsCache.addAll(shuffled);
            }
            return null;
        }

        /**
         * Points each cached entry at the current item with its id. False when one of them is no
         * longer among the current items.
         */
        private boolean refreshEntries(ArrayList entries) {
            // Each entry is matched by a linear id search in the list for its type; with duplicate
            // ids the last match wins. Entries before a failing one are already repointed when it
            // returns false. Example: cache [s4, s7, b2] against stencils [s4, s9] and backgrounds
            // [b2] passes the size check (3 = 3), but s7 is not found, so the mixed list is
            // rebuilt.
            for (Object cached : entries) {
                DownloadEntry entry = (DownloadEntry) cached;
                DownloadItem item = entry.type == 0 ? entry.stencil : entry.background;
                DownloadItem current = null;
                for (Object candidate : entry.type == 0 ? ShopStencilBackgroundFragment.this.stencilItems : ShopStencilBackgroundFragment.this.backgroundItems) {
                    if (((DownloadItem) candidate).id == item.id) {
                        current = (DownloadItem) candidate;
                    }
                }
                if (current == null) {
                    return false;
                }
                if (entry.type == 0) {
                    entry.stencil = (CutoutStencil) current;
                } else {
                    entry.background = (CutoutBackground) current;
                }
            }
            return true;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            StencilShopMixedAdapter adapter = ShopStencilBackgroundFragment.this.hotAdapter;
            ArrayList list = ShopStencilBackgroundFragment.this.shopItems;
            // As in the other tasks, an empty mixed list leaves the hot grid as it was.
            if (list != null && list.size() > 0) {
                adapter.items.clear();
                adapter.items.addAll(list);
                adapter.notifyDataSetChanged();
            }
        }
    }

    // Items marked as downloaded whose files are missing are reset and stored again
    public static void retryStencilDownloads(ShopStencilBackgroundFragment fragment, List<CutoutStencil> list) {
        // Only items with downloadState 2 are examined. Items are changed in place, and each reset
        // item is handed to its own new Thread.
        for (int i = 0; i < list.size(); i++) {
            CutoutStencil stencil = list.get(i);
            if (stencil.downloadState == 2) {
                // With grey, logon and thumb paths all set, the item is reset only when one of the
                // three files is missing.
                if (!TextUtils.isEmpty(stencil.cutoutCoverLocalPath) && !TextUtils.isEmpty(stencil.cutoutBackgroundLocalPath) && !TextUtils.isEmpty(stencil.cutoutThumbLocalPath)) {
                    File file = new File(stencil.cutoutCoverLocalPath);
                    File file2 = new File(stencil.cutoutBackgroundLocalPath);
                    File file3 = new File(stencil.cutoutThumbLocalPath);
                    if (!file.exists() || !file2.exists() || !file3.exists()) {
                        stencil.downloadState = 1;
                        stencil.progress = 0;
                        stencil.downloadState = 0;
                        // The three files are checked one by one, so only those that are missing
                        // or empty are deleted and have their path cleared. A present, non-empty
                        // file keeps its path.
                        if (!file.exists() || file.length() == 0) {
                            file.delete();
                            stencil.cutoutCoverLocalPath = "";
                        }
                        if (!file2.exists() || file2.length() == 0) {
                            file2.delete();
                            stencil.cutoutBackgroundLocalPath = "";
                        }
                        if (!file3.exists() || file3.length() == 0) {
                            file3.delete();
                            stencil.cutoutThumbLocalPath = "";
                        }
                        new Thread(new ItemSelectRunnable(fragment, stencil)).start();
                    }
                } else {
                    // If the grey, logon or thumb path is empty, the item is reset without
                    // checking files.
                    stencil.downloadState = 1;
                    stencil.progress = 0;
                    stencil.downloadState = 0;
                    // In this branch, each non-empty path has its file deleted, but the path
                    // fields themselves keep their values.
                    String strGrey = stencil.cutoutCoverLocalPath;
                    if (!TextUtils.isEmpty(strGrey)) {
                        new File(strGrey).delete();
                    }
                    String strLogon = stencil.cutoutBackgroundLocalPath;
                    if (!TextUtils.isEmpty(strLogon)) {
                        new File(strLogon).delete();
                    }
                    String strColor = stencil.cutoutThumbLocalPath;
                    if (!TextUtils.isEmpty(strColor)) {
                        new File(strColor).delete();
                    }
                    new Thread(new ColorResultRunnable(fragment, stencil)).start();
                }
            }
        }
    }

    /**
     * Backgrounds have a single file, localPath. A state-2 item is reset to progress 0 and handed
     * to a new thread when its path is empty or its file no longer exists. Unlike stencils, an
     * existing empty file does not trigger a reset, and no file is deleted here.
     */
    public static void retryBackgroundDownloads(ShopStencilBackgroundFragment fragment, List<CutoutBackground> list) {
        for (int i = 0; i < list.size(); i++) {
            CutoutBackground item = list.get(i);
            if (item.downloadState == 2) {
                if (!TextUtils.isEmpty(item.localPath)) {
                    File file = new File(item.localPath);
                    if (!file.exists()) {
                        item.downloadState = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        new Thread(new StrokeResultRunnable(fragment, item)).start();
                    }
                } else {
                    item.downloadState = 1;
                    item.progress = 0;
                    item.downloadState = 0;
                    new Thread(new ItemCallbackRunnable(fragment, item)).start();
                }
            }
        }
    }

    /**
     * Replaces the contents of stencilItems with the hot stencils of list, in order. The hot items
     * are collected before the clear, so passing stencilItems itself works. Nothing happens if
     * either list is null.
     */
    public static void keepSelectedStencils(ShopStencilBackgroundFragment fragment, List<CutoutStencil> list) {
        if (fragment.stencilItems != null && list != null) {
            ArrayList selected = new ArrayList();
            for (CutoutStencil stencil : list) {
                if (stencil.isHot) {
                    selected.add(stencil);
                }
            }
            fragment.stencilItems.clear();
            fragment.stencilItems.addAll(selected);
        }
    }

    /**
     * Without a network, only a toast appears and the item's state is unchanged. Otherwise the
     * item is marked 1 before the multiple-file download work is enqueued, and its LiveData is
     * observed for the view lifecycle with requestStatus passed to the observer.
     */
    @Override
    public void onDownloadClick(int requestStatus, CutoutStencil item) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        item.downloadState = 1;
        DownLoadMultipleFileWork.enqueueDownload(getActivity(), item).observe(getViewLifecycleOwner(), new WorkProgressObserver(this, requestStatus));
    }

    /**
     * Opens ShopDetailActivity with the item's local path and file name. key_background_type is 0
     * for stencils and 1 for backgrounds, and request code 1 is used every time.
     */
    @Override
    public void onItemClick(CutoutStencil item) {
        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
        intent.putExtra("shopDetailRequestCode", 1);
        intent.putExtra("shopDetailUri", item.localPath);
        intent.putExtra("shopDetailFileName", item.fileName);
        intent.putExtra("key_background_type", 0);
        intent.putExtra("key_shop_style_type", this.styleType);
        startActivity(intent);
    }

    /**
     * Same flow as the stencil overload, but it enqueues the single-file download work and
     * observes it with DownloadProgressObserver.
     */
    @Override
    public void onDownloadClick(int requestStatus, CutoutBackground item) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        item.downloadState = 1;
        DownLoadSingleFileWork.enqueueDownload(getActivity(), item).observe(getViewLifecycleOwner(), new DownloadProgressObserver(this, requestStatus));
    }

    @Override
    public void onItemClick(CutoutBackground item) {
        Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
        intent.putExtra("shopDetailRequestCode", 1);
        intent.putExtra("shopDetailUri", item.localPath);
        intent.putExtra("shopDetailFileName", item.fileName);
        intent.putExtra("key_background_type", 1);
        intent.putExtra("key_shop_style_type", this.styleType);
        startActivity(intent);
    }

    /**
     * Chooses the work by entry type: type 0 with a stencil uses the multiple-file work, and type
     * 1 with a background uses the single-file work. The grid position goes to the observer. A
     * missing item of the matching type, or any other type, does nothing after the network check.
     */
    @Override
    public void onDownloadClick(DownloadEntry item, int position) {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Toast.makeText(getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        if (item.type == 0) {
            CutoutStencil stencil = item.stencil;
            if (stencil == null) {
                return;
            }
            stencil.downloadState = 1;
            DownLoadMultipleFileWork.enqueueDownload(getActivity(), stencil).observe(getViewLifecycleOwner(), new MultiDownloadStateObserver(this, position));
            return;
        }
        if (item.type == 1) {
            CutoutBackground background = item.background;
            if (background == null) {
                return;
            }
            background.downloadState = 1;
            DownLoadSingleFileWork.enqueueDownload(getActivity(), background).observe(getViewLifecycleOwner(), new DownloadStateObserver(this, position));
        }
    }

    /**
     * Sends the same extras as the single-type clicks, chosen by entry type. A type 0 entry
     * without a stencil opens nothing, and other types are ignored.
     */
    @Override
    public void onItemClick(DownloadEntry item) {
        if (item.type == 0) {
            CutoutStencil stencil = item.stencil;
            if (stencil != null) {
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                intent.putExtra("shopDetailRequestCode", 1);
                intent.putExtra("shopDetailUri", stencil.localPath);
                intent.putExtra("shopDetailFileName", stencil.fileName);
                intent.putExtra("key_background_type", 0);
                intent.putExtra("key_shop_style_type", this.styleType);
                startActivity(intent);
                return;
            }
            return;
        }
        if (item.type == 1) {
            CutoutBackground background = item.background;
            Intent intent2 = new Intent(getActivity(), ShopDetailActivity.class);
            intent2.putExtra("shopDetailRequestCode", 1);
            intent2.putExtra("shopDetailUri", background.localPath);
            intent2.putExtra("shopDetailFileName", background.fileName);
            intent2.putExtra("key_background_type", 1);
            intent2.putExtra("key_shop_style_type", this.styleType);
            startActivity(intent2);
        }
    }
}
