/*
 * Detail screen for one sticker group, named by groupName from the fragment arguments, that shows
 * the group's title, size and preview images, downloads the group through WorkManager and then
 * lets the user apply it. onAttach obtains the WorkManager and registers a connectivity receiver,
 * onCreate reads the arguments, onCreateView picks the layout from them, and onViewCreated binds
 * the views and starts observing both the group's database record and the work tagged with
 * groupName. The fields downloadState and lastProgress are shared with WorkObserver,
 * ProgressUpdater and NetworkReceiver, which switch the screen between download button, progress
 * view and use button. The use button either hands the group name back to the calling activity or,
 * inside StickerShowActivity, starts a photo pick whose result in onActivityResult opens the
 * editor with the group as its effect.
 */
package app.poster.shop;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import app.drawable.AspectRatioImageTarget;
import app.cutout.ui2.ActionObserver;
import app.imageload.AppConfig;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import app.sticker.dao.StickerViewModel;

import posterlistener.PosterListener;

import collage.collagemaker.photoeditor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.fenvaro.lib.photos.download.remote.DownLoadStickerWork;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.mivarex.activity.StickerShowActivity;
import com.fenvaro.cutoutbackgroud.view.DownLoadProgressView;
import com.fenvaro.lib.photos.download.DownloadPaths;
import androidx.lifecycle.Observer;
import androidx.work.WorkManager;
import app.localization.LocalizedNames;
import com.fenvaro.photos.gallery.simple.SimpleGalleryLauncher;

import cutout.CutoutHelper;


import config.ConfigHolder;



import o5.NetworkUtils;


import java.util.ArrayList;

import com.fenvaro.lib.photos.download.bean.StickerGroup;

/**
 * One onClick handles the close, download and use buttons, telling them apart by view id.
 */
public class StickerDetailFragment2 extends Fragment implements View.OnClickListener {
    /**
     * Layout choice: 0 selects the white-background layout and 1 the black one; onCreate
     * overwrites it from the arguments before onCreateView reads it.
     */
    public int backgroundType = 0;

    /**
     * Registered in onAttach and unregistered in onDestroy.
     */
    public NetworkReceiver networkReceiver;

    /**
     * Set in onAttach; used to observe and cancel the work tagged with groupName.
     */
    public WorkManager repository;
    
    /**
     * Set only when the hosting context implements PosterListener; stays null otherwise, and the
     * close button then does nothing.
     */
    public PosterListener hostListener;

    public AppCompatTextView useButton;
    public AppCompatTextView downloadButton;
    /**
     * Shown in place of downloadButton while a download is requested or running; ProgressUpdater
     * writes its progress and percentage text.
     */
    public DownLoadProgressView progressView;

    /**
     * Serves as the database lookup key, the WorkManager tag, and the value handed back to the
     * caller or the editor.
     */
    public String groupName;

    public static final int DEFAULT_STATE = 0;
    // 0 idle, 1 requested, 2 downloading, 3 failed or cancelled, 4 completed
    public int downloadState = DEFAULT_STATE;
    /**
     * Highest percentage shown so far; WorkObserver posts an update only when a new value exceeds
     * it, and failure or loss of network resets it to 0.
     */
    public int lastProgress = 0;

    /**
     * Packs the parameters into the arguments Bundle; onCreate reads the same keys back, so the
     * key strings in both places must stay equal.
     */
    public static StickerDetailFragment2 newInstance(int backgroundType,
                                                     String groupName, boolean isFromEditor, boolean isImmersive) {
        StickerDetailFragment2 fragment = new StickerDetailFragment2();
        Bundle b = new Bundle();

        b.putInt("key-background-type", backgroundType);
        b.putString("key-group-name", groupName);
        b.putBoolean("key_is_from_editor", isFromEditor);
        b.putBoolean("isImmersiveStatusBar", isImmersive);
        fragment.setArguments(b);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Any backgroundType other than 0 or 1 leaves view null, so no view exists and
        // onViewCreated is not called.
        if (backgroundType == 0) {
            view = inflater.inflate(R.layout.sticker_fragment_detail_layout_white_bg, container, false);
        } else if (backgroundType == 1) {
            view = inflater.inflate(R.layout.sticker_fragment_detail_layout_black_bg, container, false);
        }
        if (view != null) {
            view.setOnClickListener(this);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Only a warning: the screen still loads, and the download click checks the network again.
        if (!isNetworkAvailable()) {
            Toast.makeText(view.getContext(), R.string.sticker_network_tips, Toast.LENGTH_SHORT).show();
        }
        final AppCompatTextView title = view.findViewById(R.id.sticker_detail_title);
        final AppCompatTextView introduction = view.findViewById(R.id.sticker_detail_introduction);
        final ImageView display = view.findViewById(R.id.sticker_group_display);
        final ImageView model = view.findViewById(R.id.sticker_group_model);

        AppCompatImageView close = view.findViewById(R.id.sticker_detail_close);

        downloadButton = view.findViewById(R.id.sticker_detail_download);
        downloadButton.setOnClickListener(this);
        progressView = view.findViewById(R.id.sticker_detail_download_progress);
        close.setOnClickListener(this);

        useButton = view.findViewById(R.id.sticker_detail_use);
        useButton.setOnClickListener(this);

        // Without a context only the raw group name becomes the title and no images load.
        Context context = getContext();
        if (context != null) {
            RequestBuilder<Drawable> glide = Glide.with(context).asDrawable();
            if (context instanceof PosterListener) {
                hostListener = (PosterListener) context;
            }
            // Fills LocalizedNames.nameMap, which the title lookup below reads.
            LocalizedNames.init(context, false);

            // The cast requires the DAO to be a StickerDaoImpl, otherwise a ClassCastException is
            // thrown; the LiveData is bound to the view lifecycle, so its updates stop once the
            // view is destroyed and each stored change re-runs onChanged.
            DownloadDao dao = DownloadDatabaseManager.getInstance(context).getDownloadDao();
            ((StickerDaoImpl) dao).getStickerGroupLiveDataByFileName(groupName).observe(getViewLifecycleOwner(),
                    new Observer<StickerGroup>() {
                        @Override
                        public void onChanged(StickerGroup group) {
                            // A null group leaves the inflated views as they are.
                            if (group != null) {
                                String groupNameRes = null;
                                if (groupName != null) {
                                    // A string found under groupName in this lookup takes priority
                                    // over group.enName.
                                    groupNameRes = (String) LocalizedNames.nameMap.get(groupName);
                                }
                                if (groupNameRes != null) {
                                    title.setText(groupNameRes);
                                } else {
                                    title.setText(group.enName);
                                }
                                // The group's stickerSize fills the format argument of the
                                // introduction string.
                                introduction.setText(getString(R.string.sticker_detail_introduction,
                                        group.stickerSize));
                                String itemUrl = group.displayImg;
                                if (itemUrl != null) {
                                    // displayImg is a path joined onto DownloadPaths.backupUrl()
                                    // to form the full address loaded into the display view.
                                    RequestBuilder<Drawable> request =
                                            glide.load(DownloadPaths.backupUrl() + itemUrl);
                                    request.into(new AspectRatioImageTarget(display));
                                }
                                String modelUrl = group.modelImg;
                                if (modelUrl != null) {
                                    RequestBuilder<Drawable> request =
                                            glide.load(DownloadPaths.backupUrl() + modelUrl);
                                    request.into(new AspectRatioImageTarget(model));
                                }
                            }
                        }
                    });
        } else {
            title.setText(groupName);
        }
        Activity activity = getActivity();
        if (activity != null) {
            // Observes the group's record a second time through StickerViewModel, passing changes
            // to ActionObserver with argument 2; the factory's create builds a new view model here
            // instead of fetching one from a ViewModelStore.
            ViewModelProvider.AndroidViewModelFactory.Companion.getInstance(activity.getApplication())
                    .create(StickerViewModel.class).getStickerGroupByFileName(groupName).observe(getViewLifecycleOwner(), new ActionObserver(this, 2));
        }
        //监听是否存在下载任务
        if (repository != null) {
            // Attaches to work already queued or running for this group, so a screen opened during
            // a download shows its progress.
            repository.getWorkInfosByTagLiveData(groupName).observe(getViewLifecycleOwner(), new WorkObserver(this));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before onCreateView, so backgroundType is set in time to choose the layout; a
        // missing key falls back to 0, the white layout.
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            backgroundType = bundle.getInt("key-background-type", 0);
            groupName = bundle.getString("key-group-name");
            bundle.getBoolean("key_is_from_editor");
            bundle.getBoolean("isImmersiveStatusBar");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // onAttach runs before onCreate and onViewCreated, so the repository null checks there
        // pass once the fragment is attached.
        repository = WorkManager.getInstance(context);
        networkReceiver = new NetworkReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // From here until onDestroy the receiver reacts to every connectivity change, even while
        // no view exists.
        context.registerReceiver(networkReceiver, filter);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        Context context = getContext();
        if (context != null) {
            // Pairs with the registration done in onAttach.
            context.unregisterReceiver(networkReceiver);
        }
    }


    /**
     * Reports whether an active network exists and is available; a missing ConnectivityManager
     * counts as no network.
     */
    public final boolean isNetworkAvailable() {
        Context context = getContext();
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager)
                    context.getApplicationContext()
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) return false;
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        }
        // without a context the network is treated as available
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        // Close only notifies the host; this fragment does not remove itself.
        if (v.getId() == R.id.sticker_detail_close) {
            if (hostListener != null) {
                hostListener.onShopBack();
            }
        } else if (v.getId() == R.id.sticker_detail_download) {
            // Returns early when isValidClick(500L) rejects the click.
            if (!NetworkUtils.isValidClick(500L)) {
                return;
            }

            Context context = getContext();
            if (context != null) {
                if (isNetworkAvailable()) {
                    // Only states 0 (idle) and 3 (failed or cancelled) start a download, so taps
                    // in states 1, 2 or 4 do nothing.
                    if (downloadState == DEFAULT_STATE || downloadState == 3) {
                        // State 1 marks the request as started from this screen, which the FAILED
                        // branch of WorkObserver requires before it restores the button.
                        downloadState = 1;
                        downloadButton.setVisibility(View.GONE);
                        progressView.setVisibility(View.VISIBLE);
                        progressView.setText(0 + "%");
                        // The observer registered below follows the work list tagged with
                        // groupName.
                        DownLoadStickerWork.enqueueStickerDownload(context, groupName);
                        if (repository != null) {
                            // Adds another WorkObserver on the tag's LiveData next to the one
                            // registered in onViewCreated.
                            repository.getWorkInfosByTagLiveData(groupName)
                                    .observe(getViewLifecycleOwner(), new WorkObserver(this));
                        }
                    }
                } else {
                    Toast.makeText(context, R.string.sticker_network_tips, Toast.LENGTH_SHORT).show();
                }
            }
        } else if (v.getId() == R.id.sticker_detail_use) {
            if (!NetworkUtils.isValidClick(500L)) {
                return;
            }
            Activity activity = getActivity();
            if (activity != null) {
                // Inside StickerShowActivity the cutout helper picks a photo, given this fragment
                // and request code 1; a returned selection is handled in onActivityResult.
                if (activity instanceof StickerShowActivity) {
                    ConfigHolder holder = AppConfig.getConfigHolder();
                    if (holder != null) {
                        CutoutHelper cutoutHelper = holder.getCutoutHelper();
                        if (cutoutHelper != null) {
                            FragmentActivity managerRef = getActivity();
                            if (managerRef != null) {
                                cutoutHelper.pickImage(managerRef, this, 1);
                            }
                        }
                    }
                } else {
                    // Anywhere else the group name goes back to the calling activity under
                    // key-group-name and that activity finishes.
                    Intent data = new Intent();
                    data.putExtra("key-group-name", groupName);
                    activity.setResult(Activity.RESULT_OK, data);
                    activity.finish();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // requestCode is not checked, so any successful result with data is read as a photo
        // selection.
        if (resultCode == Activity.RESULT_OK && data != null) {
            ConfigHolder holder = AppConfig.getConfigHolder();
            if (holder != null) {
                CutoutHelper cutoutHelper = holder.getCutoutHelper();
                if (cutoutHelper != null) {
                    FragmentActivity managerRef = getActivity();
                    if (managerRef != null) {
                        String effectKey = groupName;
                        ArrayList<Uri> list = SimpleGalleryLauncher.getSelectedUris(data);
                        // Only the first selected Uri is edited; an empty selection launches
                        // nothing.
                        if (!list.isEmpty()) {
                            Uri uri = list.get(0);
                            PhotoEditorLauncher.Builder builder = new PhotoEditorLauncher.Builder(managerRef);
                            builder.singleUri = uri;
                            // groupName is handed to the editor as its effectKey.
                            builder.effectKey = effectKey;
                            builder.immersiveStatusBar = true;
                            builder.newMultiple = true;
                            builder.directEdit = true;
                            builder.editorType = "single";
                            builder.build().launch();
                        }
                    }
                }
            }
        }
    }

    /**
     * Inner class so it can read groupName, repository and the views of its fragment.
     */
    public final class NetworkReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, ConnectivityManager.CONNECTIVITY_ACTION)) {
                // Only a loss of network acts; when the network returns nothing restarts, and the
                // user taps download again from state 3.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    // cancel the group's download work
                    repository.cancelAllWorkByTag(groupName);
                    // State 3 makes WorkObserver drop later RUNNING reports and lets the download
                    // button start again.
                    downloadState = 3;
                    lastProgress = 0;
                    // Views are null-checked because the receiver is registered from onAttach,
                    // before onViewCreated assigns them.
                    if (progressView != null) {
                        progressView.setVisibility(View.GONE);
                        progressView.setProgress(0);
                    }
                    if (downloadButton != null) {
                        downloadButton.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }
}
