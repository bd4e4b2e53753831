/*
 * Fragment that shows a horizontal list of single-photo operations and applies the tapped one to
 * the host editor activity. onCreate reads layoutSize and isUseTemplates from the arguments and
 * builds items from the parallel labelIds and iconIds arrays. onViewCreated then hands that list
 * to an OperateAdapter and registers the fragment as its listener. onItemClick turns a list
 * position back into the array index and changes the activity's cropPanelController or
 * splicingEditor, which hold the mirror, rotation and scale. Clicks work only when the host
 * activity implements IController and returns an operate callback.
 */
package app.editor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.editor.adapter.OperateAdapter;
import app.imageload.AppConfig;
import app.zoom.ThirdImagePage;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.layerlib.util.Mirror;

import config.ConfigHolder;
import cutout.CutoutHelper;
import operate.OperateItem;

import java.util.ArrayList;

/**
 * Operation Fragment.
 */
public class ToolOperateFragment extends Fragment implements OperateAdapter.OperateListener {
    public RecyclerView recyclerView;
    public OperateAdapter adapter;
    /**
     * Index i here and in iconIds is the operation number that onItemClick switches on: 0 replace,
     * 1 swap, 2 and 3 flips, 4 and 5 rotations, 6 and 7 zoom. Both arrays must keep the same
     * length and order.
     */
    public int[] labelIds = {
            R.string.editor_operate_replace,
            R.string.editor_operate_swap,
            R.string.editor_operate_flip_horizontal,
            R.string.editor_operate_flip_vertical,
            R.string.editor_operate_rorate_smooth,
            R.string.editor_operate_rorate_inverse,
            R.string.editor_operate_zoom,
            R.string.editor_operate_zoom_out};

    public int[] iconIds = {
            R.mipmap.ic_single_replace,
            R.mipmap.ic_single_swap,
            R.mipmap.ic_single_flip,
            R.mipmap.ic_single_up,
            R.mipmap.ic_single_rotate_2,
            R.mipmap.ic_single_rotate,
            R.mipmap.ic_single_zoom_in,
            R.mipmap.ic_single_zoom_out};

    /**
     * Filled in onCreate, which runs before onViewCreated in the fragment lifecycle, so the
     * adapter receives the finished list.
     */
    public ArrayList<OperateItem> items = new ArrayList<>();
    /**
     * Stays null when the activity is not an IController, and then every click is ignored.
     */
    public IController controller;
    public int layoutSize = 0;
    public boolean useTemplates = false;
    /**
     * When true, onItemClick returns at once.
     */
    public boolean isDisabled = false;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.editor_fragment_operating, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        recyclerView = view.findViewById(R.id.editor_operate_listView);
        adapter = new OperateAdapter(getActivity(), items);
        // LinearLayout.HORIZONTAL has the same value, 0, as the RecyclerView horizontal
        // orientation, so the items scroll sideways.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayout.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.operateListener = this;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        if (activity instanceof IController) {
            controller = (IController) getActivity();
        }
        Bundle bundle = getArguments();
        if (bundle != null) {
            // For missing keys, Bundle.getInt returns 0 and getBoolean returns false. That keeps
            // the swap item but limits the list to the first four operations.
            layoutSize = bundle.getInt("layoutSize");
            useTemplates = bundle.getBoolean("isUseTemplates");
        }

        // For example, layoutSize 1 without templates yields indices 0, 2 and 3, while any other
        // size with templates yields all eight.
        for (int i = 0; i < labelIds.length; i++) {
            OperateItem item = new OperateItem();
            item.titleRes = labelIds[i];
            item.iconRes = iconIds[i];
            // A single layout has no swap item
            if (layoutSize == 1 && i == 1) {
                continue;
            }
            // Only the two zoom operations carry isZoom.
            if (i == 6 || i == 7) {
                item.isZoom = true;
            } else {
                item.isZoom = false;
            }

            // Without templates only the first four operations are offered
            if (!useTemplates) {
                if (i <= 3) {
                    items.add(item);
                }
            } else {
                items.add(item);
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        if (isDisabled) {
            return;
        }
        // A single layout has no swap item, so later positions shift by one
        if (layoutSize == 1 && position >= 1) {
            // Example: with layoutSize 1, list position 1 is the horizontal flip and becomes index
            // 2. The shift is the same with or without templates, because the removed item is
            // always index 1.
            position += 1;
        }
        if (controller != null) {
            PhotoEditorActivity.OperateCallback callback = controller.getOperateCallback();
            if (callback != null) {
                if (position == 0) {// Replace
                    // Sets isServiceBound on the activity first, even when no cutout helper is
                    // found. The cutout flow starts only when both the config holder and its
                    // cutout helper exist, and 11 is passed as given.
                    callback.this$0.isServiceBound = true;
                    ConfigHolder configHolder = AppConfig.getConfigHolder();
                    if (configHolder != null) {
                        CutoutHelper cutoutHelper = configHolder.getCutoutHelper();
                        if (cutoutHelper != null) {
                            cutoutHelper.startCutout(callback.this$0, null, 11);
                        }
                    }
                } else if (position == 1) {// Swap
                    PhotoEditorActivity editorActivity = callback.this$0;
                    if (editorActivity.cropPanelController != null) {
                        // Swap recolors the crop panel's border and marks the splicing editor as
                        // changed; without a crop panel nothing happens.
                        int color = editorActivity.getResources().getColor(R.color.editor_color_bolder_swap);
                        ThirdImagePage helper = editorActivity.cropPanelController;
                        helper.borderColor = color;
                        helper.refresh();
                        if (editorActivity.splicingEditor != null) {
                            editorActivity.splicingEditor.changed = true;
                        }
                    }
                } else if (position == 2) {// Horizontal flip
                    PhotoEditorActivity editorActivity = callback.this$0;
                    // The mirror is read from the crop panel but written through the splicing
                    // editor. If either is null, mirror is null and no branch runs. Each branch
                    // toggles the horizontal part: VERTICAL becomes BOTH, NONE becomes HORIZONTAL,
                    // and the reverse.
                    Mirror mirror = editorActivity.cropPanelController != null && editorActivity.splicingEditor != null
                            ? editorActivity.cropPanelController.mirror : null;
                    if (mirror == Mirror.VERTICAL) {
                        editorActivity.splicingEditor.setMirror(Mirror.BOTH);
                    } else if (mirror == Mirror.HORIZONTAL) {
                        editorActivity.splicingEditor.setMirror(Mirror.NONE);
                    } else if (mirror == Mirror.BOTH) {
                        editorActivity.splicingEditor.setMirror(Mirror.VERTICAL);
                    } else if (mirror == Mirror.NONE) {
                        editorActivity.splicingEditor.setMirror(Mirror.HORIZONTAL);
                    }

                } else if (position == 3) {// Vertical flip
                    PhotoEditorActivity editorActivity = callback.this$0;
                    // Works like the horizontal flip but toggles the vertical part: HORIZONTAL
                    // becomes BOTH, NONE becomes VERTICAL, and the reverse.
                    Mirror mirror = editorActivity.cropPanelController != null && editorActivity.splicingEditor != null
                            ? editorActivity.cropPanelController.mirror : null;
                    if (mirror == Mirror.HORIZONTAL) {
                        editorActivity.splicingEditor.setMirror(Mirror.BOTH);
                    } else if (mirror == Mirror.VERTICAL) {
                        editorActivity.splicingEditor.setMirror(Mirror.NONE);
                    } else if (mirror == Mirror.BOTH) {
                        editorActivity.splicingEditor.setMirror(Mirror.HORIZONTAL);
                    } else if (mirror == Mirror.NONE) {
                        editorActivity.splicingEditor.setMirror(Mirror.VERTICAL);
                    }
                } else if (position == 4) {// Rotate clockwise
                    PhotoEditorActivity editorActivity = callback.this$0;
                    ThirdImagePage helper = editorActivity.cropPanelController;
                    if (helper != null) {
                        float rotation = helper.rotation;
                        // lastItemValue restarts from the current angle. For example, 30 becomes
                        // 35.
                        editorActivity.lastItemValue = rotation;
                        editorActivity.lastItemValue += 5.0f;
                        helper.rotating = true;
                        // For example, 355 plus 5 gives 360, which is stored as 0.
                        helper.rotation = editorActivity.lastItemValue % 360.0f;
                        helper.refresh();
                    }
                } else if (position == 5) {// Rotate counterclockwise
                    PhotoEditorActivity editorActivity = callback.this$0;
                    ThirdImagePage helper = editorActivity.cropPanelController;
                    if (helper != null) {
                        float rotation = helper.rotation;
                        // Java's % keeps the sign, so rotating from 0 gives -5 rather than 355,
                        // and stored angles can be negative.
                        editorActivity.lastItemValue = rotation;
                        editorActivity.lastItemValue -= 5.0f;
                        helper.rotating = true;
                        helper.rotation = editorActivity.lastItemValue % 360.0f;
                        helper.refresh();
                    }
                } else if (position == 6) {
                    // Zoom in, clamped to 3.0
                    ThirdImagePage helper = callback.this$0.cropPanelController;
                    float currentScale = 0;
                    if (helper != null) {
                        // The step is added before the check, so a scale that ends below 0.5 is
                        // still stored but not applied or refreshed. Example: 2.98 becomes 3.03,
                        // is clamped to 3.0, and the max toast shows.
                        helper.scaleX = helper.scaleX + 0.05f;
                        helper.scaleY = helper.scaleY + 0.05f;
                        if (helper.scaleX >= 0.5f && helper.scaleY >= 0.5f) {
                            if (helper.scaleX >= 3.0f) {
                                helper.scaleX = 3.0f;
                            }
                            if (helper.scaleY >= 3.0f) {
                                helper.scaleY = 3.0f;
                            }
                            helper.applyZoom(true);
                            helper.refresh();
                        }
                        // The toast decision uses scaleX only. Both axes move by the same step, so
                        // they stay equal if they started equal.
                        currentScale = helper.scaleX;
                    }
                    showZoomLimitToast(currentScale);
                } else if (position == 7) {
                    // Zoom out, clamped to 0.5
                    ThirdImagePage helper = callback.this$0.cropPanelController;
                    float currentScale = 0;
                    if (helper != null) {
                        // Zoom out mirrors zoom in: 0.52 becomes 0.47, is clamped to 0.5, and the
                        // min toast shows. A result above 3.0 is stored without being applied.
                        helper.scaleX = helper.scaleX - 0.05f;
                        helper.scaleY = helper.scaleY - 0.05f;
                        if (helper.scaleX <= 3.0f && helper.scaleY <= 3.0f) {
                            if (helper.scaleX <= 0.5f) {
                                helper.scaleX = 0.5f;
                            }
                            if (helper.scaleY <= 0.5f) {
                                helper.scaleY = 0.5f;
                            }
                            helper.applyZoom(true);
                            helper.refresh();
                        }
                        currentScale = helper.scaleX;
                    }
                    showZoomLimitToast(currentScale);
                }
            }
        }
    }

    /**
     * Clamped values equal the limits exactly, so >= and <= catch them. Any scale strictly between
     * 0.5 and 3.0 shows no toast.
     */
    public final void showZoomLimitToast(float currentScale) {
        if (currentScale >= 3.0f) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_in_max, Toast.LENGTH_SHORT).show();
        } else if (currentScale <= 0.5f) {
            Toast.makeText(getActivity(), R.string.editor_operate_zoom_out_min, Toast.LENGTH_SHORT).show();
        }
    }
}
