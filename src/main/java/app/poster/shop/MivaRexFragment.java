/*
 * Lists sticker groups from the StickerGroup table in shop order, as a single column or, on
 * screens wider than 1920 px, as a two-column grid. The query runs through a Room invalidation
 * LiveData, so the list refreshes whenever that table changes, and an empty table shows the tips
 * text. Group taps reach the hosting activity through MivaRexAdapter only when that activity
 * implements MivaRexListener. onAttach reads the needUpdate preference, onCreate reads arguments
 * or saved state, onCreateView picks the layout from backgroundType, and onViewCreated builds the
 * list and, when an update is pending, a dialog that onDestroyView dismisses.
 */
package app.poster.shop;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

import collage.collagemaker.photoeditor.R;

import java.util.List;

import config.ConfigHolder;
import cutout.CutoutHelper;
import app.imageload.AppConfig;
import app.sticker.MivaRexAdapter;
import app.sticker.MivaRexListener;
import app.sticker.dao.StickerDaoImpl;
import app.sticker.dao.StickerViewModel;
import app.sticker.dao.StoreGroupListQuery;
import androidx.room.RoomSQLiteQuery;
import o5.NetworkUtils;

public class MivaRexFragment extends Fragment {
    /**
     * 0 selects the white layout and 1 the black one; the value is also passed to the adapter as
     * layoutMode.
     */
    public int backgroundType;
    public String styleType;
    /**
     * Set in onAttach from the needUpdate preference and checked in onViewCreated to decide
     * whether to show the update dialog.
     */
    public boolean updateAvailable;
    public boolean needToolbar;
    public boolean fromEditor;
    /**
     * First visible list position, recorded when scrolling stops and restored after each non-empty
     * list update.
     */
    public int scrollPosition;
    /**
     * Kept so onDestroyView can dismiss a dialog that is still open.
     */
    private AlertDialog updateDialog;

    /**
     * readState overwrites needToolbar and fromEditor with false when a bundle lacks their keys,
     * so these defaults hold only while no bundle is read.
     */
    public MivaRexFragment() {
        this.needToolbar = true;
        this.styleType = "default";
        this.fromEditor = true;
        this.scrollPosition = 0;
    }

    /**
     * The style is stored under "shop_style_type", the key that readState reads and
     * onSaveInstanceState writes.
     */
    public static MivaRexFragment newInstance(int backgroundType, boolean needToolbar, boolean fromEditor, boolean immersiveStatusBar, String styleType) {
        MivaRexFragment fragment = new MivaRexFragment();
        Bundle args = new Bundle();
        args.putInt("key-background-type", backgroundType);
        args.putBoolean("key-need-toolbar", needToolbar);
        args.putBoolean("key_is_from_editor", fromEditor);
        args.putBoolean("isImmersiveStatusBar", immersiveStatusBar);
        args.putString("shop_style_type", styleType);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * needToolbar and fromEditor are saved so that readState restores them.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        outState.putInt("key_position", this.scrollPosition);
        outState.putBoolean("key_is_follow_system", false);
        outState.putString("shop_style_type", this.styleType);
        outState.putInt("key-background-type", this.backgroundType);
        outState.putBoolean("key-need-toolbar", this.needToolbar);
        outState.putBoolean("key_is_from_editor", this.fromEditor);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        final RecyclerView recycler = (RecyclerView) view.findViewById(R.id.sticker_shop_list);
        final ConstraintLayout mainLayout = (ConstraintLayout) view.findViewById(R.id.sticker_shop_main);
        Toolbar toolbar = view.findViewById(R.id.sticker_shop_toolbar);
        toolbar.setTitle(R.string.sticker_shop);
        // Toolbar navigation closes the hosting activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                Activity activity = getActivity();
                if (activity != null) {
                    activity.finish();
                }
            }
        });
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView list, int newState) {
                // 0 is SCROLL_STATE_IDLE, so the position is taken once the list comes to rest.
                if (newState == 0) {
                    RecyclerView.LayoutManager layoutManager = list.getLayoutManager();
                    // GridLayoutManager extends LinearLayoutManager, so it is tested first; both
                    // branches store the first visible position.
                    if (layoutManager instanceof GridLayoutManager) {
                        LinearLayoutManager gridManager = (GridLayoutManager) layoutManager;
                        MivaRexFragment.this.scrollPosition = gridManager.findFirstVisibleItemPosition();
                    } else if (layoutManager instanceof LinearLayoutManager) {
                        LinearLayoutManager linearManager = (LinearLayoutManager) layoutManager;
                        MivaRexFragment.this.scrollPosition = linearManager.findFirstVisibleItemPosition();
                    }
                }

            }

            @Override
            public void onScrolled(RecyclerView list, int dx, int dy) {
            }
        });
        // The toolbar is set up even when it is then hidden.
        if (!this.needToolbar) {
            toolbar.setVisibility(View.GONE);
        }

        final AppCompatTextView tips = (AppCompatTextView) view.findViewById(R.id.sticker_shop_tips);
        Activity activity = this.getActivity();
        RequestManager requestManager = Glide.with(this);
        final MivaRexAdapter shopAdapter = new MivaRexAdapter(this.getContext(), requestManager);
        // The adapter gets a listener only when the hosting activity implements
        // MivaRexListener.
        if (activity instanceof MivaRexListener) {
            MivaRexListener listener = (MivaRexListener) activity;
            shopAdapter.listener = listener;
        }

        shopAdapter.layoutMode = this.backgroundType;
        recycler.setAdapter(shopAdapter);
        Context context = this.getContext();
        // Without a context no layout manager is set, so the list stays blank, and the update
        // dialog below is skipped as well.
        if (context != null) {
            WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics metrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(metrics);
            int widthPixels = metrics.widthPixels;
            // Wide screens show two columns.
            if (widthPixels > 1920) {
                recycler.setLayoutManager(new GridLayoutManager(context, 2));
            } else {
                recycler.setLayoutManager(new LinearLayoutManager(context));
            }
        }

        if (activity != null) {
            StickerViewModel viewModel = (StickerViewModel) ViewModelProvider.AndroidViewModelFactory.Companion.getInstance(activity.getApplication()).create(StickerViewModel.class);
            StickerDaoImpl dao = (StickerDaoImpl) viewModel.getDatabase();
            // The query takes no arguments. StoreGroupListQuery runs it, and the invalidation
            // tracker runs it again whenever StickerGroup changes, outside a transaction because
            // of the false flag.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM StickerGroup ORDER BY shopPosition", 0);
            dao.database.getInvalidationTracker().createLiveData(new String[]{"StickerGroup"}, false, new StoreGroupListQuery(dao, query)).observe(this.getViewLifecycleOwner(), new Observer<List>() {
                @Override
                public void onChanged(List groups) {
                    // Null emissions leave both the list and the tips as they are.
                    if (groups != null) {
                        // 0 is View.VISIBLE. An empty result shows the tips and clears the
                        // adapter's items.
                        if (groups.size() == 0) {
                            tips.setVisibility(View.VISIBLE);
                            shopAdapter.items = groups;
                            shopAdapter.notifyDataSetChanged();
                        } else {
                            tips.setVisibility(View.GONE);
                            MivaRexAdapter target = shopAdapter;
                            target.items = groups;
                            target.notifyDataSetChanged();
                            // Restores the recorded position only when there are groups to scroll
                            // to.
                            recycler.scrollToPosition(MivaRexFragment.this.scrollPosition);
                        }
                    }

                }
            });
        }

        // With no app config or no CutoutHelper there is no dialog. The check runs on every view
        // creation, so a recreated view shows the dialog again while the preference stays set.
        if (this.updateAvailable) {
            ConfigHolder config = AppConfig.getConfigHolder();
            if (config == null) {
                return;
            }

            final CutoutHelper helper = config.getCutoutHelper();
            if (helper != null && context != null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                View dialogView = inflater.inflate(R.layout.sticker_dialog_update_app, (ViewGroup)null);
                AppCompatImageView icon = (AppCompatImageView) dialogView.findViewById(R.id.sticker_shop_update_icon);
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                // Not cancelable by back press or outside taps, so the cancel button is the way to
                // close it.
                builder.setCancelable(false);
                builder.setMessage(null);
                final AlertDialog dialog = builder.create();
                this.updateDialog = dialog;
                // The custom content is set after show, so it replaces the layout the AlertDialog
                // installs when it is first shown.
                dialog.show();
                dialog.setContentView(dialogView);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                ((WindowManager)this.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(displayMetrics);
                int width = displayMetrics.widthPixels;
                int height = displayMetrics.heightPixels;
                Window window = dialog.getWindow();
                WindowManager.LayoutParams attributes = window.getAttributes();
                // 17 is Gravity.CENTER.
                window.setGravity(17);
                // Example: a 1080 × 2340 display gives a 972 × 702 dialog.
                attributes.width = (int)(width * 0.9);
                attributes.height = (int)(height * 0.3);
                dialog.getWindow().setAttributes(attributes);
                // Cancel dismisses the dialog through DismissClickListener; the update button goes
                // to an UpdateClickListener holding the helper.
                dialogView.findViewById(R.id.sticker_shop_update_cancel).setOnClickListener(new DismissClickListener(dialog));
                dialogView.findViewById(R.id.sticker_shop_update).setOnClickListener(new UpdateClickListener(helper, context));
            }
        }

    }

    /**
     * Missing boolean keys read as false and key_position as 0, while styleType keeps its current
     * value; a null bundle changes nothing.
     */
    public final void readState(Bundle bundle) {
        if (bundle != null) {
            this.backgroundType = bundle.getInt("key-background-type", 0);
            this.needToolbar = bundle.getBoolean("key-need-toolbar");
            this.fromEditor = bundle.getBoolean("key_is_from_editor");
            bundle.getBoolean("isImmersiveStatusBar");
            this.scrollPosition = bundle.getInt("key_position");
            this.styleType = bundle.getString("shop_style_type", this.styleType);
        }

    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The preferences file is the one named after the package, opened in private mode (0).
        this.updateAvailable = context.getSharedPreferences(context.getPackageName(), 0).getBoolean("needUpdate", false);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When restoring outside the editor, the style from NetworkUtils.themeStyle replaces the
        // saved one and may reset backgroundType; inside the editor the saved values stand.
        if (savedInstanceState != null) {
            this.readState(savedInstanceState);
            if (!this.fromEditor) {
                String style = NetworkUtils.themeStyle;
                this.styleType = style;
                if (style == "white") {
                    this.backgroundType = 0;
                } else if (style == "default") {
                    this.backgroundType = 1;
                }
            }
        } else {
            Bundle arguments = this.getArguments();
            this.readState(arguments);
        }

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int type = this.backgroundType;
        // Types 0 and 1 choose the white or black shop layout; any other value inflates no view.
        return type == 0 ? inflater.inflate(R.layout.sticker_fragment_shop_layout_white_bg, container, false) : (type == 1 ? inflater.inflate(R.layout.sticker_fragment_shop_layout_black_bg, container, false) : null);
    }

    @Override
    public void onDestroyView() {
        // Dismissed before the view goes so its window does not outlive it; the field is cleared
        // so a later call does nothing.
        if (this.updateDialog != null) {
            this.updateDialog.dismiss();
            this.updateDialog = null;
        }
        super.onDestroyView();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }
}
