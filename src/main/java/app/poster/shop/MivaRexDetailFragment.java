/*
 * Fragment for one sticker's detail screen: onCreate reads the launch arguments, and onViewCreated
 * binds the views and starts watching the sticker's data. Poster and splicing stickers are watched
 * as a single row queried by fileName; free stickers are watched as a whole list. The update
 * methods take the delivered record, show its thumbnail and pass its downloaded flag to
 * updateDownloadView. That method switches between the download button and the progress view,
 * which doubles as the apply button. A tap on download enqueues a background download through
 * startDownload, and a tap on apply runs applySticker. applySticker either returns the local file
 * path to the calling activity or opens the gallery selector.
 */
package app.poster.shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.room.RoomSQLiteQuery;

import config.ConfigHolder;
import cutout.CutoutHelper;
import androidx.work.WorkManager;
import com.fenvaro.lib.photos.download.DownloadPaths;
import app.imageload.AppConfig;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.PosterStickerQuery;
import app.sticker.dao.SplicingStickerQuery;
import app.sticker.dao.StickerDaoImpl;
import app.sticker.dao.StickerViewModel;
import com.fenvaro.lib.photos.download.bean.DownloadItem;
import com.fenvaro.lib.photos.download.bean.FreeSticker;
import com.fenvaro.lib.photos.download.bean.PosterSticker;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;
import o5.NetworkUtils;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.cutoutbackgroud.view.DownLoadProgressView;
import com.fenvaro.cutoutbackgroud.view.DrawableCenterTextView;
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher;

import java.util.ArrayList;

/**
 * @Desc 特效详情Fragment
 */
public class MivaRexDetailFragment extends Fragment implements View.OnClickListener {
	/**
	 * Each list passed to updateItemList is appended here and never cleared; the selected item is
	 * taken from the incoming list, not from this one.
	 */
	ArrayList<FreeSticker> frees = new ArrayList<>();
	ArrayList<PosterSticker> posterItems = new ArrayList<>();
	private ArrayList<SplicingSticker> splicingItems = new ArrayList<>();
	/**
	 * The current record for each editor type; onClick and applySticker read only the one matching
	 * editorType, and each stays null until its update method runs.
	 */
	PosterSticker posterSticker;
	SplicingSticker splicingSticker;
	FreeSticker freeSticker;
	private AppCompatImageView detailImage, closeButton;
	DownLoadProgressView progressView;
	private DrawableCenterTextView downloadButton;
	private ConstraintLayout mainLayout;
	private CutoutHelper galleryCallback;
	/**
	 * Index into the free sticker list; it stays -1 only when there are no arguments, since
	 * onCreate falls back to 0.
	 */
	int selectedPosition = -1;
	private String fileName;
	/**
	 * Written by ConnectivityReceiver on each connectivity broadcast; the download click asks
	 * NetworkUtils directly instead of reading it.
	 */
	private boolean networkAvailable = true;
	private ConnectivityReceiver connectivityReceiver;
	/**
	 * Shown as "N%" in the progress view when a download starts, e.g. 0 gives "0%".
	 */
	int downloadPercent = 0;
	/**
	 * Set by startDownload; while true, both buttons ignore taps and updateDownloadView leaves the
	 * views alone.
	 */
	boolean downloading = false;
	/** Set by a download's success, whose row can reach the observers after it: applySticker waits for the row. */
	boolean applyPending = false;
	/**
	 * Chooses among "poster", "splicing" and "free"; onCreate can replace it with null, and then
	 * no branch in this class matches.
	 */
	private String editorType = "free";
	/**
	 * "default" and "white" pick a background colour; any other value keeps the layout's own
	 * background.
	 */
	private String styleType = "default";
	public String shopTitle;
	/**
	 * Passed as both bounds to the gallery selector for non-free types.
	 */
	private int imageSize = 0;
	private String applyText = "";
	private int requestCode = -1;
	/**
	 * When false, the root layout is set to fit system windows.
	 */
	private boolean immersiveStatusBar = false;
	/**
	 * When true, applying hands the file path back to the caller instead of opening the gallery.
	 */
	private boolean fromEditor = false;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle arguments = getArguments();
		// Without arguments, every field keeps its initial value.
		if (null != arguments) {
			//背景样式
			int backgroundType = arguments.getInt("key-background-type", 0);
			// Defaults to 0 here, unlike the field's -1.
			selectedPosition = arguments.getInt("shop_select_position", 0);

			String title = arguments.getString("groupName");
			// Bundle arguments 图片路径
			String imagePath = arguments.getString("shop_image_path");
			// 编辑类型
			editorType = arguments.getString("shop_editor_type");
			// A missing key yields null, which matches neither background branch in onViewCreated.
			styleType = arguments.getString("shop_style_type");
			// 图片宽高
			imageSize = arguments.getInt("shop_image_size", 2);
			// 请求码
			requestCode = arguments.getInt("shop_request_code", -1);
			immersiveStatusBar = arguments.getBoolean("isImmersiveStatusBar", false);
			//fileName
			fileName = arguments.getString("shop_file_name");
			fromEditor = arguments.getBoolean("key_is_from_editor", fromEditor);
		}
	}

	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
	                         @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sticker_fragment_shop_detail, container, false);
		return view;
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		detailImage = view.findViewById(R.id.shop_detail_image);
		closeButton = view.findViewById(R.id.shop_detail_close);
		progressView = view.findViewById(R.id.shop_detail_download_progress);
		downloadButton = view.findViewById(R.id.shop_detail_download);
		mainLayout = view.findViewById(R.id.shop_detail_main);
		// Applies the system window insets as padding only when the caller does not draw under the
		// status bar.
		if (!immersiveStatusBar) {
			mainLayout.setFitsSystemWindows(true);
		}
		closeButton.setOnClickListener(this);
		progressView.setOnClickListener(this);
		downloadButton.setOnClickListener(this);
		if ("default".equals(styleType)) {
			mainLayout.setBackgroundColor(getResources()
					.getColor(R.color.sticker_shop_detail_default_bg_color));
		} else if ("white".equals(styleType)) {
			mainLayout.setBackgroundColor(getResources()
					.getColor(R.color.sticker_shop_detail_white_bg_color));
		}
		// All data setup needs an attached activity; when detached, the screen keeps its empty
		// views.
		if (getActivity() != null) {
			DownloadDatabaseManager instance = DownloadDatabaseManager.getInstance(getActivity());
			instance.getDownloadDao();
			WorkManager.getInstance(getActivity());
			if (getActivity() != null) {
				// Registered here and unregistered in onDestroyView, so the receiver lives as long
				// as the view.
				connectivityReceiver = new ConnectivityReceiver();
				IntentFilter intentFilter = new IntentFilter();
				intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				getActivity().registerReceiver(connectivityReceiver, intentFilter);
			}

			ConfigHolder config = AppConfig.getConfigHolder();
			// A null config leaves galleryCallback null, and then applySticker always falls back
			// to showing the download button.
			if (null != config) {
				galleryCallback = config.getCutoutHelper();
			}
			applyText = getResources().getString(R.string.fenvaro_apply);
			if ("poster".equals(editorType)) {
				StickerViewModel stickerViewModel = ViewModelProvider.AndroidViewModelFactory
						.getInstance(getActivity().getApplication()).create(StickerViewModel.class);
				StickerDaoImpl stickerDao = (StickerDaoImpl) stickerViewModel.getDatabase();
				// Takes a pooled query with one bind slot for the fileName.
				RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
						"SELECT * FROM PosterSticker WHERE fileName = ?", 1);
				// Binding null makes the condition "fileName = NULL", which SQL never matches, so
				// no row is delivered.
				if (this.fileName == null) {
					query.bindNull(1);
				} else {
					query.bindString(1, this.fileName);
				}
				// Room re-runs the query each time the PosterSticker table is invalidated, so
				// every write re-delivers the row; observing with the view's lifecycle stops
				// delivery after onDestroyView.
				stickerDao.database.getInvalidationTracker().createLiveData(new String[]{"PosterSticker"}, false,
						new PosterStickerQuery(stickerDao, query)).observe(getViewLifecycleOwner()
						, new SelectedItemObserver(this));
			} else if ("splicing".equals(editorType)) {
				StickerViewModel stickerViewModel = ViewModelProvider.AndroidViewModelFactory
						.getInstance(getActivity().getApplication()).create(StickerViewModel.class);
				StickerDaoImpl stickerDao = (StickerDaoImpl) stickerViewModel.getDatabase();
				RoomSQLiteQuery query = RoomSQLiteQuery.acquire(
						"SELECT * FROM SplicingSticker WHERE fileName = ?", 1);
				if (this.fileName == null) {
					query.bindNull(1);
				} else {
					query.bindString(1, this.fileName);
				}
				// Same mechanism as the poster branch, but tracking the SplicingSticker table.
				stickerDao.database.getInvalidationTracker().createLiveData(new String[]{"SplicingSticker"}, false,
						new SplicingStickerQuery(stickerDao, query)).observe(getViewLifecycleOwner()
						, new DetailInfoObserver(this));
			} else if ("free".equals(editorType)) {
				StickerViewModel stickerViewModel = ViewModelProvider.AndroidViewModelFactory
						.getInstance(getActivity().getApplication()).create(StickerViewModel.class);
				// Free stickers come as a whole list; updateItemList picks the entry at
				// selectedPosition.
				stickerViewModel.getFreeStickers().observe(getViewLifecycleOwner()
						, new ItemListObserver(this));
			}
		}
	}

	@Override
	public void onAttach(@NonNull Context context) {
		super.onAttach(context);
		SharedPreferences preferences = context.getSharedPreferences(
				context.getPackageName(), Context.MODE_PRIVATE);
		preferences.getBoolean("needUpdate", false);
	}

	/**
	 * 加载详情图片，地址为空时不加载
	 *
	 * @param imageUrl
	 */
	private void loadDetailImage(String imageUrl) {
		// A null or empty URL leaves whatever image is already shown; Glide shows the placeholder
		// while it loads.
		if (!TextUtils.isEmpty(imageUrl)) {
			Glide.with(this).load(imageUrl)
					.placeholder(R.drawable.ic_no_date)
					.into(detailImage);
		}
	}

	/**
	 * Package-level static bridge to the private loader, usable from other classes in this
	 * package.
	 */
	static void loadImage(MivaRexDetailFragment fragment, String imageUrl) {
		fragment.loadDetailImage(imageUrl);
	}

	/**
	 * Static bridge to the instance method of the same name.
	 */
	static void updateDownloadView(MivaRexDetailFragment fragment, boolean isDownloaded) {
		fragment.updateDownloadView(isDownloaded);
	}

	/**
	 * poster item 更新界面，展示拿到的数据
	 *
	 * @param posterItem
	 */
	public void updateSelectedItem(PosterSticker posterItem) {
		posterSticker = posterItem;
		if (null != posterSticker) {
			String imgUrl = posterSticker.thumbPath;
			loadDetailImage(imgUrl);
			updateDownloadView(posterSticker.downloaded);
		}
	}

	/**
	 * splicing item 更新界面，展示拿到的数据
	 *
	 * @param splicingItem
	 */
	public void updateDetailItem(SplicingSticker splicingItem) {
		splicingSticker = splicingItem;
		if (null != splicingSticker) {
			String img = splicingSticker.thumbPath;
			loadDetailImage(img);
			updateDownloadView(splicingSticker.downloaded);
		}
	}

	/**
	 * 更新界面，展示拿到的数据
	 *
	 * @param frees
	 */
	public void updateItemList(ArrayList<FreeSticker> frees) {
		// The list is appended before the emptiness check, so an empty list adds nothing and
		// changes no view.
		this.frees.addAll(frees);
		if (!frees.isEmpty()) {
			// Indexes the incoming list, e.g. selectedPosition 3 needs at least four items,
			// otherwise get throws.
			freeSticker = frees.get(selectedPosition);
			String img = freeSticker.thumbPath;
			loadDetailImage(img);
			updateDownloadView(freeSticker.downloaded);
		}
	}

	/**
	 * 根据状态更新下载按钮和进度条
	 *
	 * @param isDownloaded
	 */
	public void updateDownloadView(boolean isDownloaded) {
		// During a download the views stay as onClick left them.
		if (!downloading) {
			// Downloaded: the progress view is shown full at 100 with the apply text. Not
			// downloaded: the download button is shown and the progress view is reset to 0 and
			// hidden.
			if (isDownloaded) {
				downloadButton.setVisibility(View.GONE);
				progressView.setProgress(100);
				progressView.setText(applyText);
				progressView.setBackground(getResources().getDrawable(R.drawable.sticker_download_ripple));
				progressView.setVisibility(View.VISIBLE);
			} else {
				downloadButton.setVisibility(View.VISIBLE);
				progressView.setVisibility(View.GONE);
				progressView.setProgress(0);
				progressView.setBackground(getResources().getDrawable(R.drawable.sticker_download_ripple));
				progressView.setText(applyText);
			}
		}
		// Runs even while downloading, so the first delivery that reports the file as downloaded,
		// after a download succeeded, applies the sticker once.
		if (isDownloaded && applyPending)
			applySticker();
	}

	/**
	 * 应用贴纸
	 */
	void applySticker() {
		// An unknown editorType leaves isDownloaded false, which ends in the fallback branch
		// below.
		boolean isDownloaded = false;
		String localPath = "";
		if ("poster".equals(editorType)) {
			isDownloaded = posterSticker.downloaded;
			localPath = posterSticker.localPath;
		} else if ("free".equals(editorType)) {
			isDownloaded = freeSticker.downloaded;
			localPath = freeSticker.localPath;
		} else if ("splicing".equals(editorType)) {
			isDownloaded = splicingSticker.downloaded;
			localPath = splicingSticker.localPath;
		}
		// A pending apply waits here until a later row reports the file as downloaded.
		if (applyPending && !isDownloaded)
			return;
		// Cleared before acting, so one pending apply runs at most once.
		applyPending = false;
		// With no helper, no activity or no file, the screen reverts to the download button.
		if (this.galleryCallback == null || this.getActivity() == null || !isDownloaded) {
			progressView.setVisibility(View.GONE);
			downloadButton.setVisibility(View.VISIBLE);
			return;
		}
		// Returns the path as RESULT_OK data and closes the screen.
		if (fromEditor) {
			Intent data = new Intent();
			data.putExtra("key_local_path", localPath);
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		} else {
			// free 类型固定选择 2 到 9 张图片
			if ("free".equals(editorType)) {
				SimpleGalleryLauncher.openSelector(this.getActivity(), requestCode, 2, 9);
			} else {
				// Uses imageSize as both bounds, e.g. 2 passes 2 and 2.
				SimpleGalleryLauncher.openSelector(this.getActivity(), requestCode, imageSize, imageSize);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.shop_detail_download) {
			// A running download blocks a second enqueue.
			if (downloading)
				return;
			// Connectivity is checked before any view changes, so an offline tap only shows the
			// toast.
			if (NetworkUtils.isNetworkAvailable(getActivity())) {
				progressView.setVisibility(View.VISIBLE);
				downloadButton.setVisibility(View.GONE);
				progressView.setText(downloadPercent + "%");
				// If the current record is still null, the progress view stays visible and no
				// download starts.
				if (getActivity() != null) {
					if ("poster".equals(editorType)) {
						if (posterSticker != null)
							startDownload(posterSticker.downloadState, posterSticker);
					} else if ("splicing".equals(editorType)) {
						if (splicingSticker != null)
							startDownload(splicingSticker.downloadState, splicingSticker);
					} else if ("free".equals(editorType)) {
						if (freeSticker != null)
							startDownload(freeSticker.downloadState, freeSticker);
					}
				}
			} else {
				Toast.makeText(getActivity(), R.string.fenvaro_no_network,
						Toast.LENGTH_SHORT).show();
			}
		} else if (id == R.id.shop_detail_close) {
			if (getActivity() != null)
				getActivity().finish();
		} else if (id == R.id.shop_detail_download_progress) {
			if (downloading)
				return;
			// Taps that isValidClick(500L) rejects are dropped.
			if (!NetworkUtils.isValidClick(500L))
				return;
			applySticker();
		}
	}

	/**
	 * 开始下载，状态为 1 时只提示正在下载
	 *
	 * @param itemState
	 * @param item
	 */
	private void startDownload(int itemState, DownloadItem item) {
		// Any state other than 1 sets downloading before enqueueing; the work's LiveData is
		// observed only while the view exists.
		if (itemState != 1) {
			downloading = true;
			if (null != item) {
				DownLoadSingleFileWork.enqueueDownload(getActivity(), item)
						.observe(getViewLifecycleOwner(), new DownloadStateObserver(this));
			}
		} else {
			Toast.makeText(getActivity(), "Downloading!", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Pairs with the registration in onViewCreated.
		if (connectivityReceiver != null) {
			if (getActivity() != null)
				getActivity().unregisterReceiver(connectivityReceiver);
		}
	}

	/**
	 * 网络连接监听的广播接收者
	 */
	private class ConnectivityReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter registers only CONNECTIVITY_ACTION, so the single case handles every
			// broadcast this receiver gets.
			switch (intent.getAction()) {
				case ConnectivityManager.CONNECTIVITY_ACTION: {
					// Refreshes the flag on every change, but shows a toast only when the
					// connection is lost.
					networkAvailable = NetworkUtils.isNetworkAvailable(context);
					if (!networkAvailable)
						Toast.makeText(getActivity(), R.string.fenvaro_no_network,
								Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
	}

}
