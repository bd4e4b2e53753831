/*
 * Hosts the photo editor screen and connects its editing layers, processing service and history.
 * Edits reach the processing service through enqueueTask, which sets the service's target size to
 * defaultSize before submitting each operation. Stickers and the cutout background are attached to
 * controllerHost as layers, and history steps go into historySteps with a copy of the current
 * image URIs. saveImage can first check storage permission and show the save result fragment. It
 * then works out the output size and format from the editor type, serializes controllerContext to
 * JSON and queues a SaveOperation that reports to editorCallback.
 */
package com.fenvaro.lib.photos.editor;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.JsonWriter;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.h_2;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.e0_2;

import app.action.ActionListener;
import app.adjust.AdjustController;
import app.background.BackgroundLoader;
import app.background.BackgroundsListener;
import app.callback.PageChangeListener;
import app.callback.RatioChangeListener;
import app.callback.SaveCallbacks;
import app.callback.ShareListener;
import app.pipeline.EditorConfig;
import app.config.SaveParams;
import app.editor.ui.CategoryMainFragment;
import app.editor.ui.FilterFragment;
import app.editor.ui.FreeBackgroundFragment;
import app.editor.ui.FreeOperatingFragment;
import app.editor.ui.SaveResultFragment;
import app.editor.ui.SplicingCoverFragment;
import app.galneza.CollageHelper;
import app.galneza.EditorImageSource;
import app.galneza.ImagePickController;
import app.galneza.StickerLayer;
import app.galneza.TextLayerEditor;
import com.fenvaro.lib.photos.download.bean.Sticker;
import app.pipeline.PipeOperation;
import app.pipeline.Controllable;
import app.pipeline.PipelineManager;
import app.pipeline.SaveOperation;
import app.pipeline.HistoryRecord;
import app.session.PipeSession;
import app.sticker.StickerHolder;
import app.sticker.StickerOperation;
import app.util.ActionUtils;
import app.zoom.ImagePage;
import app.zoom.SelectableElement;
import app.zoom.ZoomLayer;

import d0.b_2;
import n0.c_2;

import collage.collagemaker.photoeditor.R;

import com.airbnb.lottie.LottieAnimationView;
import com.fenvaro.lib.photos.editor.controller.IController;
import com.fenvaro.lib.photos.editor.indicatorbar.IndicatorSeekBar;
import com.fenvaro.lib.photos.editor.widget.EditorGestureFrameLayout;
import com.fenvaro.lib.photos.editor.widget.EditorScrollView;
import com.fenvaro.layerlib.EditorView;
import com.fenvaro.photos.imageprocs.AspectRatio;
import com.fenvaro.photos.imageprocs.PhotoParameter;
import com.fenvaro.cutoutbackgroud.ProcessingService;
import com.fenvaro.photos.imageprocs.history.HistorySteps;
import com.google.android.gms.internal.ads.l10;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;

/**
 * 照片编辑器活动
 * 
 * @noinspection ExtractMethodRecommender （抑制"提取方法"建议）
 */
public class PhotoEditorActivity extends h_2 implements IController, BackgroundLoader.BackgroundsCallback, BackgroundsListener, View.OnClickListener, View.OnLayoutChangeListener, PageChangeListener, RatioChangeListener, ShareListener, ActionListener, Toolbar.h_2 {
    
    // ==================== 基础属性 ====================
    
    /** 编辑器类型 */
    public IController.TypeOfEditor editorType = IController.TypeOfEditor.None;
    /**
     * Copied into the save fragment's arguments under key_editor_type. This string is what gets
     * sent there, even though the local variable holding it is named editorType.
     */
    public String selectMode = "single";
    /** 样式类型 */
    public IController.TypeStyle typeStyle = IController.TypeStyle.DEFAULT;
    public String editorStyle = "default";
    public String editorTag = "photoEditor";
    
    // ==================== UI 控件引用 ====================
    
    public FrameLayout bottomContainer;
    public FrameLayout categoryPanelLayout;
    public CategoryMainFragment bottomPanel;
    public FrameLayout categoryFragmentLayout;
    /**
     * Passed to the save fragment as keyCategoryFunctionType. Its starting value is -1.
     */
    public int categoryFunctionType = -1;
    /**
     * Hidden when a sticker is added and shown again only by enqueueTask under the conditions
     * there. In non-default styles its image is swapped for a white contrast icon.
     */
    public AppCompatImageView bottomImageView;
    /** 重做按钮 */
    public ImageButton redoButton;
    /** 撤销按钮 */
    public ImageButton undoButton;
    /** 保存界面容器 */
    public FrameLayout saveContentLayout;
    /** Lottie 动画视图 */
    public LottieAnimationView lottieView;
    
    // ==================== 屏幕和图片尺寸 ====================
    
    public int screenWidth;
    /**
     * For single-image editing with no editor ratio, saveImage divides this by the editor's longer
     * side to get the background scale.
     */
    public int computedImageSize;
    
    // ==================== 主布局 ====================
    
    public ConstraintLayout rootLayout;
    public ConstraintLayout mainLayout;
    /** 编辑器手势布局 */
    public EditorGestureFrameLayout gestureLayout;
    /** 编辑器视图 */
    public EditorView editorView;
    public FrameLayout editorContainer;
    /** 编辑器滚动视图 */
    public EditorScrollView scrollView;
    public LinearLayout bottomBar2;
    
    // ==================== 控制器和管理器 ====================
    
    public AdjustController adjustController;
    /** 处理服务 */
    public ProcessingService processingService;
    /**
     * Used as both the callback and the target of every SaveOperation built in saveImage.
     */
    public EditorCallback editorCallback;
    /** Fragment 管理器 */
    public e0_2 fragmentManager;
    /**
     * Holds the attached layers. Its current element is read by applyCutoutBitmap, so that method
     * needs this set, and initCutout does nothing while it is null.
     */
    public PipelineManager controllerHost;
    /**
     * When non-null, sticker pages are marked as having a recognizer, and saves with no editor
     * ratio use the 1920-based background scale.
     */
    public CollageHelper collageEditor;
    /**
     * Receives the output width and height computed for single-image saves. It also supplies the
     * bitmap and alpha flag used by applyCutoutBitmap.
     */
    public EditorImageSource singleEditor;
    public ImagePage currentTextItem;
    /** 文本输入框 */
    public EditText textInput;
    
    // ==================== Fragment 管理 ====================
    
    public Fragment currentFragment2;
    public String currentTag;
    /** 保存界面 Fragment */
    public SaveResultFragment ctrlFragment;
    /**
     * Target of both slider handlers, which write its intensity. Each handler returns at once
     * while it is null.
     */
    public FilterFragment posterFragment;
    public SplicingCoverFragment adjustFragment2;
    public FreeOperatingFragment filterFragment;
    public FreeBackgroundFragment effectPanel;
    /**
     * Points at the same SaveResultFragment as ctrlFragment once saveImage has created it.
     */
    public SaveCallbacks contentLoader;
    
    // ==================== Toolbar 和底部栏 ====================
    
    /** 工具栏 */
    public Toolbar toolbar;
    public AppCompatTextView titleText;
    public AppCompatImageView previewImage;
    public AppCompatImageView confirmIcon;
    public ImageView keyboardOkView;
    public FrameLayout bottomContainer3;
    public FrameLayout fragmentContainer;
    
    // ==================== 背景 ====================
    
    public FrameLayout backgroundFrame;
    /**
     * Created once by initCutout and reused after that. saveImage overwrites its scale whenever
     * the editor has no ratio.
     */
    public ImagePickController backgroundController;
    
    // ==================== 图片数据 ====================
    
    /** 图片URI列表 */
    public ArrayList<Uri> imageUris;
    
    // ==================== 历史记录 ====================
    
    /** 历史步骤管理器 */
    public HistorySteps historySteps;
    /**
     * Serialized into the save command and passed into every layer built by initCutout and
     * addSticker. initCutout does nothing while it is null.
     */
    public EditorConfig controllerContext;
    /**
     * Replaced by a fresh EditorConfig on every save and handed to both the SaveParams and the
     * SaveOperation.
     */
    public EditorConfig historyController;
    /**
     * Set to true whenever a sticker is added.
     */
    public boolean hasHistory = false;
    
    // ==================== 其它布局 ====================
    
    public FrameLayout bannerAdLayout;
    public FrameLayout bannerAdBottomLayout;
    public int lastWindowHeight;
    public ConstraintLayout constraintRoot;
    
    // ==================== 提供者和监听器 ====================
    
    public ShapeProvider shapeProvider;
    public FilterProvider filterProvider;
    /**
     * Handed to each sticker layer created in addSticker.
     */
    public EraserListener eraserListener;
    
    // ==================== 标志和状态 ====================

    public boolean followSystem = false;
    /**
     * Returned unchanged by getLockProvider.
     */
    public LockProvider sharedRefB;
    /**
     * Returned unchanged by getControlProvider.
     */
    public ControlProvider sharedRefC;
    public boolean cropVisible = false;
    public boolean isDirty2 = false;
    /** 保存尺寸 */
    public int saveImageSize = 1920;
    /** 保存质量 */
    public int saveImageQuality = 100;
    /** 是否首次加载 */
    public boolean isFirstLoad = true;
    /** 待保存 */
    public boolean pendingSave = false;
    public boolean isDirty = false;
    public boolean editingExisting = false;
    /**
     * enqueueTask reveals bottomImageView only while this is true.
     */
    public boolean isSkipBusy = false;
    
    // ==================== 路径和格式 ====================
    
    public String defaultPath;
    public String albumName;
    /** 保存格式 */
    public String saveFormat = "JPEG";
    /**
     * Passed to the PhotoParameter constructor on each save.
     */
    public String savePath;
    
    // ==================== UI模式 ====================
    
    /** 文字与图标颜色 */
    public int backgroundColor = Color.BLACK;
    /** 栏背景颜色 */
    public int customBarColor = Color.WHITE;


    /**
     * Copied to photoParameter.splicingMode, but only for single-image saves that have a first
     * URI.
     */
    public boolean isSplicingMode = false;
    /**
     * One of the inputs ActionUtils.computeSize receives when sizing a single-image save.
     */
    public boolean isBackEnabled = false;
    
    /**
     * Also passed to computeSize, together with imageWidth and imageHeight, which start at 0.
     */
    public int deviceLevel = 3;
    public int imageWidth = 0;
    public int imageHeight = 0;
    
    /**
     * Written into processingService.targetSize before each submit in enqueueTask.
     */
    public int defaultSize = 1080;
    /**
     * Overwritten by every saveImage call with its argument. After that it decides whether a
     * failed save hides the save screen again.
     */
    public boolean isAutoSize = true;
    /** 是否透明背景 */
    public boolean transparentBackground = true;
    /** 是否是国内版本 */
    public boolean isDomestic = false;
    public boolean forceSave = false;
    /**
     * When true, saves carry mode "merge" in their PhotoParameter.
     */
    public boolean finishAfterSave = false;
    /** 控制栏是否隐藏 */
    public boolean controlsHidden = false;
    /**
     * Set on each sticker layer in addSticker.
     */
    public CategoryListener categoryListener2;

    /**
     * 触发图片保存
     * 1. 需要时检查存储权限并显示保存界面
     * 2. 根据编辑器类型配置保存参数和图片尺寸
     * 3. 序列化编辑器状态并提交保存任务
     * 
     * @param useDefaultParams 为 true 时检查存储权限并显示保存界面
     */
    public final void saveImage(boolean useDefaultParams) {
        // 自动保存尺寸
        isAutoSize = useDefaultParams;
        // Marks this call so the enqueueTask at the end of the save does not show bottomImageView.
        // enqueueTask clears the flag again.
        pendingSave = true;

        if (isAutoSize) {
            boolean hasStoragePermission = true;
            // On API 34 and above no check is made and the save goes on. API 33 checks
            // READ_MEDIA_IMAGES, and older levels check the legacy read/write storage pair.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    int writePerm = e0.a_2.a(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    int readPerm = e0.a_2.a(this, Manifest.permission.READ_EXTERNAL_STORAGE);
                    // 读写权限任一已授予即可继续
                    if (writePerm != PackageManager.PERMISSION_GRANTED && readPerm != PackageManager.PERMISSION_GRANTED) {
                        // Request code 1 goes with both permission names. The save then stops at
                        // the return below.
                        b_2.c(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        hasStoragePermission = false;
                    }
                } else {
                    int readMediaPerm = e0.a_2.a(this, Manifest.permission.READ_MEDIA_IMAGES);
                    if (readMediaPerm != PackageManager.PERMISSION_GRANTED) {
                        b_2.c(this, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, 1);
                        hasStoragePermission = false;
                    }
                }
            }
            // Returning here leaves isAutoSize and pendingSave at the values assigned above, so
            // pendingSave stays true for the next enqueueTask.
            if (!hasStoragePermission) {
                return;
            }
            // The animation is hidden and the save container shown before the fragment is added to
            // R.id.editor_save_content.
            lottieView.setVisibility(View.GONE);
            saveContentLayout.setVisibility(View.VISIBLE);
            
            boolean isDomestic = this.isDomestic;
            // This String local shadows the editorType field only inside this block. The type
            // checks further down read the enum field.
            String editorType = this.selectMode;
            int categoryType = this.categoryFunctionType;
            
            SaveResultFragment saveFragment = new SaveResultFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("save_type", 0);
            bundle.putBoolean("key_is_domestic", isDomestic);
            bundle.putString("key_editor_type", editorType);
            bundle.putInt("keyCategoryFunctionType", categoryType);
            saveFragment.Q1(bundle);
            
            // The same fragment is kept in two fields, the second typed as SaveCallbacks.
            this.ctrlFragment = saveFragment;
            this.contentLoader = this.ctrlFragment;
            e0_2 fm = this.fragmentManager;
            // Without a fragment manager the save container is made visible but stays empty.
            if (fm != null) {
                androidx.fragment.app.a_2 ft = new androidx.fragment.app.a_2(fm);
                ft.b(R.id.editor_save_content, this.ctrlFragment);
                ft.m();
            }
        }

        // Every editor type except Single first gets a square size from the ratio table. Later
        // branches may replace it.
        PhotoParameter photoParameter = new PhotoParameter(savePath);
        if (editorType != TypeOfEditor.Single) {
            applySizeForRatio(photoParameter, AspectRatio.OneToOne);
        }
        photoParameter.singleImage = editorType == TypeOfEditor.Single;
        if (finishAfterSave) {
            photoParameter.mode = "merge";
        }
        // 计算背景缩放比例
        if (editorView != null && editorView.getRatio() == null && backgroundController != null && collageEditor != null) {
            c_2<Integer, Integer> bitmapSize = PhotoParameter.PhotoSize.P1920.convert(AspectRatio.OneToOne);
            float scaleX = 1f * bitmapSize.a / editorView.getEditorWidth();
            float scaleY = 1f * bitmapSize.b / editorView.getEditorHeight();
            backgroundController.scale = Math.max(scaleX, scaleY);
        }
        // Checked after the collage case, so if both editors are set this assignment wins. For
        // example, computedImageSize 2160 over a 1080x720 editor gives 2.0.
        if (editorView != null && editorView.getRatio() == null && backgroundController != null && singleEditor != null) {
            float maxSide = Math.max(editorView.getEditorWidth(), editorView.getEditorHeight());
            backgroundController.scale = computedImageSize / maxSide;
        }
        try {
            photoParameter.quality = saveImageQuality;

            // 透明背景，最终导出png
            if (transparentBackground && editorType == TypeOfEditor.Single) {
                // 导出png图片
                photoParameter.format = photoParameter.parseFormat("PNG");
            } else {
                // 其它情况使用设定的保存格式
                photoParameter.format = photoParameter.parseFormat(saveFormat);
            }
            // 单张图片编辑时记录源图片
            if (editorType == TypeOfEditor.Single && imageUris != null && imageUris.get(0) != null) {
                // The guard needs imageUris to hold at least one entry, since get(0) on an empty
                // list throws.
                photoParameter.sourceUri = imageUris.get(0);
                photoParameter.splicingMode = isSplicingMode;
                photoParameter.useDefaultParams = useDefaultParams;
            }
            if (editorView != null) {
                // Read before the branches but used only by the last one, which falls back to 1:1
                // when it is null.
                AspectRatio aspectRatio = editorView.getRatio();
                if (editorType == TypeOfEditor.Free) {
                    // Free layouts always use the 2:3 ratio table, whatever the editor's own ratio
                    // is.
                    applySizeForRatio(photoParameter, AspectRatio.TwoToThree);
                } else if (editorType == TypeOfEditor.Poster || editorType == TypeOfEditor.Splicing) {
                    // Poster and splicing sizes follow the editor's shape. A 1000x500 editor gives
                    // i = 2.0, so width = 1920 x 2 = 3840 and height 1920. A 500x1000 editor gives
                    // i = 0.5, so width 1920 and height 3840.
                    final float i = 1.0f * editorView.getEditorWidth() / editorView.getEditorHeight();
                    int height = saveImageSize;
                    int width = saveImageSize;
                    if (i >= 1) {
                        width = (int) (height * i);
                    } else {
                        // 拼接图超出最大尺寸时降低保存尺寸
                        if (editorType == TypeOfEditor.Splicing && (float) (editorView.getMaxWidth() * editorView.getMaxHeight()) < (float)(saveImageSize * saveImageSize / i)) {
                            // The reduced value stays in the field for later saves. Splicing is
                            // reduced when the maximum area is below saveImageSize² / i; with 1920
                            // and i = 0.25 that limit is 14,745,600. Above 1080 the size drops to
                            // 1080, or to 720 if the area is also under 1080² / i (4,665,600
                            // here). At 1080 or below it goes straight to 720.
                            saveImageSize = (saveImageSize > 1080) ? (((float) (editorView.getMaxWidth() * editorView.getMaxHeight()) < (float)(1166400 / i)) ? 720 : 1080) : 720;
                            Toast.makeText(this, getResources().getString(R.string.editor_over_max_size_tip), Toast.LENGTH_SHORT).show();
                        }
                        // Width takes the possibly reduced size, and height is derived from it.
                        width = saveImageSize;
                        height = (int) (width / i);
                    }
                    photoParameter.setSize(width, height);
                } else if (editorType == TypeOfEditor.Single) {
                    final float widthRatio = editorView.getEditorWidth() * 1.0f / editorView.getEditorHeight();
                    // The local imageWidth and imageHeight declared next are not yet in scope
                    // here, so computeSize receives the fields.
                    int saveSize = ActionUtils.computeSize(imageWidth, imageHeight, deviceLevel, screenWidth, isBackEnabled, useDefaultParams);
                    int imageHeight = saveSize;
                    int imageWidth = saveSize;
                    // The longer side keeps saveSize. For an 800x1200 editor and a saveSize of
                    // 2000, widthRatio is about 0.667, giving 1333x2000.
                    if (widthRatio >= 1) {
                        imageHeight = (int) (imageWidth / widthRatio);
                    } else {
                        imageWidth = (int) (imageHeight * widthRatio);
                    }
                    // The same dimensions are stored on the single-image source as well as on the
                    // save parameters.
                    if (singleEditor != null) {
                        singleEditor.outputWidth = imageWidth;
                        singleEditor.outputHeight = imageHeight;
                    }
                    photoParameter.setSize(imageWidth, imageHeight);
                } else {
                    if (aspectRatio == null) {
                        aspectRatio = AspectRatio.OneToOne;
                    }
                    applySizeForRatio(photoParameter, aspectRatio);
                }
            }
            // The JSON written by controllerContext becomes the command string of the
            // SaveOperation.
            StringWriter commandWriter = new StringWriter();
            JsonWriter jsonWriter = new JsonWriter(commandWriter);
            if (controllerContext != null) {
                controllerContext.serialize(jsonWriter);
            }
            // If controllerContext is null nothing has been written, and JsonWriter.close throws
            // IOException for an empty document. The catch below then hides the save screen and
            // reports the failure, since no save is queued.
            jsonWriter.close();
            String command = commandWriter.toString();
            commandWriter.close();
            Log.d("PhotoEditorActivity", "Save : " + command);
            // A new EditorConfig is built for each save, so the save uses its own config object
            // rather than controllerContext.
            historyController = new EditorConfig(getApplication(), this);
            SaveParams saveParam = new SaveParams(photoParameter);
            // The editor's maximum frame size travels with the save params.
            int maxFrameWidth = editorView.getMaxWidth();
            int maxFrameHeight = editorView.getMaxHeight();
            saveParam.maxWidth = maxFrameWidth;
            saveParam.maxHeight = maxFrameHeight;
            saveParam.config = historyController;
            SaveOperation saveOperation = new SaveOperation(command, historyController, saveParam, photoParameter);
            saveOperation.setCallback(editorCallback);
            saveOperation.target = editorCallback;
            // Goes through enqueueTask, which also clears pendingSave.
            enqueueTask(saveOperation);
        } catch (IOException e) {
            Log.e("PhotoEditorActivity", "Save failed", e);
            // The save screen is hidden only when this call showed it.
            if (isAutoSize) {
                saveContentLayout.setVisibility(View.GONE);
            }
            Toast.makeText(this, "Save failed", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 初始化透明背景抠图控制器
     * 根据是否透明背景设置选中状态，并加入编辑器控制器
     */
    public final void initCutout() {
        // Needs both the config and the host. Without them nothing is created, and a later call
        // can try again.
        if (controllerContext == null || controllerHost == null) {
            return;
        }
        // An existing controller is kept, so repeated calls never attach a second one.
        if (backgroundController != null) {
            return;
        }
        backgroundController = new ImagePickController(this, controllerContext);
        // The DEFAULT style uses the black drawable; every other style uses the mipmap image.
        if (typeStyle == TypeStyle.DEFAULT) {
            backgroundController.setBackgroundRes(R.drawable.editor_cutout_bg_black);
        } else {
            backgroundController.setBackgroundRes(R.mipmap.editor_cutout_bg);
        }
        // Each branch rebuilds twice, first from a cleared state and then with the final flags.
        // With a transparent background the controller ends unlocked and transparent; otherwise it
        // ends locked, opaque and with no selection.
        if (transparentBackground) {
            backgroundController.locked = false;
            backgroundController.transparent = false;
            backgroundController.bordered = false;
            backgroundController.selectedIndex = -1;
            backgroundController.rebuild();

            backgroundController.transparent = transparentBackground;
            backgroundController.locked = false;
            backgroundController.bordered = false;
            backgroundController.rebuild();
        } else {
            backgroundController.transparent = false;
            backgroundController.locked = false;
            backgroundController.bordered = false;
            backgroundController.rebuild();

            backgroundController.locked = true;
            backgroundController.transparent = false;
            backgroundController.bordered = false;
            backgroundController.selectedIndex = -1;
            backgroundController.rebuild();
        }
        // Attached only after the final rebuild, and setMode(0) follows the attach.
        controllerHost.attach(backgroundController);
        controllerHost.setMode(0);
    }

    /**
     * 应用抠图后的位图到图像层
     * 获取处于活动状态的可控元素
     */
    public final void applyCutoutBitmap() {
        // controllerHost must be set before this is called. Only a TextLayerEditor as the current
        // controllable is handled; anything else leaves state untouched.
        Controllable current = controllerHost.current;
        if (!(current instanceof TextLayerEditor)) {
            return;
        }
        TextLayerEditor indicatorUtils = (TextLayerEditor) current;
        // Touch is turned off even when no bitmap is applied below.
        indicatorUtils.setTouchEnabled(false);
        SelectableElement editingView = indicatorUtils.getLayer();
        if (singleEditor != null && editingView != null) {
            Bitmap bitmap = singleEditor.getBitmap();
            boolean hasAlpha = singleEditor.hasAlpha;
            // The layer shows the cutout only when the source bitmap has alpha.
            editingView.cutoutBitmap = bitmap;
            editingView.cutoutVisible = hasAlpha;
        }
    }

    /**
     * 处理进度条变化事件
     * 将进度值（0-100）转换为滤镜强度参数（0.0-1.0）
     * 未激活且编辑器类型为单张图片编辑时刷新预览
     * 
     * @param config 进度配置对象，包含当前进度值
     */
    @Override
    public final void onProgressChanged(l10 config) {
        if (posterFragment == null) {
            return;
        }
        // 将进度值（0-100）转换为滤镜强度参数（0.0-1.0）
        posterFragment.intensity = (float) config.a / 100.0f;
        // 未激活且编辑器类型为单张图片时刷新预览
        if (!posterFragment.isActive && posterFragment.controller.getTypeOfEditor() == TypeOfEditor.Single) {
            posterFragment.refreshPreview();
        }
        // skipUpdate suppresses one listener notification. The first argument tells the listener
        // whether an item is selected.
        if (posterFragment.listener != null && !posterFragment.skipUpdate) {
            ((TextListener) posterFragment.listener)
                    .notifyChanged(posterFragment.selectedIndex != -1, true, posterFragment.isCustom);
        }
        // Cleared on every call, so a skip covers only the next change.
        posterFragment.skipUpdate = false;
    }

    /**
     * 记录编辑步骤到历史
     * 附上当前图片URI列表，并更新撤销/重做按钮状态
     * 
     * @param record 编辑步骤记录对象
     */
    @Override
    public final void recordHistory(HistoryRecord record) {
        if (historySteps == null) {
            return;
        }
        // The URIs are copied into a new list, so later changes to imageUris don't alter the
        // stored record. imageUris must not be null here.
        ArrayList<Uri> list = new ArrayList<>();
        list.addAll(imageUris);
        record.uris = list;
        historySteps.add(record);
        // A new step leaves nothing to redo, so redo is disabled and undo enabled.
        redoButton.setEnabled(false);
        undoButton.setEnabled(true);
    }

    /**
     * 根据比例设置图片尺寸
     * 支持多种预设尺寸（720到4096像素）
     * 
     * @param photoParameter 图片处理参数对象
     * @param ratio 目标图片比例
     */
    public final void applySizeForRatio(PhotoParameter photoParameter, AspectRatio ratio) {
        int size = saveImageSize;
        // Only the eight listed sizes map to a preset. Any other value leaves photoSize as it was.
        switch (size) {
            case 720:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P720;
                break;
            case 1024:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P1024;
                break;
            case 1080:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P1080;
                break;
            case 1660:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P1660;
                break;
            case 1920:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P1920;
                break;
            case 2048:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P2048;
                break;
            case 3200:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P3200;
                break;
            case 4096:
                photoParameter.photoSize = PhotoParameter.PhotoSize.P4096;
                break;
        }
        PhotoParameter.PhotoSize photoSize = photoParameter.photoSize;
        // Square fallback at the raw size, used when no preset is known. For example, 1500 with a
        // null photoSize gives 1500x1500.
        photoParameter.setSize(size, size);
        
        if (photoSize != null) {
            // With a preset, the ratio converts it to actual dimensions, replacing the square.
            c_2<Integer, Integer> bitmapSize = photoSize.convert(ratio);
            photoParameter.setSize(bitmapSize.a, bitmapSize.b);
        }
    }

    /**
     * 添加贴纸到编辑器
     * 创建贴纸层并配置其属性，包括位置、锁定状态等
     * 拼接编辑器中贴纸按当前滚动位置放置
     * 
     * @param sticker 贴纸项
     * @param position 贴纸在页面中的索引
     */
    @Override
    public final void addSticker(Sticker sticker, int position) {
            final StickerHolder element = new StickerHolder(sticker);
            final StickerLayer stickerLayer = new StickerLayer(this, controllerContext);
            // In splicing mode the sticker is placed a third of the editor width across, and that
            // same distance below the current scroll position. For example, width 900 and scrollY
            // 1200 give 300 and 1500.
            if (editorType == TypeOfEditor.Splicing) {
                final float offsetX = (float) (editorView.getEditorWidth() / 3);
                final float offsetY = scrollView.getScrollY() + offsetX;
                stickerLayer.centered = false;
                stickerLayer.offsetX = offsetX;
                stickerLayer.offsetY = offsetY;
            }
            // The page gets a recognizer only when a collage editor exists.
            final boolean canRecord = collageEditor != null;
            stickerLayer.elements.add(element);
            final ZoomLayer page = new ZoomLayer(stickerLayer, element);
            page.layer = stickerLayer;
            page.index = position;
            // Pages of non-centered layers get an explicit start at the layer offset; centered
            // ones are marked fixed instead.
            boolean canAnchor = stickerLayer.centered;
            if (!canAnchor) {
                page.hasStart = true;
                final float anchorX = stickerLayer.offsetX;
                final float anchorY = stickerLayer.offsetY;
                page.startX = anchorX;
                page.startY = anchorY;
            }
            page.fixed = canAnchor;
            page.hasRecognizer = canRecord;
            stickerLayer.addPage(page);

            StickerOperation finished = null;
            // A StickerOperation is built only when the layer asks for one. It is queued only
            // after the layer is attached and given its listeners.
            if (stickerLayer.needsOperation) {
                finished = new StickerOperation(this, element);
                finished.target = page;
            }
            this.controllerHost.attach(stickerLayer);
            stickerLayer.setAdjustController(this.adjustController);
            stickerLayer.eraserListener = this.eraserListener;
            stickerLayer.setCategoryListener(this.categoryListener2);
            this.hasHistory = true;
            if (finished != null) {
                this.enqueueTask(finished);
            }
            // bottomImageView comes back only through enqueueTask, and only when isSkipBusy is
            // true.
            bottomImageView.setVisibility(View.GONE);
            // An ongoing gesture is reset, and further gesture operations are disabled.
            if (this.gestureLayout.isOperating) {
                this.gestureLayout.reset();
                this.gestureLayout.setCanOperate(false);
            }
    }

    /**
     * 更新主题颜色
     * 非默认样式时为工具栏、底部栏等UI元素应用自定义颜色
     * 默认样式时清除导航图标和菜单图标的颜色过滤
     */
    public final void updateThemeColors() {
        // Non-default styles paint the bars with customBarColor and text and icons with
        // backgroundColor. The editor area and category panel get the editor_black_five colour.
        if (TypeStyle.DEFAULT != typeStyle) {
            int color = getResources().getColor(R.color.editor_black_five);
            toolbar.setTitleTextColor(backgroundColor);
            previewImage.setColorFilter(backgroundColor);
            constraintRoot.setBackgroundColor(customBarColor);
            toolbar.setBackgroundColor(customBarColor);
            editorContainer.setBackgroundColor(color);
            backgroundFrame.setBackgroundColor(customBarColor);
            categoryPanelLayout.setBackgroundColor(color);
            bottomContainer.setBackgroundColor(customBarColor);
            categoryFragmentLayout.setBackgroundColor(customBarColor);
            titleText.setTextColor(backgroundColor);
            bannerAdBottomLayout.setBackgroundColor(customBarColor);
            mainLayout.setBackgroundColor(customBarColor);
            bottomBar2.setBackgroundColor(customBarColor);
            confirmIcon.setColorFilter(backgroundColor);
            keyboardOkView.setColorFilter(backgroundColor);
            textInput.setHintTextColor(getResources().getColor(R.color.editor_black_ten));
            textInput.setTextColor(backgroundColor);
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
            }
            if (toolbar.getMenu() != null) {
                // Icons are tinted one by one, and null items or icons are skipped.
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(i) != null) {
                        if (menu.getItem(i).getIcon() != null) {
                            menu.getItem(i).getIcon().setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }
            // The bottom, redo and undo icons switch to white variants.
            bottomImageView.setImageResource(R.mipmap.ic_contrast_white);

            redoButton.setImageResource(R.drawable.editor_btn_redo_white);

            undoButton.setImageResource(R.drawable.editor_btn_undo_white);

        } else {
            // The DEFAULT style only clears the tints on navigation and menu icons. Colours set by
            // the other branch are not reset here.
            if (toolbar.getNavigationIcon() != null) {
                toolbar.getNavigationIcon().clearColorFilter();
            }
            if (toolbar.getMenu() != null) {
                for (int i = 0; i < toolbar.getMenu().size(); i++) {
                    Menu menu = toolbar.getMenu();
                    if (menu != null && menu.getItem(i) != null) {
                        if (menu.getItem(i).getIcon() != null) {
                            menu.getItem(i).getIcon().clearColorFilter();
                        }
                    }
                }
            }
        }
    }

    /**
     * 切换控制栏显示状态
     * 以当前隐藏状态切换底部栏
     */
    @Override
    public final void toggleControls() {
        // Passes the current hidden flag without changing it here.
        animateBottomBar(controlsHidden);
    }

    /**
     * 获取共享控制器B实例
     * 
     * @return 共享控制器B实例
     */
    @Override
    public final LockProvider getLockProvider() {
        return sharedRefB;
    }

    /**
     * 处理进度指示器变化事件
     * 更新滤镜强度，激活时应用到目标视图，否则在非单张图片编辑时刷新预览
     * 
     * @param indicatorSeekBar 进度条控件
     */
    @Override
    public final void onIndicatorChanged(IndicatorSeekBar indicatorSeekBar) {
        if (posterFragment == null) {
            return;
        }
        posterFragment.intensity = indicatorSeekBar.getProgress() / 100.0f;
        if (posterFragment.isActive) {
            posterFragment.applyValue(posterFragment.targetView);
            return;
        }
        if (posterFragment.controller.getTypeOfEditor() != TypeOfEditor.Single) {
            posterFragment.refreshPreview();
        }
    }

    /**
     * 获取形状提供者实例
     * 
     * @return 形状提供者实例
     */
    @Override
    public final ShapeProvider getShapeProvider() {
        return shapeProvider;
    }

    /**
     * 获取滤镜提供者实例
     * 
     * @return 滤镜提供者实例
     */
    @Override
    public final FilterProvider getFilterProvider() {
        return filterProvider;
    }

    /**
     * 获取控制提供者实例
     * 
     * @return 控制提供者实例
     */
    @Override
    public final ControlProvider getControlProvider() {
        return sharedRefC;
    }

    /**
     * 打开处理会话
     * 通过处理服务打开指定URI的图片会话
     * 
     * @param uri 图片URI
     * @return 处理会话对象，如果处理服务未初始化则返回null
     */
    @Override
    public final PipeSession openSession(Uri uri) {
        if (processingService != null) {
            // Returns null when the processing service isn't set, so callers must handle that
            // case.
            return processingService.sessions.open(uri);
        }
        return null;
    }

    /**
     * 将视图设置为匹配父容器大小
     * 通过设置布局参数实现
     * 
     * @param view 需要设置的视图
     */
    public final void setMatchParent(View view) {
        // The view's layout params must be FrameLayout params, otherwise the cast throws.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.width = FrameLayout.LayoutParams.MATCH_PARENT;
        params.height = FrameLayout.LayoutParams.MATCH_PARENT;
        view.setLayoutParams(params);
    }

    /**
     * 将操作任务加入处理队列
     * 设置目标输出尺寸并启动处理
     * 如果不是首次加载，会在非保存且 isSkipBusy 为真时显示底部图片
     * 
     * @param operation 需要处理的操作任务
     */
    @Override
    public final void enqueueTask(PipeOperation operation) {
        // Without a processing service the operation is not submitted, but the flags below are
        // still reset.
        if (processingService != null) {
            processingService.targetSize = defaultSize;
            processingService.submit(operation);
        }
        // bottomImageView reappears only on a call after the first, not made by a save, and with
        // isSkipBusy set. The first enqueue after loading and the enqueue that ends saveImage both
        // leave it as is.
        if (!isFirstLoad && bottomImageView != null && !pendingSave) {
            if (isSkipBusy) {
                bottomImageView.setVisibility(View.VISIBLE);
            }
        }
        // Both flags are cleared on every call, so only the first call counts as first load and
        // pendingSave covers a single enqueue.
        isFirstLoad = false;
        pendingSave = false;
    }

}
