/*
 * Shows one group of splicing templates in a two-column grid backed by the sticker database, and
 * runs per-item downloads through WorkManager. Its settings travel in the arguments Bundle and are
 * saved back under the same keys, so a recreated fragment keeps the group it last showed.
 * loadSplicingGroup swaps the observed LiveData, and the observer keeps items and the adapter's
 * own list in step, because clicks index into items. A template confirmed on the detail page is
 * returned to the host activity, which then finishes; applied stops dismiss from overwriting that
 * result.
 */
package app.poster.shop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.work.WorkInfo;

import com.bumptech.glide.Glide;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;
import com.fenvaro.lib.photos.download.remote.DownLoadSingleFileWork;
import com.fenvaro.lib.photos.mivarex.activity.ShopDetailActivity;

import java.util.ArrayList;
import java.util.List;

import app.sticker.FreeStickerAdapter;
import app.sticker.dao.StickerViewModel;
import collage.collagemaker.photoeditor.R;

/**
 * Grid of the splicing templates of one group (a picture count). A template opens on its detail
 * page; the download mark downloads it in place. Opened from the editor, the picked template goes
 * back as "splicingPath".
 */
public class SplicingShopFragment extends Fragment implements FreeStickerAdapter.StickerDownloadListener {
    /**
     * 0 picks the white-background layout; any other value picks the black one.
     */
    public int backgroundType;
    public String groupName;
    public boolean fromEditor;
    public int imageSize;
    public String styleType = "default";
    /**
     * Serves as the request code for the detail page and is also passed to it; onActivityResult
     * handles only results that carry it.
     */
    public int requestCode = -1;
    public boolean immersiveStatusBar;
    /**
     * Set once a template has come back from the detail page, so dismiss leaves that result in
     * place.
     */
    public boolean applied;
    /**
     * Position of the template opened last, returned as splicingPosition.
     */
    public int selectPosition;
    public RecyclerView recyclerView;
    public FreeStickerAdapter adapter;
    public LiveData<List<SplicingSticker>> liveData;
    /**
     * The list that clicks index into. It holds the same objects as the adapter's list, so a
     * download state set here also shows in the cell.
     */
    public final ArrayList<SplicingSticker> items = new ArrayList<>();

    /**
     * These keys must match the ones read in onCreate; onSaveInstanceState reuses this method to
     * build the saved state.
     */
    public static SplicingShopFragment newInstance(int backgroundType, String groupName, boolean fromEditor, int imageSize, String styleType, int requestCode, boolean immersiveStatusBar) {
        SplicingShopFragment fragment = new SplicingShopFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("key-background-type", backgroundType);
        bundle.putString("key-group-name", groupName);
        bundle.putBoolean("key_is_from_editor", fromEditor);
        bundle.putInt("shop_image_size", imageSize);
        bundle.putString("shop_style_type", styleType);
        bundle.putInt("shop_request_code", requestCode);
        bundle.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Saved state wins over the arguments, so after recreation the fields are those of the
        // last save, including a group set through loadSplicingGroup. Missing keys default to
        // image size 2 and request code -1.
        Bundle args = savedInstanceState != null ? savedInstanceState : getArguments();
        if (args != null) {
            backgroundType = args.getInt("key-background-type", 0);
            groupName = args.getString("key-group-name");
            fromEditor = args.getBoolean("key_is_from_editor", false);
            imageSize = args.getInt("shop_image_size", 2);
            styleType = args.getString("shop_style_type", styleType);
            requestCode = args.getInt("shop_request_code", -1);
            immersiveStatusBar = args.getBoolean("isImmersiveStatusBar", false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putAll(newInstance(backgroundType, groupName, fromEditor, imageSize, styleType, requestCode, immersiveStatusBar).getArguments());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(backgroundType == 0 ? R.layout.sticker_poster_fragment_shop_layout_white_bg
                : R.layout.sticker_poster_fragment_shop_layout_black_bg, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.poster_shop_recycler);
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adapter = new FreeStickerAdapter(getActivity(), Glide.with(this), items, false);
        adapter.downloadListener = this;
        recyclerView.setAdapter(adapter);
        // The first load keeps the current scroll position.
        loadSplicingGroup(imageSize, groupName, false);
    }

    /** Shows the templates of another group; scrollToTop starts it at its first row. */
    public void loadSplicingGroup(int size, String group, boolean scrollToTop) {
        // Size and group are stored even when nothing loads yet, so onViewCreated loads them
        // later. An empty group returns early and leaves the current list on screen.
        imageSize = size;
        groupName = group;
        if (adapter == null || TextUtils.isEmpty(group)) {
            return;
        }
        if (liveData != null) {
            // Drops the previous group's observer so its late updates can't replace the new list.
            liveData.removeObservers(getViewLifecycleOwner());
        }
        liveData = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication())
                .create(StickerViewModel.class).getSplicingStickersByGroup(group);
        liveData.observe(getViewLifecycleOwner(), list -> {
            if (list == null) {
                return;
            }
            // Both lists are replaced, because the adapter copied its list at construction and
            // doesn't see items.
            items.clear();
            items.addAll(list);
            adapter.items.clear();
            adapter.items.addAll(list);
            adapter.notifyDataSetChanged();
            // Scrolls only when the list is non-empty.
            if (scrollToTop && !list.isEmpty()) {
                recyclerView.scrollToPosition(0);
            }
        });
    }

    @Override
    public void onDownloadClick(int position) {
        SplicingSticker item = items.get(position);
        // Marks the item as downloading right away, before the first work update arrives.
        item.downloadState = 1;
        DownLoadSingleFileWork.enqueueDownload(getActivity(), item).observe(getViewLifecycleOwner(), info -> {
            // downloadState follows the work: 1 with its progress while running, 2 at 100 on
            // success, and back to 0 on failure. Other states leave the item as it is but still
            // refresh the cell.
            if (info.getState() == WorkInfo.State.RUNNING) {
                item.downloadState = 1;
                item.progress = info.getProgress().getInt("key-download-progress", 0);
            } else if (info.getState() == WorkInfo.State.SUCCEEDED) {
                item.downloadState = 2;
                item.progress = 100;
            } else if (info.getState() == WorkInfo.State.FAILED) {
                item.downloadState = 0;
                item.progress = 0;
                Toast.makeText(getActivity(), "Download failed ", Toast.LENGTH_SHORT).show();
            }
            // updateItem ignores a position past the end of the adapter's list.
            adapter.updateItem(item, position);
        });
    }

    @Override
    public void onItemClick(int position) {
        selectPosition = position;
        startActivityForResult(ShopDetailActivity.intent(getActivity(), "splicing", styleType, imageSize, position,
                items.get(position).fileName, requestCode, immersiveStatusBar, fromEditor), requestCode);
    }

    @Override
    public void onActivityResult(int request, int resultCode, Intent data) {
        super.onActivityResult(request, resultCode, data);
        Activity activity = getActivity();
        // Only an OK result with data for this fragment's request code counts, and only while the
        // fragment is still attached.
        if (resultCode == Activity.RESULT_OK && data != null && request == requestCode && activity != null) {
            applied = true;
            Intent result = new Intent();
            // The detail page's key_local_path goes back as splicingPath, together with the
            // position and a splicingClick flag, and then the host activity finishes.
            result.putExtra("splicingPath", data.getStringExtra("key_local_path"));
            result.putExtra("splicingPosition", selectPosition);
            result.putExtra("splicingClick", true);
            activity.setResult(Activity.RESULT_OK, result);
            Toast.makeText(activity, R.string.sticker_shop_is_apply, Toast.LENGTH_SHORT).show();
            activity.finish();
        }
    }

    /** Closes the shop; with select, the template picked before the shop opened goes back. */
    public void dismiss(String selectPath, boolean select) {
        Activity activity = getActivity();
        if (activity != null) {
            // Without select, or after a template was applied, the activity finishes with the
            // result it already has.
            if (!applied && select) {
                activity.setResult(Activity.RESULT_OK, new Intent().putExtra("selectPath", selectPath));
            }
            activity.finish();
        }
    }
}
