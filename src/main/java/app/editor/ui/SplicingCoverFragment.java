/*
 * Shows a horizontal strip of splicing covers inside the photo editor and keeps the chosen cover
 * in step with the editor activity. onCreate reads the start position, path and image count from
 * the arguments and builds the group name. onViewCreated wires the views and the adapter, then
 * observes the sticker records for that group. Each emission refreshes photoList and starts a
 * BuildItemsTask, which pairs records with the editor's splicing images off the main thread and
 * then picks and applies the selection on it. The panel slides by translating mainLayout, and a
 * shop screen can return a new path through onActivityResult.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.SplicingAdapter;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.StickerDaoImpl;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerViewModel;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity.PageState;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.mivarex.activity.SplicingShopActivity;

import callback.EditorCallback2;
import container.ArrayHolder;
import model.ResourceItem;
import com.fenvaro.lib.photos.download.bean.SplicingSticker;
import splicing.SplicingImage;
import splicing.SplicingItem;
import state.EditorState;
import widget.EditorWidget;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SplicingCoverFragment extends Fragment implements View.OnClickListener, SplicingAdapter.ItemClickListener {

    public RecyclerView recyclerView;
    public EditorCallback2 editorCallback;

    public RelativeLayout mainLayout;

    public LinearLayout panelLayout;

    public AppCompatImageView shopButton;

    public AppCompatImageView dragButton;

    public SplicingAdapter adapter;
    /**
     * Holds SplicingItem entries; an index here is the adapter position used by selectPosition,
     * findPositionByPath and selectItem, and the list is only rebuilt in
     * BuildItemsTask.onPostExecute.
     */
    public ArrayList items = new ArrayList();
    /**
     * -1 means nothing is selected, which is also what findPositionByPath returns when no item
     * matches.
     */
    public int selectPosition = -1;
    public DownloadDao downloadManager;
    public EditorState<SplicingImage> itemSource;
    /**
     * Latest records from the observer; the order matters, because BuildItemsTask pairs record i
     * with slot i of itemSource.
     */
    public ArrayList<SplicingSticker> photoList = new ArrayList<>();
    public String selectPath;
    public String groupName;
    /**
     * Set when a downloaded file has vanished or the shop changed the selection; onPostExecute
     * clears it after applying selectPath, and while it is set onResume skips its cleanup.
     */
    public boolean needsReload = false;
    /**
     * Set when the shop returns only a current path, so the next build applies it.
     */
    public boolean pendingSelect = false;
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    /**
     * Stays -1 unless the white style sets it; it is only painted when the style is not DEFAULT.
     */
    public int backgroundColor = -1;
    public ValueAnimator panelAnimator;
    /**
     * True while mainLayout sits at translation 0; the drag button's selected state always shows
     * the inverse.
     */
    public boolean panelVisible = true;
    public PanelHandler panelHandler;

    /**
     * Only an Arabic default locale sets this, which makes selectItem scroll to one item before
     * the selection.
     */
    public boolean isRtl = false;
    /**
     * Previous selection; onPostExecute compares it with the new one to decide whether the cover
     * must be applied again.
     */
    public int lastPosition = 0;
    /**
     * Comes from the arguments and feeds both the group name and the first-load delay in
     * onPostExecute.
     */
    public int imageSize;
    public boolean initialLoad = true;
    /**
     * Forces onPostExecute to apply the selection even when the position did not change.
     */
    public boolean splicingClicked = false;
    public boolean immersiveStatusBar = false;
    public IController editorController;


    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // The controller is only set when the host activity implements IController; otherwise the
        // default style is kept and no editor callback is found later.
        if (activity instanceof IController) {
            editorController = (IController) activity;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            initialLoad = true;
            selectPosition = arguments.getInt("layoutSelectPosition");
            boolean initLoad = arguments.getBoolean("layoutInitLoad");
            selectPath = arguments.getString("initSelectPath");
            int deviceLevel = arguments.getInt("deviceLevel");
            immersiveStatusBar = arguments.getBoolean("isImmersiveStatusBar", false);
            if (initLoad) {
                splicingClicked = true;
            }
            // Starting with lastPosition equal to selectPosition means the first build applies a
            // cover only if the found position differs or layoutInitLoad set splicingClicked.
            lastPosition = selectPosition;
            imageSize = arguments.getInt("splicingImageSize");

            // For example imageSize 4 gives "splicingCollage4"; the same name selects the observed
            // records and is passed to the shop.
            groupName = "splicingCollage" + imageSize;
        }
        if (editorController != null) {
            typeStyle = editorController.getTypeStyle();
        }

        // Only the white style gives the panel its own background colour.
        if (typeStyle == IController.TypeStyle.WHITE) {
            int primary_color = getResources().getColor(R.color.editor_white_mode_color);
            backgroundColor = getResources().getColor(R.color.editor_white);
        } else {
            int primary_color = getResources().getColor(R.color.editor_colorPrimary);
        }
        // The language code is trimmed and compared with "ar" to decide the right-to-left scroll
        // behaviour.
        if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().trim().equals("ar")) {
            this.isRtl = true;
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.editor_fragment_splicing_cover, container, false);
        return root;
    }

    @Override
    public final void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        shopButton = view.findViewById(R.id.editor_splicing_shop);
        recyclerView = view.findViewById(R.id.editor_splicing_recycler);

        shopButton.setOnClickListener(this);
        mainLayout=view.findViewById(R.id.splicing_main);
        panelLayout = view.findViewById(R.id.ll_splicing_bg);
        dragButton = view.findViewById(R.id.iv_splicing_drag);
        dragButton.setOnClickListener(this);

        RelativeLayout rl_cover_top = view.findViewById(R.id.rl_splicing_cover_top);
        // Created with the view and cleared in onDestroyView, so its delayed messages never
        // outlive the view.
        panelHandler = new PanelHandler(this);
        requireContext();
        // Orientation 0 is horizontal, unreversed, which gives the single scrolling row of covers.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), 0, false);

        recyclerView.setLayoutManager(linearLayoutManager);

        if (editorController != null) {
            editorCallback = editorController.getEditorCallback();
            // The callback is cast to PageState to reach the activity's splicing images; without a
            // controller itemSource stays null and every build yields no items.
            itemSource = ((PageState) editorCallback).this$0.splicingImages;
        }
        adapter = new SplicingAdapter(getActivity(), items);
        recyclerView.setAdapter(adapter);
        adapter.listener = this;
        downloadManager = DownloadDatabaseManager.getInstance(getActivity()).getDownloadDao();
        // The observer is bound to the view lifecycle, so it stops with the view; each change
        // replaces photoList and starts a fresh build.
        androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class).getSplicingStickersByGroup(groupName).observe(getViewLifecycleOwner(), new Observer<List<SplicingSticker>>() {
            @Override
            public void onChanged(List<SplicingSticker> splicingStickers) {
                if (splicingStickers != null && photoList != null) {
                    photoList.clear();
                    photoList.addAll(splicingStickers);
                    for (int i = 0; i < photoList.size(); i++) {
                        SplicingSticker sticker = photoList.get(i);
                        String path = sticker.localPath;
                        // A finished download whose file is gone goes back to the waiting state
                        if (sticker.downloadState == 2 && !TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (!file.exists()) {
                                needsReload = true;
                                sticker.downloadState = 1;
                                sticker.showProgress = 0;
                                sticker.progress = 0;
                                photoList.set(i, sticker);
                            }
                        }
                    }

                    // The task copies photoList when it is constructed here, so later emissions
                    // cannot alter a build that is already running.
                    new BuildItemsTask().execute();
                }
            }
        });
        // Any style other than DEFAULT uses the light panel colours and the white drag icon.
        if (typeStyle != IController.TypeStyle.DEFAULT) {
            panelLayout.setBackgroundColor(backgroundColor);
            shopButton.setColorFilter(getResources().getColor(R.color.editor_white_mode_free_bg_color));
            dragButton.setImageResource(R.drawable.editor_drag_white);
        } else {
            dragButton.setImageResource(R.drawable.editor_drag_default);
        }
        // Not selected matches panelVisible being true at start.
        dragButton.setSelected(false);
    }

    /**
     * Pushes the stored selectPosition into the adapter as both current and last selection, then
     * applies that item's image with the given path; nothing is applied while the editor widget is
     * busy or when the path is empty.
     */
    public final void applySelectedPath(String path) {
        if (editorCallback != null) {
            if (selectPosition != -1) {
                adapter.selectedPosition = selectPosition;
                adapter.lastSelectedPosition = selectPosition;
                adapter.notifyDataSetChanged();
                // The bounds check guards against a selection left over from an older, longer
                // list.
                if (items != null && selectPosition < items.size()) {
                    SplicingImage imageSource = (SplicingImage) ((SplicingItem) items.get(selectPosition)).image;
                    if (!TextUtils.isEmpty(path) && imageSource != null) {
                        PhotoEditorActivity activity = ((PageState) editorCallback).this$0;
                        EditorWidget editorWidget = activity.editorWidget;
                        if (editorWidget != null && !editorWidget.busy) {
                            PhotoEditorActivity.applySplicingImage(activity, imageSource, path, selectPosition, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * Scans items in order and returns the first item whose resource path equals the given path,
     * so duplicates resolve to the lowest index; a null or empty path always gives -1.
     */
    public final int findPositionByPath(String path) {
        for (int i = 0; i < items.size(); i++) {
            ResourceItem sticker = ((SplicingItem) items.get(i)).resource;
            if (!TextUtils.isEmpty(path) && path.equals(sticker.localPath)) {
                return i;
            }
        }
        return -1;
    }


    @SuppressLint("LongLogTag")
    public final void selectItem(int position, boolean userInteraction) {
        if (userInteraction) {
            lastPosition = selectPosition;
        }
        selectPosition = position;
        if (editorCallback != null) {
            if (items != null && position < items.size()) {
                ResourceItem sticker = ((SplicingItem) items.get(position)).resource;
                // The path is recorded even if the image is missing, so later path lookups still
                // find this item.
                selectPath = sticker.localPath;
                SplicingImage imageSource = (SplicingImage) ((SplicingItem) items.get(position)).image;
                if (selectPath != null && imageSource != null) {
                    PhotoEditorActivity activity = ((PageState) editorCallback).this$0;
                    EditorWidget editorWidget = activity.editorWidget;
                    if (editorWidget != null && !editorWidget.busy) {
                        PhotoEditorActivity.applySplicingImage(activity, imageSource, selectPath, position, true);
                    }
                }
                // In right-to-left mode the list scrolls to the item before the selection, but
                // only from position 1 upward.
                if (selectPosition >= 1 && isRtl) {
                    recyclerView.smoothScrollToPosition(selectPosition - 1);
                }

            }
        }
    }

    /**
     * Slides mainLayout down by the panel height over delay milliseconds; for a height of 300 the
     * translation runs from 0 to 300. When toNext is true onPanelHidden is called at the end, or
     * at once if the panel is already hidden or absent.
     */
    public final void hidePanel(int delay, final boolean toNext) {
        if (panelLayout != null && panelVisible) {
            int translationY = panelLayout.getHeight();
            adapter.panelShown = false;
            panelAnimator = ValueAnimator.ofFloat(0, 1.0f * translationY);
            panelAnimator.setDuration(delay);
            panelAnimator.addUpdateListener(animation -> {
                float  value = (Float) animation.getAnimatedValue();
                mainLayout.setTranslationY(value);

            });
            panelAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (editorCallback != null && toNext) {
                        ((PageState) editorCallback).onPanelHidden();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            panelAnimator.start();
            // The flag flips when the animation starts, so a second call during the slide already
            // takes the hidden branch.
            panelVisible = false;
            dragButton.setSelected(!panelVisible);
        } else {
            if (editorCallback != null && toNext) {
                ((PageState) editorCallback).onPanelHidden();
            }
        }
    }

    /**
     * Acts as a toggle: a visible panel is hidden with the given delay, while a hidden one slides
     * back to 0 over a fixed 500 ms whatever the delay.
     */
    public final void showPanel(int delay) {
        if (panelVisible) {
            hidePanel(delay, false);
        } else {
            if (panelLayout != null) {
                int translationY = panelLayout.getHeight();
                adapter.panelShown = true;
                panelAnimator = ValueAnimator.ofFloat(1.0f * translationY, 0);
                panelAnimator.setDuration(500);
                panelAnimator.addUpdateListener(animation -> {
                    float  value = (Float) animation.getAnimatedValue();
                    mainLayout.setTranslationY(value);

                });
                panelAnimator.start();
                panelVisible = true;
                dragButton.setSelected(!panelVisible);
            }
        }
    }

    @Override
    public final void onClick(View v) {
        // The shop button opens the shop for a result with the current selection, group and style;
        // the drag button toggles the panel of the fragment held in the activity's adjustFragment2
        // field, not necessarily this one.
        int id = v.getId();
        if (id == R.id.editor_splicing_shop) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), SplicingShopActivity.class);
                intent.putExtra("selectPosition", selectPosition);
                intent.putExtra("groupName", groupName);
                intent.putExtra("selectPath", selectPath);
                intent.putExtra("isImmersiveStatusBar", immersiveStatusBar);
                intent.putExtra("key_shop_style_type", PhotoEditorLauncher.defaultStyle);
                startActivityForResult(intent, 33, null);
                getActivity().overridePendingTransition(R.anim.editor_slide_right_in, R.anim.editor_fragment_none);
            }
        } else if (id == R.id.iv_splicing_drag) {
            if (editorCallback != null) {
                PageState pageState = (PageState) editorCallback;
                PhotoEditorActivity activity = pageState.this$0;
                boolean processing = activity.isProcessing;
                // While the editor is busy, the toggle is retried later through the activity's handler
                if (processing) {
                    Handler handler = activity.handler;
                    if (handler != null) {
                        // Removing the pending message first means repeated taps during processing
                        // leave only one retry queued.
                        handler.removeMessages(5);
                        pageState.this$0.handler.sendEmptyMessageDelayed(5, 500L);
                        return;
                    }
                }
                SplicingCoverFragment fragment = activity.adjustFragment2;
                // When processing with no handler, nothing is toggled and nothing is retried.
                if (fragment != null && !processing) {
                    fragment.showPanel(500);
                }
            }
        }
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the shop request code is handled.
        if (resultCode == Activity.RESULT_OK && requestCode == 33) {
            String path = data.getStringExtra("splicingPath");
            String selectCurrent = data.getStringExtra("selectPath");
            splicingClicked = data.getBooleanExtra("splicingClick", false);
            // A new path from the shop wins; the current path is used only when no new path came
            // back, and then pendingSelect makes the next build apply it.
            if (!TextUtils.isEmpty(path)) {
                selectPath = path;
            }
            if (TextUtils.isEmpty(path) && !TextUtils.isEmpty(selectCurrent)) {
                pendingSelect = true;
                selectPath = selectCurrent;
            }
            // For example, a path found at index 2 while 0 is selected moves the selection to 2,
            // applies the image and scrolls there; an unchanged index does nothing.
            int currentPosition=findPositionByPath(selectPath);
            if (currentPosition != selectPosition){
                selectPosition=currentPosition;
                needsReload = true;
                applySelectedPath(path);
                // An unknown path leaves selectPosition at -1, which skips the scroll here; the
                // next build will fall back to 0.
                if (selectPosition != -1) {
                    if (selectPosition < items.size())
                        recyclerView.smoothScrollToPosition(selectPosition);
                }
            }

        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Runs only when no reload is pending and an item past the first is selected.
        if (photoList != null && selectPosition < photoList.size() && !needsReload) {
            if (selectPosition > 0) {
                boolean needFind = false;
                // Records of finished downloads whose file is gone are removed in the background
                for (int i = 0; i < photoList.size(); i++) {
                    SplicingSticker sticker = photoList.get(i);
                    String downloadPath = sticker.localPath;
                    if (!TextUtils.isEmpty(downloadPath) && sticker.downloadState == 2) {
                        File file = new File(downloadPath);
                        if (!file.exists()) {
                            needFind = true;
                            // Each missing file gets its own thread that deletes its record
                            // through the DAO, which keeps disk and database work off the main
                            // thread.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    if (downloadManager != null) {
                                        ((StickerDaoImpl) downloadManager).deleteSplicingSticker(sticker);
                                    }
                                }
                            }).start();
                        }
                    }
                }
                // When any file was missing, the selection falls back to the first item and both
                // the old and new rows are rebound with the border view id as payload.
                if (needFind) {
                    selectPosition = 0;
                    if (adapter != null) {
                        adapter.selectedPosition = selectPosition;
                        adapter.notifyItemChanged(0, R.id.editor_splicing_cover_border);
                        adapter.notifyItemChanged(adapter.lastSelectedPosition, R.id.editor_splicing_cover_border);
                        adapter.lastSelectedPosition = adapter.selectedPosition;
                    }
                }
            }
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Drops a pending delayed select so selectItem is not called after the view is gone.
        if (panelHandler != null) {
            panelHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Runs on the main looper and holds the fragment weakly, so queued messages neither keep it
     * alive nor touch it once collected; message 1 reapplies the current selection as a non-user
     * action.
     */
    public static final class PanelHandler extends Handler {
        public final WeakReference<SplicingCoverFragment> activityRef;

        public PanelHandler(SplicingCoverFragment fragment) {
            super(Looper.getMainLooper());
            activityRef = new WeakReference<>(fragment);
        }

        @Override
        public final void handleMessage(@NonNull Message msg) {
            SplicingCoverFragment fragment = activityRef.get();
            if (fragment == null) {
                return;
            }
            if (msg.what == 1) {
                fragment.selectItem(fragment.selectPosition, false);
            }
        }
    }

    /**
     * Snapshots photoList when created, builds the item list in the background, and replaces items
     * and picks the selection on the main thread in onPostExecute.
     */
    public final class BuildItemsTask extends AsyncTask<String, Void, String> {

        private final ArrayList<SplicingSticker> stickers = new ArrayList<>(photoList);
        private final ArrayList builtItems = new ArrayList();

        @Override
        public final String doInBackground(String... params) {
            if (photoList != null) {
                if (builtItems.size() > 0) {
                    builtItems.clear();
                }
                for (int i = 0; i < stickers.size(); i++) {
                    SplicingSticker sticker = stickers.get(i);
                    String downloadPath = sticker.localPath;
                    // Only records with state 0 or 2 and a non-empty path become items, and each
                    // takes the image in the same slot of itemSource, so a record without an image
                    // there is dropped.
                    if ((sticker.downloadState == 0 || sticker.downloadState == 2) && !TextUtils.isEmpty(downloadPath)) {
                        ArrayHolder itemHolder = itemSource;
                        if (itemHolder != null) {
                            SplicingImage imageSource = (SplicingImage) itemHolder.values[i];
                            if (imageSource != null) {
                                SplicingItem item = new SplicingItem();
                                item.info = imageSource.getInfo();
                                item.image = imageSource;
                                item.resource = sticker;
                                builtItems.add(item);
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        public final void onPostExecute(String result) {
            super.onPostExecute(result);
            if (items != null) {
                items.clear();
                items.addAll(builtItems);
            }
            if (needsReload || pendingSelect) {
                pendingSelect = false;
                needsReload = false;
                applySelectedPath(selectPath);
            }
            selectPosition = findPositionByPath(selectPath);
            if (selectPosition == -1) {
                selectPosition = 0;
            }

            if (lastPosition < 0) {
                lastPosition = 0;
            }
            // On the first load without a path, lastPosition gives the selection and its item's
            // path becomes selectPath.
            if (initialLoad && TextUtils.isEmpty(selectPath)) {
                selectPosition = lastPosition;
                if (selectPosition < items.size() && items.get(selectPosition) != null)
                    selectPath = ((SplicingItem) items.get(selectPosition)).resource.localPath;
            }
            SplicingAdapter openAdapter=adapter;
            ArrayList openItems=items;
            int openPosition=selectPosition;
            if (openItems != null) {
                // The adapter gets the same position as current and last selection, so no stale
                // highlight remains after the full refresh.
                openAdapter.selectedPosition = openPosition;
                openAdapter.lastSelectedPosition = openPosition;
                openAdapter.items.clear();
                openAdapter.items.addAll(openItems);
                openAdapter.notifyDataSetChanged();
            }
            if (selectPosition < items.size()) {
                recyclerView.smoothScrollToPosition(selectPosition);
            }
            // A cover is applied only when the selection moved or a click forced it, and
            // lastPosition is updated so the next build compares against it.
            if (selectPosition != lastPosition || splicingClicked) {
                splicingClicked = false;
                lastPosition = selectPosition;
                // On the first load the panel hides first and the item is applied after a delay
                if (initialLoad && panelHandler != null) {
                    // The wait grows with the number of images, for example 3 images give 600 ms,
                    // while the panel hides over 200 ms before message 1 applies the item.
                    int delayMs = imageSize * 200;
                    hidePanel(200, false);
                    panelHandler.sendEmptyMessageDelayed(1, delayMs);
                } else {
                    selectItem(selectPosition, false);
                }
            }
            // Cleared after the first build, so later emissions apply the selection directly
            // without hiding the panel.
            initialLoad = false;
        }
    }
}
