/*
 * Shows a horizontal strip of poster layouts for the photo editor, applies the chosen one through
 * the activity's editor callback, and slides its panel out of view or back. Each non-null sticker
 * list for the group posterCollage plus the image size starts a PosterLoadTask, as does a layout
 * update from PosterDataObserver. That task pairs stickers with layouts off the main thread, then
 * refills the adapter. The selection is kept both as an index and as the sticker's local path, and
 * findPosition maps the path back to an index after each rebuild.
 */
package app.editor.ui;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.PosterAdapter;
import app.editor.callback.EditorCallback5;
import app.sticker.dao.DownloadDao;
import app.sticker.dao.DownloadDatabaseManager;
import app.sticker.dao.StickerDaoImpl;
import app.sticker.dao.StickerViewModel;
import app.editor.layout.ArrayHolder;
import app.editor.poster.PosterItem;
import app.editor.poster.PosterLayout;
import com.fenvaro.lib.photos.download.bean.DownloadItem;
import com.fenvaro.lib.photos.download.bean.PosterSticker;
import app.editor.viewmodel.PhotoViewModel;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.PhotoEditorLauncher;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.mivarex.activity.PosterShopActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PosterFragment extends Fragment implements View.OnClickListener, PosterAdapter.OnPosterSelectListener {
    public static final int DEFAULT_INDEX = 0;
    public AppCompatImageView shopButton, dragButton;
    public LinearLayoutCompat posterMain, shopLayout;
    public ArrayList<PosterItem> posterItems = new ArrayList<>();
    /**
     * -1 means nothing is selected, and PosterLoadTask then turns it into 0 and selects that item
     * itself.
     */
    public int selectPosition = -1;
    public RecyclerView recyclerView;
    public IController controller;
    public EditorCallback5 callback;
    public PosterAdapter adapter;
    public ArrayList<PosterSticker> stickers = new ArrayList<>();
    /**
     * The b array is read by the same index as the stickers list. This stays null until the
     * activity's registry or the view model supplies it.
     */
    public ArrayHolder<PosterLayout> layoutsResource = null;
    public int imageSize;
    public String groupName;
    /**
     * Local path of the selected sticker, used to find its index again after posterItems is
     * rebuilt.
     */
    public String selectPath;
    /**
     * Set once a PosterLoadTask starts its background work, and PosterDataObserver starts no task
     * while it is true.
     */
    public boolean loading = false;
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public int backgroundColor = -1;
    /**
     * True while the panel is shown, and hidePanel and togglePanel flip it when their animations
     * start, not when they end.
     */
    public boolean expanded = true;
    public boolean immersiveStatusBar = false;
    public boolean newMultiple = false;
    public DownloadDao downloadDao;
    /**
     * Set when a downloaded file is found missing or a shop result arrives, so the next
     * onPostExecute looks selectPath up again and reapplies it.
     */
    public boolean needReselect = false;
    public LinearLayout posterBg;
    public RelativeLayout coverTop;
    public ValueAnimator animator;
    public boolean arabicLocale = false;
    public boolean restoreSelection = false;
    /**
     * From the layoutInitLoad argument, it makes the first finished load apply the selected
     * poster.
     */
    public boolean initLoad = false;
    public boolean domestic = false;

    /**
     * Construction copies stickers, so a task made inside an observer callback captures the list
     * as it stood at that moment.
     */
    public class PosterLoadTask extends AsyncTask<String, Integer, String> {
        // Copied on the main thread so later sticker updates do not touch the list read below.
        private final ArrayList<PosterSticker> snapshot = new ArrayList<>(PosterFragment.this.stickers);

        PosterLoadTask() {
        }

        @Override // android.os.AsyncTask
        public String doInBackground(String... strArr) {
            // Marks a load as begun, which makes PosterDataObserver skip starting another task.
            PosterFragment.this.loading = true;
            // Stickers whose downloaded file is gone are marked as not downloaded again
            for (int i = 0; i < this.snapshot.size(); i++) {
                PosterSticker posterSticker = this.snapshot.get(i);
                if (posterSticker.downloadState == 2 && !TextUtils.isEmpty(posterSticker.localPath) && !new File(posterSticker.localPath).exists()) {
                    PosterFragment.this.needReselect = true;
                    posterSticker.downloadState = 1;
                    posterSticker.progress = 0;
                    posterSticker.progress = 0;
                    this.snapshot.set(i, posterSticker);
                }
            }
            // Cleared before refilling, so entries from an earlier run do not stay.
            if (PosterFragment.this.stickers != null && PosterFragment.this.posterItems != null && PosterFragment.this.posterItems.size() > 0) {
                PosterFragment.this.posterItems.clear();
            }
            if (PosterFragment.this.stickers != null) {
                for (int i2 = 0; i2 < this.snapshot.size(); i2++) {
                    PosterSticker posterSticker2 = this.snapshot.get(i2);
                    // Only state 0 or 2 with a local path gets an item, so posterItems can be
                    // shorter than the snapshot and its indices need not match sticker indices.
                    if ((posterSticker2.downloadState == 0 || posterSticker2.downloadState == 2) && !TextUtils.isEmpty(posterSticker2.localPath) && PosterFragment.this.layoutsResource != null) {
                        // The layout comes from the same index as the sticker, so b must have at
                        // least as many entries as the snapshot, and a null entry skips that
                        // sticker.
                        PosterLayout posterLayout = (PosterLayout) PosterFragment.this.layoutsResource.b[i2];
                        if (posterLayout != null) {
                            PosterItem posterItem = new PosterItem();
                            posterItem.layoutPath = "file:///android_asset/editor_poster/layouts" + posterLayout.directory + "/" + posterLayout.fileName;
                            posterItem.previewPath = posterSticker2.thumbPath;
                            posterItem.layout = posterLayout;
                            posterItem.sticker = posterSticker2;
                            posterItem.downloadState = posterSticker2.downloadState;
                            PosterFragment.this.posterItems.add(posterItem);
                        }
                    }
                }
                // Maps the remembered path to its new index, and a path with no matching item
                // gives -1, which onPostExecute treats as no selection.
                if (!TextUtils.isEmpty(PosterFragment.this.selectPath)) {
                    PosterFragment fragment = PosterFragment.this;
                    fragment.selectPosition = fragment.findPosition(fragment.selectPath);
                }
            }
            return null;
        }

        @Override // android.os.AsyncTask
        public void onPostExecute(String str) {
            int i = 0;
            super.onPostExecute(str);
            // After a missing file or a shop result, the index is looked up again from selectPath
            // and the layout is reapplied before the adapter is refilled.
            if (PosterFragment.this.needReselect || PosterFragment.this.restoreSelection) {
                PosterFragment.this.restoreSelection = false;
                PosterFragment fragment = PosterFragment.this;
                fragment.selectPosition = fragment.findPosition(fragment.selectPath);
                PosterFragment.this.needReselect = false;
                PosterFragment.this.applySelectedLayout(PosterFragment.this.selectPath);
            }
            // With no selection, the first item is chosen and i becomes 1, which forces the
            // selectPoster call below to apply it.
            if (PosterFragment.this.selectPosition == -1) {
                PosterFragment.this.selectPosition = 0;
                i = 1;
            }
            PosterAdapter posterAdapter = PosterFragment.this.adapter;
            ArrayList<PosterItem> items = PosterFragment.this.posterItems;
            int position = PosterFragment.this.selectPosition;
            // Both positions are set before the full refresh, so the highlight is drawn on the
            // selected item.
            if (items != null) {
                posterAdapter.selectedPosition = position;
                posterAdapter.lastPosition = position;
                posterAdapter.items.clear();
                posterAdapter.items.addAll(items);
                posterAdapter.notifyDataSetChanged();
            }
            PosterFragment.this.recyclerView.scrollToPosition(PosterFragment.this.selectPosition);
            // Runs on the first load asked for by the arguments, or when the selection was
            // defaulted, and initLoad is cleared so later loads do not reapply the layout.
            if (i != 0 || PosterFragment.this.initLoad) {
                PosterFragment.this.initLoad = false;
                // This guard stops get from throwing when the position is outside the list.
                if (!(PosterFragment.this.posterItems == null || PosterFragment.this.posterItems.size() <= 0 || PosterFragment.this.selectPosition >= PosterFragment.this.posterItems.size())) {
                    PosterFragment fragment2 = PosterFragment.this;
                    fragment2.selectPoster(fragment2.selectPosition, fragment2.posterItems.get(fragment2.selectPosition));
                }
                // Outside newMultiple mode, the panel slides away over 200 ms without notifying
                // the activity.
                if (!PosterFragment.this.newMultiple) {
                    PosterFragment.this.hidePanel(200, false);
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // onCreate runs before this, so newMultiple already holds the isNewMultiple argument when
        // the layout is chosen.
        return this.newMultiple ? layoutInflater.inflate(R.layout.editor_fragment_poster_cover_multiple, viewGroup, false) : layoutInflater.inflate(R.layout.editor_fragment_poster_cover, viewGroup, false);
    }

    @Override // androidx.fragment.app.Fragment
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        FragmentActivity activity = getActivity();
        // Without an IController host, controller stays null, so typeStyle keeps DEFAULT and
        // onViewCreated loads neither a callback nor layouts.
        if (activity instanceof IController) {
            this.controller = (IController) activity;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            this.selectPosition = arguments.getInt("layoutSelectPosition");
            this.selectPath = arguments.getString("key_select_path");
            this.imageSize = arguments.getInt("posterImageSize");
            this.initLoad = arguments.getBoolean("layoutInitLoad");
            this.newMultiple = arguments.getBoolean("isNewMultiple");
            // Group key for the sticker query: imageSize 3 gives posterCollage3.
            this.groupName = "posterCollage" + this.imageSize;
            this.immersiveStatusBar = arguments.getBoolean("isImmersiveStatusBar", false);
            this.domestic = arguments.getBoolean("key_is_domestic", false);
        }
        IController iController = this.controller;
        if (iController != null) {
            this.typeStyle = iController.getTypeStyle();
        }
        // Only WHITE sets backgroundColor, while onViewCreated applies it for every style other
        // than DEFAULT.
        if (this.typeStyle == IController.TypeStyle.WHITE) {
            getResources().getColor(R.color.editor_white_mode_color);
            this.backgroundColor = getResources().getColor(R.color.editor_white);
        } else {
            getResources().getColor(R.color.editor_colorPrimary);
        }
        // Flags an Arabic UI language, and selectPoster then scrolls to the item before the
        // selected one.
        if (Locale.getDefault().getLanguage() != null && Locale.getDefault().getLanguage().trim().equals("ar")) {
            this.arabicLocale = true;
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onResume() {
        super.onResume();
        ArrayList<PosterSticker> arrayList = this.stickers;
        // The check runs only when an item past the first is selected, the index is within range,
        // and no reselect is already pending.
        if (arrayList != null && this.selectPosition < arrayList.size() && !this.needReselect && this.selectPosition > 0) {
            boolean missing = false;
            for (int i = 0; i < this.stickers.size(); i++) {
                final PosterSticker posterSticker = this.stickers.get(i);
                String str = posterSticker.localPath;
                // A downloaded record whose file is gone is passed to the DAO on a separate
                // thread, and the selection falls back to the first item.
                if (!TextUtils.isEmpty(str) && posterSticker.downloadState == 2 && !new File(str).exists()) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            if (PosterFragment.this.downloadDao != null) {
                                ((StickerDaoImpl) PosterFragment.this.downloadDao).updatePosterSticker(posterSticker);
                            }
                        }
                    }).start();
                    missing = true;
                }
            }
            if (missing) {
                this.selectPosition = 0;
                PosterAdapter posterAdapter = this.adapter;
                if (posterAdapter != null) {
                    posterAdapter.selectedPosition = 0;
                    // Notifying with a payload passes this id to the adapter's payload bind for
                    // each item notified.
                    Integer payload = R.id.editor_splicing_cover_border;
                    posterAdapter.notifyItemChanged(0, payload);
                    // The old lastPosition is notified before it is overwritten, so the previously
                    // highlighted item redraws too.
                    posterAdapter.notifyItemChanged(posterAdapter.lastPosition, payload);
                    posterAdapter.lastPosition = posterAdapter.selectedPosition;
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle bundle) {
        this.shopButton = (AppCompatImageView) view.findViewById(R.id.editor_poster_shop);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.editor_poster_recycler);
        this.shopButton.setOnClickListener(this);
        this.posterMain = (LinearLayoutCompat) view.findViewById(R.id.poster_main);
        this.posterBg = (LinearLayout) view.findViewById(R.id.ll_poster_bg);
        AppCompatImageView iv_poster_drag = (AppCompatImageView) view.findViewById(R.id.iv_poster_drag);
        this.dragButton = iv_poster_drag;
        iv_poster_drag.setOnClickListener(this);
        this.coverTop = (RelativeLayout) view.findViewById(R.id.rl_poster_cover_top);
        this.shopLayout = (LinearLayoutCompat) view.findViewById(R.id.ll_poster_shop);
        this.shopLayout.setOnClickListener(this);
        // Throws IllegalStateException if the fragment is not attached, before any setup below
        // relies on a context.
        requireContext();
        // Orientation 0 is horizontal, which gives a single scrolling row.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), 0, false);
        this.recyclerView.setLayoutManager(linearLayoutManager);
        if (this.controller != null) {
            EditorCallback5 editorCallback = this.controller.getEditorCallback();
            this.callback = editorCallback;
            // Reuses layouts the activity already holds, and the callback must be
            // PhotoEditorActivity.EditorCallbackImpl or this cast fails. Only when none are held
            // does the view model load them through PosterDataObserver.
            this.layoutsResource = ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).activity.layoutRegistry;
            if (this.layoutsResource == null) {
                new ViewModelProvider(this).get(PhotoViewModel.class).getPosterLayouts(this.imageSize, this.domestic).observe(getViewLifecycleOwner(), new PosterDataObserver(this));
            }
        }
        this.adapter = new PosterAdapter(getActivity(), this.posterItems, this.newMultiple);
        this.recyclerView.setAdapter(this.adapter);
        this.adapter.listener = this;
        this.downloadDao = DownloadDatabaseManager.getInstance(getActivity()).getDownloadDao();
        // Each non-null list replaces stickers in place and starts a PosterLoadTask, observed only
        // while the fragment's view exists.
        ViewModelProvider.AndroidViewModelFactory.getInstance(getActivity().getApplication()).create(StickerViewModel.class).getPosterStickersByGroup(this.groupName).observe(getViewLifecycleOwner(), new Observer<List<PosterSticker>>() {
            @Override
            public void onChanged(List<PosterSticker> list) {
                if (list != null) {
                    PosterFragment.this.stickers.clear();
                    PosterFragment.this.stickers.addAll(list);
                    new PosterLoadTask().execute();
                }
            }
        });
        // Any style other than DEFAULT recolours the background and the shop icon and uses the
        // white drag icon.
        if (this.typeStyle != IController.TypeStyle.DEFAULT) {
            this.posterBg.setBackgroundColor(this.backgroundColor);
            this.shopButton.setColorFilter(getResources().getColor(R.color.editor_white_mode_free_bg_color));
            this.dragButton.setImageResource(R.drawable.editor_drag_white);
        } else {
            this.dragButton.setImageResource(R.drawable.editor_drag_default);
        }
        // newMultiple swaps the top bar and its shop button for shopLayout, and onClick handles
        // both ids the same way.
        if (this.newMultiple) {
            this.coverTop.setVisibility(View.GONE);
            this.shopLayout.setVisibility(View.VISIBLE);
            this.shopButton.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the index of the first item whose sticker localPath equals str, or -1, and a null or
     * empty str gives -1. With items at paths a, b, b, findPosition("b") returns 1.
     */
    public int findPosition(String str) {
        for (int i = 0; i < this.posterItems.size(); i++) {
            DownloadItem item = this.posterItems.get(i).sticker;
            if (!TextUtils.isEmpty(str) && str.equals(item.localPath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Highlights selectPosition in the adapter and, if that index is inside posterItems, applies
     * its layout with the given path through the activity callback. Nothing happens without a
     * callback or at -1, and an empty path or null layout stops after the highlight. The layout
     * comes from the index but the path from the argument, so callers set selectPosition for the
     * same item first.
     */
    public void applySelectedLayout(String str) {
        if (this.callback != null) {
            int i = this.selectPosition;
            if (i != -1) {
                PosterAdapter posterAdapter = this.adapter;
                posterAdapter.selectedPosition = i;
                posterAdapter.lastPosition = i;
                posterAdapter.notifyDataSetChanged();
                ArrayList<PosterItem> arrayList = this.posterItems;
                if (arrayList != null && this.selectPosition < arrayList.size()) {
                    PosterLayout layout = this.posterItems.get(this.selectPosition).layout;
                    if (!TextUtils.isEmpty(str) && layout != null) {
                        ((PhotoEditorActivity.EditorCallbackImpl) this.callback).applyPosterLayout(layout, str, this.selectPosition);
                    }
                }
            }
        }
    }

    /**
     * Stores the index even without a callback, then records the item's path and applies its
     * layout when both are present. In an Arabic locale, selecting index 4 scrolls to 3, while
     * index 0 does not scroll.
     */
    public void selectPoster(int i, PosterItem posterItem) {
        this.selectPosition = i;
        if (this.callback != null) {
            ArrayList<PosterItem> arrayList = this.posterItems;
            if (arrayList != null && i < arrayList.size()) {
                String path = posterItem.sticker.localPath;
                this.selectPath = path;
                PosterLayout layout = posterItem.layout;
                if (path != null && layout != null) {
                    ((PhotoEditorActivity.EditorCallbackImpl) this.callback).applyPosterLayout(layout, path, i);
                }
                int i2 = this.selectPosition;
                if (i2 >= 1 && this.arabicLocale) {
                    this.recyclerView.smoothScrollToPosition(i2 - 1);
                }
            }
        }
    }

    /**
     * Slides posterMain down by posterBg's height over i milliseconds, so a height of 300 moves it
     * from 0 to 300 px. expanded becomes false as the animation starts, so a repeat call skips the
     * animation and only notifies. notifyHidden decides whether the activity is told, either at
     * animation end or at once.
     */
    public void hidePanel(final int i, final boolean notifyHidden) {
        View view = this.posterBg;
        if (view != null && this.expanded) {
            int height = view.getHeight();
            this.adapter.panelShown = false;
            ValueAnimator ofFloat = ValueAnimator.ofFloat(0.0f, height * 1.0f);
            this.animator = ofFloat;
            ofFloat.setDuration(i);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    PosterFragment.this.posterMain.setTranslationY((Float) valueAnimator.getAnimatedValue());
                }
            });
            this.animator.addListener(new Animator.AnimatorListener() {
                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationRepeat(Animator animator) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationStart(Animator animator) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationCancel(Animator animator) {
                }

                @Override // android.animation.Animator.AnimatorListener
                public void onAnimationEnd(Animator animator) {
                    EditorCallback5 editorCallback = PosterFragment.this.callback;
                    if (editorCallback != null && notifyHidden) {
                        ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).onPosterPanelHidden();
                    }
                }
            });
            this.animator.start();
            this.expanded = false;
            // The drag button stays selected while the panel is collapsed, and togglePanel clears
            // it again.
            this.dragButton.setSelected(!this.expanded);
            return;
        }
        EditorCallback5 editorCallback = this.callback;
        if (editorCallback != null && notifyHidden) {
            ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).onPosterPanelHidden();
        }
    }

    /**
     * Hides the panel when it is shown, and otherwise slides it back from posterBg's height to 0
     * over a fixed 500 ms, so i only sets the hiding duration. Nothing happens when the panel is
     * hidden and posterBg is null.
     */
    public void togglePanel(int i) {
        if (this.expanded) {
            hidePanel(i, false);
            return;
        }
        View view = this.posterBg;
        if (view != null) {
            int height = view.getHeight();
            this.adapter.panelShown = true;
            ValueAnimator ofFloat = ValueAnimator.ofFloat(height * 1.0f, 0.0f);
            this.animator = ofFloat;
            ofFloat.setDuration(500L);
            this.animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    PosterFragment.this.posterMain.setTranslationY((Float) valueAnimator.getAnimatedValue());
                }
            });
            this.animator.start();
            this.expanded = true;
            this.dragButton.setSelected(!this.expanded);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.editor_poster_shop || id == R.id.ll_poster_shop) {
            if (getActivity() != null) {
                Intent intent = new Intent(getActivity(), PosterShopActivity.class);
                intent.putExtra("selectPosition", this.selectPosition);
                intent.putExtra("groupName", this.groupName);
                intent.putExtra("selectPath", this.selectPath);
                intent.putExtra("isImmersiveStatusBar", this.immersiveStatusBar);
                intent.putExtra("key_shop_style_type", PhotoEditorLauncher.defaultStyle);
                // Request code 33 is the only one onActivityResult acts on, and the current
                // selection is passed along so the shop can show it.
                startActivityForResult(intent, 33, null);
                getActivity().overridePendingTransition(R.anim.editor_slide_right_in, R.anim.editor_fragment_none);
            }
        } else if (id == R.id.iv_poster_drag) {
            EditorCallback5 editorCallback = this.callback;
            if (editorCallback != null) {
                // The toggle goes through the activity's posterFragment reference and is skipped
                // while the activity is finishing.
                PhotoEditorActivity activity = ((PhotoEditorActivity.EditorCallbackImpl) editorCallback).activity;
                PosterFragment posterFragment = activity.posterFragment;
                if (posterFragment != null && !activity.finishing) {
                    posterFragment.togglePanel(500);
                }
            }
        }
    }

    @Override // androidx.fragment.app.Fragment
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // -1 is Activity.RESULT_OK, and other results or request codes are ignored.
        if (i2 == -1 && i == 33) {
            String stringExtra = intent.getStringExtra("posterPath");
            String stringExtra2 = intent.getStringExtra("selectPath");
            this.selectPath = stringExtra;
            // An empty posterPath with a selectPath keeps the earlier choice, which the next
            // PosterLoadTask reapplies.
            if (TextUtils.isEmpty(stringExtra) && !TextUtils.isEmpty(stringExtra2)) {
                this.restoreSelection = true;
                this.selectPath = stringExtra2;
            }
            // Searched with posterPath, so an empty one gives -1 and the applySelectedLayout call
            // below does nothing, while needReselect makes the next load look up selectPath again.
            this.selectPosition = findPosition(stringExtra);
            this.needReselect = true;
            applySelectedLayout(stringExtra);
            int i3 = this.selectPosition;
            if (i3 >= 0) {
                this.recyclerView.scrollToPosition(i3);
            }
        }
    }
}
