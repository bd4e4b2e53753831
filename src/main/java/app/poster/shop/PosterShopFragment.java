/*
 * Shows a two-column staggered grid of poster templates and drives their downloads and selection.
 * A Room LiveData, holding either all PosterSticker rows by position or one group, feeds
 * stickerObserver, which starts a LoadStickersTask. That task reorders the rows and resets those
 * with missing files off the main thread. Back on the main thread it swaps the result into items
 * and the adapter and reattaches progress observers for downloads still running. A click either
 * enqueues a download watched by StickerDownloadObserver or opens the detail activity, whose
 * result onActivityResult relays to the host activity.
 */
package app.poster.shop;

import androidx.room.RoomSQLiteQuery;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.lib.photos.mivarex.view.RawYRecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import app.sticker.FreeStickerAdapter;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.PosterStickerListQuery2;
import app.sticker.dao.StickerDaoImpl;
import app.sticker.dao.StickerViewModel;
import androidx.work.WorkManager;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.mivarex.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.download.bean.PosterSticker;
import o5.NetworkUtils;

public class PosterShopFragment extends Fragment implements FreeStickerAdapter.StickerDownloadListener {
    /**
     * Request code used to open the detail activity; onActivityResult only acts on results
     * carrying it. It becomes -1 when the bundle lacks it.
     */
    public int requestCode;
    /**
     * Passed to the detail intent. It is saved under 'shop_image_size', which restoreState prefers
     * over the 'key_image_size' argument.
     */
    public int imageSize;
    /**
     * The group loadGroup queries; when it is empty, loadGroup starts no query.
     */
    public String groupName;
    /**
     * Style passed to the detail activity. On recreation, onCreate replaces it with
     * NetworkUtils.themeStyle.
     */
    public String styleType;
    public ConnectivityReceiver connectivityReceiver;
    /**
     * Chooses the layout: 0 inflates the white-background layout, 1 the black one, and any other
     * value gives no view.
     */
    public int backgroundType;
    /**
     * The Room query currently observed. observeAllStickers and loadGroup replace it after
     * removing its observers.
     */
    public LiveData liveData;
    public WorkManager workManager;
    public FreeStickerAdapter adapter;
    /**
     * Set in onViewCreated only when an activity is present; RetryDownloadRunnable skips its write
     * while this is null.
     */
    public DownloadDao database;
    public int backgroundColor;
    public boolean fromEditor;
    public RequestManager requestManager;
    public boolean setLocation;
    /**
     * Chooses source and order. True observes all stickers, with hot ones shuffled to the front.
     * False observes groupName, and the list is reversed.
     */
    public boolean hotPoster;
    public boolean immersiveStatusBar;
    public RawYRecyclerView recyclerView;
    /**
     * Working value StickerDownloadObserver uses while it updates one item's progress.
     */
    public int downloadProgress;
    /**
     * Shared list: replaced in onPostExecute by the list built on the AsyncTask background thread,
     * copied into adapter.items there, and read by index in the download observers.
     */
    public ArrayList items;
    /**
     * Position of the last template opened, returned to the host activity as 'posterPosition'.
     */
    public int posterPosition;
    /**
     * Starts true and is changed only by ConnectivityReceiver; onDownloadClick refuses to start a
     * download while it is false.
     */
    public boolean networkAvailable;
    /**
     * Restored from 'selectPosition'. LoadStickersTask resets it to -1 when the item at index
     * selectPosition - 1 has lost its file.
     */
    public int selectPosition;
    /**
     * Set once a detail result has been relayed; after that, finishWithResult no longer sets a
     * result.
     */
    public boolean applied;
    /**
     * First visible position recorded by StaggeredScrollListener. It is restored to the grid after
     * each list load and saved across recreation.
     */
    public int scrollPosition;
    public boolean showDownloadIcon;
    public ArrayList pendingItems;
    public Observer<List<PosterSticker>> stickerObserver;

    public PosterShopFragment() {
        new ArrayList();
        this.items = new ArrayList();
        this.posterPosition = 0;
        this.applied = false;
        this.selectPosition = -1;
        this.networkAvailable = true;
        this.pendingItems = new ArrayList();
        this.downloadProgress = 0;
        this.fromEditor = false;
        this.imageSize = 2;
        this.setLocation = false;
        this.hotPoster = false;
        this.immersiveStatusBar = false;
        this.showDownloadIcon = true;
        this.scrollPosition = 0;
        // Each Room emission starts a new LoadStickersTask, with the emitted list as its only
        // parameter.
        this.stickerObserver = new Observer<List<PosterSticker>>() {
            @Override
            public void onChanged(List<PosterSticker> list) {
                if (list != null && PosterShopFragment.this.items != null) {
                    new PosterShopFragment.LoadStickersTask().execute(new List[]{list});
                }
            }
        };
    }

    /**
     * Builds the arguments for a fresh fragment. The editor flag is false, the background color is
     * -1 and set-location is false; every other value comes from the parameters.
     */
    public static PosterShopFragment newInstance(int backgroundType, String styleType, int requestCode, boolean hotPoster, boolean immersiveStatusBar, boolean showDownloadIcon, String groupName, int imageSize, boolean followSystem) {
        PosterShopFragment fragment = new PosterShopFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key-background-type", backgroundType);
        bundle.putBoolean("key_is_from_editor", false);
        bundle.putInt("key_background_color", -1);
        bundle.putString("shop_style_type", styleType);
        bundle.putInt("shop_request_code", requestCode);
        bundle.putBoolean("isRecycleSetLocation", false);
        bundle.putBoolean("isHotPoster", hotPoster);
        bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        bundle.putBoolean("key_is_show_download_icon", showDownloadIcon);
        bundle.putString("key-group-name", groupName);
        bundle.putInt("key_image_size", imageSize);
        bundle.putBoolean("key_is_follow_system", followSystem);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Reads either creation arguments or saved state, so defaults fill in missing keys. fromEditor
     * defaults to true, imageSize to 2, styleType to 'default', and requestCode and
     * backgroundColor to -1. showDownloadIcon and scrollPosition keep their current field values.
     * A null bundle leaves every field as the constructor set it.
     */
    public final void restoreState(Bundle bundle) {
        if (bundle != null) {
            this.backgroundType = bundle.getInt("key-background-type", 0);
            this.selectPosition = bundle.getInt("selectPosition", -1);
            this.groupName = bundle.getString("key-group-name");
            this.fromEditor = bundle.getBoolean("key_is_from_editor", true);
            this.backgroundColor = bundle.getInt("key_background_color", -1);
            // The saved 'shop_image_size' wins, with the argument key 'key_image_size' as fallback
            // and then 2. For a fresh fragment created with imageSize 3, only the argument exists,
            // so imageSize becomes 3.
            this.imageSize = bundle.getInt("shop_image_size", bundle.getInt("key_image_size", 2));
            this.styleType = bundle.getString("shop_style_type", "default");
            this.requestCode = bundle.getInt("shop_request_code", -1);
            this.setLocation = bundle.getBoolean("isRecycleSetLocation", false);
            this.hotPoster = bundle.getBoolean("isHotPoster", false);
            this.immersiveStatusBar = bundle.getBoolean("isImmersiveStatusBar", false);
            this.showDownloadIcon = bundle.getBoolean("key_is_show_download_icon", this.showDownloadIcon);
            this.scrollPosition = bundle.getInt("key_position", this.scrollPosition);
        }
    }

    /**
     * selectPath is put in the result only when select is true and nothing was applied through
     * onActivityResult. finish() on getActivity() runs in both cases, and nothing happens when getActivity() is
     * null.
     */
    public final void finishWithResult(String path, boolean select) {
        if (getActivity() != null) {
            Intent intent = new Intent();
            if (!this.applied && select) {
                intent.putExtra("selectPath", path);
                getActivity().setResult(Activity.RESULT_OK, intent);
            }
            getActivity().finish();
        }
    }

    /**
     * Switches the grid to every PosterSticker row ordered by position. The earlier LiveData's
     * observers are removed first, so that query no longer feeds stickerObserver. No query is made
     * until the adapter exists, which happens in onViewCreated.
     */
    public final void observeAllStickers() {
        this.hotPoster = true;
        ArrayList list = this.items;
        if (list != null && list.size() > 0) {
            // Scrolls back to the top before the list is replaced.
            this.recyclerView.smoothScrollToPosition(0);
        }
        if (this.adapter != null) {
            LiveData currentLiveData = this.liveData;
            if (currentLiveData != null) {
                if (this.stickerObserver != null) {
                    currentLiveData.removeObservers(getViewLifecycleOwner());
                    this.liveData.removeObserver(this.stickerObserver);
                }
            }
            // The view model's DAO is cast to StickerDaoImpl to reach its database. That
            // database's invalidation tracker builds LiveData that re-runs the query whenever the
            // PosterSticker table changes.
            StickerDaoImpl stickerDao = (StickerDaoImpl) ViewModelProvider.AndroidViewModelFactory.Companion.getInstance(getActivity().getApplication()).create(StickerViewModel.class).getDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT * FROM PosterSticker");
            sb.append(" ORDER BY");
            sb.append(" position");
            // The query has no bind arguments, hence the count of 0.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sb.toString(), 0);
            this.liveData = stickerDao.database.getInvalidationTracker().createLiveData(new String[]{"PosterSticker"}, false, new PosterStickerListQuery2(stickerDao, query));
            this.liveData.observe(getViewLifecycleOwner(), this.stickerObserver);
        }
    }

    /**
     * Switches the grid to one group's templates and clears hotPoster and the saved scroll
     * position, so the reload starts at the top. The fields are updated even when the group is
     * empty or the adapter is missing; in that case the current query keeps running.
     */
    public final void loadGroup(int size, String group) {
        this.imageSize = size;
        this.groupName = group;
        this.hotPoster = false;
        this.scrollPosition = 0;
        ArrayList list = this.items;
        if (list != null && list.size() > 0) {
            this.recyclerView.smoothScrollToPosition(0);
        }
        if (!TextUtils.isEmpty(group) && this.adapter != null) {
            LiveData currentLiveData = this.liveData;
            if (currentLiveData != null) {
                if (this.stickerObserver != null) {
                    currentLiveData.removeObservers(getViewLifecycleOwner());
                    this.liveData.removeObserver(this.stickerObserver);
                }
            }
            StickerViewModel stickerViewModel = ViewModelProvider.AndroidViewModelFactory.Companion.getInstance(getActivity().getApplication()).create(StickerViewModel.class);
            LiveData posterStickerDetailLiveData = stickerViewModel.getPosterStickersByGroup(group);
            this.liveData = posterStickerDetailLiveData;
            posterStickerDetailLiveData.observe(getViewLifecycleOwner(), this.stickerObserver);
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK && intent != null && requestCode == this.requestCode) {
            String stringExtra = intent.getStringExtra("key_local_path");
            if (getActivity() != null) {
                this.applied = true;
                Intent result = new Intent();
                result.putExtra("posterPath", stringExtra);
                result.putExtra("posterPosition", this.posterPosition);
                getActivity().setResult(Activity.RESULT_OK, result);
                Toast.makeText(getActivity().getApplication(), getActivity().getResources().getString(R.string.sticker_shop_is_apply), Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }
        }
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getPackageName(), 0);
        sharedPreferences.getBoolean("needUpdate", false);
    }

    @Override
    public final void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // On recreation the saved state is used, and the style is reset from
        // NetworkUtils.themeStyle and checked against 'white' (type 0) and 'default' (type 1). A
        // first creation reads only the arguments.
        if (bundle != null) {
            restoreState(bundle);
            this.styleType = NetworkUtils.themeStyle;
            String style = this.styleType;
            if (style == "white") {
                this.backgroundType = 0;
            } else if (style == "default") {
                this.backgroundType = 1;
            }
        } else {
            restoreState(getArguments());
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        int type = this.backgroundType;
        if (type == 0) {
            return layoutInflater.inflate(R.layout.sticker_poster_fragment_shop_layout_white_bg, viewGroup, false);
        }
        if (type != 1) {
            return null;
        }
        return layoutInflater.inflate(R.layout.sticker_poster_fragment_shop_layout_black_bg, viewGroup, false);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The receiver is registered in onViewCreated, so it is unregistered here together with
        // the view.
        if (this.connectivityReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(this.connectivityReceiver);
        }
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        this.recyclerView = view.findViewById(R.id.poster_shop_recycler);
        this.requestManager = Glide.with(this);
        LinearLayout posterBackground = view.findViewById(R.id.ll_poster_bg);
        // The listener records scrollPosition, which LoadStickersTask restores after each reload.
        this.recyclerView.addOnScrollListener(new StaggeredScrollListener(this));
        StaggeredGridLayoutManager staggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(staggeredGridLayoutManager);
        // The adapter is created around the items list; later loads copy into adapter.items rather
        // than reassigning it.
        this.adapter = new FreeStickerAdapter(getActivity(), this.requestManager, this.items, this.showDownloadIcon);
        this.recyclerView.setAdapter(this.adapter);
        // Download clicks and item clicks come back to this fragment through the
        // StickerDownloadListener methods.
        this.adapter.downloadListener = this;
        this.recyclerView.setSetLocation(this.setLocation);
        // The download database, the downloader, the receiver and the first load all need getActivity().
        // When it is null they are all skipped and the grid stays empty.
        if (getActivity() != null) {
            this.database = DownloadDatabaseManager.getInstance(getActivity()).getDownloadDao();
            this.workManager = WorkManager.getInstance(getActivity());
            if (getActivity() != null) {
                this.connectivityReceiver = new ConnectivityReceiver();
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                getActivity().registerReceiver(this.connectivityReceiver, intentFilter);
            }
            // The first query depends on hotPoster, taken from the arguments or the saved state.
            if (this.hotPoster) {
                observeAllStickers();
            } else {
                loadGroup(this.imageSize, this.groupName);
            }
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        bundle.putInt("key-background-type", this.backgroundType);
        bundle.putString("key-group-name", this.groupName);
        bundle.putInt("shop_image_size", this.imageSize);
        bundle.putBoolean("key_is_from_editor", this.fromEditor);
        bundle.putInt("key_background_color", this.backgroundColor);
        bundle.putString("shop_style_type", this.styleType);
        bundle.putInt("shop_request_code", this.requestCode);
        bundle.putBoolean("isRecycleSetLocation", this.setLocation);
        bundle.putBoolean("isHotPoster", this.hotPoster);
        bundle.putBoolean("isImmersiveStatusBar", this.immersiveStatusBar);
        bundle.putBoolean("key_is_show_download_icon", this.showDownloadIcon);
        bundle.putInt("key_position", this.scrollPosition);
        bundle.putBoolean("key_is_follow_system", false);
    }

    /** Downloads the template at position; its cell follows the work. */
    @Override
    public final void onDownloadClick(int position) {
        if (!this.networkAvailable) {
            Toast.makeText(getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        PosterSticker item = (PosterSticker) this.items.get(position);
        // Marked as downloading before enqueueing. A list reload during the download therefore
        // keeps it in that state and attaches a progress observer for it.
        item.downloadState = 1;
        // StickerDownloadObserver is bound to this position, so each state update goes to whatever
        // item sits at that index when it arrives.
        DownLoadSingleFileWork.enqueueDownload(getActivity(), item).observe(getViewLifecycleOwner(), new StickerDownloadObserver(this, position));
    }

    /** Opens the template's detail page, which downloads it and hands it on. */
    @Override
    public final void onItemClick(int position) {
        PosterSticker item = (PosterSticker) this.items.get(position);
        // Recorded so onActivityResult can return it to the host activity.
        this.posterPosition = position;
        startActivityForResult(ShopDetailActivity.intent(getActivity(), "poster", styleType, imageSize, position,
                item.fileName, requestCode, immersiveStatusBar, fromEditor), requestCode);
    }

    /**
     * Refreshes networkAvailable on each connectivity broadcast; it is registered in onViewCreated
     * and unregistered in onDestroyView.
     */
    public final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                PosterShopFragment.this.networkAvailable = NetworkUtils.isNetworkAvailable(context);
            }
        }
    }

    /**
     * Rebuilds the grid list on a background thread from one Room emission and publishes it on the
     * main thread. Items shown with downloadState 1 keep that state in the new list, matched by
     * id. Any item with posterType 2 whose local file is missing is reset and written back to the
     * database.
     */
    public final class LoadStickersTask extends AsyncTask<List<PosterSticker>, String, String> {
        // Outer fragment, read by RetryDownloadRunnable
        public final PosterShopFragment fragment = PosterShopFragment.this;
        /**
         * Built in doInBackground and assigned to items only in onPostExecute.
         */
        private ArrayList rebuilt;
        /**
         * Items with downloadState 1 in the rebuilt list; onPostExecute attaches a progress
         * observer to each.
         */
        private final ArrayList downloading = new ArrayList();

        @Override
        public final String doInBackground(List<PosterSticker>... lists) {
            List<PosterSticker> list = lists[0];
            // Starts as a copy of the shown items, so if items or the new list is null, the grid
            // is republished unchanged.
            rebuilt = new ArrayList(PosterShopFragment.this.items);
            if (PosterShopFragment.this.hotPoster) {
                if (!(PosterShopFragment.this.items == null || list == null)) {
                    // Keep the downloading state of the items shown so far
                    ArrayList downloadingIds = new ArrayList();
                    Iterator it = PosterShopFragment.this.items.iterator();
                    while (it.hasNext()) {
                        PosterSticker shownSticker = (PosterSticker) it.next();
                        if (shownSticker.downloadState == 1) {
                            downloadingIds.add(Long.valueOf(shownSticker.id));
                        }
                    }
                    for (PosterSticker posterSticker : list) {
                        if (downloadingIds.contains(posterSticker.id)) {
                            posterSticker.downloadState = 1;
                        }
                    }
                    ArrayList hotStickers = new ArrayList();
                    ArrayList otherStickers = new ArrayList();
                    for (PosterSticker posterSticker : list) {
                        // In hot mode, rows with posterType 0 are left out. Each hot row is
                        // inserted at index 0, and the hot group is then shuffled, so hot rows
                        // come first in random order while the others keep query order.
                        if (posterSticker.posterType != 0) {
                            if (posterSticker.isHot) {
                                hotStickers.add(0, posterSticker);
                            } else {
                                otherStickers.add(posterSticker);
                            }
                        }
                    }
                    rebuilt.clear();
                    Collections.shuffle(hotStickers);
                    rebuilt.addAll(hotStickers);
                    rebuilt.addAll(otherStickers);
                }
            } else if (!(PosterShopFragment.this.items == null || list == null)) {
                ArrayList downloadingIds = new ArrayList();
                Iterator it = PosterShopFragment.this.items.iterator();
                while (it.hasNext()) {
                    PosterSticker shownSticker = (PosterSticker) it.next();
                    if (shownSticker.downloadState == 1) {
                        downloadingIds.add(Long.valueOf(shownSticker.id));
                    }
                }
                // In group mode, posterType 0 rows are gathered ahead of the others, then the
                // whole list is reversed. For example, rows A(0), B(1), C(0) become A, C, B and
                // are shown as B, C, A.
                ArrayList firstStickers = new ArrayList();
                ArrayList otherStickers = new ArrayList();
                for (PosterSticker posterSticker : list) {
                    if (downloadingIds.contains(posterSticker.id)) {
                        posterSticker.downloadState = 1;
                    }
                    if (posterSticker.posterType == 0) {
                        firstStickers.add(posterSticker);
                    } else {
                        otherStickers.add(posterSticker);
                    }
                }
                rebuilt.clear();
                rebuilt.addAll(firstStickers);
                rebuilt.addAll(otherStickers);
                Collections.reverse(rebuilt);
            }
            // Runs in both modes, and also when either list was null, over whatever rebuilt holds.
            for (int i = 0; i < rebuilt.size(); i++) {
                PosterSticker item = (PosterSticker) rebuilt.get(i);
                if (item.downloadState == 1) {
                    downloading.add(item);
                }
                // Reset downloaded items whose file is gone
                if (item.posterType == 2) {
                    String filePath = item.localPath;
                    // An empty localPath does not count as missing. A reset item becomes
                    // posterType 1 with progress 0 and state 0, and is persisted on a new thread
                    // through RetryDownloadRunnable.
                    if (!TextUtils.isEmpty(filePath) && !new File(filePath).exists()) {
                        item.posterType = 1;
                        item.progress = 0;
                        item.downloadState = 0;
                        rebuilt.set(i, item);
                        // selectPosition is compared with i + 1; for example, selectPosition 4 is
                        // cleared when index 3 loses its file.
                        if (PosterShopFragment.this.selectPosition == i + 1) {
                            PosterShopFragment.this.selectPosition = -1;
                        }
                        new Thread(new RetryDownloadRunnable(this, item)).start();
                    }
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            // Publishing happens here on the main thread, so the adapter and the observers only
            // see the finished list.
            PosterShopFragment.this.items = rebuilt;
            FreeStickerAdapter stickerAdapter = PosterShopFragment.this.adapter;
            ArrayList list = PosterShopFragment.this.items;
            if (list != null) {
                stickerAdapter.items.clear();
                stickerAdapter.items.addAll(list);
                stickerAdapter.notifyDataSetChanged();
            }
            // Each item still downloading gets a PosterDownloadProgressObserver on the work tagged
            // with its downloadPath, which updates its cell's progress.
            for (Object downloadingItem : downloading) {
                PosterSticker item = (PosterSticker) downloadingItem;
                if (PosterShopFragment.this.workManager == null) {
                    PosterShopFragment.this.workManager = WorkManager.getInstance(PosterShopFragment.this.getActivity());
                }
                if (PosterShopFragment.this.workManager != null) {
                    PosterShopFragment.this.workManager.getWorkInfosByTagLiveData(item.downloadPath).observe(PosterShopFragment.this.getViewLifecycleOwner(), new PosterDownloadProgressObserver(PosterShopFragment.this));
                }
            }
            // Restores the position StaggeredScrollListener last recorded, or 0 after loadGroup.
            PosterShopFragment.this.recyclerView.scrollToPosition(PosterShopFragment.this.scrollPosition);
        }
    }
}
