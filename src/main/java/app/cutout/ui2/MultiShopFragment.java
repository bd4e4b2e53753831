package app.cutout.ui2;

import android.content.Context;
import android.content.Intent;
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

import app.background2.StencilShopAdapter;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerViewModel;
import app.cutout.CallbackFactory;
import app.cutout.CallbackProvider;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.fenvaro.cutoutbackgroud.activity.ShopDetailActivity;
import com.fenvaro.lib.photos.download.remote.DownLoadMultipleFileWork;

import model.CutoutStencil;
import util.NetworkUtils;

import java.util.ArrayList;

/**
 * Shop page for the cutout stencils of one group. An item click opens the detail screen, and a
 * download click enqueues one WorkManager job per stencil.
 */
public class MultiShopFragment extends Fragment implements View.OnClickListener, StencilShopAdapter.StencilShopListener {

    public StencilShopAdapter adapter; // Adapter hiển thị danh sách shop mask
    public String groupName; // Tên nhóm (GroupName) lấy từ arguments để filter shop
    public RecyclerView recyclerView; // RecyclerView dùng để hiển thị danh sách shop
    public static final int NO_POSITION = 0;
    public ArrayList<CutoutStencil> items = new ArrayList<>(); // Danh sách mask shop được hiển thị
    public ShopSelectionListener listener; // Listener để notify khi người dùng chọn mask
    public int progress = 0; // Biến progress download
    public RequestManager glideManager; // glide manager
    // tên phong cách hiển thị shop mask mặc định là "default" nếu không truyền bên ngoài vào
    public String styleType = "default";
    public DownloadDao downloadManager; // class manage download
    public StickerViewModel viewModel; // viewModel dùng để quản lý thông tin group và danh sách shop mask

    @Override
    public final void v1() {
        // Drops the selection listener, so later item clicks open the detail screen without
        // calling it.
        D = true;
        // set null listener
        this.listener = null;
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
    }


    @Override
    public final void s1(Bundle savedInstanceState) {
        super.s1(savedInstanceState);
    }


    @Override
    public final View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_shop, container, false);
        return rootView;
    }

    // view created()
    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        // lấy các thông tin truyền vào  Fragment này
        Bundle args = getArguments();
        if (args != null) {
            // group name
            this.groupName = args.getString("key_group_name", "");

            // shop request code
            args.getInt("key_shop_request_code", -1);

            // style type
            this.styleType = args.getString("key_shop_style_type", this.styleType);
        }

        // find recycler view
        this.recyclerView = view.findViewById(R.id.shop_recycler);

        // lấy CallbackProvider từ CallbackFactory
        CallbackProvider callbackProvider = CallbackFactory.create();
        if (callbackProvider != null) {
            callbackProvider.getCallback();
        }

        DownloadDatabaseManager downloadDatabaseManager = DownloadDatabaseManager.getInstance(T0());
        // The DAO is taken once per view creation and is not read again by this class.
        this.downloadManager = downloadDatabaseManager.getDownloadDao();

        RequestManager glideRequestManager = Glide.with(this);
        this.glideManager = glideRequestManager;

        // khởi tạo viewModel
        this.viewModel = new ViewModelProvider(
                this,
                ViewModelProvider.AndroidViewModelFactory.Companion.getInstance(T0().getApplication())
        ).get(StickerViewModel.class);

        // set layout manager cho recycler view
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);

        // set adapter
        this.adapter = new StencilShopAdapter(T0(), this.glideManager, this.items);
        this.recyclerView.setAdapter(this.adapter);
        // Set after setAdapter. Item clicks and download clicks from the adapter come back to this
        // fragment.
        this.adapter.listener = this;

        // With no group name nothing is observed and the list stays empty.
        boolean groupNameIsNotEmpty = !TextUtils.isEmpty(this.groupName);
        if (groupNameIsNotEmpty) {
            // Bound to the view lifecycle, so updates stop when the view is destroyed even if the
            // fragment remains.
            this.viewModel.getCutoutStencilsByGroup(this.groupName).observe(getViewLifecycleOwner(), new ShopListObserver(this));
        }

    }

    @Override
    public final void onItemClick(CutoutStencil cutoutStencil) {
        // The listener is notified first. The detail screen opens whether or not a listener is
        // set.
        ShopSelectionListener shopSelectionListener = this.listener;

        if (shopSelectionListener != null) {
            shopSelectionListener.onItemSelected(cutoutStencil);
        }

        Intent intent = new Intent(this.T0(), ShopDetailActivity.class);
        intent.putExtra("shopDetailRequestCode", 1);
        intent.putExtra("shopDetailUri", cutoutStencil.uri);
        intent.putExtra("shopDetailFileName", cutoutStencil.fileName);
        // 0 marks a stencil here, while SingleShopFragment sends 1 for backgrounds.
        intent.putExtra("key_background_type", 0);
        intent.putExtra("key_shop_style_type", this.styleType);
        this.startActivity(intent, null);
    }

    @Override
    public final void onDownloadClick(int position, CutoutStencil cutoutStencil) {
        if (NetworkUtils.isNetworkAvailable(T0())) {
            // Status 1 is set before enqueueing so the row reads as downloading at once. The
            // observer keeps the position, not the item.
            cutoutStencil.downloadStatus = 1;
            DownLoadMultipleFileWork.enqueueDownload(this.T0(), cutoutStencil).observe(getViewLifecycleOwner(), new MultiDownloadObserver2(this, position));
        } else {
            // Without a network only a short toast is shown, and the item's status is left as it
            // was.
            Toast.makeText(this.T0(), R.string.fenvaro_no_network, 0).show();
        }
    }

    // Interface có hành động xử lý click item
    public interface ShopSelectionListener {
        void onItemSelected(CutoutStencil cutoutStencil);
    }

    @Override
    public final void onClick(View view) {}

}
