package com.fenvaro.lib.photos.editor.controller;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.sticker.StickerListener;

import app.edit.LayerManager;
import app.edit.FadeLayer;
import app.pipeline.EditorSession;
import app.edit.LayerItem;

import app.color.CustomColorItem2;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity$ActionProvider;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$ImageListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$MenuListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$PanelListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$ProgressListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$PageState;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$PhotoEditorCallbacks;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$SelectListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$LayerProvider;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$ColorListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$TextListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$FrameListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$FilterListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$AdjustListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$ToolProvider;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$MosaicListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$BrushListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$BlurListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$ShapeListener;
import com.fenvaro.lib.photos.editor.PhotoEditorActivity$ViewProvider;
import com.fenvaro.lib.photos.editor.widget.CropControllerView;
import com.fenvaro.lib.photos.editor.widget.EditorCurvesView;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.photos.imageprocs.history.HistorySteps;

import app.galneza.ImagePickController;
import app.galneza.CollageHelper;
import app.galneza.EditorImageSource;

import java.util.ArrayList;
import java.util.List;

import app.pipeline.EditStep;

import app.pipeline.EditResult;
import app.pipeline.HistoryRecord;
import app.pipeline.PipeSession;

import app.pipeline.PipeOperation;

/**
 * Gathers the editor's views, sessions, history and the listeners and providers declared on
 * PhotoEditorActivity behind one interface. Because it extends StickerListener, every
 * implementation must also handle sticker callbacks.
 */
public interface IController extends StickerListener {
    void setDoEdit(boolean doEdit);

    void enableEdit(boolean doEdit);

    EditorView getEditorView();

    EditorCurvesView getEditorCurvesView();

    void setBrushParams(int brushSize, int intensity);

    void setColors(int color1, int color2);

    ImagePickController getImagePickController();

    void setSpecialBackgrounds(List specialBgBeans, ArrayList bgSource);

    void onColorItemSelected(int position, CustomColorItem2 ic);

    CollageHelper getCollageHelper();

    PhotoEditorActivity$LayerProvider getLayerProvider();

    TypeOfEditor getTypeOfEditor();

    PhotoEditorActivity$ViewProvider getViewProvider();

    PhotoEditorActivity$ToolProvider getToolProvider();

    PhotoEditorActivity$ActionProvider getActionProvider();

    EditorSession getEditorSession();

    PhotoEditorActivity$ImageListener getImageListener();

    EditorImageSource getEditorImageSource();

    void addHistoryRecord(HistoryRecord re);

    LayerManager getLayerManager();

    /**
     * Opens a PipeSession on the given input Uri. Operations and results are then passed back
     * through applyPipeOperation, setEditResults and applyEditResults.
     */
    PipeSession openPipeSession(Uri input);

    void applyEditSteps(List<EditStep> steps);

    void applyPipeOperation(PipeOperation op);

    void setEditResults(List<EditResult> is);

    /**
     * Same results as setEditResults, plus a flag that says whether a popup may be shown.
     */
    void applyEditResults(List<EditResult> is, boolean shouldShowPopup);

    FadeLayer getFadeLayer();

    PhotoEditorActivity$PanelListener getPanelListener();

    void refresh();

    TypeStyle getTypeStyle();

    PhotoEditorActivity$FilterListener getFilterListener();

    PhotoEditorActivity$ShapeListener getShapeListener();

    PhotoEditorActivity$MosaicListener getMosaicListener();

    PhotoEditorActivity$FrameListener getFrameListener();

    LayerItem getLayerItem();

    PhotoEditorActivity$ColorListener getColorListener();

    PhotoEditorActivity$TextListener getTextListener();

    PhotoEditorActivity$BrushListener getBrushListener();

    PhotoEditorActivity$PageState getPageState();

    PhotoEditorActivity$ProgressListener getProgressListener();

    PhotoEditorActivity$SelectListener getSelectListener();

    PhotoEditorActivity$MenuListener getMenuListener();

    HistorySteps getHistorySteps();

    PhotoEditorActivity$PhotoEditorCallbacks getPhotoEditorCallbacks();

    PhotoEditorActivity$BlurListener getBlurListener();

    PhotoEditorActivity$AdjustListener getAdjustListener();

    CropControllerView getCropControllerView();

    /**
     * Swaps the image being edited for the one at the given Uri.
     */
    void replaceImage(Uri uri);

    CollageHelper getCurrentCollageHelper();

    boolean isModified();

    /**
     * The flag says whether the edit ends with a save.
     */
    void finishEditing(boolean save);

    void reset();

    void showFragment(Fragment f);

    void setIntValue(int intVaule);

    /**
     * Only two styles exist, so a switch over this type needs just DEFAULT and WHITE.
     */
    enum TypeStyle {
        DEFAULT, WHITE
    }
    /**
     * Editing mode reported by getTypeOfEditor(). The constants are looked up by name through the
     * enum, so renaming one changes what name() and valueOf() return.
     */
    enum TypeOfEditor {
        None, Single, Collage, Free, Poster, Splicing, Cutout
    }
}
