/*
 * Turns a pull-parser stream into a drawable in one pass. The first start tag must be an svg or
 * vector root, and svgRoot or vectorRoot builds the VectorShapeDrawable from it. Each later path
 * tag becomes a Shape appended to that drawable's list. attributes, number and color normalise raw
 * attribute text, and any bad value surfaces as an XmlPullParserException. At draw time the shapes
 * are painted in document order, with the viewport mapped onto the drawable's bounds.
 */
package xml;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.graphics.PathParser;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a sticker's vector XML into a Drawable: an SVG document (svg with width, height and
 * viewBox; path with d, fill, stroke and stroke-width) or an Android vector (vector with width,
 * height and viewportWidth/Height; path with pathData, fillColor, strokeColor and strokeWidth).
 * Groups are read through; other elements are skipped. An SVG path with no fill is filled black,
 * a vector path is not.
 */
public final class XmlDrawableParser {
    private XmlDrawableParser() {
    }

    /**
     * Walks from the parser's current event to END_DOCUMENT. A document whose first start tag is
     * neither svg nor vector fails at once, and one with no start tag at all fails as empty.
     */
    public static Drawable parse(XmlPullParser parser) throws XmlPullParserException, IOException {
        VectorShapeDrawable drawable = null;
        for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            Map<String, String> attrs = attributes(parser);
            String tag = parser.getName();
            // Only the first start tag decides the kind of document. Later non-path tags, such as
            // groups, fall through without effect, but their children are still visited by the
            // loop.
            if (drawable == null) {
                boolean svg = "svg".equals(tag);
                if (!svg && !"vector".equals(tag)) {
                    throw new XmlPullParserException("not a vector image: <" + tag + ">", parser, null);
                }
                drawable = svg ? svgRoot(attrs, parser) : vectorRoot(attrs, parser);
            } else if ("path".equals(tag)) {
                // The attribute names follow the root's kind. A path with missing or empty data is
                // dropped silently rather than failing the parse.
                String data = attrs.get(drawable.svg ? "d" : "pathData");
                if (data == null || data.isEmpty()) {
                    continue;
                }
                Path path;
                try {
                    // PathParser reports bad data as a RuntimeException. Wrapping it keeps
                    // XmlPullParserException the only parse error callers see.
                    path = PathParser.createPathFromPathData(data);
                } catch (RuntimeException e) {
                    throw new XmlPullParserException("bad path data", parser, e);
                }
                // A fill of 0 means the fill pass is skipped when drawing. So an SVG path with no
                // fill is black, while a vector path with no fillColor is only stroked. Strokes
                // default to none, and widths default to 1.
                int fill = color(attrs.get(drawable.svg ? "fill" : "fillColor"), drawable.svg ? Color.BLACK : 0, parser);
                int stroke = color(attrs.get(drawable.svg ? "stroke" : "strokeColor"), 0, parser);
                float strokeWidth = number(attrs.get(drawable.svg ? "stroke-width" : "strokeWidth"), 1f, parser);
                drawable.shapes.add(new Shape(path, fill, stroke, strokeWidth));
            }
        }
        if (drawable == null) {
            throw new XmlPullParserException("empty document", parser, null);
        }
        return drawable;
    }

    private static VectorShapeDrawable svgRoot(Map<String, String> attrs, XmlPullParser parser) throws XmlPullParserException {
        float width = number(attrs.get("width"), 0f, parser);
        float height = number(attrs.get("height"), 0f, parser);
        float left = 0f;
        float top = 0f;
        float viewportWidth = width;
        float viewportHeight = height;
        String viewBox = attrs.get("viewBox");
        if (viewBox != null) {
            // Splitting on runs of whitespace or commas accepts "0 0 20 20" and "0,0, 20,20"
            // alike. Any count other than four parts is rejected.
            String[] parts = viewBox.trim().split("[\\s,]+");
            if (parts.length != 4) {
                throw new XmlPullParserException("bad viewBox: " + viewBox, parser, null);
            }
            left = number(parts[0], 0f, parser);
            top = number(parts[1], 0f, parser);
            viewportWidth = number(parts[2], 0f, parser);
            viewportHeight = number(parts[3], 0f, parser);
        }
        // A missing or zero width or height falls back to the viewport's. For example, viewBox "0
        // 0 20 20" with no width gives an intrinsic size of 20x20. If there is neither a size nor
        // a viewBox, the viewport is 0 and the constructor throws.
        return new VectorShapeDrawable(true, width > 0 ? width : viewportWidth, height > 0 ? height : viewportHeight,
                left, top, viewportWidth, viewportHeight, parser);
    }

    private static VectorShapeDrawable vectorRoot(Map<String, String> attrs, XmlPullParser parser) throws XmlPullParserException {
        float width = number(attrs.get("width"), 0f, parser);
        float height = number(attrs.get("height"), 0f, parser);
        // A missing viewport falls back to the size. For example, width "24dp" with no
        // viewportWidth gives a viewport width of 24.
        float viewportWidth = number(attrs.get("viewportWidth"), width, parser);
        float viewportHeight = number(attrs.get("viewportHeight"), height, parser);
        return new VectorShapeDrawable(false, width > 0 ? width : viewportWidth, height > 0 ? height : viewportHeight,
                0f, 0f, viewportWidth, viewportHeight, parser);
    }

    /** Attributes by local name: "android:fillColor" and "fillColor" are the same. */
    private static Map<String, String> attributes(XmlPullParser parser) {
        Map<String, String> attrs = new HashMap<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            String name = parser.getAttributeName(i);
            // With no colon, indexOf gives -1, so the substring starts at 0 and keeps the whole
            // name. If two attributes share a local name, the later one overwrites the earlier.
            attrs.put(name.substring(name.indexOf(':') + 1), parser.getAttributeValue(i));
        }
        return attrs;
    }

    /** A number with an optional unit ("24dp", "100px"); the unit is dropped. */
    private static float number(String value, float fallback, XmlPullParser parser) throws XmlPullParserException {
        if (value == null) {
            return fallback;
        }
        // Only trailing letters and percent signs are stripped, so "24dp" reads as 24 and "50%" as
        // 50, not as a fraction.
        String digits = value.trim().replaceAll("[a-zA-Z%]+$", "");
        try {
            return Float.parseFloat(digits);
        } catch (NumberFormatException e) {
            throw new XmlPullParserException("bad number: " + value, parser, e);
        }
    }

    /** "none" or a missing value gives the fallback; "#RGB" is widened to "#RRGGBB". */
    private static int color(String value, int fallback, XmlPullParser parser) throws XmlPullParserException {
        if (value == null) {
            return fallback;
        }
        String c = value.trim();
        // "none" gives 0 whatever the fallback is, so fill="none" suppresses the SVG black
        // default.
        if (c.equals("none")) {
            return 0;
        }
        // Each digit of a three-digit hex colour is doubled: "#f0a" becomes "#ff00aa". Longer
        // forms go to Color.parseColor unchanged.
        if (c.length() == 4 && c.charAt(0) == '#') {
            c = "#" + c.charAt(1) + c.charAt(1) + c.charAt(2) + c.charAt(2) + c.charAt(3) + c.charAt(3);
        }
        try {
            return Color.parseColor(c);
        } catch (IllegalArgumentException e) {
            throw new XmlPullParserException("bad colour: " + value, parser, e);
        }
    }

    private static final class Shape {
        final Path path;
        final int fill;
        final int stroke;
        final float strokeWidth;

        Shape(Path path, int fill, int stroke, float strokeWidth) {
            this.path = path;
            this.fill = fill;
            this.stroke = stroke;
            this.strokeWidth = strokeWidth;
        }
    }

    /** Draws the shapes with the viewport stretched over the bounds. */
    private static final class VectorShapeDrawable extends Drawable {
        final boolean svg;
        /**
         * Filled by parse in document order and drawn in the same order, so later paths paint over
         * earlier ones.
         */
        final List<Shape> shapes = new ArrayList<>();
        private final int width;
        private final int height;
        private final float left;
        private final float top;
        private final float viewportWidth;
        private final float viewportHeight;
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Kept apart from the paint and multiplied into each colour's own alpha on every draw.
         */
        private int alpha = 255;

        VectorShapeDrawable(boolean svg, float width, float height, float left, float top,
                            float viewportWidth, float viewportHeight, XmlPullParser parser) throws XmlPullParserException {
            // Rejects the viewport here because draw divides by its width and height.
            if (viewportWidth <= 0 || viewportHeight <= 0) {
                throw new XmlPullParserException("no size or viewport", parser, null);
            }
            this.svg = svg;
            // The intrinsic size is rounded to whole pixels: 20.4 gives 20, 20.5 gives 21.
            this.width = Math.round(width);
            this.height = Math.round(height);
            this.left = left;
            this.top = top;
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // Saving and restoring to this count keeps the transforms below off the caller's
            // canvas.
            int save = canvas.save();
            // The order matters: move to the bounds' corner, stretch the viewport over the bounds,
            // then shift the viewBox origin to 0. For example, with bounds of 40 and a viewport of
            // 20 starting at 10, the scale is 2 and a point at 15 lands at (15-10)*2 = 10.
            canvas.translate(bounds.left, bounds.top);
            canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
            canvas.translate(-left, -top);
            for (Shape shape : shapes) {
                // The fill is drawn before the stroke, so the stroke sits on top of it.
                if (shape.fill != 0) {
                    draw(canvas, shape.path, Paint.Style.FILL, shape.fill, 0f);
                }
                // The stroke width is in viewport units because it is drawn after the scale: a
                // width of 1 at scale 2 covers 2 pixels.
                if (shape.stroke != 0 && shape.strokeWidth > 0) {
                    draw(canvas, shape.path, Paint.Style.STROKE, shape.stroke, shape.strokeWidth);
                }
            }
            canvas.restoreToCount(save);
        }

        /**
         * One paint is shared by all shapes, so every property it uses is set again on each call.
         */
        private void draw(Canvas canvas, Path path, Paint.Style style, int color, float strokeWidth) {
            paint.setStyle(style);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(color);
            // This comes after setColor, which would otherwise overwrite the alpha. A colour alpha
            // of 128 under a drawable alpha of 128 gives 64.
            paint.setAlpha(Color.alpha(color) * alpha / 255);
            canvas.drawPath(path, paint);
        }

        @Override
        public int getIntrinsicWidth() {
            return width;
        }

        @Override
        public int getIntrinsicHeight() {
            return height;
        }

        @Override
        public void setAlpha(int alpha) {
            this.alpha = alpha;
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            // The filter stays on the shared paint, so it applies to every later shape until it is
            // replaced.
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            // Shapes cover only part of the bounds and may be partly transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
