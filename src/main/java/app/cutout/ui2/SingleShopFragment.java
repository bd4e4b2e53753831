package app.cutout.ui2;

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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import app.background2.BackgroundShopAdapter;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerViewModel;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;

import model.BackgroundItem;
import util.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Shop page for the backgrounds of one group. It works like MultiShopFragment, but it also takes
 * its listener from the host context.
 */
public class SingleShopFragment extends Fragment implements View.OnClickListener, BackgroundShopAdapter.BackgroundShopListener {

    public BackgroundShopAdapter adapter; // Adapter hiển thị danh sách shop background
    public String groupName;              // Tên nhóm của group lấy từ arguments
    public RecyclerView recyclerView;     // RecyclerView dùng để hiển thị danh sách các background
    public static final int NO_POSITION = 0;
    public ArrayList<BackgroundItem> items = new ArrayList<>(); // Danh sách background sẽ hiển thị
    public ShopItemListener listener;     // Listener bắt sự kiện khi người dùng chọn một background item
    public int progress = 0;              // Biến tiến trình khi download
    public RequestManager glideManager;   // Glide manager dùng để load hình ảnh background
    public String styleType = "default";  // Kiểu hiển thị shop background
    public DownloadDao downloadManager;   // Class quản lý việc tải (download) background
    public StickerViewModel viewModel;    // ViewModel dùng để quản lý group và danh sách background shop

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The host becomes the listener only if it implements ShopItemListener. Otherwise clicks
        // skip the callback.
        if (context instanceof ShopItemListener) {
            this.listener = (ShopItemListener) context;
        }
    }

    @Override
    public final void s1(Bundle savedInstanceState) {
        super.s1(savedInstanceState);
    }

    // init view
    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        return rootView;
    }

    // view created
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Bundle args = getArguments();
        if (args != null) {
            // lấy tên group truyền vào Fragment này
            this.groupName = args.getString("key_group_name", "");
            args.getInt("key_shop_request_code", -1);
            // lấy status type truyền vào
            this.styleType = args.getString("key_shop_style_type", this.styleType);
        }

        // find recycle view
        this.recyclerView         = view.findViewById(R.id.shop_recycler);

        // khởi tạo lớp quản lý download và lưu vào biến downloadManager
        DownloadDatabaseManager _downloadDrivenManeger = DownloadDatabaseManager.getInstance(this.T0());
        // PrepareDownloadsTask's runnables read this field. They skip the database write while it
        // is null.
        this.downloadManager      = _downloadDrivenManeger.getDownloadDao();

        // lấy glide manager
        RequestManager _glideManger = Glide.with(this);
        this.glideManager         = _glideManger;

        // khởi tạo viewModel
        this.viewModel = new ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.Companion.getInstance(T0().getApplication())
        ).get(StickerViewModel.class);

        // set $layoutManager for recycler view
        StaggeredGridLayoutManager _layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        this.recyclerView.setLayoutManager(_layoutManager);

        // set adapter cho recyclerView
        BackgroundShopAdapter _adapter = new BackgroundShopAdapter(T0(), this.glideManager, this.items);
        this.adapter = _adapter;
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.listener = this;

        // fetch  dữ liệu background shop nếu như có truyền group vào
        boolean isGroupNameEmpty = !TextUtils.isEmpty(this.groupName);
        if (isGroupNameEmpty) {
            this.viewModel.getCutoutBackgroundsByGroup(this.groupName).observe(getViewLifecycleOwner(), new BackgroundListObserver(this));
        }
    }


    // ----------------------------------------------------------------------------------------
    public final class PrepareDownloadsTask extends AsyncTask<List<BackgroundItem>, Void, List<BackgroundItem>> {
        /**
         * Runs on a worker thread. It resets items with uploadStatus 2 whose file is missing or
         * whose path is empty, then reorders the fragment's list so that selected items come
         * first.
         */
        @Override
        public final List<BackgroundItem> doInBackground(List<BackgroundItem>... list) {

            // Only the first list passed to execute is read.
            List<BackgroundItem> list2 = list[0];

            // iterate list
            for (int i = 0; i < list2.size(); ++i) {
                BackgroundItem backgroundItem = list2.get(i);
                // Items in any other uploadStatus are not checked against the file system.
                boolean containsDownloadStatus = backgroundItem.uploadStatus == 2;
                if (containsDownloadStatus) {
                    // True when a path is set, despite the variable name.
                    boolean itemOwnerIsEmpty = !TextUtils.isEmpty(backgroundItem.path);
                    if (itemOwnerIsEmpty) {
                        // convert string $stickerPath to file
                        File sourceFile = new File(backgroundItem.path);
                        if (!sourceFile.exists()) {
                            // nếu file không tồn tại thì update lại backgroundItem cho lưu nháp CSDL
                            backgroundItem.uploadStatus = 1;
                            backgroundItem.downloadProgress = 0;
                            backgroundItem.downloadStatus = 0;
                            // Each reset item is written back on a new thread of its own, one
                            // thread per item.
                            FileRetryRunnable runnable = new FileRetryRunnable(SingleShopFragment.this, backgroundItem);
                            new Thread(runnable).start();
                        }
                    } else {
                        backgroundItem.uploadStatus = 1;
                        backgroundItem.downloadProgress = 0;
                        backgroundItem.downloadStatus = 0;
                        EmptyPathRetryRunnable runnable = new EmptyPathRetryRunnable(SingleShopFragment.this, backgroundItem);
                        new Thread(runnable).start();
                    }
                }
            }

            boolean itemIsNotNull = SingleShopFragment.this.items != null;
            if (itemIsNotNull) {
                // Example: A(selected), B, C(selected), D becomes C, A, B, D, because selected
                // items are reversed and unselected items keep their order.
                ArrayList<BackgroundItem> _UnselectedList = new ArrayList<>();
                ArrayList<BackgroundItem> _selectedList = new ArrayList<>();

                // Kiểm tra toàn bộ danh sách xem item nào được chọn đưa vào _selectedList và không được chọn đưa vào _UnselectedList
                for (BackgroundItem item : list2) {
                    if (item.selected) {
                        _selectedList.add(item);
                    } else {
                        _UnselectedList.add(item);
                    }
                }

                // đảo ngược list chọn
                Collections.reverse(_selectedList);

                // xóa hết toàn bộ item
                SingleShopFragment.this.items.clear();
                // đẩy vào trước đã chọn để đảm bảo item được chọn sẽ được hiển thị đầu tiên
                SingleShopFragment.this.items.addAll(_selectedList);
                SingleShopFragment.this.items.addAll(_UnselectedList);
            }

            // onPostExecute reads the fragment's items, not this return value.
            return null;
        }

        @Override
        public final void onPostExecute(List<BackgroundItem> list) {
            // trước tiên gọi default
            super.onPostExecute(list);

            // Runs on the main thread and copies the reordered list into the adapter's own list.
            BackgroundShopAdapter backgroundShopAdapter = SingleShopFragment.this.adapter;
            ArrayList<BackgroundItem> _list = SingleShopFragment.this.items;
            if (_list != null) {
                int listSize = _list.size();
                // An empty list leaves the adapter's current contents in place.
                if (listSize > 0) {
                    backgroundShopAdapter.items.clear();
                    backgroundShopAdapter.items.addAll(_list);
                    backgroundShopAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    // khi bấm vào download item
    @Override
    public final void onDownloadClick(int position, BackgroundItem backgroundItem) {
        if (NetworkUtils.isNetworkAvailable(this.T0())) {
            // đặt trạng thái item = 1 rồi queue và observer tiến trình tải
            backgroundItem.downloadStatus = 1;
            SingleDownloadObserver observer = new SingleDownloadObserver(this, position);
            DownLoadSingleFileWork.enqueueDownload(this.T0(), backgroundItem).observe(getViewLifecycleOwner(), observer);
        } else {
            // Without a network only a short toast is shown, and the item's status is unchanged.
            Toast.makeText(this.T0(), R.string.fenvaro_no_network, 0).show();
        }
    }

    // khi ấm vào bg item
    @Override
    public final void onItemClick(BackgroundItem backgroundItem) {
        ShopItemListener shopItemListener = this.listener;
        // The listener is notified first. The detail screen opens whether or not a listener is
        // set.
        if (shopItemListener != null) {
            shopItemListener.onItemSelected(backgroundItem);
        }

        Intent intent = new Intent(T0(), ShopDetailActivity.class);
        intent.putExtra("shopDetailRequestCode", 1);
        intent.putExtra("shopDetailUri", backgroundItem.uri);
        intent.putExtra("shopDetailFileName", backgroundItem.fileName);
        // 1 marks a background here, while MultiShopFragment sends 0 for stencils.
        intent.putExtra("key_background_type", 1);
        intent.putExtra("key_shop_style_type", this.styleType);
        this.startActivity(intent, null);
    }


    @Override
    public final void onClick(View view) {}

    // Interface xử lý khi chọn một background item
    public interface ShopItemListener {
        void onItemSelected(BackgroundItem backgroundItem);
    }

}
