/*
 * Shows downloadable free stickers in a two-column grid and tracks their download state. Each
 * emission of the view model's free-sticker LiveData keeps the downloading flag of entries that
 * had it and attaches a DownloadProgressObserver to each downloading entry. It also resets entries
 * whose downloaded file has disappeared, saves them on a worker thread and then refills the
 * adapter. Adapter taps arrive in onDownloadClick, which enqueues a work request, and in
 * onItemClick, which opens the detail screen; onActivityResult passes that screen's result on to
 * the hosting activity and finishes it. onCreate has to read the arguments or saved state before
 * onCreateView, because backgroundType picks the layout.
 */
package app.poster.shop;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import collage.collagemaker.photoeditor.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.sticker.FreeStickerAdapter;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerViewModel;
import androidx.work.WorkManager;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.mivarex.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.download.bean.FreeSticker;
import o5.NetworkUtils;

public class FreeShopFragment extends Fragment implements FreeStickerAdapter.StickerDownloadListener {
    /**
     * 0 selects the white layout and 1 the black one; see onCreateView.
     */
    public int backgroundType;
    public DownloadDao repository;
    public WorkManager downloader;
    /**
     * Starts true, is rewritten by ConnectivityReceiver on each connectivity broadcast, and is
     * checked by onDownloadClick before any download.
     */
    public boolean hasNetwork;
    /**
     * -1, the value newInstance always passes, keeps the layout's own background; any other value
     * is applied at the end of onViewCreated.
     */
    public int backgroundColor;
    public String styleType;
    public int requestCode;
    public boolean immersiveStatusBar;
    public boolean showDownloadIcon;
    public FreeStickerAdapter adapter;
    public RecyclerView recyclerView;
    public RequestManager requestManager;
    public LinearLayout backgroundLayout;
    /**
     * Registered with the activity in onViewCreated and unregistered in onDestroyView.
     */
    public ConnectivityReceiver networkReceiver;
    public int imageSize;
    /**
     * First visible grid position. It is recorded when scrolling stops, saved under key_position,
     * and scrolled back to after every list update.
     */
    public int scrollPosition;
    /**
     * Position of the last tapped item, sent back to the activity as freePosition.
     */
    public int resultPosition;
    /**
     * Shared list that adapter positions and DownloadProgressObserver index into; the list
     * observer refills it in place instead of replacing it.
     */
    public ArrayList items;
    public boolean hasResult;
    /**
     * -1 means no selection. The list observer compares it with index + 1, so a stored value of 4
     * refers to list index 3.
     */
    public int selectPosition;
    public boolean selectionCleared;
    public ArrayList pendingItems;
    public int pageOffset;
    public boolean fromEditor;

    /**
     * Defaults that readState overrides when arguments or saved state are present.
     */
    public FreeShopFragment() {
        this.items = new ArrayList<>();
        this.hasResult = false;
        this.selectPosition = -1;
        this.selectionCleared = false;
        // Allocated but never stored.
        new ArrayList<>();
        this.hasNetwork = true;
        this.pendingItems = new ArrayList<>();
        this.pageOffset = 0;
        this.fromEditor = false;
        this.imageSize = 2;
        this.immersiveStatusBar = false;
        this.showDownloadIcon = true;
        this.scrollPosition = 0;
        this.resultPosition = 0;
    }

    /**
     * The background color is always stored as -1 and the download icon as hidden, whatever the
     * caller passes; the other parameters are stored under the keys readState reads.
     */
    public static FreeShopFragment newInstance(int backgroundType, int selectPosition, boolean fromEditor, int imageSize, String styleType, int requestCode, boolean immersiveStatusBar, boolean followSystem) {
        FreeShopFragment fragment = new FreeShopFragment();
        Bundle args = new Bundle();
        args.putInt("key-background-type", backgroundType);
        args.putInt("selectPosition", selectPosition);
        args.putBoolean("key_is_from_editor", fromEditor);
        args.putInt("key_background_color", -1);
        args.putInt("shop_image_size", imageSize);
        args.putString("shop_style_type", styleType);
        args.putInt("shop_request_code", requestCode);
        args.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        args.putBoolean("key_is_show_download_icon", false);
        args.putBoolean("key_is_follow_system", followSystem);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("key-background-type", this.backgroundType);
        outState.putBoolean("key_is_from_editor", this.fromEditor);
        outState.putInt("key_background_color", this.backgroundColor);
        outState.putInt("shop_image_size", this.imageSize);
        outState.putString("shop_style_type", this.styleType);
        outState.putInt("shop_request_code", this.requestCode);
        outState.putBoolean("isImmersiveStatusBar", this.immersiveStatusBar);
        outState.putBoolean("key_is_show_download_icon", this.showDownloadIcon);
        outState.putBoolean("key_is_follow_system", false);
        outState.putInt("key_position", this.scrollPosition);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        this.recyclerView = view.findViewById(R.id.free_shop_recycler);
        this.requestManager = Glide.with(this);
        this.backgroundLayout = view.findViewById(R.id.ll_free_bg);
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recycler, int newState) {
                // State 0 is SCROLL_STATE_IDLE, so the position is taken once per drag or fling,
                // when the list comes to rest.
                if (newState == 0) {
                    RecyclerView.LayoutManager layoutManager = recycler.getLayoutManager();
                    if (layoutManager instanceof GridLayoutManager) {
                        LinearLayoutManager manager = (GridLayoutManager) layoutManager;
                        if (manager != null) {
                            FreeShopFragment.this.scrollPosition = manager.findFirstVisibleItemPosition();
                        }
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView recycler, int dx, int dy) {
            }
        });
        // Two columns; the scroll listener records positions only for a GridLayoutManager, which
        // this is.
        GridLayoutManager gridManager = new GridLayoutManager(this.getActivity(), 2);
        this.recyclerView.setLayoutManager(gridManager);
        FragmentActivity activity = this.getActivity();
        RequestManager manager = this.requestManager;
        ArrayList list = this.items;
        boolean showIcon = this.showDownloadIcon;
        this.adapter = new FreeStickerAdapter(activity, manager, list, showIcon);
        this.recyclerView.setAdapter(this.adapter);
        // Routes the adapter's download and item taps to onDownloadClick and onItemClick.
        this.adapter.downloadListener = this;
        if (this.getActivity() != null) {
            // The observer is tied to the view lifecycle, so it stops with the view and is
            // registered again when the view is recreated.
            StickerViewModel viewModel = (StickerViewModel) ViewModelProvider.AndroidViewModelFactory.Companion.getInstance(this.getActivity().getApplication()).create(StickerViewModel.class);
            viewModel.getFreeStickers().observe(this.getViewLifecycleOwner(), new Observer<List<FreeSticker>>() {
                @Override
                public void onChanged(List<FreeSticker> stickers) {
                    if (stickers != null && FreeShopFragment.this.items != null) {
                        // Keep the selection of items that were selected before the update.
                        ArrayList selectedIds = new ArrayList();
                        Iterator oldIterator = FreeShopFragment.this.items.iterator();

                        while(oldIterator.hasNext()) {
                            FreeSticker oldItem = (FreeSticker)oldIterator.next();
                            // downloadState 1 is the value onDownloadClick sets when it starts a
                            // download; the ids that had it are carried over to the fresh objects
                            // of the new emission.
                            if (oldItem.downloadState == 1) {
                                selectedIds.add(oldItem.id);
                            }
                        }

                        Iterator newIterator = stickers.iterator();

                        while(newIterator.hasNext()) {
                            FreeSticker newItem = (FreeSticker)newIterator.next();
                            if (selectedIds.contains(newItem.id)) {
                                newItem.downloadState = 1;
                            }
                        }

                        // Refilled in place so that progress observers reading this field see the
                        // new objects.
                        FreeShopFragment.this.items.clear();
                        FreeShopFragment.this.items.addAll(stickers);
                        int index = 0;

                        FreeSticker current;
                        for(int count = FreeShopFragment.this.items.size(); index < count; ++index) {
                            current = (FreeSticker)FreeShopFragment.this.items.get(index);
                            boolean selected = current.downloadState == 1;
                            if (selected) {
                                // The downloader field is assigned only after this observer is
                                // registered, so it is fetched here if an emission comes first.
                                if (FreeShopFragment.this.downloader == null) {
                                    FreeShopFragment.this.downloader = WorkManager.getInstance(FreeShopFragment.this.getActivity());
                                }

                                if (FreeShopFragment.this.downloader != null) {
                                    // Work is looked up by tag, using the item's downloadPath, and
                                    // its progress goes to a DownloadProgressObserver until the
                                    // view is destroyed.
                                    FreeShopFragment.this.downloader.getWorkInfosByTagLiveData(current.downloadPath).observe(FreeShopFragment.this.getViewLifecycleOwner(), new DownloadProgressObserver(FreeShopFragment.this));
                                }
                            }

                            int status = current.freeType;
                            // freeType 2 with a local path marks a downloaded item; only these
                            // items are checked against the file system.
                            if (status == 2 && !TextUtils.isEmpty(current.localPath)) {
                                String path = current.localPath;
                                if (!(new File(path)).exists()) {
                                    // The downloaded file is gone, so the item goes back to "not downloaded".
                                    current.freeType = 1;
                                    current.progress = 0;
                                    current.downloadState = 0;
                                    FreeShopFragment.this.items.set(index, current);
                                    // Example: with selectPosition 4, resetting the item at index
                                    // 3 clears the selection and sets selectionCleared.
                                    if (FreeShopFragment.this.selectPosition == index + 1) {
                                        FreeShopFragment.this.selectionCleared = true;
                                        FreeShopFragment.this.selectPosition = -1;
                                    }

                                    // The database write runs on a new thread so the main thread
                                    // does not wait for it; a null repository skips the write.
                                    Thread thread = new Thread(new ItemSaveTask(FreeShopFragment.this, current));
                                    thread.start();
                                }
                            }
                        }

                        FreeStickerAdapter stickerAdapter = FreeShopFragment.this.adapter;
                        ArrayList currentItems = FreeShopFragment.this.items;
                        // An empty update also clears the adapter, so it never shows stale items.
                        if (currentItems != null) {
                            stickerAdapter.items.clear();
                            stickerAdapter.items.addAll(currentItems);
                            stickerAdapter.notifyDataSetChanged();
                        }
                        // Returns to the position recorded by the scroll listener or restored from
                        // saved state.
                        FreeShopFragment.this.recyclerView.scrollToPosition(FreeShopFragment.this.scrollPosition);
                    }

                }
            });
        }

        // Repository used by the save tasks; the WorkManager is fetched here even if the list
        // observer has already fetched it.
        this.repository = DownloadDatabaseManager.getInstance(this.getActivity()).getDownloadDao();
        this.downloader = WorkManager.getInstance(this.getActivity());
        if (this.getActivity() != null) {
            this.networkReceiver = new ConnectivityReceiver();
            IntentFilter filter = new IntentFilter();
            // This is the action ConnectivityReceiver matches, so its onReceive acts only on
            // connectivity changes.
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            this.getActivity().registerReceiver(this.networkReceiver, filter);
        }

        if (this.backgroundColor != -1 && this.backgroundLayout != null) {
            this.backgroundLayout.setBackgroundColor(this.backgroundColor);
        }

    }

    /**
     * Missing keys fall back to fixed defaults, except showDownloadIcon and scrollPosition, which
     * keep their current values; a null bundle changes nothing.
     */
    public final void readState(Bundle bundle) {
        if (bundle != null) {
            this.backgroundType = bundle.getInt("key-background-type", 0);
            this.selectPosition = bundle.getInt("selectPosition", -1);
            this.fromEditor = bundle.getBoolean("key_is_from_editor", true);
            this.backgroundColor = bundle.getInt("key_background_color", -1);
            this.imageSize = bundle.getInt("shop_image_size", 2);
            this.styleType = bundle.getString("shop_style_type", "default");
            this.requestCode = bundle.getInt("shop_request_code", -1);
            this.immersiveStatusBar = bundle.getBoolean("isImmersiveStatusBar", false);
            this.showDownloadIcon = bundle.getBoolean("key_is_show_download_icon", this.showDownloadIcon);
            this.scrollPosition = bundle.getInt("key_position", this.scrollPosition);
        }

    }

    @Override
    public final void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        // -1 is Activity.RESULT_OK. Only results for this fragment's own request code that carry
        // data are handled.
        if (resultCode == -1 && data != null && request == this.requestCode) {
            // Path of the file the detail screen produced; it may be null and is passed on as is.
            String path = data.getStringExtra("key_local_path");
            if (this.getActivity() != null) {
                // Without an activity the result is dropped and hasResult stays false.
                this.hasResult = true;
                Intent result = new Intent();
                result.putExtra("freePath", path);
                result.putExtra("freePosition", this.resultPosition);
                // The hosting activity hands the path and the tapped position to its own caller
                // and then closes.
                this.getActivity().setResult(-1, result);
                Toast.makeText(this.getActivity().getApplication(), this.getActivity().getResources().getString(R.string.sticker_shop_is_apply), Toast.LENGTH_SHORT).show();
                this.getActivity().finish();
            }
        }

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The update flag is read but not used here.
        context.getSharedPreferences(context.getPackageName(), 0).getBoolean("needUpdate", false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restoring, the style comes from NetworkUtils.themeStyle rather than the saved
        // bundle and may reset backgroundType; a fresh instance uses only its arguments.
        if (savedInstanceState != null) {
            this.readState(savedInstanceState);
            String style = NetworkUtils.themeStyle;
            this.styleType = style;
            if (style == "white") {
                this.backgroundType = 0;
            } else if (style == "default") {
                this.backgroundType = 1;
            }
        } else {
            Bundle arguments = this.getArguments();
            this.readState(arguments);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Types 0 and 1 choose the white or black layout; any other value inflates no view.
        int type = this.backgroundType;
        return type == 0 ? inflater.inflate(R.layout.sticker_free_fragment_shop_layout_white_bg, container, false) : (type == 1 ? inflater.inflate(R.layout.sticker_free_fragment_shop_layout_black_bg, container, false) : null);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated; it is skipped when no receiver was created
        // or the activity is gone.
        if (this.networkReceiver != null && this.getActivity() != null) {
            this.getActivity().unregisterReceiver(this.networkReceiver);
        }

    }

    /** Downloads the background at position; its cell follows the work. */
    @Override
    public final void onDownloadClick(int position) {
        // Without network only a toast is shown, and the item is left untouched.
        if (!this.hasNetwork) {
            Toast.makeText(getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
            return;
        }
        FreeSticker item = (FreeSticker) this.items.get(position);
        // Marked before enqueueing so the next list emission carries the flag over and attaches a
        // progress observer.
        item.downloadState = 1;
        // The returned LiveData is observed with the tapped position until the view is destroyed.
        DownLoadSingleFileWork.enqueueDownload(getActivity(), item).observe(getViewLifecycleOwner(), new ItemDownloadObserver(this, position));
    }

    /** Opens the background's detail page, which downloads it and hands it on. */
    @Override
    public final void onItemClick(int position) {
        // Stored first so onActivityResult can report which item was applied.
        this.resultPosition = position;
        // The detail screen is started with this fragment's requestCode, the value
        // onActivityResult checks.
        startActivityForResult(ShopDetailActivity.intent(getActivity(), "free", styleType, 2, position,
                ((FreeSticker) this.items.get(position)).fileName, requestCode, immersiveStatusBar, fromEditor), requestCode);
    }

    /**
     * Inner class so it can update the fragment's hasNetwork; a lost connection also shows a
     * toast.
     */
    public final class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            String action;
            action = intent.getAction();
            switch (action) {
                case android.net.ConnectivityManager.CONNECTIVITY_ACTION:
                    hasNetwork = NetworkUtils.isNetworkAvailable(context);
                    if (!hasNetwork) {
                        Toast.makeText(getActivity(), R.string.fenvaro_no_network, Toast.LENGTH_SHORT).show();
                    }
                    break;
            }

        }
    }
}
