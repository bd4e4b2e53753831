/*
 * Shows a horizontal strip of seven operations for the selected layer and turns a tap into a
 * change on that layer. onCreate builds the OperateItem list from the two parallel resource arrays
 * and takes the host activity as IController. onViewCreated hands that same list to an
 * OperateAdapter and registers this fragment as its listener. On a tap, onOperationSelected
 * reaches the current layer through controller.getLayerPanel().owner and acts by row position:
 * launch the CutoutHelper, flip horizontally or vertically, rotate by 5 or -5, or scale by 1.02 or
 * 0.98.
 */
package app.editor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.layerlib.util.Mirror;

import java.util.ArrayList;

import app.editor.adapter.OperateAdapter;
import app.imageload.AppConfig;
import app.zoom.EditableItem;
import app.zoom.GalneZaItem;
import app.controller.PanelProvider;
import cutout.CutoutHelper;
import config.ConfigHolder;
import app.model.OperateItem;

public class FreeOperatingFragment extends Fragment implements OperateAdapter.OperateListener {

    public RecyclerView operateList;
    public IController controller;

    /**
     * Filled once in onCreate and passed by reference to the adapter in onViewCreated. The
     * Fragment lifecycle runs onCreate first, so the adapter always starts with all seven items.
     */
    public ArrayList<OperateItem> items = new ArrayList<>();
    public OperateAdapter operateAdapter;

    /**
     * Parallel to iconResIds: index i of both arrays forms item i, and that index is the position
     * onOperationSelected switches on. Reordering either array changes which action a row
     * triggers. The loop in onCreate uses this array's length to read iconResIds, so both must
     * stay the same size.
     */
    public int[] labelResIds = {R.string.editor_operate_replace, R.string.editor_operate_flip_horizontal, R.string.editor_operate_flip_vertical, R.string.editor_operate_rorate_smooth, R.string.editor_operate_rorate_inverse, R.string.editor_operate_zoom, R.string.editor_operate_zoom_out};
    public int[] iconResIds = {R.mipmap.ic_single_replace, R.mipmap.ic_single_flip, R.mipmap.ic_single_up, R.mipmap.ic_single_rotate_2, R.mipmap.ic_single_rotate, R.mipmap.ic_single_zoom_in, R.mipmap.ic_single_zoom_out};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.editor_fragment_free_operating,container,false);
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        operateList = (RecyclerView) view.findViewById(R.id.editor_operate_listView);

        operateAdapter = new OperateAdapter(getActivity(), items);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(linearLayoutManager.HORIZONTAL);
        operateList.setLayoutManager(linearLayoutManager);
        operateList.setAdapter(operateAdapter);

        // Routes row taps from the adapter back to onOperationSelected.
        operateAdapter.listener = this;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = getActivity();
        // If the host does not implement IController, controller stays null and
        // onOperationSelected ignores every tap.
        if (activity instanceof IController) {
            controller = ((IController) activity);
        }
        for (int i = 0; i < labelResIds.length; i++) {
            OperateItem operateItem = new OperateItem();
            operateItem.labelRes = labelResIds[i];
            operateItem.iconRes = iconResIds[i];
            // Only the last two entries, the zoom in and zoom out rows at indexes 5 and 6, are
            // flagged zoomable.
            if (i == 5 || i == 6) {
                operateItem.zoomable = true;
            } else {
                operateItem.zoomable = false;
            }
            items.add(operateItem);
        }
    }

    @Override
    public void onOperationSelected(int position) {
        // Each nested check fails silently. Without a controller, a layer panel or, in every
        // branch, a current layer, a tap does nothing.
        if (controller != null) {
            PanelProvider provider = controller.getLayerPanel();
            if (provider != null) {
                if (position == 0) {
                    // Position 0 needs a selected layer, and also needs AppConfig to hold a
                    // ConfigHolder with a CutoutHelper. The helper is launched with the panel's
                    // owner, a null argument and the value 8.
                    if (provider.owner.currentLayer != null) {
                        ConfigHolder configHolder = AppConfig.getConfigHolder();
                        if (configHolder != null) {
                            CutoutHelper pictureSelectorHelper = configHolder.getCutoutHelper();
                            if (pictureSelectorHelper != null) {
                                pictureSelectorHelper.launch(provider.owner, null, 8);
                            }
                        }
                    }
                } else if (position == 1) {
                    GalneZaItem layerItem = provider.owner.currentLayer;
                    if (layerItem != null) {
                        // toggles the horizontal flip and keeps the vertical one
                        Mirror mirror = layerItem.mirror;
                        // The four branches cover NONE, HORIZONTAL, VERTICAL and BOTH. Any other
                        // value, including null, leaves the layer's mirror unchanged.
                        if (mirror == Mirror.VERTICAL) {
                            layerItem.setMirror(Mirror.BOTH);
                        } else if (mirror == Mirror.HORIZONTAL) {
                            layerItem.setMirror(Mirror.NONE);
                        } else if (mirror == Mirror.BOTH) {
                            layerItem.setMirror(Mirror.VERTICAL);
                        } else if (mirror == Mirror.NONE) {
                            layerItem.setMirror(Mirror.HORIZONTAL);
                        }
                    }
                } else if (position == 2) {
                    GalneZaItem layerItem2 = provider.owner.currentLayer;
                    if (layerItem2 != null) {
                        // toggles the vertical flip and keeps the horizontal one
                        Mirror mirror2 = layerItem2.mirror;
                        if (mirror2 == Mirror.HORIZONTAL) {
                            layerItem2.setMirror(Mirror.BOTH);
                        } else if (mirror2 == Mirror.VERTICAL) {
                            layerItem2.setMirror(Mirror.NONE);
                        } else if (mirror2 == Mirror.BOTH) {
                            layerItem2.setMirror(Mirror.HORIZONTAL);
                        } else if (mirror2 == Mirror.NONE) {
                            layerItem2.setMirror(Mirror.VERTICAL);
                        }
                    }
                } else if (position == 3) {
                    EditableItem editableItem = provider.owner.currentLayer;
                    if (editableItem != null) {
                        // Each tap turns the layer by 5, and position 4 turns it by -5, so one tap
                        // of each cancels out. refresh on the current layer follows the change.
                        editableItem.rotateBy(5.0f);
                        provider.owner.currentLayer.refresh();
                    }

                } else if (position == 4) {
                    EditableItem editableItem2 = provider.owner.currentLayer;
                    if (editableItem2 != null) {
                        editableItem2.rotateBy(-5.0f);
                        provider.owner.currentLayer.refresh();
                    }

                } else if (position == 5) {
                    EditableItem editableItem3 = provider.owner.currentLayer;
                    if (editableItem3 != null) {
                        // Both per-axis factors are set to 1 before scaleBy is called with 1.02.
                        // Zoom out below follows the same sequence with 0.98.
                        editableItem3.scaleFactorX = 1.0f;
                        editableItem3.scaleFactorY = 1.0f;
                        editableItem3.scaleBy(1.02f, 1.02f, false);
                        provider.owner.currentLayer.refresh();
                        float f = provider.owner.currentLayer.totalScale;

                    }


                } else if (position == 6) {
                    EditableItem editableItem4 = provider.owner.currentLayer;
                    if (editableItem4 != null) {
                        editableItem4.scaleFactorX = 1.0f;
                        editableItem4.scaleFactorY = 1.0f;
                        editableItem4.scaleBy(0.98f, 0.98f, false);
                        provider.owner.currentLayer.refresh();
                        float f2 = provider.owner.currentLayer.totalScale;
                    }

                }
            }
        }
    }
}
