package item;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.net.Uri;

import java.util.ArrayList;

import layer.Layer;

/**
 * The second picture of a double exposure. It fills the photo (centre-cropped) and is drawn over it
 * with a blend mode (xfermodes[blendIndex]) and an alpha, both on blendPaint. The finger's strokes
 * erase parts of it or restore them; they are kept as fractions of the photo, so the picture blends
 * the same way over the photo shown and over the saved one.
 */
public class BlendItem {
    /** The panel's blend modes in order: normal, screen, overlay, lighten, darken, add. */
    public final Xfermode[] xfermodes = {new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER),
            new PorterDuffXfermode(PorterDuff.Mode.SCREEN), new PorterDuffXfermode(PorterDuff.Mode.OVERLAY),
            new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN), new PorterDuffXfermode(PorterDuff.Mode.DARKEN),
            new PorterDuffXfermode(PorterDuff.Mode.ADD)};
    public final Paint blendPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    public final Uri uri;
    public Bitmap bitmap;
    public int blendIndex;
    public int alpha = 128;
    /** While set, the finger erases or restores the picture instead of blending it. */
    public boolean eraseMode;
    public int state;
    /** The strokes in order: x, y (fractions of the photo), radius (of its long side), 1 to restore or 0 to erase. */
    public final ArrayList<float[]> strokes = new ArrayList<>();
    /** The layer that shows the picture, redrawn on refresh. */
    public Layer owner;
    private Bitmap masked;
    private int maskedStrokes;

    public BlendItem(Uri uri, Bitmap bitmap) {
        this.uri = uri;
        this.bitmap = bitmap;
        blendPaint.setXfermode(xfermodes[blendIndex]);
        blendPaint.setAlpha(alpha);
    }

    public void setState(int state) {
        this.state = state;
    }

    public void refresh() {
        if (owner != null) owner.invalidate();
    }

    /** Draws the picture into rect, cut by the strokes, with the blend mode and alpha. */
    public void draw(Canvas canvas, RectF rect) {
        if (bitmap == null || rect.width() < 1 || rect.height() < 1) return;
        canvas.drawBitmap(masked(Math.round(rect.width()), Math.round(rect.height())), null, rect, blendPaint);
    }

    /** A copy of the photo with the picture blended over it. */
    public Bitmap drawOver(Bitmap photo) {
        Bitmap out = photo.copy(Bitmap.Config.ARGB_8888, true);
        draw(new Canvas(out), new RectF(0, 0, out.getWidth(), out.getHeight()));
        return out;
    }

    /** The picture at w x h with what the strokes erased cleared; made again when either changes. */
    private Bitmap masked(int w, int h) {
        if (masked != null && masked.getWidth() == w && masked.getHeight() == h && maskedStrokes == strokes.size()) {
            return masked;
        }
        Bitmap mask = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas maskCanvas = new Canvas(mask);
        maskCanvas.drawColor(Color.BLACK);
        Paint brush = new Paint(Paint.ANTI_ALIAS_FLAG);
        Xfermode clear = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        for (float[] s : strokes) {
            brush.setXfermode(s[3] == 1 ? null : clear);
            maskCanvas.drawCircle(s[0] * w, s[1] * h, s[2] * Math.max(w, h), brush);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        float scale = Math.max(w / (float) bitmap.getWidth(), h / (float) bitmap.getHeight());
        float dw = bitmap.getWidth() * scale;
        float dh = bitmap.getHeight() * scale;
        canvas.drawBitmap(bitmap, null, new RectF((w - dw) / 2, (h - dh) / 2, (w + dw) / 2, (h + dh) / 2), new Paint(Paint.FILTER_BITMAP_FLAG));
        Paint in = new Paint();
        in.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        canvas.drawBitmap(mask, 0, 0, in);
        masked = out;
        maskedStrokes = strokes.size();
        return out;
    }
}
