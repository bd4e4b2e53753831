package app.zoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import layer.Layer;
import model.TextStyle;

/**
 * A text on the canvas: its lines laid out with textPaint, drawn over an optional background,
 * with an optional outline (outlinePaint) and shadow. Change the paints or the text, then call
 * updateTextLayout (or updateLayout) and refresh.
 */
public class SelectableElement extends EditableItem {

    /** The font a text uses: an asset path, a downloaded font file, or "default". */
    public static final class FontStyle {
        public String fontPath = "default";
    }

    public final SpannableStringBuilder text = new SpannableStringBuilder();
    public final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    public final TextPaint outlinePaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /** The same paint as outlinePaint. */
    public final TextPaint strokePaint = outlinePaint;
    public final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final FontStyle fontStyle = new FontStyle();
    /** The style as the text panel last set it. */
    public TextStyle textStyle = new TextStyle();
    public String fontPath = "default";
    public Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;
    /** The size before the panel's size offset. */
    public float baseTextSize = 64f;
    public float textSize = 64f;
    public int textColor = 0xFFFFFFFF;
    public int textAlpha = 255;
    public float letterSpacing;
    public float letterSpacingScaled;
    public float lineSpacing;
    /** 1 lays the text out in rows, 2 in one column. */
    public int layoutMode = 1;
    public boolean strokeEnabled;
    public float strokeWidth = 4f;
    public int strokeColor = 0xFF000000;
    public boolean shadowEnabled;
    public boolean shadowChanged;
    public float shadowRadius = 4f;
    public float shadowDx = 2f;
    public float shadowDy = 2f;
    public int shadowColor = 0x80000000;
    public boolean backgroundEnabled;
    public boolean backgroundAlphaChanged;
    public int backgroundColor = 0xFFFFFFFF;
    public int backgroundAlpha = 255;
    /** 0 for no background, else the background style counted from 1. */
    public int backgroundIndex;
    public float cornerRadius = 16f;
    public int padding = 16;
    public int minTextWidth;
    public int extraWidth;
    /** The photo behind the text, for colour absorbing; shown only when cutoutVisible. */
    public Bitmap cutoutBitmap;
    public boolean cutoutVisible;
    public boolean collageMode;
    public Bitmap absorbBitmap;
    public boolean isAbsorbing;
    public boolean hasAbsorbed;
    public boolean ownsAbsorbBitmap;
    /** The colour tab (0 text, 1 stroke, 2 shadow, 3 background) an absorbed colour goes to. */
    public int absorbTarget;
    private StaticLayout textLayout;

    public SelectableElement(Layer layer) {
        super(layer);
        textPaint.setColor(textColor);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setColor(strokeColor);
        updateTextLayout();
    }

    /** The font at the asset path or in the downloaded file, or the default font. */
    public Typeface createTypeface(String path) {
        Context context = layer instanceof app.pipeline.CanvasLayer ? ((app.pipeline.CanvasLayer) layer).context
                : layer instanceof app.galneza.BaseTouchController ? ((app.galneza.BaseTouchController<?, ?>) layer).context : null;
        if (path == null || "default".equals(path)) return Typeface.DEFAULT;
        try {
            if (new File(path).isAbsolute()) return Typeface.createFromFile(path);
            return context == null ? Typeface.DEFAULT : Typeface.createFromAsset(context.getAssets(), path);
        } catch (RuntimeException e) {
            return Typeface.DEFAULT;
        }
    }

    public void clear() {
        text.clear();
        updateTextLayout();
    }

    public void append(CharSequence s) {
        text.append(s);
        updateTextLayout();
    }

    /** Shows a background of the given style (0: none). */
    public void applyBackground(int index) {
        backgroundIndex = index;
        backgroundEnabled = index > 0;
        // Styles 1 to 5 go from square corners to a pill.
        cornerRadius = index <= 1 ? 0 : (index - 1) * textSize / 8f;
        updateTextLayout();
    }

    /** Lays the text out again from the paints and the text, keeping its centre in place. */
    public void updateTextLayout() {
        textPaint.setTextSize(textSize);
        textPaint.setLetterSpacing(letterSpacing);
        outlinePaint.setTextSize(textSize);
        outlinePaint.setLetterSpacing(letterSpacing);
        outlinePaint.setTypeface(textPaint.getTypeface());
        outlinePaint.setStrokeWidth(strokeWidth);
        if (shadowEnabled || shadowChanged) textPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        else textPaint.clearShadowLayer();
        CharSequence shown = text;
        if (layoutMode == 2) {
            SpannableStringBuilder column = new SpannableStringBuilder();
            for (int i = 0, n; i < text.length(); i += n) {
                n = Character.charCount(Character.codePointAt(text, i));
                column.append(i == 0 ? "" : "\n").append(text.subSequence(i, i + n));
            }
            shown = column;
        }
        int width = 1;
        for (String line : shown.toString().split("\n", -1)) {
            width = Math.max(width, (int) Math.ceil(textPaint.measureText(line)));
        }
        float cx = bounds.centerX(), cy = bounds.centerY();
        boolean wasPlaced = !bounds.isEmpty();
        textLayout = StaticLayout.Builder.obtain(shown, 0, shown.length(), textPaint, width + extraWidth)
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
            canvas.drawRoundRect(new RectF(0, 0, contentWidth(), contentHeight()), cornerRadius, cornerRadius, backgroundPaint);
        }
        canvas.translate(padding, padding);
        if (strokeEnabled) {
            new StaticLayout(textLayout.getText(), outlinePaint, textLayout.getWidth(), alignment, 1f, lineSpacing, true)
                    .draw(canvas);
        }
        textLayout.draw(canvas);
    }

    /** Writes the text, its look and its placement (see EditableItem.serialize). */
    @Override
    public void serialize(JsonWriter out) {
        try {
            out.beginObject();
            writeMatrix(out);
            out.name("text").value(text.toString());
            out.name("font").value(fontPath);
            out.name("size").value(textSize);
            out.name("color").value(textPaint.getColor());
            out.name("layoutMode").value(layoutMode);
            out.name("align").value(alignment.name());
            out.name("letterSpacing").value(letterSpacing);
            out.name("lineSpacing").value(lineSpacing);
            out.name("stroke").value(strokeEnabled ? strokeWidth : 0);
            out.name("strokeColor").value(outlinePaint.getColor());
            out.name("shadow").value(shadowEnabled || shadowChanged);
            out.name("shadowRadius").value(shadowRadius).name("shadowDx").value(shadowDx).name("shadowDy").value(shadowDy);
            out.name("shadowColor").value(shadowColor);
            out.name("background").value(backgroundEnabled ? backgroundIndex : 0);
            out.name("backgroundColor").value(backgroundColor);
            out.name("backgroundAlpha").value(backgroundAlpha);
            out.name("extraWidth").value(extraWidth);
            out.endObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Takes the look and the placement written by serialize, placed on the canvas area given. */
    public void restore(JSONObject o, RectF area) throws JSONException {
        fontPath = fontStyle.fontPath = o.getString("font");
        Typeface typeface = createTypeface(fontPath);
        textPaint.setTypeface(typeface);
        outlinePaint.setTypeface(typeface);
        textSize = (float) o.getDouble("size");
        textPaint.setColor(o.getInt("color"));
        layoutMode = o.getInt("layoutMode");
        alignment = Layout.Alignment.valueOf(o.getString("align"));
        letterSpacing = (float) o.getDouble("letterSpacing");
        lineSpacing = (float) o.getDouble("lineSpacing");
        strokeWidth = (float) o.getDouble("stroke");
        strokeEnabled = strokeWidth > 0;
        outlinePaint.setColor(o.getInt("strokeColor"));
        shadowEnabled = o.getBoolean("shadow");
        shadowRadius = (float) o.getDouble("shadowRadius");
        shadowDx = (float) o.getDouble("shadowDx");
        shadowDy = (float) o.getDouble("shadowDy");
        shadowColor = o.getInt("shadowColor");
        backgroundColor = o.getInt("backgroundColor");
        backgroundAlpha = o.getInt("backgroundAlpha");
        extraWidth = o.optInt("extraWidth");
        text.clear();
        text.append(o.getString("text"));
        applyBackground(o.getInt("background"));
        readMatrix(o, area);
    }
}
