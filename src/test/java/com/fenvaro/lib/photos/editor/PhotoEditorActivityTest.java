package com.fenvaro.lib.photos.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import app.editor.ui.DualExposureFragment;
import app.editor.ui.ExitDialog;
import com.fenvaro.photos.gallery.simple.ui.select.CGallerySelectActivity;
import app.editor.util.ActionUtils;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import collage.collagemaker.photoeditor.R;
import com.fenvaro.lib.photos.editor.activity.EditorSettingActivity;
import app.editor.ui.TuneFragment;
import androidx.recyclerview.widget.RecyclerView;
import adapter.MosaicAdapter;
import com.fenvaro.cutoutbackgroud.download.FontConfigParserWorker;
import com.fenvaro.lib.photos.mivarex.prepare.MosaicConfigParserWorker;

/** The editor as the home screen starts it through PhotoEditorLauncher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoEditorActivityTest {
    private Application app;
    private EditorHarness editor;

    @Before
    public void setUp() {
        editor = new EditorHarness();
        app = editor.app;
    }

    @After
    public void tearDown() throws Exception {
        editor.release();
    }

    /** A 60x40 PNG photo, each pixel's colour given by its place. */
    private Uri photo(String name, java.util.function.IntBinaryOperator colour) throws Exception {
        Bitmap b = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) for (int y = 0; y < 40; y++) b.setPixel(x, y, colour.applyAsInt(x, y));
        File f = new File(app.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(f);
    }

    private Uri photo(String name, int color) throws Exception {
        return photo(name, (x, y) -> color);
    }

    /** Opens the editor from the home screen: one photo through Edit; more through Collage, then its Collage tab. */
    private PhotoEditorActivity launch(String type, Uri... uris) {
        if (type.equals("single")) return editor.fromHome(1, uris);
        PhotoEditorActivity a = editor.fromHome(0, uris);
        await(() -> a.categoryFloatFragment != null && a.categoryFloatFragment.getView() != null);
        a.categoryFloatFragment.requireView().findViewById(R.id.editor_float_collage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private void await(BooleanSupplier done) {
        editor.await(done);
    }

    /** Saves through the toolbar's save and returns the written image. */
    private Bitmap save(PhotoEditorActivity a) throws Exception {
        return editor.save(a);
    }

    @Test
    public void anAdjustThenAVignetteAreBothInTheSave() throws Exception {
        PhotoEditorActivity a = launch("single", photo("one", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        // The top bar shows its way back.
        assertNotNull(a.toolbar.getNavigationIcon());
        // In single mode the adjust is the strip's first tool, the vignette its thirteenth.
        tapTool(a, 0);
        TuneFragment tune = a.adjustFragment;
        await(() -> tune.menuAdapter.getItemCount() == 12);
        // Brightness, the first parameter, moved up and let go, then OK.
        tune.seekBar.setProgress(tune.seekBar.getMax());
        tune.onProgressChanged(tune.seekBar, tune.seekBar.getMax(), true);
        tune.onStopTrackingTouch(tune.seekBar);
        tune.okButton.performClick();
        assertEquals(2, a.historySteps.size());
        // A vignette on top: both steps are in force in the save.
        tapTool(a, 12);
        app.editor.ui.VignetteFragment vignette = (app.editor.ui.VignetteFragment) a.currentFragment;
        vignette.onProgressChanged(vignette.strengthSeekBar, 50, true);
        vignette.onProgressChanged(vignette.vignetteSeekBar, 5, true);
        vignette.okButton.performClick();
        assertEquals(3, a.historySteps.size());

        Bitmap saved = save(a);
        assertEquals("image/jpeg", app.getContentResolver().getType(a.saveResultFragment.savedUri));
        int centre = Color.red(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertTrue(centre > 110);
        assertTrue(Color.red(saved.getPixel(1, 1)) < centre - 20);
        // Redo, off after the new step, looks other than when on.
        assertFalse(a.redoButton.isEnabled());
        int redoOff = colour(a.redoButton);
        a.redoButton.setEnabled(true);
        assertTrue(redoOff != colour(a.redoButton));
    }

    @Test
    public void theVignettePanelOpenedAgainShowsItsSlidersWhereTheyWereLeft() throws Exception {
        PhotoEditorActivity a = launch("single", photo("again", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        tapTool(a, 12);
        app.editor.ui.VignetteFragment vignette = (app.editor.ui.VignetteFragment) a.currentFragment;
        vignette.onProgressChanged(vignette.strengthSeekBar, 30, true);
        vignette.onProgressChanged(vignette.vignetteSeekBar, 5, true);
        vignette.okButton.performClick();

        tapTool(a, 12);
        app.editor.ui.VignetteFragment again = (app.editor.ui.VignetteFragment) a.currentFragment;
        assertEquals(30, again.strengthSeekBar.getProgress());
        assertEquals(5, again.vignetteSeekBar.getProgress());
    }

    @Test
    public void cancellingTheAdjustPanelLeavesThePhotoAsItWas() throws Exception {
        PhotoEditorActivity a = launch("single", photo("two", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        int before = a.singleEditor.currentBitmap.getPixel(10, 10);
        tapTool(a, 0);
        TuneFragment tune = a.adjustFragment;
        await(() -> tune.menuAdapter.getItemCount() == 12);
        tune.onProgressChanged(tune.seekBar, tune.seekBar.getMax(), true);
        await(() -> a.singleEditor.currentBitmap.getPixel(10, 10) != before);

        tune.cancelButton.performClick();
        await(() -> a.singleEditor.currentBitmap.getPixel(10, 10) == before);
        assertEquals(1, a.historySteps.size());
    }

    private static int colour(android.widget.ImageView button) {
        Bitmap art = ((android.graphics.drawable.BitmapDrawable) button.getDrawable().getCurrent()).getBitmap();
        return art.getPixel(art.getWidth() / 2, 1);
    }

    /** JPEG keeps colours within a few levels. */
    private static void assertNear(int expected, int actual) {
        assertTrue(Math.abs(Color.red(expected) - Color.red(actual)) < 8 && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    @Test
    public void autoSkinSmoothingOkEvensOutThePhotoAndKeepsTheStep() throws Exception {
        PhotoEditorActivity a = launch("single", photo("noisy", (x, y) -> (x + y) % 2 == 0 ? Color.rgb(110, 110, 110) : Color.rgb(124, 124, 124)));
        await(() -> a.singleEditor.currentBitmap != null);
        tapTool(a, 8);
        app.editor.ui.SkinSmoothFragment smooth = (app.editor.ui.SkinSmoothFragment) a.currentFragment;
        smooth.smoothOkButton.performClick();
        assertEquals(2, a.historySteps.size());

        await(() -> Math.abs(Color.red(a.singleEditor.currentBitmap.getPixel(30, 20)) - Color.red(a.singleEditor.currentBitmap.getPixel(31, 20))) < 8);
        assertTrue(a.historySteps.getCurrentRecord().filterEdits.stream()
                .anyMatch(e -> e.filterId == com.fenvaro.gpuimagefilter.ImageProcess.FilterIds.SKIN_SMOOTH));
    }

    /** Taps the cell of the collage, which opens its operate strip. */
    private static void tapCell(PhotoEditorActivity a, int index) {
        android.graphics.RectF cell = a.collageEditor.items.get(index).cellRect;
        a.collageEditor.onSingleTapUp(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, cell.centerX(), cell.centerY(), 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The collage's three tools (border, ratio, edit), then its layouts. */
    private static RecyclerView collageTools(PhotoEditorActivity a) {
        return a.collageFragment.requireView().findViewById(R.id.editor_multiple_collage_recycler);
    }

    @Test
    public void aCollageFromHomeTakesALayoutTheBorderRatioAndASwapIntoTheSaveWhichShareHandsOn() throws Exception {
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        PhotoEditorActivity a = launch("collage", photo("r", colors[0]), photo("g", colors[1]), photo("b", colors[2]));
        RecyclerView tools = collageTools(a);
        // The second layout puts the three photos side by side.
        editor.tap(tools, 4);
        await(() -> a.collageEditor.items.get(2).bitmap != null);
        // The first tool steps the border up.
        editor.tap(tools, 0);
        // Edit opens the edit panel in the float's place; its OK brings the float back.
        editor.tap(tools, 2);
        assertEquals(View.GONE, a.categoryFloatFragment.requireView().getVisibility());
        // A border slider let go and the ratio tab's 1:1 leave the row's Border and Ratio items tools under their labels.
        app.editor.ui.CollageEditFragment edit = (app.editor.ui.CollageEditFragment) a.currentFragment2;
        edit.onStopTrackingTouch(null);
        editor.tap(edit.requireView().findViewById(R.id.editor_collage_edit_recycler), 2);
        editor.tap(edit.requireView().findViewById(R.id.editor_collage_edit_radio_recycler), 0);
        edit.requireView().findViewById(R.id.editor_collage_edit_ok).performClick();
        assertEquals(View.VISIBLE, a.categoryFloatFragment.requireView().getVisibility());
        for (int i = 0; i < 2; i++) {
            android.widget.TextView label = tools.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.editor_collage_item_label);
            assertEquals(View.VISIBLE, label.getVisibility());
            assertFalse(label.getText().toString().isEmpty());
        }
        // The Ratio item steps the ratio (1:1 to 3:4).
        editor.tap(tools, 1);
        // Back closes the edit panel the same way, the float staying.
        editor.tap(tools, 2);
        a.onBackPressed();
        assertEquals(View.VISIBLE, a.categoryFloatFragment.requireView().getVisibility());
        // A tap on the first cell opens its operate strip; its swap and a tap on the third cell swap the photos.
        tapCell(a, 0);
        a.editorView2.onOperateSelected(1);
        tapCell(a, 2);

        Bitmap saved = save(a);
        // The saved page's Home and Share sit side by side; Share hands the saved picture on.
        assertTrue(a.saveResultFragment.shareButton.getLeft() >= a.saveResultFragment.homeButton.getRight());
        a.saveResultFragment.shareButton.performClick();
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(a.saveResultFragment.savedUri, share.getParcelableExtra(Intent.EXTRA_STREAM));
        int w = saved.getWidth(), h = saved.getHeight();
        assertEquals(300, w * 400 / h);
        assertNear(Color.WHITE, saved.getPixel(2, 2));
        int i = 0;
        collage.CollageLayer<?> layout = viewmodel.PhotoViewModel.layouts(3).get(1);
        for (collage.CollageCell cell : layout.cells) {
            assertNear(colors[new int[]{2, 1, 0}[i++]], saved.getPixel((int) (cell.rect.centerX() * w), (int) (cell.rect.centerY() * h)));
        }
    }

    @Test
    public void aFormatChosenInSettingsIsUsedByTheNextSave() throws Exception {
        PhotoEditorActivity a = launch("single", photo("four", Color.GRAY));
        await(() -> a.singleEditor.currentBitmap != null);
        a.onMenuItemClick(a.toolbar.getMenu().findItem(R.id.editor_toolbar_setting));
        Intent settings = shadowOf(a).getNextStartedActivityForResult().intent;
        EditorSettingActivity screen = Robolectric.buildActivity(EditorSettingActivity.class, settings).setup().get();
        screen.formatGroup.check(R.id.editor_setting_png);
        screen.sizeGroup.check(R.id.editor_setting_720);
        screen.onBackPressed();
        a.onActivityResult(6, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());

        save(a);
        assertEquals("image/png", app.getContentResolver().getType(a.saveResultFragment.savedUri));
        // The next editor starts with the size chosen.
        PhotoEditorActivity next = launch("single", photo("four2", Color.GRAY));
        await(() -> next.saveImageSize == 720);
    }

    @Test
    public void theScreenLetGoToSleepWhileIdleIsKeptOnAgainByATouch() throws Exception {
        PhotoEditorActivity a = launch("single", photo("awake", Color.GRAY));
        int keepOn = android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        assertTrue((a.getWindow().getAttributes().flags & keepOn) != 0);
        // Three minutes without a touch.
        a.lastTouchTime = System.currentTimeMillis() - 180000L;
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        assertEquals(0, a.getWindow().getAttributes().flags & keepOn);
        a.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        assertTrue((a.getWindow().getAttributes().flags & keepOn) != 0);
    }

    @Test
    public void backAsksThroughTheExitDialogAndReturnsNotHome() throws Exception {
        PhotoEditorActivity a = launch("single", photo("three", Color.GRAY));
        a.onBackPressed();
        ExitDialog dialog = (ExitDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_discard).performClick();

        ShadowActivity shadow = shadowOf(a);
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertFalse(shadow.getResultIntent().getBooleanExtra("key_go_home", true));
    }

    /** Lays a list out so its rows exist, and taps the row at the position. */
    private static void tapRow(androidx.recyclerview.widget.RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 400);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void textTypedWithAFontAndAColourIsDrawnIntoTheSavedImage() throws Exception {
        PhotoEditorActivity a = launch("single", photo("text", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        // In single mode the text is the strip's sixth tool.
        tapTool(a, 5);
        assertEquals(View.VISIBLE, a.rootLayout.getVisibility());
        a.textInput.setText("HHHH");
        a.findViewById(R.id.iv_text_keyboard_ok).performClick();
        app.editor.ui.TextEditorFragment panel = a.adjustPanel;
        await(() -> panel.fontAdapter.getItemCount() > 0);
        tapRow(panel.fontListView, 0);
        panel.colorRadio.performClick();
        tapRow(panel.colorListView, 2);
        panel.confirmButton.performClick();
        app.zoom.SelectableElement text = ((app.galneza.TextLayerEditor) a.controllerHost.selectedLayer).getSelectedElement();
        assertEquals("HHHH", text.text.toString());
        assertEquals("default", text.fontPath);
        assertTrue(redPixels(save(a)) > 20);
    }

    @Test
    public void backAfterTheFirstTypedTextClosesTheTextPanelNotTheEditor() throws Exception {
        PhotoEditorActivity a = launch("single", photo("first", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        tapTool(a, 5);
        a.textInput.setText("HHHH");
        a.findViewById(R.id.iv_text_keyboard_ok).performClick();
        app.editor.ui.TextEditorFragment panel = a.adjustPanel;
        a.onBackPressed();
        assertFalse(panel.isAdded());
        assertNull(org.robolectric.shadows.ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLargerFontSizeWidensTheTextsBox() throws Exception {
        PhotoEditorActivity a = launch("single", photo("size", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        tapTool(a, 5);
        a.textInput.setText("HHHH");
        a.findViewById(R.id.iv_text_keyboard_ok).performClick();
        app.editor.ui.TextEditorFragment panel = a.adjustPanel;
        panel.onProgressChanged(panel.transparencySeek, panel.spacingOffset + 30, true);
        app.zoom.SelectableElement text = ((app.galneza.TextLayerEditor) a.controllerHost.selectedLayer).getSelectedElement();
        assertTrue(text.contentWidth() >= text.textPaint.measureText("HHHH"));
    }

    /** A finger's tap on the canvas at the point. */
    private static void tapCanvas(PhotoEditorActivity a, float x, float y) {
        a.editorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        a.editorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTapOnAPlacedTextOpensItsPanelAgainWhoseKeyboardRetypesItAndCancelKeepsIt() throws Exception {
        PhotoEditorActivity a = launch("single", photo("retext", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        tapTool(a, 5);
        a.textInput.setText("HHHH");
        a.findViewById(R.id.iv_text_keyboard_ok).performClick();
        a.adjustPanel.colorRadio.performClick();
        tapRow(a.adjustPanel.colorListView, 2);
        int colour = a.adjustPanel.getTextStyle().textColor;
        a.adjustPanel.confirmButton.performClick();
        assertTrue(a.adjustPanel == null);
        app.zoom.SelectableElement text = ((app.galneza.TextLayerEditor) a.controllerHost.selectedLayer).getSelectedElement();

        tapCanvas(a, text.bounds.centerX(), text.bounds.centerY());
        app.editor.ui.TextEditorFragment panel = a.adjustPanel;
        assertNotNull(panel);
        assertEquals(colour, panel.getTextStyle().textColor);
        // Its keyboard button shows the input with the text; OK puts the new words in its place.
        panel.requireView().findViewById(R.id.editor_text_keyboard).performClick();
        assertEquals(View.VISIBLE, a.rootLayout.getVisibility());
        assertEquals("HHHH", a.textInput.getText().toString());
        a.textInput.setText("WW");
        a.findViewById(R.id.iv_text_keyboard_ok).performClick();
        assertEquals("WW", text.text.toString());
        assertEquals(colour, text.textPaint.getColor());
        // Cancel of the keyboard on a placed text keeps it.
        panel.requireView().findViewById(R.id.editor_text_keyboard).performClick();
        a.findViewById(R.id.iv_text_keyboard_cancel).performClick();
        assertTrue(((app.galneza.TextLayerEditor) a.controllerHost.selectedLayer).elements.contains(text));
    }

    @Test
    public void aFontOfTheFontConfigIsDownloadedOnATapAndTheNextTapDrawsTheTextInIt() throws Exception {
        editor.downloadConfig("font/font.json", "font", FontConfigParserWorker.class);
        PhotoEditorActivity a = launch("single", photo("fonts", Color.BLACK));
        await(() -> a.singleEditor.currentBitmap != null);
        tapTool(a, 5);
        a.textInput.setText("HHHH");
        a.findViewById(R.id.iv_text_keyboard_ok).performClick();
        app.editor.ui.TextEditorFragment panel = a.adjustPanel;
        // The default font and the bundled one, then the two of the font config.
        await(() -> panel.fontAdapter.getItemCount() == 4);
        tapRow(panel.fontListView, 2);
        await(() -> panel.fontAdapter.fonts.get(0).downloaded);
        app.zoom.SelectableElement text = ((app.galneza.TextLayerEditor) a.controllerHost.selectedLayer).getSelectedElement();
        assertEquals("default", text.fontPath);
        Bitmap plain = save(a);

        tapRow(panel.fontListView, 2);
        assertEquals(panel.fontAdapter.fonts.get(0).localPath, text.fontPath);
        // The text's box keeps the width of its text (the default font's width was never kept, so it grew by the text's length times that width).
        assertEquals(0, text.extraWidth);
        Bitmap drawn = save(a);
        // The white text in the downloaded font lights pixels that the default font left dark.
        int changed = 0;
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                if (Color.red(drawn.getPixel(x, y)) - Color.red(plain.getPixel(x, y)) > 60) changed++;
            }
        }
        assertTrue(changed > 20);
    }

    @Test
    public void cancellingTheTypedTextTakesTheNewTextAway() throws Exception {
        PhotoEditorActivity a = launch("single", photo("notext", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        tapTool(a, 5);
        a.findViewById(R.id.iv_text_keyboard_cancel).performClick();
        assertEquals(View.GONE, a.rootLayout.getVisibility());
        assertFalse(a.controllerHost.layers.stream().anyMatch(l -> l instanceof app.galneza.TextLayerEditor));
    }

    /** A text with a plain background of the colour. */
    private static model.TextStyle boxed(int color) {
        model.TextStyle style = new model.TextStyle();
        style.backgroundIndex = 1;
        style.bgAlpha = 255;
        style.bgColor = color;
        return style;
    }

    @Test
    public void theLayerListReordersTwoTextsAndMergesThemIntoOneLayerOfTheSavedImage() throws Exception {
        PhotoEditorActivity a = launch("single", photo("layers", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        a.addTextLayer(new android.text.SpannableStringBuilder("red"), boxed(Color.RED));
        a.addTextLayer(new android.text.SpannableStringBuilder("red"), boxed(Color.BLUE));
        app.galneza.TextLayerEditor red = (app.galneza.TextLayerEditor) a.controllerHost.getLayer(1);
        app.galneza.TextLayerEditor blue = (app.galneza.TextLayerEditor) a.controllerHost.getLayer(2);
        // Both in the middle of the canvas (a new text lands a little off it at random).
        android.graphics.RectF area = a.controllerContext.layoutRect;
        red.current.matrix.postTranslate(area.centerX() - red.current.bounds.centerX(), area.centerY() - red.current.bounds.centerY());
        red.current.updateBounds();
        blue.current.matrix.set(red.current.matrix);
        blue.current.updateBounds();
        // A point of the backgrounds' margin, where no letter is drawn.
        float x = red.current.bounds.left + 6, y = red.current.bounds.centerY();

        // The list reads the layers in a task; here it runs at once, as each step waits on it.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        a.onMenuItemClick(a.toolbar.getMenu().findItem(R.id.editor_toolbar_detail));
        app.editor.ui.LayerListPopup popup = a.layerPopup;
        await(() -> popup.adapter.getItemCount() == 2 && !popup.loading);
        androidx.recyclerview.widget.RecyclerView list = popup.layerRecycler;
        list.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 300, 400);
        // The top row (blue) is dragged below the red one.
        app.editor.ui.LayerListPopup.LayerDragCallback drag = popup.new LayerDragCallback();
        drag.onMove(list, list.findViewHolderForAdapterPosition(0), list.findViewHolderForAdapterPosition(1));
        drag.clearView(list, list.findViewHolderForAdapterPosition(1));
        assertTrue(a.controllerHost.getLayer(2) == red);
        await(() -> !popup.loading);

        popup.mergeButton.performClick();
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.editor_dialog_layer_merge_ok).performClick();
        assertEquals(2, a.controllerHost.size());
        assertTrue(a.controllerHost.getLayer(1) instanceof app.galneza.ImageLayer);

        Bitmap saved = save(a);
        assertNear(Color.RED, saved.getPixel(Math.round((x - area.left) / area.width() * saved.getWidth()),
                Math.round((y - area.top) / area.height() * saved.getHeight())));
    }

    /** Taps the tool of the strip at the position, as a finger would after a pause. */
    private static void tapTool(PhotoEditorActivity a, int position) {
        ActionUtils.lastClickTime = 0;
        tapRow(a.bottomPanel.categoryRecyclerView, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aColourThenAPictureOfTheEditPanelsBackgroundFillTheCollageBorderInTheSave() throws Exception {
        PhotoEditorActivity a = launch("collage", photo("bg1", Color.RED), photo("bg2", Color.GREEN), photo("bg3", Color.BLUE));
        await(() -> a.collageEditor.items.get(2).bitmap != null);
        int orange = a.getResources().getIntArray(R.array.editor_colors)[3];
        // The border stepped up, then Edit and its Background tab.
        editor.tap(collageTools(a), 0);
        editor.tap(collageTools(a), 2);
        app.editor.ui.CollageEditFragment edit = (app.editor.ui.CollageEditFragment) a.currentFragment2;
        editor.tap(edit.requireView().findViewById(R.id.editor_collage_edit_recycler), 1);
        app.editor.ui.BackgroundFragment panel = (app.editor.ui.BackgroundFragment) a.backgroundFragment;
        editor.tap(panel.colorRecycler, 3);
        assertEquals(orange, a.backgroundController.backgroundColor);
        assertNear(orange, save(a).getPixel(2, 2));

        // A picture of the second page (its tab "Sky") of the bundled backgrounds.
        await(() -> panel.groups != null);
        panel.groupTabs.getChildAt(1).performClick();
        editor.tap(panel.pictureRecycler, 1);
        await(() -> a.backgroundController.image != null);
        edit.requireView().findViewById(R.id.editor_collage_edit_ok).performClick();
        assertNear(Color.rgb(0x1E, 0x3A, 0x8A), save(a).getPixel(2, 2));
    }

    /** Photo pixels to the hand cutout view's pixels. */
    private static float[] onView(com.fenvaro.lib.photos.editor.widget.EditorCutoutView view, float x, float y) {
        return new float[]{view.drawLeft + x * view.drawScale, view.drawTop + y * view.drawScale};
    }

    /** A finger stroke through the given photo points. */
    private static void stroke(com.fenvaro.lib.photos.editor.widget.EditorCutoutView view, float[]... points) {
        for (int i = 0; i < points.length; i++) {
            float[] p = onView(view, points[i][0], points[i][1]);
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i * 10L, action, p[0], p[1], 0));
        }
    }

    /** Opens a blue photo in single mode, brightened or not, then the hand cutout from the strip, and waits until it shows the photo. */
    private com.fenvaro.lib.photos.editor.view.CutoutFragment handCutout(String name, boolean brighter) throws Exception {
        PhotoEditorActivity a = launch("single", photo(name, Color.BLUE));
        await(() -> a.singleEditor.currentBitmap != null);
        if (brighter) brighten(a);
        tapTool(a, 6);
        com.fenvaro.lib.photos.editor.view.CutoutFragment dialog = a.cutoutFragment;
        await(() -> dialog.cutoutView.loaded && dialog.getOkEnabled() && dialog.getProgressBar().getVisibility() == View.GONE
                && dialog.cutoutView.getWidth() > 0);
        return dialog;
    }

    @Test
    public void theStripsHandCutoutKeepsWhatTheLassoClosesRoundAndOpensTheCutoutBackgroundPanel() throws Exception {
        com.fenvaro.lib.photos.editor.view.CutoutFragment dialog = handCutout("hand", true);
        PhotoEditorActivity a = (PhotoEditorActivity) dialog.requireActivity();
        Uri opened = a.imageUris.get(0);
        int shown = a.singleEditor.currentBitmap.getPixel(30, 20);
        com.fenvaro.lib.photos.editor.widget.EditorCutoutView view = dialog.cutoutView;
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new android.graphics.Canvas(shot));
        assertEquals(shown, shot.getPixel(view.getWidth() / 2, view.getHeight() / 2));

        // The dialog starts on the lasso: round the middle of the 60x40 photo.
        stroke(view, new float[]{15, 10}, new float[]{45, 10}, new float[]{45, 30}, new float[]{15, 30}, new float[]{15, 10});
        dialog.requireView().findViewById(R.id.editor_cutout_ok).performClick();
        Bitmap cut = cutoutInPanel(a);
        assertEquals(60, cut.getWidth());
        assertEquals(0, Color.alpha(cut.getPixel(5, 5)));
        assertEquals(0, Color.alpha(cut.getPixel(55, 35)));
        assertEquals(shown, cut.getPixel(30, 20));

        // The panel's save takes the picture as the photo and closes the hand cutout under it.
        androidx.fragment.app.Fragment panel = a.getSupportFragmentManager().findFragmentByTag("EditorCutoutBackgroundFragment");
        await(() -> panel.getView() != null);
        panel.requireView().findViewById(R.id.editor_cutout_background_save).performClick();
        await(() -> !dialog.isAdded() && a.singleEditor.imageUri.getPath().contains("editorTempFile"));
        assertEquals(HistorySteps.HistoryIds.CUTOUT, a.historySteps.getCurrentRecord().historyId);
        // The cutout shows as it was made, the brightness in it once.
        await(() -> a.singleEditor.original != null);
        assertEquals(shown, a.singleEditor.currentBitmap.getPixel(30, 20));

        // Undo goes back to the photo as opened.
        ActionUtils.lastClickTime = 0;
        a.undoButton.performClick();
        await(() -> a.imageUris.get(0).equals(opened) && a.singleEditor.currentBitmap != null);
    }

    /** The image that the cutout-background panel was opened on. */
    private Bitmap cutoutInPanel(PhotoEditorActivity a) {
        await(() -> a.getSupportFragmentManager().findFragmentByTag("EditorCutoutBackgroundFragment") != null);
        String path = a.getSupportFragmentManager().findFragmentByTag("EditorCutoutBackgroundFragment").requireArguments().getString("imagePath");
        assertTrue(path.endsWith(".png"));
        return android.graphics.BitmapFactory.decodeFile(path);
    }

    @Test
    public void inShapeModeTheHandCutoutSavesThePhotoCutToTheShape() throws Exception {
        com.fenvaro.lib.photos.editor.view.CutoutFragment dialog = handCutout("shape", false);
        dialog.requireView().findViewById(R.id.editor_cutout_shape).performClick();
        assertEquals(View.VISIBLE, dialog.getShapeView().getVisibility());
        dialog.requireView().findViewById(R.id.editor_cutout_ok).performClick();
        Bitmap cut = cutoutInPanel((PhotoEditorActivity) dialog.requireActivity());
        // The first shape, centred and 60% of the photo's shorter side.
        assertEquals(0, Color.alpha(cut.getPixel(2, 2)));
        assertEquals(Color.BLUE, cut.getPixel(30, 20));
    }

    @Test
    public void handCutoutEraseAndRestoreStrokesFollowUndoAndRedoAndDiscardHandsNothingOn() throws Exception {
        com.fenvaro.lib.photos.editor.view.CutoutFragment dialog = handCutout("erase", false);
        PhotoEditorActivity a = (PhotoEditorActivity) dialog.requireActivity();
        com.fenvaro.lib.photos.editor.widget.EditorCutoutView view = dialog.cutoutView;
        View root = dialog.requireView();
        root.findViewById(R.id.editor_cutout_eraser).performClick();
        stroke(view, new float[]{0, 20}, new float[]{30, 20}, new float[]{60, 20});
        assertEquals(0, Color.alpha(view.cacheBitmap.getPixel(10, 20)));
        assertEquals(Color.BLUE, view.cacheBitmap.getPixel(10, 5));

        root.findViewById(R.id.editor_cutout_last).performClick();
        assertEquals(Color.BLUE, view.cacheBitmap.getPixel(10, 20));
        assertFalse(root.findViewById(R.id.editor_cutout_last).isEnabled());
        root.findViewById(R.id.editor_cutout_next).performClick();
        assertEquals(0, Color.alpha(view.cacheBitmap.getPixel(10, 20)));

        root.findViewById(R.id.editor_cutout_repair).performClick();
        stroke(view, new float[]{30, 0}, new float[]{30, 20}, new float[]{30, 40});
        assertEquals(Color.BLUE, view.cacheBitmap.getPixel(30, 20));
        assertEquals(0, Color.alpha(view.cacheBitmap.getPixel(10, 20)));

        root.findViewById(R.id.editor_cutout_cancel).performClick();
        ((app.editor.ui.CancelDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).discardButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isAdded());
        assertEquals(null, a.getSupportFragmentManager().findFragmentByTag("EditorCutoutBackgroundFragment"));
    }

    /** The adjust's brightness to its top, then OK. */
    private void brighten(PhotoEditorActivity a) {
        int before = a.singleEditor.currentBitmap.getPixel(10, 10);
        tapTool(a, 0);
        TuneFragment tune = a.adjustFragment;
        await(() -> tune.menuAdapter.getItemCount() == 12);
        tune.seekBar.setProgress(tune.seekBar.getMax());
        tune.onProgressChanged(tune.seekBar, tune.seekBar.getMax(), true);
        await(() -> a.singleEditor.currentBitmap.getPixel(10, 10) != before);
        tune.onStopTrackingTouch(tune.seekBar);
        tune.okButton.performClick();
    }

    @Test
    public void aTapOnTheFirstStepOfTheHistoryListGoesBackToThePhotoAsOpened() throws Exception {
        PhotoEditorActivity a = launch("single", photo("history", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        int before = a.singleEditor.currentBitmap.getPixel(10, 10);
        brighten(a);

        a.historyExpandButton.performClick();
        assertEquals(View.VISIBLE, a.historyList.getVisibility());
        assertEquals(2, a.historyAdapter.getItemCount());
        // The list, its first step at the bottom, ends above the history buttons.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        assertTrue(a.historyList.getBottom() <= a.findViewById(R.id.editor_history_layout).getTop());
        tapRow(a.historyList, 0);
        await(() -> a.singleEditor.currentBitmap.getPixel(10, 10) == before);
        assertEquals(1, a.historySteps.currentIndex);
        assertTrue(a.redoButton.isEnabled());
    }

    @Test
    public void theRoundFocusBlursAroundItsCentreOnOkAndCancelLeavesThePhotoSharp() throws Exception {
        PhotoEditorActivity a = launch("single", stripes());
        await(() -> a.singleEditor.currentBitmap != null);
        // A point near the left edge, away from the sharp centre of the round focus.
        int sharp = a.singleEditor.currentBitmap.getPixel(2, 20);
        // In single mode the focus is the strip's twelfth tool.
        tapTool(a, 11);
        app.editor.ui.FocusEditorFragment focus = (app.editor.ui.FocusEditorFragment) a.currentFragment;
        focus.onProgressChanged(focus.strengthSeekBar, 80, true);
        await(() -> a.singleEditor.currentBitmap.getPixel(2, 20) != sharp);
        focus.focusCancelButton.performClick();
        await(() -> a.singleEditor.currentBitmap.getPixel(2, 20) == sharp);
        assertEquals(1, a.historySteps.size());

        tapTool(a, 11);
        app.editor.ui.FocusEditorFragment again = (app.editor.ui.FocusEditorFragment) a.currentFragment;
        again.onProgressChanged(again.strengthSeekBar, 80, true);
        await(() -> a.singleEditor.currentBitmap.getPixel(2, 20) != sharp);
        again.focusOkButton.performClick();
        assertEquals(2, a.historySteps.size());
        assertTrue(ActionUtils.containsFilter(com.fenvaro.gpuimagefilter.ImageProcess.FilterIds.LEN_BLUR, a.singleEditor.committedEdits));
        assertEquals(sharp, a.singleEditor.currentBitmap.getPixel(30, 20));
    }

    /** A 60x40 photo of black and white stripes two pixels wide. */
    private Uri stripes() throws Exception {
        return photo("stripes", (x, y) -> x / 2 % 2 == 0 ? Color.BLACK : Color.WHITE);
    }

    /** How many pixels of the row differ from the photo as opened. */
    private static int changedInRow(PhotoEditorActivity a, int y) {
        int changed = 0;
        for (int x = 0; x < 60; x++) {
            if (a.singleEditor.currentBitmap.getPixel(x, y) != a.singleEditor.original.getPixel(x, y)) changed++;
        }
        return changed;
    }

    /** A finger stroke along the photo's middle row, through the photo layer, of that many moves. */
    private static void paintMiddleRow(PhotoEditorActivity a, int moves) {
        android.graphics.RectF r = a.singleEditor.imageRect;
        for (int i = 0; i <= moves; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == moves ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            a.singleEditor.onTouchEvent(android.view.MotionEvent.obtain(0, 0, action, r.left + r.width() * (0.1f + 0.8f * i / moves), r.centerY(), 0));
        }
    }

    @Test
    public void theMosaicPaintedAlongAStrokeStaysOnOkAndCancelLeavesThePhotoAsItWas() throws Exception {
        PhotoEditorActivity a = launch("single", stripes());
        await(() -> a.singleEditor.currentBitmap != null);
        // In single mode the mosaic is the strip's eighth tool; its Cancel and OK close it.
        tapTool(a, 7);
        paintMiddleRow(a, 20);
        assertTrue(a.singleEditor.points.size() > 10);
        a.findViewById(R.id.editor_mosaic_cancel).performClick();
        assertNull(a.findViewById(R.id.editor_mosaic_cancel));
        assertTrue(a.singleEditor.points.isEmpty());
        assertEquals(1, a.historySteps.size());
        assertEquals(0, changedInRow(a, 20));

        tapTool(a, 7);
        paintMiddleRow(a, 4);
        a.findViewById(R.id.editor_mosaic_ok).performClick();
        assertNull(a.findViewById(R.id.editor_mosaic_ok));
        assertEquals(HistorySteps.HistoryIds.MOSAIC, a.historySteps.getCurrentRecord().historyId);
        // The mosaic fills each cell with one colour, so along the stroke stripes merge into blocks.
        await(() -> changedInRow(a, 20) > 5);
        // A quick stroke of five touches is one band: its stripes merge from end to end (28 pixels), not at the touches only (20).
        assertTrue(changedInRow(a, 20) > 24);
        // Away from the stroke the stripes stay as they were.
        assertEquals(0, changedInRow(a, 2));
    }

    @Test
    public void aMosaicPatternOfTheMosaicConfigIsDownloadedOnATapAndPaintedAlongTheStroke() throws Exception {
        editor.downloadConfig("mosaic/mosaic.json", "mosaic", MosaicConfigParserWorker.class);
        PhotoEditorActivity a = launch("single", photo("pattern", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        tapTool(a, 7);
        RecyclerView list = a.findViewById(R.id.editor_mosaic_recycler);
        MosaicAdapter tiles = (MosaicAdapter) list.getAdapter();
        // The three shapes, then the two patterns of the config.
        await(() -> tiles.getItemCount() == 5);
        tapRow(list, 3);
        await(() -> tiles.items.get(3).downloaded);
        tapRow(list, 3);
        paintMiddleRow(a, 20);
        a.findViewById(R.id.editor_mosaic_ok).performClick();

        // The served pattern is plain grey 158: it lies along the stroke, the photo stays elsewhere.
        Bitmap saved = save(a);
        assertEquals(158, Color.red(saved.getPixel(30, 20)), 8);
        assertEquals(100, Color.red(saved.getPixel(30, 2)), 8);
    }

    /** Red pixels of the image. */
    private static int redPixels(Bitmap b) {
        int red = 0;
        for (int x = 0; x < b.getWidth(); x++) {
            for (int y = 0; y < b.getHeight(); y++) {
                int c = b.getPixel(x, y);
                if (Color.red(c) > 180 && Color.green(c) < 80 && Color.blue(c) < 80) red++;
            }
        }
        return red;
    }

    @Test
    public void aRedStrokeOfTheDrawPanelIsKeptOnOkAndTakenAwayOnCancel() throws Exception {
        PhotoEditorActivity a = launch("single", photo("draw", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        // In single mode drawing is the strip's fifth tool.
        tapTool(a, 4);
        fragment.BrushFragment panel = (fragment.BrushFragment) a.currentFragment;
        app.galneza.BrushTouchController layer = panel.layer;
        panel.cancelButton.performClick();
        assertFalse(a.controllerHost.layers.contains(layer));

        tapTool(a, 4);
        fragment.BrushFragment draw = (fragment.BrushFragment) a.currentFragment;
        tapRow(draw.colorRecycler, 2);
        android.graphics.RectF area = a.controllerContext.layoutRect;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            draw.layer.onTouchEvent(android.view.MotionEvent.obtain(0, 0, action, area.left + area.width() * (0.1f + 0.08f * i), area.centerY(), 0));
        }
        draw.confirmButton.performClick();
        assertTrue(a.controllerHost.layers.contains(draw.layer));
        assertTrue(redPixels(save(a)) > 20);
    }

    @Test
    public void cropTo1To1KeepsTheMiddleSquareTheFrameThenItsLeftHalfAndCancelLeavesThePhotoWhole() throws Exception {
        PhotoEditorActivity a = launch("single", photo("halves", (x, y) -> x < 30 ? Color.RED : Color.BLUE));
        await(() -> a.singleEditor.currentBitmap != null);
        // In single mode the crop is the strip's third tool.
        tapTool(a, 2);
        ui.CropFragment crop = (ui.CropFragment) a.currentFragment;
        assertEquals(View.VISIBLE, a.cropView.getVisibility());
        crop.getView().findViewById(R.id.editor_cropCancel).performClick();
        assertEquals(60, a.singleEditor.currentBitmap.getWidth());
        assertEquals(1, a.historySteps.size());

        // 1:1 on the landscape photo keeps its middle square (red and blue halves).
        tapTool(a, 2);
        a.currentFragment.getView().findViewById(R.id.editor_crop_1_1).performClick();
        a.currentFragment.getView().findViewById(R.id.editor_cropOk).performClick();
        await(() -> a.singleEditor.currentBitmap.getWidth() == 40 && a.singleEditor.currentBitmap.getHeight() == 40);

        tapTool(a, 2);
        // The frame's right edge dragged to the middle of the photo.
        float middle = a.editorView.getLeft() + a.singleEditor.imageRect.centerX() - a.cropView.getLeft();
        a.cropView.cropRect.set(0, 0, middle / a.cropView.getWidth(), 1);
        a.currentFragment.getView().findViewById(R.id.editor_cropOk).performClick();
        assertEquals(HistorySteps.HistoryIds.CROP, a.historySteps.getCurrentRecord().historyId);
        await(() -> a.singleEditor.currentBitmap.getWidth() == 20);
        // A mosaic on the cropped photo, undone and redone, keeps the crop.
        tapTool(a, 7);
        paintMiddleRow(a, 4);
        a.findViewById(R.id.editor_mosaic_ok).performClick();
        ActionUtils.lastClickTime = 0;
        a.undoButton.performClick();
        ActionUtils.lastClickTime = 0;
        a.redoButton.performClick();
        assertEquals(HistorySteps.HistoryIds.MOSAIC, a.historySteps.getCurrentRecord().historyId);
        Bitmap saved = save(a);
        assertNear(Color.RED, saved.getPixel(1, saved.getHeight() / 2));
        assertNear(Color.RED, saved.getPixel(saved.getWidth() - 2, saved.getHeight() / 2));
    }

    @Test
    public void aWhiteBalancePickedOnThePhotoIsAStepThatUndoAndRedoCarryIntoTheSave() throws Exception {
        PhotoEditorActivity a = launch("single", photo("wb", Color.rgb(200, 150, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        int before = a.singleEditor.currentBitmap.getPixel(10, 10);
        // In single mode the white balance is the strip's last tool; a tap on the photo picks the neutral point.
        tapTool(a, 14);
        android.graphics.RectF r = a.singleEditor.imageRect;
        a.editorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        a.editorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, r.centerX(), r.centerY(), 0));
        await(() -> a.singleEditor.currentBitmap.getPixel(10, 10) != before);
        int balanced = a.singleEditor.currentBitmap.getPixel(10, 10);
        a.findViewById(R.id.editor_wbOk).performClick();
        assertEquals(HistorySteps.HistoryIds.WB, a.historySteps.getCurrentRecord().historyId);

        ActionUtils.lastClickTime = 0;
        a.undoButton.performClick();
        await(() -> a.singleEditor.currentBitmap.getPixel(10, 10) == before);
        ActionUtils.lastClickTime = 0;
        a.redoButton.performClick();
        await(() -> a.singleEditor.currentBitmap.getPixel(10, 10) == balanced);
        assertNear(balanced, save(a).getPixel(10, 10));
    }

    @Test
    public void undoTakesTheFoldsMonoFilterOffTheCollagesPhotosAndTheSave() throws Exception {
        PhotoEditorActivity a = launch("collage", photo("u1", Color.RED), photo("u2", Color.BLUE));
        await(() -> a.collageEditor.items.get(1).bitmap != null);
        // The strip's Filters opens its page in the fold.
        tapTool(a, 1);
        app.editor.ui.FilterFragment filters = (app.editor.ui.FilterFragment) a.fragmentManager.findFragmentById(R.id.editor_multiple_filter);
        filters.select(3);
        filters.getView().findViewById(R.id.editor_filterOk).performClick();
        await(() -> Math.abs(Color.red(a.collageEditor.items.get(0).bitmap.getPixel(5, 5)) - Color.blue(a.collageEditor.items.get(0).bitmap.getPixel(5, 5))) < 10);

        ActionUtils.lastClickTime = 0;
        a.undoButton.performClick();
        await(() -> a.collageEditor.items.get(0).bitmap.getPixel(5, 5) == Color.RED);
        Bitmap saved = save(a);
        assertNear(Color.RED, saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2));
    }

    @Test
    public void smoothingPaintedByHandAlongAStrokeOfTheFingerIsKeptOnOk() throws Exception {
        PhotoEditorActivity a = launch("single", stripes());
        await(() -> a.singleEditor.currentBitmap != null);
        // In single mode the smoothing is the strip's ninth tool.
        tapTool(a, 8);
        a.findViewById(R.id.editor_smooth_white_manual).performClick();
        android.graphics.RectF r = a.singleEditor.imageRect;
        for (int i = 0; i <= 20; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 20 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            a.editorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i, action, r.left + r.width() * (0.1f + 0.04f * i), r.centerY(), 0));
        }
        ((app.editor.ui.SkinSmoothFragment) a.currentFragment).smoothOkButton.performClick();
        assertEquals(HistorySteps.HistoryIds.SMOOTH_HAND, a.historySteps.getCurrentRecord().historyId);
        assertTrue(a.historySteps.getCurrentRecord().points.size() > 10);
    }

    @Test
    public void theRosyPanelsWhitenSliderLightensThePhotoAndOkKeepsItForTheSave() throws Exception {
        PhotoEditorActivity a = launch("single", photo("whiten", Color.rgb(100, 100, 100)));
        await(() -> a.singleEditor.currentBitmap != null);
        // In single mode the rosy skin is the strip's tenth tool.
        tapTool(a, 9);
        app.editor.ui.RosySkinFragment rosy = (app.editor.ui.RosySkinFragment) a.currentFragment;
        // At 90 % of the track (which reads 0 to 100 in fours) the grey lightens, short of white.
        rosy.onProgressChanged(rosy.whitenSeekBar, rosy.whitenSeekBar.getMax() * 9 / 10, true);
        await(() -> Color.red(a.singleEditor.currentBitmap.getPixel(10, 10)) > 130);
        rosy.okButton.performClick();
        int saved = Color.red(save(a).getPixel(10, 10));
        assertTrue(saved > 130 && saved < 200);
    }

    @Test
    public void aPhotoPickedForTheStripsDoubleExposureBlendsOverThePhotoLessWhatTheEraserTookAndIsSaved() throws Exception {
        PhotoEditorActivity a = launch("single", photo("dark", Color.rgb(40, 40, 40)));
        await(() -> a.singleEditor.currentBitmap != null);
        // In single mode the double exposure is the strip's eleventh tool; it asks the gallery for the second photo.
        tapTool(a, 10);
        DualExposureFragment panel = (DualExposureFragment) a.currentFragment;
        assertEquals(CGallerySelectActivity.class.getName(), EditorHarness.pick(a, photo("light", Color.rgb(200, 200, 200))).getComponent().getClassName());
        await(() -> a.blendController != null && a.blendController.currentItem != null);
        // Screen at full opacity; then the eraser takes the picture off along the left edge.
        panel.modeViews.get(1).performClick();
        panel.onProgressChanged(panel.alphaSeekBar, 255, true);
        panel.eraserTab.performClick();
        android.graphics.RectF r = a.singleEditor.imageRect;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            a.editorView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, i, action, r.left + 2, r.top + r.height() * i / 10, 0));
        }
        a.findViewById(R.id.editor_dual_exposure_ok).performClick();
        assertNull(a.blendController);
        assertEquals(HistorySteps.HistoryIds.DOUBLE_EXPOSURE, a.historySteps.getCurrentRecord().historyId);

        // Screen of 200 over 40 gives 209; where the eraser went the photo stays as it was.
        Bitmap saved = save(a);
        assertNear(Color.rgb(209, 209, 209), saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertNear(Color.rgb(40, 40, 40), saved.getPixel(2, saved.getHeight() / 2));
    }

    @Test
    public void aPhotoPickedForACellsReplaceTakesItsPlaceInTheSaveAndTheCellsFlipAndRotateTurnIt() throws Exception {
        PhotoEditorActivity a = launch("collage", photo("p1", Color.RED), photo("p2", Color.BLUE));
        await(() -> a.collageEditor.items.get(1).bitmap != null);
        // The cell's Replace asks the gallery for the photo: green on the left, yellow on the right.
        Uri picked = photo("p3", (x, y) -> x < 30 ? Color.GREEN : Color.YELLOW);
        tapCell(a, 0);
        a.editorView2.onOperateSelected(0);
        EditorHarness.pick(a, picked);
        await(() -> a.collageEditor.items.get(0).bitmap.getPixel(5, 5) == Color.GREEN);
        Bitmap saved = save(a);
        int w = saved.getWidth(), h = saved.getHeight();
        assertNear(Color.GREEN, saved.getPixel(w / 8, h / 2));
        assertNear(Color.YELLOW, saved.getPixel(3 * w / 8, h / 2));

        // Flip left to right, then eighteen turns of 5 degrees: the left half (yellow now) at the top.
        tapCell(a, 0);
        a.editorView2.onOperateSelected(2);
        saved = save(a);
        assertNear(Color.YELLOW, saved.getPixel(w / 8, h / 2));
        assertNear(Color.GREEN, saved.getPixel(3 * w / 8, h / 2));
        for (int i = 0; i < 18; i++) a.editorView2.onOperateSelected(4);
        saved = save(a);
        assertNear(Color.YELLOW, saved.getPixel(w / 4, h / 4));
        assertNear(Color.GREEN, saved.getPixel(w / 4, 3 * h / 4));
    }

}
