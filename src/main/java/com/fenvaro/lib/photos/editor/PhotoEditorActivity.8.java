/*
 * Handles back navigation and clicks for the photo editor screen. A back press closes only the
 * topmost open layer, checked in a fixed order: result screen, text-entry overlay, tool fragments,
 * settings panels, overlay, then the editor itself. Clicks toggle the history list, move undo and
 * redo through the shared HistorySteps index and rebuild the preview from an EditorSession, commit
 * or cancel typed text, and open the share dialog from the toolbar. The flags historyBusy,
 * editingExisting, hasSaved and isSaved are shared by these paths and decide which branch runs.
 */
package com.fenvaro.lib.photos.editor;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import action.ActionListener;
import app.background.BackgroundLoader;
import app.background.BackgroundsListener;
import callbacks.ShareDialogDismissListener;
import config.Defaults;
import app.galneza.CollageHelper;
import app.galneza.EditorImageSource;
import app.galneza.EditorPanel;
import app.galneza.EditorState;
import app.galneza.FreeEffectLayer;
import app.galneza.PosterBackgroundLayer;
import app.galneza.TextLayerEditor;
import app.galneza.ToolController;
import app.pipeline.HistoryRecord;
import app.pipeline.EditStep;
import app.pipeline.PipelineManager;
import session.ActiveEditor;
import app.pipeline.EditorSession;
import session.SessionCallback;
import session.SessionListener;
import session.SessionObserver;
import app.poster.shop.StickerFragment;
import text.TextStyle;
import app.editor.ui.BorderFragment;
import app.editor.ui.CategoryMainFragment;
import app.editor.ui.CollageEditFragment;
import app.editor.ui.EditorOperateFragment;
import app.editor.ui.FreeBackgroundFragment;
import app.editor.ui.FreeOperatingFragment;
import app.editor.ui.LayoutPageFragment;
import app.editor.ui.LayoutPageFragment2;
import ui.OverlayFragment;
import app.editor.ui.PosterFragment;
import app.editor.ui.RatioFragment;
import app.editor.ui.SaveResultFragment;
import ui.ShareDialog;
import app.editor.ui.SplicingCoverFragment;
import app.editor.ui.TextEditorFragment;
import app.editor.ui.ToolOperateFragment;
import app.editor.ui.TuneFragment;
import util.ActionUtils;
import app.zoom.FirstImagePage;
import app.zoom.ImagePage;
import app.zoom.SelectableElement;
import app.zoom.ThirdImagePage;

import collage.collagemaker.photoeditor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import app.pipeline.StepOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Activity that acts as controller and as listener for many editor callbacks; its public fields
 * hold the views, fragments and controllers the handlers below read and clear.
 */
public class PhotoEditorActivity extends AppCompatActivity implements IController, BackgroundLoader.BackgroundsCallback,
        BackgroundsListener, View.OnClickListener, View.OnLayoutChangeListener,
        SessionCallback, SessionListener, SessionObserver,
        ActionListener, Toolbar.OnMenuItemClickListener {

    // === Views ===
    public ProgressBar bottomProgress;
    public EditText textInput;
    public RecyclerView historyList;
    public ConstraintLayout textOverlayLayout;
    public ImageButton historyExpandBtn;
    public ImageButton undoBtn;
    public ImageButton redoBtn;
    public AppCompatImageView confirmBtn;
    public ImageView titleImageView;
    public AppCompatImageView toolbarIconView;
    public EditorScrollView editorScrollView;
    public AppCompatImageView previewImageView;
    public FrameLayout bannerAdFrame;
    public LottieAnimationView guideAnimation;

    /**
     * Cleared together with editorView2 when back closes the EditorOperateFragment.
     */
    public ImagePage currentTextItem;

    // === Fragments ===
    public CategoryMainFragment bottomPanel;
    public LayoutPageFragment layoutFragment;
    public LayoutPageFragment2 adjustController2;
    public FreeBackgroundFragment effectPanel;
    public TextEditorFragment adjustPanel;
    public SplicingCoverFragment adjustFragment2;
    public BorderFragment blurEditor;
    public RatioFragment drawEditor;
    public FreeOperatingFragment filterFragment;
    public ToolOperateFragment cutoutFragment;
    public EditorOperateFragment editorView2;
    public OverlayFragment currentOverlay;
    public PosterFragment shapeEditor;
    public SaveResultFragment ctrlFragment;

    /**
     * Set to adjustPanel when typed text is confirmed for a text layer.
     */
    public Fragment currentFragment = null;
    /**
     * The sub-fragment whose type decides back handling; null or a CategoryMainFragment means no
     * sub-panel is open, so back moves on to the settings panels.
     */
    public Fragment currentFragment2;

    // === Controllers ===
    public PosterBackgroundLayer stickerController;
    public ToolController mosaicController;
    public CollageHelper collageEditor;
    public EditorState splicingEditor;
    public EditorPanel frameController;
    public EditorImageSource singleEditor;
    public FreeEffectLayer freeEditor;
    public ThirdImagePage cropPanelController;
    public FirstImagePage currentStickerItem;
    public PipelineManager controllerHost;
    /**
     * allSteps holds every recorded step; undo and redo rebuild activeSteps as the first
     * currentIndex entries of allSteps.
     */
    public HistorySteps historySteps;
    public InputMethodManager inputMethodManager;
    public SharedPreferences preferences;
    public ActiveEditor activeEditor2;

    // === State flags ===
    public boolean cropVisible = false;
    public boolean bannerVisible = false;
    public boolean adjustActive = false;
    /**
     * Counts how far the user has stepped back from the newest step: undo raises it (capped at the
     * step count) and redo lowers it (floored at 0).
     */
    public int historyPosition = 0;
    public boolean hasHistory = false;
    /**
     * While true, both undo and redo taps are ignored.
     */
    public boolean actionLocked = false;
    public boolean isSaved = false;
    /**
     * True while the text overlay is editing existing text; cancel and back then keep the text and
     * reapply its style instead of removing the element.
     */
    public boolean editingExisting = false;
    public boolean finishing = false;
    public boolean isAutoSave = false;
    public boolean isPosterOrSplicing = false;
    /**
     * Set before a history replay starts so a second undo or redo tap is ignored; the multi-image
     * branches clear it once the preview has been rebuilt.
     */
    public boolean historyBusy = false;
    /**
     * When true, closing a sticker or collage-edit fragment hides undo and redo; when false, the
     * toolbar and its title open the share dialog.
     */
    public boolean fitToScreen = true;
    public boolean controlsHidden = false;
    /**
     * Reset to false whenever the text overlay closes; the keyboard-ok handler sends poster and
     * splicing text to their controllers only while it is false.
     */
    public boolean hasSaved = false;
    public boolean immersiveStatusBar = false;
    public long lastTimestamp = -1L;

    // === URIs & data ===
    public ArrayList<Uri> imageUris;

    /**
     * Chooses the undo and redo replay path (Single against the rest) and where confirmed text is
     * sent.
     */
    public TypeOfEditor editorType = TypeOfEditor.None;
    public CategoryListener categoryListener2;

    public String editorTag = "photoEditor";
    public TypeStyle editorStyle = TypeStyle.DEFAULT;
    public String editorName;
    public String originPath;
    public String broadcastAction;
    public String broadcastCategory;
    public String broadcastCollage;
    /**
     * Starts at -1 and is passed unchanged to the ShareDialog along with the other broadcast
     * fields.
     */
    public int broadcastPageCount = -1;
    public String broadcastPoster;

    /**
     * Each press closes a single layer, so repeated presses unwind the screen one level at a time;
     * the order of the checks below sets which layer counts as topmost.
     */
    @Override
    public final void onBackPressed() {
        // If SaveResultFragment active, close with result
        if (ctrlFragment != null) {
            // When the save result screen is showing, the activity closes with the saved uri,
            // whatever else is open.
            finishWithResult(ctrlFragment.savedUri);
            return;
        }
        // If text overlay visible, hide it
        if (textOverlayLayout.getVisibility() == View.VISIBLE) {
            // Alpha is zeroed and the overlay set to View.GONE (8), then the soft keyboard is
            // dismissed.
            textOverlayLayout.setAlpha(0.0f);
            textOverlayLayout.setVisibility(8);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
            // Backing out of an edit of existing text keeps the text; the panel is recreated if
            // missing, and the captured style is reapplied.
            if (editingExisting) {
                // The style is read before the panel may be recreated; if adjustPanel was null,
                // textStyle stays null and no style is applied.
                TextStyle textStyle = adjustPanel != null && editingExisting ? adjustPanel.getTextStyle() : null;
                if (adjustPanel == null) {
                    adjustPanel = new TextEditorFragment();
                    activeEditor2 = adjustPanel;
                    showCategoryFragment(adjustPanel);
                    applyCutoutBitmap();
                }
                if (textStyle != null) {
                    adjustPanel.applyTextStyle(textStyle);
                }
                isSaved = true;
                editingExisting = false;
            } else {
                // Backing out of new text removes the element that was added for it and resets the
                // text controller.
                if (controllerHost != null && (controllerHost.controller instanceof TextLayerEditor)) {
                    TextLayerEditor textLayerEditor = (TextLayerEditor) controllerHost.controller;
                    textLayerEditor.removeElement(textLayerEditor.getSelectedElement());
                    textLayerEditor.resetController();
                }
                setBottomButtonsHidden(false);
            }
            // Both overlay flags are cleared on every path out of the overlay.
            hasSaved = false;
            finishing = false;
        } else if (filterFragment != null) {
            // Closing the free-operating tool also stops the free editor and drops the selected
            // sticker item.
            detachFragment(filterFragment);
            if (freeEditor != null) {
                freeEditor.stopEditing();
            }
            currentStickerItem = null;
            filterFragment = null;
        } else if (editorView2 != null) {
            // Closing the editor-operate tool resets the frame controller and drops the current
            // text item.
            detachFragment(editorView2);
            if (frameController != null) {
                frameController.reset();
            }
            editorView2 = null;
            currentTextItem = null;
        } else if (cutoutFragment != null) {
            detachFragment(cutoutFragment);
            if (splicingEditor != null) {
                splicingEditor.reset();
            }
            cutoutFragment = null;
            cropPanelController = null;
            // The cutout tool's page blocks scrolling, so scrolling is turned back on when it
            // closes.
            editorScrollView.setCanScroll(true);
        } else if (currentFragment2 == null || (currentFragment2 instanceof CategoryMainFragment)) {
            // No active sub-panel — check settings fragments
            if (adjustController2 != null || blurEditor != null || drawEditor != null ||
                    layoutFragment != null || shapeEditor != null || adjustFragment2 != null) {
                // Every open settings panel is removed in this single press, not just one.
                if (adjustController2 != null) {
                    removeCategoryFragment(adjustController2);
                    adjustController2 = null;
                }
                if (blurEditor != null) {
                    removeCategoryFragment(blurEditor);
                    blurEditor = null;
                }
                if (drawEditor != null) {
                    removeCategoryFragment(drawEditor);
                    drawEditor = null;
                }
                if (layoutFragment != null) {
                    removeCategoryFragment(layoutFragment);
                    layoutFragment = null;
                }
                if (shapeEditor != null) {
                    // The poster and splicing cover panels hid the bottom buttons, so those
                    // buttons are shown again before each panel is removed.
                    setBottomButtonsHidden(false);
                    removeCategoryFragment(shapeEditor);
                    shapeEditor = null;
                }
                if (adjustFragment2 != null) {
                    setBottomButtonsHidden(false);
                    removeCategoryFragment(adjustFragment2);
                    adjustFragment2 = null;
                }
            } else if (currentOverlay != null) {
                // The overlay is detached and the collage editor reset; reached only when no
                // settings panel is open.
                detachFragment(currentOverlay);
                if (collageEditor != null) {
                    collageEditor.reset();
                }
                currentOverlay = null;
            } else {
                // Nothing is left open, so back leaves the editor.
                exitEditor();
            }
        } else {
            // Active sub-fragment — handle by type
            isSaved = false;
            if (currentFragment2 instanceof StickerFragment) {
                // After a sticker fragment closes in fit-to-screen mode, undo and redo are hidden
                // and the bottom bar is animated to the controlsHidden state.
                removeStickerFragment(currentFragment2);
                if (fitToScreen) {
                    redoBtn.setVisibility(View.GONE);
                    undoBtn.setVisibility(View.GONE);
                    animateBottomBar(controlsHidden);
                }
            } else if (currentFragment2 instanceof TuneFragment) {
                ((TuneFragment) currentFragment2).cancelEdit();
            } else if (currentFragment2 instanceof CollageEditFragment) {
                detachFragment(currentFragment2);
                if (fitToScreen) {
                    redoBtn.setVisibility(View.GONE);
                    undoBtn.setVisibility(View.GONE);
                    animateBottomBar(controlsHidden);
                }
            } else {
                detachFragment(currentFragment2);
                // Other sub-fragments are detached; if a collage overlay is open too, the collage
                // editor is reset and the overlay dropped.
                if (collageEditor != null && currentOverlay != null) {
                    collageEditor.reset();
                    currentOverlay = null;
                }
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; every branch but the toolbar one acts on a fixed id,
     * and the toolbar branch also needs fitToScreen to be false.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_historyExpandBtn) {
            // A selected expand button means the list is hidden, so the tap shows it again; the
            // two states swap on each tap.
            if (historyExpandBtn.isSelected()) {
                historyExpandBtn.setSelected(false);
                historyList.setVisibility(View.VISIBLE);
            } else {
                historyExpandBtn.setSelected(true);
                historyList.setVisibility(View.GONE);
            }
        } else if (v.getId() == R.id.editor_historyUndoBtn) {
            // Undo is ignored unless ActionUtils reports its 500 interval has elapsed, or while
            // actionLocked is set.
            if (!ActionUtils.isIntervalElapsed(500) || actionLocked) {
                return;
            } else {
                EditorSession editorSession = getEditorSession();
                // A missing history or a replay already running ends the tap with no change.
                if (historySteps == null || historyBusy) {
                    return;
                } else {
                    bottomProgress.setVisibility(View.VISIBLE);
                    historyBusy = true;
                    // The record being undone is read before the index moves; in Single mode its
                    // historyId picks how the undo is replayed.
                    HistoryRecord historyReturnBean = historySteps.getCurrentRecord();
                    // The index is floored at 0, so an undo at the first step rebuilds with no
                    // active steps.
                    historySteps.currentIndex--;
                    if (historySteps.currentIndex < 0) {
                        historySteps.currentIndex = 0;
                    }
                    // Active steps become the prefix of allSteps before the new index; for
                    // example, with 5 steps and the index moving from 3 to 2, steps 0 and 1 stay
                    // active.
                    historySteps.activeSteps.clear();
                    for (int i6 = 0; i6 < historySteps.currentIndex; i6++) {
                        historySteps.activeSteps.add(historySteps.allSteps.get(i6));
                    }
                    int size = historySteps.getStepCount();
                    int historyIndex = historySteps.currentIndex;
                    HistoryRecord historyReturnBean2 = historySteps.getCurrentRecord();
                    if (editorType == TypeOfEditor.Single) {
                        HistorySteps.HistoryIds historyId = historyReturnBean.historyId;
                        // Undoing a cutout restores the single editor's state from the history,
                        // then reloads the images from the restore record plus the remaining
                        // active records.
                        if (historyId == HistorySteps.HistoryIds.CUTOUT) {
                            HistoryRecord historyReturnBean3 = historySteps.getRestoreRecord();
                            ArrayList stickerItems2 = historySteps.getActiveRecords();
                            singleEditor.restoreFrom(historySteps);
                            loadImages(historyReturnBean3, editorSession, stickerItems2);
                        } else {
                            // A crop undo first restores the editor's geometry from the history;
                            // then every undo except a cutout replays all active records into the
                            // preview.
                            if (historyId == HistorySteps.HistoryIds.CROP) {
                                singleEditor.restoreFrom(historySteps);
                            }
                            List<EditStep> commandList2 = editorSession.createSteps(historySteps.getActiveRecords(), true);
                            showImagesInPreview(commandList2);
                        }
                    } else {
                        // Multi-image editors replay only the operations of the new current
                        // record, with options (false, true, false).
                        StepOptions stepOptions2 = new StepOptions(false, true, false);
                        List<EditStep> commandList3 = editorSession.createStepsWithOptions(historyReturnBean2.operations, stepOptions2);
                        showImagesInPreview(commandList3);
                        historyBusy = false;
                        bottomProgress.setVisibility(View.GONE);
                    }
                    // historyPosition rises by one while below size-1 and is capped at size; with
                    // 4 steps, 2 becomes 3, and 3 stays 3.
                    if (historyPosition < size - 1) {
                        historyPosition++;
                    }
                    if (historyPosition > size) {
                        historyPosition = size;
                    }
                    redoBtn.setEnabled(true);
                    // When 1 or fewer steps remain before the index, undo is disabled; redo is
                    // always enabled after an undo.
                    if (historyIndex <= 1) {
                        undoBtn.setEnabled(false);
                    }
                }
            }
        } else if (id == R.id.editor_historyRedoBtn) {
            // Redo uses the same interval, lock and busy checks as undo.
            if (!ActionUtils.isIntervalElapsed(500) || actionLocked) {
                return;
            } else {
                EditorSession editorSession2 = getEditorSession();
                if (historySteps == null || historyBusy) {
                    return;
                } else {
                    historyBusy = true;
                    // The index is capped at the number of recorded steps, so a redo at the newest
                    // step rebuilds the same prefix.
                    historySteps.currentIndex++;
                    if (historySteps.currentIndex >= historySteps.allSteps.size()) {
                        historySteps.currentIndex = historySteps.allSteps.size();
                    }
                    historySteps.activeSteps.clear();
                    for (int i7 = 0; i7 < historySteps.currentIndex; i7++) {
                        historySteps.activeSteps.add(historySteps.allSteps.get(i7));
                    }
                    int historySize2 = historySteps.getStepCount();
                    int i8 = historySteps.currentIndex;
                    HistoryRecord historyReturnBean4 = historySteps.getCurrentRecord();
                    HistorySteps.HistoryIds historyId2 = historyReturnBean4.historyId;
                    // A record with no historyId just clears the busy flag; no replay runs and the
                    // buttons and position stay as they were.
                    if (historyId2 == null) {
                        historyBusy = false;
                    }
                    if (historyId2 != null) {
                        if (editorType == TypeOfEditor.Single) {
                            if (historyId2 == HistorySteps.HistoryIds.CUTOUT) {
                                // A cutout redo resets the single editor's cutout flag and its
                                // crop, output and source bounds to the defaults before reloading
                                // the images.
                                singleEditor.cutoutActive = false;
                                singleEditor.cropBounds.set(Defaults.defaultBounds);
                                singleEditor.outputBounds.set(Defaults.defaultBounds);
                                singleEditor.sourceBounds.set(Defaults.defaultBounds);
                                loadImages(historyReturnBean4, editorSession2, historySteps.getActiveRecords());
                            } else if (historyId2 == HistorySteps.HistoryIds.CROP) {
                                // A crop redo restores the geometry from the history and replays
                                // only the redone record.
                                singleEditor.restoreFrom(historySteps);
                                List<EditStep> commandList4 = editorSession2.createSteps(Collections.singletonList(historyReturnBean4), false);
                                showImagesInPreview(commandList4);
                            } else {
                                // Hand-drawn and overlay steps are replayed from their single record
                                boolean flag2 = historyId2 == HistorySteps.HistoryIds.SMOOTH_HAND
                                        || historyId2 == HistorySteps.HistoryIds.BLUR_HAND
                                        || historyId2 == HistorySteps.HistoryIds.DOUBLE_EXPOSURE
                                        || historyId2 == HistorySteps.HistoryIds.CROP
                                        || historyId2 == HistorySteps.HistoryIds.MOSAIC;
                                // Hand-drawn, double-exposure and mosaic steps replay their single
                                // record; other steps replay the record's operations list.
                                if (flag2) {
                                    List<EditStep> commandList5 = editorSession2.createSteps(Collections.singletonList(historyReturnBean4), false);
                                    showImagesInPreview(commandList5);
                                } else {
                                    StepOptions stepOptions3 = new StepOptions(false, true, false);
                                    List<EditStep> commandList6 = editorSession2.createStepsWithOptions(historyReturnBean4.operations, stepOptions3);
                                    showImagesInPreview(commandList6);
                                }
                            }
                        } else {
                            // Multi-image redo replays the record's operations with every option
                            // false, unlike undo, which passes true as the second option.
                            StepOptions stepOptions4 = new StepOptions(false, false, false);
                            List<EditStep> commandList7 = editorSession2.createStepsWithOptions(historyReturnBean4.operations, stepOptions4);
                            showImagesInPreview(commandList7);
                            historyBusy = false;
                            bottomProgress.setVisibility(View.GONE);
                        }
                        // historyPosition falls by one and is floored at 0.
                        historyPosition--;
                        if (historyPosition < 0) {
                            historyPosition = 0;
                        }
                        // When the index reaches the step count, nothing is left to redo; for
                        // example, with 4 steps, an index of 4 disables redo, and undo is always
                        // enabled again.
                        if (i8 == historySize2) {
                            redoBtn.setEnabled(false);
                        }
                        undoBtn.setEnabled(true);
                    }
                }
            }
        } else if (id == R.id.iv_text_clear) {
            textInput.setText("");
        } else if (id == R.id.iv_text_keyboard_ok) {
            // Confirm hides the overlay and the keyboard, then sends the typed text to one of
            // three places.
            textOverlayLayout.setAlpha(0.0f);
            textOverlayLayout.setVisibility(8);
            inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            Editable inputText = textInput.getText();
            // New poster text goes to the poster background layer, and the field is cleared for
            // the next entry.
            if (editorType == TypeOfEditor.Poster && !hasSaved && !editingExisting) {
                if (stickerController != null) {
                    stickerController.applyText(inputText.toString());
                }
                textInput.setText("");
            } else if (editorType == TypeOfEditor.Splicing && !hasSaved && !editingExisting) {
                if (mosaicController != null) {
                    mosaicController.applyText(inputText.toString());
                }
                textInput.setText("");
            } else {
                // Any other case writes the text into the selected text layer and shows the
                // confirm button.
                hasHistory = true;
                confirmBtn.setVisibility(View.VISIBLE);
                // The style is captured before the panel may be recreated, so a freshly created
                // panel gets no style.
                TextStyle textStyle2 = adjustPanel != null && editingExisting ? adjustPanel.getTextStyle() : null;
                currentFragment = adjustPanel;
                isSaved = true;
                if (adjustPanel == null) {
                    adjustPanel = new TextEditorFragment();
                    activeEditor2 = adjustPanel;
                    showCategoryFragment(adjustPanel);
                    applyCutoutBitmap();
                }
                // Blank or whitespace-only input is replaced with the placeholder string resource,
                // so the layer never ends up empty.
                if (TextUtils.isEmpty(inputText.toString().trim())) {
                    inputText = new SpannableStringBuilder(getResources().getString(R.string.fenvaro_type_something));
                }
                // Text is written only when the active controller is a TextLayerEditor and its
                // selected element has kind 8; that element's old content is cleared before the
                // new text is appended.
                if (controllerHost.controller instanceof TextLayerEditor) {
                    TextLayerEditor toolController = (TextLayerEditor) controllerHost.controller;
                    SelectableElement photoLayerItem = toolController.getSelectedElement();
                    toolController.setListener(categoryListener2);
                    if (photoLayerItem != null && photoLayerItem.kind == 8) {
                        // The element's collage mode follows whether a collage editor exists.
                        photoLayerItem.collageMode = collageEditor != null;
                        photoLayerItem.clear();
                        if (!TextUtils.isEmpty(inputText)) {
                            photoLayerItem.append(inputText);
                        }
                    }
                }
                if (textStyle2 != null) {
                    adjustPanel.applyTextStyle(textStyle2);
                }
                isSaved = true;
                editingExisting = false;
            }
            // hasSaved is cleared after confirm on every path.
            hasSaved = false;
        } else if (id == R.id.iv_text_keyboard_cancel) {
            hasSaved = false;
            textOverlayLayout.setAlpha(0.0f);
            textOverlayLayout.setVisibility(8);
            if (inputMethodManager != null) {
                inputMethodManager.hideSoftInputFromWindow(textInput.getWindowToken(), 0);
            }
            // Cancelling an edit of existing text keeps the text and reapplies its style, as back
            // does.
            if (editingExisting) {
                TextStyle textStyle3 = adjustPanel != null && editingExisting ? adjustPanel.getTextStyle() : null;
                if (adjustPanel == null) {
                    adjustPanel = new TextEditorFragment();
                    activeEditor2 = adjustPanel;
                    showCategoryFragment(adjustPanel);
                    applyCutoutBitmap();
                }
                if (textStyle3 != null) {
                    adjustPanel.applyTextStyle(textStyle3);
                }
                isSaved = true;
                editingExisting = false;
            } else {
                // Cancelling new text brings back the bottom panel, clears the sub-fragment and
                // removes the text element that was just added.
                if (bottomPanel != null) {
                    showCategoryFragment(bottomPanel);
                }
                currentFragment2 = null;
                if (controllerHost != null && (controllerHost.controller instanceof TextLayerEditor)) {
                    TextLayerEditor editorController = (TextLayerEditor) controllerHost.controller;
                    SelectableElement photoLayerItem2 = editorController.getSelectedElement();
                    if (photoLayerItem2 != null) {
                        editorController.removeElement(photoLayerItem2);
                        editorController.resetController();
                    }
                }
            }
            // The bottom bar is animated to the controlsHidden state after either kind of cancel.
            animateBottomBar(controlsHidden);
        } else if ((id == R.id.editor_toolbar_title || id == R.id.editor_toolbar) && !fitToScreen) {
            // Opening the share dialog hides the guide animation and stores false under
            // keyIsFirstCollage.
            isPosterOrSplicing = true;
            guideAnimation.setVisibility(View.GONE);
            if (preferences != null) {
                SharedPreferences.Editor editorEdit = preferences.edit();
                if (editorEdit != null) {
                    editorEdit.putBoolean("keyIsFirstCollage", false);
                    editorEdit.apply();
                }
            }
            // The dialog gets the image uris, editor type and style, the preview view and all
            // broadcast fields.
            ShareDialog picExportDialog = new ShareDialog(this, imageUris, editorType, previewImageView, editorStyle, editorTag, editorName,
                    originPath, broadcastAction, broadcastCategory, broadcastCollage,
                    broadcastPageCount, broadcastPoster, isAutoSave, immersiveStatusBar);
            picExportDialog.show();
            // The dismiss listener is set only after show() has been called.
            picExportDialog.dismissListener = new ShareDialogDismissListener(this);
            // The preview image is rotated to 180 degrees when the dialog opens.
            previewImageView.setRotation(180.0f);
        }
    }
}
