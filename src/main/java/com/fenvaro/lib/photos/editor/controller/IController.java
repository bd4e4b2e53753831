package com.fenvaro.lib.photos.editor.controller;

import android.net.Uri;

import androidx.fragment.app.Fragment;

import app.sticker.StickerListener;

import app.pipeline.Controllable;
import app.pipeline.EditorSession;
import app.pipeline.PipelineManager;

import app.color.CustomColorItem2;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;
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

    callback.CollageEditorListener getCollageEditorListener();

    void setSpecialBackgrounds(List specialBgBeans, ArrayList bgSource);

    void onColorItemSelected(int position, CustomColorItem2 ic);

    CollageHelper getCollageHelper();

    PhotoEditorActivity.LayerProvider getLayerProvider();

    TypeOfEditor getTypeOfEditor();

    PhotoEditorActivity.ViewProvider getViewProvider();

    PhotoEditorActivity.ToolProvider getToolProvider();

    PhotoEditorActivity.ActionProvider getActionProvider();

    EditorSession getEditorSession();

    PhotoEditorActivity.ImageListener getImageListener();

    EditorImageSource getEditorImageSource();

    void addHistoryRecord(HistoryRecord re);

    PipelineManager getLayerManager();

    /**
     * Opens a session on the given input Uri. Operations and results are then passed back
     * through applyPipeOperation, setEditResults and applyEditResults.
     */
    EditorSession openPipeSession(Uri input);

    void applyEditSteps(List<EditStep> steps);

    void applyPipeOperation(PipeOperation op);

    void setEditResults(List<EditResult> is);

    /**
     * Same results as setEditResults, plus a flag that says whether a popup may be shown.
     */
    void applyEditResults(List<EditResult> is, boolean shouldShowPopup);

    Controllable getFadeLayer();

    PhotoEditorActivity.PanelListener getPanelListener();

    void refresh();

    TypeStyle getTypeStyle();

    PhotoEditorActivity.FilterListener getFilterListener();

    PhotoEditorActivity.ShapeListener getShapeListener();

    PhotoEditorActivity.MosaicListener getMosaicListener();

    PhotoEditorActivity.FrameListener getFrameListener();

    Controllable getLayerItem();

    PhotoEditorActivity.ColorListener getColorListener();

    PhotoEditorActivity.TextListener getTextListener();

    PhotoEditorActivity.BrushListener getBrushListener();

    PhotoEditorActivity.PageState getPageState();

    PhotoEditorActivity.ProgressListener getProgressListener();

    PhotoEditorActivity.SelectListener getSelectListener();

    PhotoEditorActivity.MenuListener getMenuListener();

    HistorySteps getHistorySteps();

    PhotoEditorActivity.PhotoEditorCallbacks getPhotoEditorCallbacks();

    PhotoEditorActivity.BlurListener getBlurListener();

    PhotoEditorActivity.AdjustListener getAdjustListener();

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

    /** Previews the steps a panel built. */
    void applySteps(List<EditStep> steps);

    /** A panel closes without keeping its edit: the edits in force show again. */
    void applyResults(List<EditResult> results, boolean changed);

    /** A panel's OK: what it previewed becomes the edits in force. */
    void commitResults(List<EditResult> results);

    void addHistory(HistoryRecord record);

    void removeFragment(Fragment fragment);

    /** True when the panel sits in the fold panel of the new multiple mode and keeps no history. */
    boolean isEmbedded();

    callback.EditListener getEditListener();

    /** The editor as the brush panels reach it. */
    callback.EditorCallback getCallback();

    /** The tool strip's way to the float panels. */
    callback.EditorCallback4 getEditorCallback();

    /** The background panels' way to the canvas background. */
    listener.EditorListener getEditorListener();

    /** The text panel's way to the text in hand. */
    listener.EditorCallback3 getTextCallback();

    app.editor.control.BorderController getBorderController();

    /** Turns the white-balance colour picker on the canvas on or off. */
    void setPickerEnabled(boolean enabled);

    editor.LayoutListener getLayoutListener();

    /** The operate strips' way to the cell in hand. */
    PhotoEditorActivity.OperateCallback getOperateCallback();

    /** The free collage's operate strip's way to the photo in hand. */
    app.controller.PanelProvider getLayerPanel();

    /** The save panel's home and next: leave the editor with the saved image. */
    void finishSave(Uri uri);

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
