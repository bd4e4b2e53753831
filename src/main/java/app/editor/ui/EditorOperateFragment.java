/*
 * Shows a horizontal list of single-image operations for the collage editor and applies the tapped
 * one to the editor's current page. onCreate builds the OperateItem list from two parallel arrays
 * of label and icon resources, dropping the swap entry for a one-image layout. onViewCreated binds
 * that list to a RecyclerView through OperateAdapter and registers this fragment as its listener.
 * onOperateSelected maps the tapped position back to the full eight-entry index and acts on the
 * activity held by the controller's operate callback: replace starts the cutout helper, swap
 * recolours the page border, the flips set a mirror on the cell panel, and rotate and zoom step
 * the page's rotation or scale.
 */
package app.editor.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import app.editor.adapter.OperateAdapter;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.layerlib.util.Mirror;

import app.imageload.AppConfig;
import app.galneza.EditorPanel;
import app.zoom.ImagePage;
import config.ConfigHolder;
import cutout.CutoutHelper;
import model.OperateItem;

import java.util.ArrayList;

public
        class EditorOperateFragment extends Fragment implements OperateAdapter.OperateListener {

    /**
     * Items handed to the adapter, in the order of operateLabels: eight entries, or seven when the
     * swap entry is dropped.
     */
    public ArrayList<OperateItem> operateItems = new ArrayList<>();

    /**
     * Parallel to operateIcons: index i of both arrays describes one operation, and that index is
     * what onOperateSelected switches on, so the order matters. The loop in onCreate reads
     * operateIcons at each label index, so a shorter icon array would throw.
     */
    public int[] operateLabels = new int[]{
            R.string.editor_operate_replace,
            R.string.editor_operate_swap,
            R.string.editor_operate_flip_horizontal,
            R.string.editor_operate_flip_vertical,
            R.string.editor_operate_rorate_smooth,
            R.string.editor_operate_rorate_inverse,
            R.string.editor_operate_zoom,
            R.string.editor_operate_zoom_out,
    };

    public int[] operateIcons = new int[]{
            R.mipmap.ic_single_replace,
            R.mipmap.ic_single_swap,
            R.mipmap.ic_single_flip,
            R.mipmap.ic_single_up,
            R.mipmap.ic_single_rotate_2,
            R.mipmap.ic_single_rotate,
            R.mipmap.ic_single_zoom_in,
            R.mipmap.ic_single_zoom_out,
    };

    public RecyclerView operateList;
    public OperateAdapter operateAdapter;

    /**
     * Number of cells in the collage layout, read from the "layoutSize" argument; it stays 0
     * without arguments, which keeps the full list.
     */
    public int layoutSize = 0;
    /**
     * While true, onOperateSelected ignores every tap.
     */
    public boolean busy = false;
    /**
     * Set only when the host activity implements IController; while it is null, taps do nothing.
     */
    public IController controller;

    @Override
    public
    void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        if (activity instanceof IController) {
            controller = (IController) activity;
        }
        Bundle arguments = getArguments();
        if (arguments != null) {
            layoutSize = arguments.getInt("layoutSize");
        }

        for (int i = 0; i < operateLabels.length; i++) {
            OperateItem operateItem = new OperateItem();
            operateItem.labelRes = operateLabels[i];
            operateItem.iconRes = operateIcons[i];
            // The last two entries, zoom in and zoom out, are the only ones flagged as zoom
            // controls.
            if (i == 6 || i == 7) {
                operateItem.zoomControl = true;
            } else {
                operateItem.zoomControl = false;
            }
            // the swap item is left out when layoutSize is 1
            if (layoutSize != 1 || i != 1) {
                operateItems.add(operateItem);
            }
        }
    }

    @Nullable
    @Override
    public
    View onCreateView(
            @NonNull
            LayoutInflater inflater,
            @Nullable
            ViewGroup container,
            @Nullable
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.editor_fragment_operating, container, false);
    }

    @Override
    public
    void onViewCreated(
            @NonNull
            View view,
            @Nullable
            Bundle savedInstanceState) {
        operateList = view.findViewById(R.id.editor_operate_listView);
        // The adapter gets this same list, so the positions it reports are indexes into
        // operateItems.
        operateAdapter = new OperateAdapter(getActivity(), operateItems);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        operateList.setLayoutManager(linearLayoutManager);
        operateList.setAdapter(operateAdapter);

        // Taps reach onOperateSelected through this listener field.
        operateAdapter.operateListener = this;
    }

    @Override
    public
    void onOperateSelected(int position) {
        if (busy) return;
        // without the swap item, map the list position back to the full item index
        if (layoutSize == 1 && position >= 1) {
            position = position + 1;
        }
        if (null != controller) {
            // Every branch below works on the PhotoEditorActivity held by this callback.
            PhotoEditorActivity.OperateCallback previewProvider =
                    (PhotoEditorActivity.OperateCallback) controller.getOperateCallback();
            if (null != previewProvider) {
                if (position == 0) {
                    PhotoEditorActivity pa = previewProvider.activity;
                    pa.isServiceBound = true;
                    // The cutout helper is started only when AppConfig holds a config with a
                    // helper; otherwise the tap only sets the flag on the activity.
                    ConfigHolder configHolder = AppConfig.getInstance();
                    if (configHolder != null) {
                        CutoutHelper cutoutHelper = configHolder.getCutoutHelper();
                        if (cutoutHelper != null) {
                            cutoutHelper.start(pa, null, 10);
                        }
                    }
                } else if (position == 1) {
                    PhotoEditorActivity pa = previewProvider.activity;
                    ImagePage imagePage = pa.currentTextItem;
                    if (null != imagePage) {
                        // Swap gives the current page the swap border colour and marks the frame
                        // controller for refresh; nothing happens without a current page.
                        int borderColor = pa.getResources().getColor(R.color.editor_color_bolder_swap);
                        imagePage.borderColor = borderColor;
                        imagePage.refresh();
                        EditorPanel galneZa = pa.frameController;
                        if (galneZa != null) {
                            galneZa.needsRefresh = true;
                        }
                    }
                } else if (position == 2) {
                    PhotoEditorActivity pa = previewProvider.activity;
                    // Null when no page is selected; then no branch below matches and the tap does
                    // nothing.
                    Mirror mirror = pa.currentTextItem == null ? null : pa.currentTextItem.mirror;
                    // Flip horizontal toggles the horizontal part of the current mirror: NONE and
                    // HORIZONTAL swap, VERTICAL and BOTH swap. The result goes to the cells' panel,
                    // not to the page.
                    if (mirror == Mirror.VERTICAL) {
                        pa.cellPanel().setMirror(Mirror.BOTH);
                    } else if (mirror == Mirror.HORIZONTAL) {
                        pa.cellPanel().setMirror(Mirror.NONE);
                    } else if (mirror == Mirror.BOTH) {
                        pa.cellPanel().setMirror(Mirror.VERTICAL);
                    } else if (mirror == Mirror.NONE) {
                        pa.cellPanel().setMirror(Mirror.HORIZONTAL);
                    }
                } else if (position == 3) {
                    PhotoEditorActivity pa = previewProvider.activity;
                    Mirror mirror = pa.currentTextItem == null ? null : pa.currentTextItem.mirror;
                    // Flip vertical mirrors the branch above: NONE and VERTICAL swap, and
                    // HORIZONTAL and BOTH swap.
                    if (mirror == Mirror.HORIZONTAL) {
                        pa.cellPanel().setMirror(Mirror.BOTH);
                    } else if (mirror == Mirror.VERTICAL) {
                        pa.cellPanel().setMirror(Mirror.NONE);
                    } else if (mirror == Mirror.BOTH) {
                        pa.cellPanel().setMirror(Mirror.HORIZONTAL);
                    } else if (mirror == Mirror.NONE) {
                        pa.cellPanel().setMirror(Mirror.VERTICAL);
                    }
                } else if (position == 4) {
                    PhotoEditorActivity pa = previewProvider.activity;
                    ImagePage currentItemView = pa.currentTextItem;
                    if (null != currentItemView) {
                        // Rotation steps by +5 degrees from the page's current value, kept on the
                        // activity in lastItemValue, then wraps with %; for example 357 becomes
                        // 362 and then 2.
                        float rotation = currentItemView.rotation;
                        pa.lastItemValue = rotation;
                        pa.lastItemValue += 5;
                        currentItemView.rotationChanged = true;
                        currentItemView.rotation = pa.lastItemValue % 360;
                        currentItemView.refresh();
                    }
                } else if (position == 5) {
                    PhotoEditorActivity pa = previewProvider.activity;
                    ImagePage currentItemView = pa.currentTextItem;
                    if (null != currentItemView) {
                        float rotation = currentItemView.rotation;
                        pa.lastItemValue = rotation;
                        // Same step the other way. Java's % keeps the sign, so 2 becomes -3 and
                        // stays -3 rather than 357.
                        pa.lastItemValue -= 5;
                        currentItemView.rotationChanged = true;
                        currentItemView.rotation = pa.lastItemValue % 360;
                        currentItemView.refresh();
                    }
                } else if (position == 6) {
                    PhotoEditorActivity pa = previewProvider.activity;
                    ImagePage currentItemView = pa.currentTextItem;
                    // Stays 0 when no page is selected, so showZoomLimitToast then shows the
                    // minimum-zoom toast.
                    float scale = 0;
                    if (null != currentItemView) {
                        currentItemView.scaleX = currentItemView.scaleX + 0.05f;
                        currentItemView.scaleY = currentItemView.scaleY + 0.05f;
                        // If either axis is still under 0.5 after the step, it returns before
                        // clamping and before applyScale; for example 0.40 becomes 0.45 and only
                        // the minimum toast is shown.
                        if (currentItemView.scaleX < 0.5f || currentItemView.scaleY < 0.5f) {
                            scale = currentItemView.scaleX;
                            showZoomLimitToast(scale);
                            return;
                        }
                        // Each axis is clamped at 3.0; for example 2.98 + 0.05 = 3.03 becomes 3.0,
                        // and the toast below then reports the maximum.
                        if (currentItemView.scaleX >= 3.0f) {
                            currentItemView.scaleX = 3.0f;
                        }
                        if (currentItemView.scaleY >= 3.0f) {
                            currentItemView.scaleY = 3.0f;
                        }
                        currentItemView.applyScale(true);
                        currentItemView.refresh();
                        scale = currentItemView.scaleX;
                    }
                    showZoomLimitToast(scale);
                } else if (position == 7) {
                    PhotoEditorActivity pa = previewProvider.activity;
                    ImagePage currentItemView = pa.currentTextItem;
                    float scale = 0;
                    if (null != currentItemView) {
                        currentItemView.scaleX = currentItemView.scaleX - 0.05f;
                        currentItemView.scaleY = currentItemView.scaleY - 0.05f;
                        // Mirror of zoom in: a value still above 3.0 after the step returns early,
                        // and otherwise each axis is held at 0.5 or more.
                        if (currentItemView.scaleX > 3.0f || currentItemView.scaleY > 3.0f) {
                            scale = currentItemView.scaleX;
                            showZoomLimitToast(scale);
                            return;
                        }
                        // For example 0.52 - 0.05 = 0.47 is raised to 0.5, and the minimum toast
                        // follows.
                        if (currentItemView.scaleX <= 0.5f) {
                            currentItemView.scaleX = 0.5f;
                        }
                        if (currentItemView.scaleY <= 0.5f) {
                            currentItemView.scaleY = 0.5f;
                        }
                        currentItemView.applyScale(true);
                        currentItemView.refresh();
                        scale = currentItemView.scaleX;
                    }
                    showZoomLimitToast(scale);
                }
            }
        }
    }

    /**
     * Shows a toast only at the limits: 3.0 or more reports the maximum and 0.5 or less the
     * minimum, while values in between show nothing.
     */
    public final void showZoomLimitToast(float scale) {
        if (scale >= 3.0f) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_in_max, Toast.LENGTH_SHORT).show();
        } else if (scale <= 0.5f) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_out_min, Toast.LENGTH_SHORT).show();
        }
    }

}
