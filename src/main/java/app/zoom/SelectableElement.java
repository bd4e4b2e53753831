package app.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import layer.Layer;

/**
 * A text on the canvas: its lines laid out with textPaint, drawn over an optional background,
 * with an optional outline (outlinePaint) and shadow. Change the paints or the text, then call
 * updateTextLayout (or updateLayout) and refresh.
 */
public class SelectableElement extends EditableItem {

    /** The font a text uses: an asset path, or "default". */
    public static final class FontStyle {
        public String fontPath = "default";
    }

    public CharSequence textContent = "";
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint outlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /** The same paint as outlinePaint. */
    public final TextPaint strokePaint = outlinePaint;
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final FontStyle fontStyle = new FontStyle();
    public String fontPath = "default";
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    public float textSize = 64f;
    public float letterSpacing;
    public float lineSpacing;
    public boolean strokeEnabled;
    public float strokeWidth = 4f;
    public boolean shadowEnabled;
    public float shadowRadius = 4f;
    public float shadowDx = 2f;
    public float shadowDy = 2f;
    public int shadowColor = 0x80000000;
    public boolean backgroundEnabled;
    public int backgroundColor = 0xFFFFFFFF;
    public int backgroundAlpha = 255;
    public int padding = 16;
    public int minTextWidth;
    public int extraWidth;
    /** A photo cut out to the text's shape, when one is set. */
    public Bitmap cutoutBitmap;
    public Bitmap absorbBitmap;
    public boolean isAbsorbing;
    public boolean hasAbsorbed;
    public boolean ownsAbsorbBitmap;
    private StaticLayout textLayout;

    public SelectableElement(Layer layer) {
        super(layer);
        textPaint.setColor(0xFFFFFFFF);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(0xFF000000);
        updateTextLayout();
    }

    /** The font at the asset path, or the default font. */
    public Typeface createTypeface(String path) {
        Context context = layer instanceof app.pipeline.CanvasLayer ? ((app.pipeline.CanvasLayer) layer).context : null;
        if (context == null || path == null || "default".equals(path)) return Typeface.DEFAULT;
        try {
            return Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    /** Lays the text out again from the paints and the text, keeping its centre in place. */
    public void updateTextLayout() {
        textPaint.setTextSize(textSize);
        textPaint.setLetterSpacing(letterSpacing);
        outlinePaint.setTextSize(textSize);
        outlinePaint.setLetterSpacing(letterSpacing);
        outlinePaint.setTypeface(textPaint.getTypeface());
        outlinePaint.setStrokeWidth(strokeWidth);
        if (shadowEnabled) textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        else textPaint.clearShadowLayer();
        CharSequence text = textContent == null ? "" : textContent;
        int width = 1;
        for (String line : text.toString().split("\n", -1)) {
            width = Math.max(width, (int) Math.ceil(textPaint.measureText(line)));
        }
        float cx = bounds.centerX(), cy = bounds.centerY();
        boolean wasPlaced = !bounds.isEmpty();
        textLayout = StaticLayout.Builder.obtain(text, 0, text.length(), textPaint, width + extraWidth)
                .setAlignment(alignment).setLineSpacing(lineSpacing, 1f).build();
        if (wasPlaced) {
            updateBounds();
            matrix.postTranslate(cx - bounds.centerX(), cy - bounds.centerY());
        }
        updateBounds();
    }

    public void updateLayout() {
        updateTextLayout();
    }

    @Override
    public float contentWidth() {
        return textLayout == null ? 0 : textLayout.getWidth() + 2 * padding;
    }

    @Override
    public float contentHeight() {
        return textLayout == null ? 0 : textLayout.getHeight() + 2 * padding;
    }

    @Override
    public void drawContent(Canvas canvas) {
        if (textLayout == null) return;
        if (backgroundEnabled) {
            backgroundPaint.setColor(backgroundColor);
            backgroundPaint.setAlpha(backgroundAlpha);
            canvas.drawRoundRect(new RectF(0, 0, contentWidth(), contentHeight()), padding, padding, backgroundPaint);
        }
        canvas.translate(padding, padding);
        if (strokeEnabled) {
            new StaticLayout(textLayout.getText(), outlinePaint, textLayout.getWidth(), alignment, 1f, lineSpacing, false)
                    .draw(canvas);
        }
        textLayout.draw(canvas);
    }
}
