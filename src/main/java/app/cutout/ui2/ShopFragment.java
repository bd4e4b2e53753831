/*
 * Lists downloadable cutout stencils and backgrounds in a two-column staggered grid and starts
 * their downloads. The view setup wires a StencilShopMixedAdapter over mergedItems, sets this
 * fragment as its listener, and observes both item lists from StickerViewModel. On a background
 * thread, ShopLoadTask checks that items marked downloaded (status 2) still have their files and
 * resets those that do not. It then keeps only selected items and merges them into a shuffled list
 * whose order is cached in CutoutConfigHolder.cachedItems. Item taps open ShopDetailActivity, and
 * download taps start file downloads whose observers receive the adapter position.
 */
package app.cutout.ui2;

import android.app.Application;
import android.content.Context;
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

import app.background2.StencilShopMixedAdapter;
import app.cutout.CallbackFactory;
import app.cutout.CallbackProvider;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerViewModel;

import app.shop.entry.DownloadEntry;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import app.shop.cache.CutoutConfigHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.network.NetworkUtils;

import app.shop.model.BackgroundItem;
import app.shop.model.CutoutStencil;

public class ShopFragment extends Fragment implements View.OnClickListener, StencilShopMixedAdapter.StencilShopMixedListener {

    /**
     * DAO from DownloadDatabaseManager, set during view setup.
     */
    public DownloadDao taskManager;
    public com.bumptech.glide.o_2 glideManager;

    public StencilShopMixedAdapter adapter;

    /**
     * Entries shown in the grid: one DownloadEntry per selected stencil (type 0) or background
     * (type 1), rebuilt by ShopLoadTask.
     */
    public ArrayList mergedItems = new ArrayList();
    /**
     * Selected stencils only, refilled by ShopLoadTask from templateList.
     */
    public ArrayList templateItems = new ArrayList();
    /**
     * Selected backgrounds only, refilled by ShopLoadTask from backgroundList.
     */
    public ArrayList backgroundItems = new ArrayList();

    /**
     * Full stencil and background lists that ShopLoadTask scans; the stale-file reset changes
     * these items in place.
     */
    public List<CutoutStencil> templateList = new ArrayList();
    public List<BackgroundItem> backgroundList = new ArrayList();

    /**
     * Passed on to ShopDetailActivity as shopDetailRequestCode; -1 when the argument is absent.
     */
    public int shopRequestCode;
    public int columnCount = 0;
    public int pageCount = 0;

    /**
     * Style passed on to ShopDetailActivity; stays default unless key_shop_style_type is given.
     */
    public String styleType = "default";
    public RecyclerView recyclerView;
    public StickerViewModel viewModel;

    /**
     * Told about each tapped stencil or background before the detail screen opens; cleared in v1.
     */
    public ShopSelectionListener selectionListener;

    public interface ShopSelectionListener {
        void onTemplateSelected(CutoutStencil item);
        void onBackgroundSelected(BackgroundItem item);
    }

    @Override
    public final void r1(Context context) {
        super.r1(context);
    }

    @Override
    public final void s1(Bundle savedInstanceState) {
        super.s1(savedInstanceState);
    }

    @Override
    public final View u1(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_shop, container, false);
    }


    @Override
    public final void G1(View view, Bundle savedInstanceState) {
        // Reads the shop request code and style type from the Bundle in g when present.
        Bundle arguments = this.g;
        if (arguments != null) {
            String groupName = arguments.getString("key_group_name", "");

            this.shopRequestCode = arguments.getInt("key_shop_request_code", -1);

            this.styleType = arguments.getString("key_shop_style_type", this.styleType);

            int interceptSize = arguments.getInt("key_intercept_Size", 10);
        }

        this.recyclerView = (RecyclerView) view.findViewById(R.id.shop_recycler);

        DownloadDatabaseManager db = DownloadDatabaseManager.getInstance(T0());

        this.taskManager = db.getDownloadDao();

        CallbackProvider provider = CallbackFactory.create();
        if (provider != null) {
            provider.getCallback();
        }

        this.glideManager = com.bumptech.glide.c_2.g(this);

        Application application = T0().getApplication();

        androidx.lifecycle.h0_2.a_2 factory = androidx.lifecycle.h0_2.a_2.a_3.a(application);

        androidx.lifecycle.h0_2 provider2 = new androidx.lifecycle.h0_2(this, factory);

        this.viewModel = provider2.a(StickerViewModel.class);

        // Two vertical staggered columns; the adapter starts on mergedItems and reports taps back
        // through this fragment as its listener.
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);

        this.recyclerView.setLayoutManager(layoutManager);

        this.adapter = new StencilShopMixedAdapter(T0(), glideManager, mergedItems);

        this.recyclerView.setAdapter(this.adapter);

        this.adapter.listener = this;

        // StencilObserver and BackgroundObserver receive later changes to the stored stencils and
        // backgrounds.
        this.viewModel.getAllCutoutStencils().d(f1(), new StencilObserver(this));

        this.viewModel.getAllCutoutBackgrounds().d(f1(), new BackgroundObserver(this));
    }

    @Override
    public final void v1() {
        this.D = true;
        // Clears selectionListener so later selections reach no listener.
        this.selectionListener = null;
    }

    @Override
    public final void onClick(View view) {
    }

    @Override
    public final void onItemClick(DownloadEntry item) {
        // Type 0 entries carry a stencil and type 1 a background. Either way the listener is told
        // first, then ShopDetailActivity opens with the item's uri and file name,
        // key_background_type equal to the entry type, the request code and the style. Other
        // types, and type 0 entries without a stencil, do nothing.
        if (item.type == 0) {
            CutoutStencil template = item.stencil;
            if (template != null) {
                if (this.selectionListener != null) {
                    this.selectionListener.onTemplateSelected(template);
                }

                Intent intent1 = new Intent(T0(), ShopDetailActivity.class);
                intent1.putExtra("shopDetailRequestCode", this.shopRequestCode);
                intent1.putExtra("shopDetailUri", template.uri);
                intent1.putExtra("shopDetailFileName", template.fileName);
                intent1.putExtra("key_background_type", 0);
                intent1.putExtra("key_shop_style_type", this.styleType);
                U1(intent1, null);

            }
        } else if (item.type == 1) {
            BackgroundItem background = item.background;

            if (this.selectionListener != null) {
                this.selectionListener.onBackgroundSelected(background);
            }

            Intent intent1 = new Intent(T0(), ShopDetailActivity.class);
            intent1.putExtra("shopDetailRequestCode", this.shopRequestCode);
            intent1.putExtra("shopDetailUri", background.uri);
            intent1.putExtra("shopDetailFileName", background.fileName);
            intent1.putExtra("key_background_type", 1);
            intent1.putExtra("key_shop_style_type", this.styleType);
            U1(intent1, null);
        }
    }

    @Override
    public final void onDownloadClick(DownloadEntry item, int position) {
        // Without a network connection, only a short toast is shown and no item changes.
        if (NetworkUtils.isNetworkAvailable(T0())) {
            if (item.type == 0) {
                CutoutStencil template = item.stencil;

                if (template != null) {
                    template.step = 1;

                    // The stencil uses the multi-file download work and the background the
                    // single-file one; both observers receive this fragment and the tapped
                    // position.
                    DownLoadMultipleFileWork.i(T0(), template).d(f1(), new MultiDownloadStateObserver(this, position));
                }


            } else if (item.type == 1) {
                BackgroundItem background = item.background;

                if (background != null) {
                    background.step = 1;
                    DownLoadSingleFileWork.i(T0(), background).d(f1(), new DownloadStateObserver(this, position));
                }
            }

        } else {
            // Toast length 0 is Toast.LENGTH_SHORT.
            Toast.makeText(T0(), R.string.fenvaro_no_network, 0).show();
        }
    }

    /**
     * Runs the stale-file check and list merge off the main thread, then hands mergedItems to the
     * adapter in onPostExecute on the main thread.
     */
    public final class ShopLoadTask extends AsyncTask {

        @Override
        public final Object doInBackground(Object[] params) {
            List[] objects = (List[]) params;

            List<CutoutStencil> templates = templateList;

            // Downloaded stencils whose files are gone are marked as not downloaded again
            for (int i = 0; i < templates.size(); ++i) {
                CutoutStencil template = templates.get(i);

                if (template.status == 2) {
                    // A status-2 stencil with any empty path is reset to status 1, progress 0 and
                    // step 0. Each non-empty path is passed to c_2.g, and the reset stencil goes
                    // to MultiTaskUpdateRunnable on a new thread.
                    if (TextUtils.isEmpty(template.previewPath) ||
                            TextUtils.isEmpty(template.maskPath) ||
                            TextUtils.isEmpty(template.dataPath)) {

                        template.status = 1;
                        template.progress = 0;
                        template.step = 0;

                        if (!TextUtils.isEmpty(template.previewPath)) {
                            androidx.appcompat.widget.c_2.g(template.previewPath);
                        }

                        if (!TextUtils.isEmpty(template.maskPath)) {
                            androidx.appcompat.widget.c_2.g(template.maskPath);
                        }

                        if (!TextUtils.isEmpty(template.dataPath)) {
                            androidx.appcompat.widget.c_2.g(template.dataPath);
                        }

                        (new Thread(new MultiTaskUpdateRunnable(ShopFragment.this, template))).start();

                    } else {

                        // All three paths are non-empty here, so each File is built from a set
                        // path.
                        File[] fileSet = new File[]{new File(template.previewPath), new File(template.maskPath), new File(template.dataPath)
                        };

                        // Only a missing file triggers the reset. Once reset, any file that is
                        // missing or zero bytes is deleted and its path cleared, while files with
                        // content keep their paths. Example: a zero-byte preview, a missing mask
                        // and a present data file leave preview and mask paths empty and keep the
                        // data path. A zero-byte file with the other two present triggers no
                        // reset.
                        if (!fileSet[0].exists() || !fileSet[1].exists() || !fileSet[2].exists()) {

                            template.status = 1;
                            template.progress = 0;
                            template.step = 0;

                            if (!fileSet[0].exists() || fileSet[0].length() == 0L) {
                                fileSet[0].delete();
                                template.previewPath = "";
                            }

                            if (!fileSet[1].exists() || fileSet[1].length() == 0L) {
                                fileSet[1].delete();
                                template.maskPath = "";
                            }

                            if (!fileSet[2].exists() || fileSet[2].length() == 0L) {
                                fileSet[2].delete();
                                template.dataPath = "";
                            }

                            (new Thread(new MultiTaskNotifyRunnable(ShopFragment.this, template))).start();
                        }
                    }
                }
            }

            List<BackgroundItem> backgrounds = backgroundList;

            for (int i = 0; i < backgrounds.size(); ++i) {
                BackgroundItem background = backgrounds.get(i);

                // Backgrounds get the same check with one path. An empty uri is reset and handed
                // to TaskNotifyRunnable, and a uri whose file is gone is reset and handed to
                // BackgroundItemRunnable, each on its own thread.
                if (background.status == 2) {
                    if (TextUtils.isEmpty(background.uri)) {

                        background.status = 1;
                        background.progress = 0;
                        background.step = 0;

                        (new Thread(new TaskNotifyRunnable(ShopFragment.this, background))).start();

                    } else {

                        File file = new File(background.uri);

                        if (!file.exists()) {

                            background.status = 1;
                            background.progress = 0;
                            background.step = 0;

                            (new Thread(new BackgroundItemRunnable(ShopFragment.this, background))).start();
                        }
                    }
                }
            }
            // Only selected items go on to the grid; unselected ones are left out of templateItems
            // and backgroundItems.
            if (templateItems != null && templates != null) {
                List<CutoutStencil> templateList = new ArrayList<>();
                for (CutoutStencil template : templates) {
                    if (template.selected) {
                        templateList.add(template);
                    }
                }
                templateItems.clear();
                templateItems.addAll(templateList);
            }

            if (backgroundItems != null && backgrounds != null) {
                List<BackgroundItem> backgroundList = new ArrayList<>();
                for (BackgroundItem background : backgrounds) {
                    if (background.selected) {
                        backgroundList.add(background);
                    }
                }
                backgroundItems.clear();
                backgroundItems.addAll(backgroundList);
            }
            // Cleared before the cache check, so both branches start from an empty list.
            mergedItems.clear();
            ArrayList cachedList = CutoutConfigHolder.cachedItems;
            // Counts are compared and every cached entry must hold a currently selected item
            // before the cached entries are reused as they are.
            int templateCount = templateItems.size();
            int backgroundCount = backgroundItems.size();
            // Reuse the cached order while it still covers every selected item
            if (cachedList != null && cachedList.size() > 0 && (templateCount + backgroundCount) == cachedList.size()
                    && cacheMatchesSelection(cachedList)) {
                mergedItems.addAll(cachedList);
            } else {
                // The rebuild adds stencils (type 0) before backgrounds (type 1), but the shuffle
                // alone decides the final order.
                if (templateItems.size() > 0) {
                    for (int i = 0; i < templateItems.size(); i++) {
                        if (i < templateItems.size()) {
                            DownloadEntry item = new DownloadEntry();
                            item.stencil = (CutoutStencil) templateItems.get(i);
                            item.type = 0;
                            mergedItems.add(item);
                        }
                    }
                }

                for (int i = 0; i < backgroundItems.size(); i++) {
                    if (i < backgroundItems.size()) {
                        DownloadEntry item = new DownloadEntry();
                        item.background = (BackgroundItem) backgroundItems.get(i);
                        item.type = 1;
                        mergedItems.add(item);
                    }
                }

                // The shuffled order is kept in the static CutoutConfigHolder.cachedItems. The
                // same order then returns until the selected items change.
                Collections.shuffle(mergedItems);
                // The static cache is replaced, not appended to, so it matches the latest built
                // list.
                CutoutConfigHolder.cachedItems.clear();
                CutoutConfigHolder.cachedItems.addAll(mergedItems);
            }

            return null;
        }

        /**
         * Returns false at the first cached entry whose item is not in the selected lists; type 0
         * entries are looked up among stencils and all other types among backgrounds. Lookup uses
         * contains, so it depends on the items' equals.
         */
        private boolean cacheMatchesSelection(ArrayList cachedList) {
            for (Object entry : cachedList) {
                DownloadEntry cached = (DownloadEntry) entry;
                boolean present = cached.type == 0
                        ? templateItems.contains(cached.stencil)
                        : backgroundItems.contains(cached.background);
                if (!present) {
                    return false;
                }
            }
            return true;
        }

        @Override
        public final void onPostExecute(Object result) {
            super.onPostExecute(result);

            StencilShopMixedAdapter shopAdapter = adapter;
            ArrayList items = mergedItems;
            if (items != null && items.size() > 0) {
                shopAdapter.items.clear();
                shopAdapter.items.addAll(items);
                shopAdapter.notifyItems();
            }
        }


    }

}
