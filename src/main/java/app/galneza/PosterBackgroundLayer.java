/*
 * Draws a poster background picture and lays the template's text fields over it, recording where
 * each field landed so that a tap can open the activity's text input for editable fields.
 * bindLayout attaches the template and may start a highlight animation. draw builds the fit
 * matrix, works out each field's text from fixed, edited or current date and time values, maps its
 * anchor through that matrix and rebuilds hitRegions. onSingleTapUp matches taps against the
 * regions from the most recent draw, so nothing can be hit before a draw. applyText writes typed
 * text back into the selected spec, and serialize emits the background source, sizes and text
 * specs as JSON.
 */
package app.galneza;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.JsonWriter;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.animation.LinearInterpolator;

import drawables.BitmapHolderDrawable;
import app.editor.ui.EditorOperateFragment;
import app.editor.ui.PosterFragment;
import app.event.GestureEvent;
import app.gesture.GestureLayer;
import app.options.LayerOptions;
import app.poster.HitKey;
import app.poster.PosterLayout;
import app.poster.TextHitRegion;
import app.poster.TextSpec;
import app.touch.TouchHandler;
import app.editor.util.ActionUtils;

import collage.collagemaker.photoeditor.R;

import com.fenvaro.lib.photos.editor.PhotoEditorActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public final class PosterBackgroundLayer extends EditorLayer implements GestureLayer {

    /**
     * Used in draw to read scaledDensity; when it is null, draw returns before any text is drawn.
     */
    public Context context;
    /**
     * Paints the background bitmap and, when there is no bitmap drawable, a full-view rectangle in
     * its default color.
     */
    public Paint basePaint;
    /**
     * Shared by every field in draw: typeface, color, size and alignment are set again for each
     * field, so they carry over from the last field drawn.
     */
    public TextPaint textPaint; // 字体画笔
    public AssetManager assets;
    /**
     * Only read by serialize; written under URI and PATH when non-null.
     */
    public String uri, path;
    public boolean customImage = false;
    public float scale = 1.0f;
    public boolean hideEmptyBox = false;

    /**
     * onSingleTapUp casts this to PhotoEditorActivity.PosterTextTapListener whenever it is
     * non-null, so it has to be that type.
     */
    public TapListener listener;

    /**
     * Rebuilt in draw only for BitmapDrawable backgrounds, but text anchors are mapped through it
     * for every background type, so otherwise it keeps its last value (identity at first).
     */
    public Matrix drawMatrix;
    /**
     * Set by setContent; while it stays null, draw paints the background but no text.
     */
    public RectF backgroundBounds;
    public Drawable backgroundDrawable;

    public RectF originBounds = new RectF();// 海报初始 w h
    /**
     * Captured from originBounds on the first draw that reaches the text pass while its width is
     * zero; later, the ratio of its width to originBounds' width divides the text size.
     */
    public RectF originSnapshot = new RectF();// 布局时初始缩放后 w h

    public PosterLayout layout;

    // 记录命中信息
    public TextHitRegion selectedHit;
    /**
     * Cleared and refilled on each draw with one entry per non-null spec, in layout order, so a
     * tap resolves to the earliest region that contains it.
     */
    public ArrayList<TextHitRegion> hitRegions = new ArrayList<>();
    /**
     * Theme color at alpha 40, used for the border fill of editable fields and for the box behind
     * empty fields.
     */
    public Paint fillPaint;
    public Paint strokePaint;
    /**
     * Copied from the spec of the last tapped editable field.
     */
    public int maxLength = 0;

    // 内边距
    public int textMargin = 10;

    /**
     * When true, editable fields get a tinted fill plus a dashed outline in draw.
     */
    public boolean showTextBorder = false;

    /**
     * Counts 0 to 120 over one second and repeats once; its update and end listeners receive this
     * layer.
     */
    public ValueAnimator highlightAnimator;

    /**
     * Only cleared here (in bindLayout, after a cancel); nothing in this class sets it to true.
     */
    public boolean highlightRunning = false;

    /**
     * Sets up the paints: white 15-unit text, plus fill and stroke paints that share the editor
     * theme color.
     */
    public PosterBackgroundLayer(Context paramContext, LayerOptions paramLayerOptions) {
        super(paramContext, paramLayerOptions);
        new RectF();
        this.context = paramContext;
        basePaint = new Paint();
        basePaint.setAntiAlias(true);
        basePaint.setStrokeWidth(2);
        drawMatrix = new Matrix();
        new Matrix();

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(15.0f);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        int theme = paramContext.getResources().getColor(R.color.editor_theme_color);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(theme);
        fillPaint.setAlpha(40); // 很淡的透明度
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Dashes are 20 on and 20 off, starting 10 into the pattern.
        strokePaint.setPathEffect(new DashPathEffect(new float[]{20, 20}, 10));
        strokePaint.setColor(theme);
        enabled = true;
        this.assets = paramContext.getAssets();
    }

    // 有可编辑文字时启动高亮动画
    public final void bindLayout(PosterLayout layout) {
        this.layout = layout;

        // True when any non-null spec in the layout is marked editable.
        boolean flag = false;
        for (TextSpec spec : layout.texts) {
            if (spec != null && spec.editable) {
                flag = true;
                break;
            }
        }
        // 停掉之前的动画
        if (highlightAnimator != null) {
            highlightAnimator.cancel();
            highlightRunning = false;
        }
        // After the cancel above, highlightRunning is false, so a new animator starts whenever the
        // new layout has an editable field.
        if (flag && !highlightRunning) {
            highlightAnimator = ValueAnimator.ofInt(0, 120);
            // A freshly built animator is not yet running, so this branch runs each time the outer
            // one does.
            if (!highlightAnimator.isRunning()) {
                highlightAnimator.setDuration(1000);
                highlightAnimator.setInterpolator(new LinearInterpolator());
                // One repeat means the 0 to 120 run plays twice, about two seconds in total.
                highlightAnimator.setRepeatCount(1);
                highlightAnimator.addUpdateListener(new AlphaUpdateListener(this));
                highlightAnimator.addListener(new FadeAnimatorListener(this));
                highlightAnimator.start();
            }
        }
    }

    /**
     * Writes the text into the first layout spec whose id equals the selected hit's id and marks
     * it edited, so draw uses that text verbatim instead of rebuilding a date or time. Does
     * nothing when there is no selection or layout.
     */
    public final void applyText(String paramString) {
        if (selectedHit != null && layout != null) {
            HitKey index = selectedHit.spec;
            ArrayList<TextSpec> spects = layout.texts;
            if (spects == null) {
                return;
            }
            if (index == null) {
                return;
            }
            for (int i = 0; i < spects.size(); i++) {
                TextSpec spec = spects.get(i);
                if (spec.id == index.id) {
                    spec.edited = true;
                    spec.text = paramString;
                    invalidate();
                    break;
                }
            }
        }
    }

    @Override
    public final void setContent(Object object) {
        // Bounds come from the drawable type: intrinsic size for a BitmapDrawable, the whole view
        // for a BitmapHolderDrawable whose bitmap exists, and the drawable's own bounds otherwise.
        // A null object, or a holder without a bitmap, keeps the previous bounds.
        this.backgroundDrawable = (Drawable) object;
        if (this.backgroundDrawable != null) {
            if (this.backgroundDrawable instanceof BitmapDrawable) {
                backgroundBounds = new RectF(0, 0, backgroundDrawable.getIntrinsicWidth(), backgroundDrawable.getIntrinsicHeight());
            } else {
                if ((backgroundDrawable instanceof BitmapHolderDrawable)) {
                    Bitmap bitmap = ((BitmapHolderDrawable) backgroundDrawable).getBitmap();
                    if (bitmap != null) {
                        backgroundBounds = new RectF(0, 0, getWidth(), getHeight());
                    }
                } else {
                    backgroundBounds = new RectF(this.backgroundDrawable.copyBounds());
                }
            }
        }
        invalidate();
    }

    @Override
    public final boolean setBounds(RectF paramRectF1, RectF paramRectF2, RectF paramRectF3, boolean paramBoolean) {
        // Records the first rectangle as the poster's original size before the superclass handles
        // all three; the method returns false either way.
        if (paramRectF1 != null && originBounds != null) {
            originBounds.set(paramRectF1);
        }
        super.setBounds(paramRectF1, paramRectF2, paramRectF3, paramBoolean);
        return false;
    }

    @Override
    public final int getKind() {
        return 0;
    }

    @Override
    public final TouchHandler getTouchHandler() {
        return null;
    }

    /**
     * Only single taps are acted on; the other gesture callbacks do nothing and report the event
     * as unconsumed.
     */
    @Override
    public final boolean onDown(MotionEvent paramMotionEvent) {
        return false;
    }

    @Override
    public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
        return false;
    }

    @Override
    public final void onLongPress(MotionEvent paramMotionEvent) {
    }

    @Override
    public final boolean onScale(ScaleGestureDetector paramScaleGestureDetector) {
        return false;
    }

    @Override
    public final boolean onScroll(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2) {
        return false;
    }

    @Override
    public final void onShowPress(MotionEvent paramMotionEvent) {
    }

    /**
     * Hit-tests against the regions from the last draw and, for an editable field, hides the
     * poster and operate fragments and shows the activity's one-line input, preloaded with the
     * field's text and capped at its maxLength.
     */
    @Override
    public final boolean onSingleTapUp(MotionEvent paramMotionEvent) {
        float eventX = paramMotionEvent.getX();
        float eventY = paramMotionEvent.getY();
        TextHitRegion selectedHit = null;
        if (hitRegions != null) {
            for (int i = 0; i < hitRegions.size(); i++) {
                RectF bounds = hitRegions.get(i).bounds;
                // The comparisons are strict, so a tap exactly on a region's edge does not count.
                if (bounds != null && eventX > bounds.left && eventX < bounds.right && eventY > bounds.top && eventY < bounds.bottom) {
                    selectedHit = hitRegions.get(i);
                    break;
                }
            }
        }
        // Stored even when null, so a tap outside every field clears the previous selection.
        this.selectedHit = selectedHit;
        if (selectedHit != null) {
            TextSpec spec = selectedHit.spec;
            if (listener != null && spec != null && spec.editable) {
                this.maxLength = spec.maxLength;
                // 打开输入框
                PhotoEditorActivity.PosterTextTapListener tapListener = (PhotoEditorActivity.PosterTextTapListener) listener;
                PhotoEditorActivity activity = tapListener.activity;
                PosterFragment posterFragment = activity.posterFragment;
                if (posterFragment != null) {
                    activity.closePosterFragment(posterFragment);
                    activity.posterFragment = null;
                    activity.editorView.resetSelection();
                }
                activity.selectedTextSpec = spec;
                int limit = spec.maxLength;
                String text = spec.text;
                // The counter starts at zero for every tap, whatever the current text's length.
                activity.textCountView.setText("0/" + limit);
                activity.textInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(limit)});
                activity.textInputPanel.setAlpha(1.0F);
                activity.textInputPanel.setVisibility(View.VISIBLE);
                activity.textCountView.setVisibility(View.VISIBLE);
                activity.toolPanel.setVisibility(View.GONE);
                activity.textInput.setText("" + text);
                activity.textInput.setHint(text);
                activity.textInput.setMaxLines(1);
                activity.textInput.setSingleLine(true);
                // Places the cursor at the end of the text, or at the limit when the text is
                // longer; any failure while setting the selection is ignored.
                try {
                    if (text.length() <= limit) {
                        activity.textInput.setSelection(text.length());
                    } else {
                        activity.textInput.setSelection(limit);
                    }
                } catch (Exception e1) {
                }
                // Types 2 and 3 get their own input types; every other type gets input type 1.
                int dataType = spec.dataType;
                if (dataType == 2) {
                    activity.textInput.setInputType(4);
                } else if (dataType == 3) {
                    activity.textInput.setInputType(16);
                } else {
                    activity.textInput.setInputType(1);
                }
                activity.textInput.setFocusable(true);
                activity.textInput.setFocusableInTouchMode(true);
                activity.textInput.requestFocus();
                activity.inputMethodManager.showSoftInput(activity.textInput, 0);
                // When an operate fragment is open, it is closed and the overlay layer refreshed
                // so its selection goes away with the fragment.
                EditorOperateFragment operateFragment = activity.editorView2;
                if (operateFragment != null) {
                    activity.closeOperateFragment(operateFragment);
                    PosterOverlayLayer overlayLayer = activity.overlayLayer;
                    if (overlayLayer != null) {
                        overlayLayer.refresh();
                    }
                    activity.editorView2 = null;
                }
            }
        } else {
            if (listener != null) {
                EditorOperateFragment operate = ((PhotoEditorActivity.PosterTextTapListener) listener).activity.editorView2;
            }
        }
        invalidate();
        // True for any hit region, even a field that is not editable.
        return selectedHit != null;
    }

    @Override
    public final boolean onTouch(MotionEvent paramMotionEvent) {
        return false;
    }

    @Override
    public final void release() {
    }

    @Override
    public final void draw(Canvas canvas) {
        // A BitmapDrawable is scaled to cover the view and centered; a BitmapHolderDrawable is
        // stretched into backgroundBounds; anything else becomes a plain rectangle.
        if (backgroundDrawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) backgroundDrawable).getBitmap();
            if (drawMatrix != null) {
                float w = (float) bitmap.getWidth();
                float h = (float) bitmap.getHeight();
                float viewW = (float) getWidth();
                float viewH = (float) getHeight();

                float fx = 0.0F, fy = 0.0F, sxy = 0.0F;
                // Compares aspect ratios without dividing. A relatively wider bitmap is scaled to
                // the view height and shifted left: a 2000x1000 bitmap in a 1000x1000 view gives
                // 2,000,000 > 1,000,000, so sxy = 1 and fx = -500, cropping 500 px from each side.
                if (w * viewH > viewW * h) {
                    sxy = viewH / h;
                    fx = (viewW - w * sxy) * 0.5F;
                } else {
                    sxy = viewW / w;
                    fy = (viewH - h * sxy) * 0.5F;
                }

                // The bracketed terms cancel out, so the translation equals the centering offset.
                float tx = fx + (viewW / 2.0F - viewW / 2.0F);
                float ty = fy + (viewH / 2.0F - viewH / 2.0F);
                drawMatrix.reset();
                drawMatrix.setScale(sxy, sxy);
                // The offset is rounded to whole pixels.
                drawMatrix.postTranslate(Math.round(tx), Math.round(ty));
                RectF dst = new RectF();
                if (backgroundBounds != null) {
                    drawMatrix.mapRect(dst, backgroundBounds);
                }
            }
            canvas.drawBitmap(bitmap, drawMatrix, basePaint);
        } else if (backgroundDrawable instanceof BitmapHolderDrawable) {
            Bitmap bitmap = ((BitmapHolderDrawable) backgroundDrawable).getBitmap();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, null, backgroundBounds, basePaint);
            }
        } else {
            canvas.drawRect(0f, 0f, getWidth(), getHeight(), basePaint);
        }

        // 绘制文字
        if (backgroundBounds != null) {
            if (layout != null) {
                ArrayList<TextSpec> spects = layout.texts;
                // Takes the snapshot only once, while its width is still zero.
                if (originSnapshot.width() == 0f) {
                    originSnapshot.set(originBounds);
                }

                if (spects == null) {
                    return;
                }
                if (context == null) {
                    return;
                }

                if (hitRegions != null) {
                    hitRegions.clear();

                    for (int i = 0; i < spects.size(); i++) {
                        TextSpec text_spec = spects.get(i);
                        if (text_spec == null) {
                            continue;
                        }

                        String color = text_spec.color;
                        String fontName = text_spec.fontName;
                        float lineHeight = text_spec.lineHeight;
                        float space = text_spec.space;
                        String dataFormat = text_spec.dateFormat;
                        String horizontal = text_spec.horizontal;
                        int maxLength = text_spec.maxLength;

                        // Converts the spec's size with scaledDensity and rounds it: size 15 at
                        // density 3 gives 45.5, which becomes 45.
                        int textSize = (int) (text_spec.textSize * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
                        float startX = text_spec.startX;
                        float startY = text_spec.startY;
                        int dataType = text_spec.dataType;
                        int maxWidth = text_spec.maxWidth;

                        String text = "";
                        // An edited field always shows its edited text. Date and time types are
                        // rebuilt on every draw and written back into the spec, so spec.text holds
                        // the last drawn value, and a tap later loads that value into the input.
                        if (text_spec.edited) {
                            // 单文本编辑直接修改了文字
                            text = text_spec.text;
                        } else if (dataType == 0) {
                            // 固定文本
                            text = text_spec.text;
                        } else if (dataType == 2) {
                            // 仅日期
                            text = new SimpleDateFormat(dataFormat).format(new Date());
                            text_spec.text = text;
                        } else if (dataType == 1) {
                            // 仅固定文本
                            text = text_spec.text;
                        } else if (dataType == 3) {
                            text = ActionUtils.getDateLabel();
                            text_spec.text = text;
                        } else if (dataType == 4) {
                            text = ActionUtils.getDatePrefix();
                            text_spec.text = text;
                        } else if (dataType == 5) {
                            String format_month = ActionUtils.getDatePrefix();
                            String format_day = new SimpleDateFormat(dataFormat).format(new Date());
                            text = format_month + " . " + format_day;
                            text_spec.text = text;
                        } else if (dataType == 6) {
                            // 时间
                            long current = System.currentTimeMillis();
                            text = "";
                            text = text + new SimpleDateFormat("HH:mm").format(new Date(current));
                            text_spec.text = text;
                        } else {
                            // 不归属于任何类别
                            text = text_spec.text;
                        }

                        Matrix matrix = new Matrix();
                        matrix.set(this.drawMatrix);
                        float[] pts = new float[2];
                        // Maps the template anchor into view coordinates with the same matrix as
                        // the background.
                        matrix.mapPoints(pts, new float[]{startX, startY});

                        Typeface typeface = null;
                        // Empty or "default" gives the default face, "DEFAULT_BOLD" the bold
                        // default, "BOLD" bold sans-serif, and any other name is loaded from the
                        // editor_font assets folder on every draw.
                        if (!"default".equals(fontName) && !TextUtils.isEmpty(fontName)) {
                            if ("DEFAULT_BOLD".equals(fontName)) {
                                typeface = Typeface.DEFAULT_BOLD;
                            } else {
                                if ("BOLD".equals(fontName)) {
                                    typeface = Typeface.create(Typeface.SANS_SERIF, 1);
                                } else {
                                    typeface = Typeface.createFromAsset(this.assets, "editor_font/" + fontName);
                                }
                            }
                        } else {
                            // 默认字体
                            typeface = Typeface.DEFAULT;
                        }

                        textPaint.setTypeface(typeface);
                        textPaint.setColor(Color.parseColor(color));

                        // 文本尺寸缩放系数
                        float scaleX = originSnapshot.width() / originBounds.width();
                        // With a snapshot width of 1000 and a current originBounds width of 500,
                        // scaleX is 2, so a 45 px size draws at 22.5.
                        textPaint.setTextSize(textSize / scaleX);

                        // The ratio of mapped to template y acts as the scale factor: startY 200
                        // mapped to 300 gives 1.5, so a lineHeight of 40 becomes 60.
                        int lin = (int) (pts[1] / startY * lineHeight);
                        int wid;
                        if (TextUtils.isEmpty(text)) {
                            // An empty field takes its width from the spec's space value, scaled
                            // the same way, so its box still has a size.
                            wid = (int) (pts[1] / startY * space);
                        } else {
                            wid = ActionUtils.measureTextWidth(textPaint, text);
                        }
                        RectF region = new RectF();
                        // The field's maximum width, scaled by the same y ratio.
                        int limit = (int) (pts[1] / startY * maxWidth);
                        if (!TextUtils.isEmpty(text)) {
                            if (wid > limit) {
                                // Only edited, editable fields of type 0 or 1 (or lower) are
                                // shortened; generated dates and untouched text are left at full
                                // width.
                                if (dataType <= 1 && text_spec.editable && text_spec.edited) {
                                    try {
                                        if (!TextUtils.isEmpty(text)) {
                                            int length = text.length();
                                            if (length > 0) {
                                                // Walks from the full length downward to find the
                                                // longest prefix that fits, then keeps one character
                                                // fewer plus "...": if 8 characters fit, 7 remain.
                                                // If only the first character fits, the text is left
                                                // as it is.
                                                for (int k = length; k > 0; k--) {
                                                    int width = ActionUtils.measureTextWidth(textPaint, text.substring(0, k));
                                                    if (width <= limit) {
                                                        if (k > 1) {
                                                            StringBuilder stringBuilder = new StringBuilder();
                                                            stringBuilder.append(text.substring(0, k - 1));
                                                            stringBuilder.append("...");
                                                            text = stringBuilder.toString();
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } catch (StringIndexOutOfBoundsException e1) {
                                        // Fallback: estimates how many characters fit from the
                                        // width of the first character, capped at the spec's
                                        // maxLength.
                                        if (!TextUtils.isEmpty(text) && text.length() > 0) {
                                            int sub = Math.abs(limit / ActionUtils.measureTextWidth(textPaint, text.substring(0, 1)));
                                            if (sub > maxLength) {
                                                sub = maxLength;
                                            }
                                            text = text.substring(0, sub) + "...";
                                        }
                                    }
                                }
                            }
                        }
                        // Remeasures so the region matches the text that will actually be drawn.
                        if (wid > limit) {
                            wid = ActionUtils.measureTextWidth(textPaint, text);
                        }

                        // Each region spans 1.5 lines above to half a line above the anchor,
                        // padded by textMargin. With y 300, lin 60 and margin 10, that is top 200
                        // and bottom 280, and the baseline sits at 270. Horizontally it extends
                        // right, left or both ways from the anchor, matching the paint alignment.
                        if ("left".equals(horizontal)) {
                            textPaint.setTextAlign(Paint.Align.LEFT);
                            region.set(pts[0], pts[1] - lin * 1.5f - textMargin, pts[0] + wid, pts[1] - lin / 2 + textMargin);
                        } else if ("right".equals(horizontal)) {
                            textPaint.setTextAlign(Paint.Align.RIGHT);
                            region.set(pts[0] - wid, pts[1] - lin * 1.5f - textMargin, pts[0], pts[1] - lin / 2 + textMargin);
                        } else {
                            textPaint.setTextAlign(Paint.Align.CENTER);
                            region.set(pts[0] - wid / 2, pts[1] - lin * 1.5f - textMargin, pts[0] + wid / 2, pts[1] - lin / 2 + textMargin);
                        }
                        // Every field gets a region, editable or not; onSingleTapUp checks
                        // editable itself.
                        TextHitRegion hit = new TextHitRegion();
                        hit.spec = text_spec;
                        hit.bounds = region;
                        hitRegions.add(hit);
                        if (text_spec.editable && showTextBorder) {
                            canvas.drawRect(region, fillPaint);
                            canvas.drawRect(region, strokePaint);
                        }
                        // Empty fields get a tinted box unless hideEmptyBox is set.
                        if (TextUtils.isEmpty(text) && !hideEmptyBox) {
                            canvas.drawRect(region, fillPaint);
                        }
                        // The baseline is raised by half a line above the anchor; lin / 2 is
                        // integer division.
                        canvas.drawText(text, pts[0], pts[1] - lin / 2, textPaint);
                    }
                }
            }
        }
    }

    @Override
    public final void onTouchEnd(MotionEvent paramMotionEvent) {
    }

    @Override
    public final boolean onTouchEvent(MotionEvent paramMotionEvent) {
        return false;
    }

    @Override
    public final void onPageChanged(int paramInt) {
    }

    @Override
    public final int getLayerId() {
        return 0;
    }

    @Override
    public final int getPriority() {
        return 3;
    }

    @Override
    public final boolean onSelect(GestureEvent paramGestureEvent) {
        return false;
    }

    /**
     * Writes one object tagged POSTER_BACKGROUND. Its PARAMS always carry the custom-image flag,
     * scale, view size and snapshot size. The source URI and path are added when set, and the
     * template id, sizes and text specs when a layout with texts is bound.
     */
    @Override
    public final void serialize(JsonWriter writer) {
        try {
            writer.beginObject();
            writer.name("LAYER");
            writer.value("POSTER_BACKGROUND");
            writer.name("PARAMS");
            writer.beginObject();
            if (uri != null) {
                writer.name("URI");
                writer.value(uri);
            }
            if (path != null) {
                writer.name("PATH");
                writer.value(path.toString());
            }
            writer.name("CUSTOM_IMAGE");
            writer.value(customImage);
            writer.name("SCALE");
            writer.value(scale);

            writer.name("WIDTH");
            writer.value(this.getWidth());
            writer.name("HEIGHT");
            writer.value(this.getHeight());

            if (originSnapshot != null) {
                writer.name("ORIGIN_WIDTH");
                // Zero until a draw has captured the snapshot.
                writer.value(originSnapshot.width());
                writer.name("ORIGIN_HEIGHT");
                writer.value(originSnapshot.height());
            }

            if (layout != null && layout.texts != null) {
                writer.name("origin_height");
                writer.value(originBounds.height());
                writer.name("posterLayoutId");
                writer.value(layout.id);
                writer.name("TEMPLATE_WIDTH").value(layout.width);
                writer.name("TEMPLATE_HEIGHT").value(layout.height);

                ArrayList<TextSpec> specs = layout.texts;
                if (specs != null) {
                    writer.name("postCoverText");
                    writer.beginArray();
                    for (TextSpec spec : specs) {
                        // Each spec writes its own JSON into the postCoverText array.
                        spec.serialize(writer);
                    }
                    writer.endArray();
                }
            }
            writer.endObject();
            writer.endObject();
        } catch (Throwable throwable) {
            // Any failure, checked or not, is thrown on unchanged through rethrow rather than
            // wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Because the cast to T is unchecked and erased, the original throwable, even a checked one,
     * propagates without being declared. The return type lets callers write throw rethrow(...).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable paramThrowable) throws T {
        throw (T) paramThrowable;
    }

    /**
     * Declares no methods; onSingleTapUp reaches the activity only by casting the listener to
     * PhotoEditorActivity.PosterTextTapListener.
     */
    public interface TapListener {
    }
}
