package app.galneza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.JsonWriter;

import com.fenvaro.gpuimagefilter.ImageProcess;
import com.fenvaro.layerlib.pipe.PipeType;

import java.io.IOException;

import app.pipeline.CanvasLayer;
import app.pipeline.EditResult;
import app.pipeline.EditStep;
import app.pipeline.ElementGroup;
import app.pipeline.FilterEdit;

/**
 * The canvas background, drawn under the other layers: a colour, a photo (centre crop, blurred by
 * blurRadius), or, when transparent, a tile pattern that stands for the see-through background
 * and is left out of the saved image. The remaining fields keep the background panel's choices.
 */
public class ImagePickController extends CanvasLayer implements EditResult.Target, app.pipeline.PipeOperationListener {
    public static final String LAYER = "BackgroundLayer";

    public int backgroundColor = Color.WHITE;
    public Uri imageUri;
    public Bitmap image;
    public int blurRadius;
    public boolean transparent;
    public boolean locked;
    public boolean bordered;
    public boolean selected;
    public int selectedIndex = -1;
    public boolean isCustomImage;
    public boolean isCustomColor;
    public boolean isShowColor = true;
    public int selectPosition;
    public int pageSelectPosition;
    public int colorPosition;
    public int selectColor;
    /** The custom colour picked, with its hue and picker point. */
    public app.color.CustomColorItem2 hueInfo;
    public int ratioPosition;
    public int ratioMode;
    /** Saved image size over canvas size, for the save to scale the background by. */
    public float scale = 1f;
    private Bitmap tile;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

    public ImagePickController(Context context, ElementGroup group) {
        super(context, group);
    }

    /** The tile shown behind a transparent background. */
    public void setBackgroundRes(int resId) {
        Drawable d = context.getResources().getDrawable(resId, context.getTheme());
        if (d instanceof BitmapDrawable) {
            tile = ((BitmapDrawable) d).getBitmap();
        } else {
            tile = Bitmap.createBitmap(Math.max(1, d.getIntrinsicWidth()), Math.max(1, d.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
            d.setBounds(0, 0, tile.getWidth(), tile.getHeight());
            d.draw(new Canvas(tile));
        }
        rebuild();
    }

    public void setColor(int color) {
        backgroundColor = color;
        image = null;
        imageUri = null;
        isShowColor = true;
        rebuild();
    }

    /** The step that loads the photo (blurred by blurRadius, in percent); run it to show it. */
    public EditStep loadImage(Uri uri) {
        imageUri = uri;
        isShowColor = false;
        EditStep step = new EditStep(PipeType.Preview, 1);
        step.input = uri;
        step.item = this;
        if (blurRadius > 0) step.filters.add(new FilterEdit(ImageProcess.FilterIds.BLUR, blurRadius / 100f));
        return step;
    }

    /**
     * The task that loads the background panel's picture (blurred by blurRadius, in percent); run
     * it to show it. The save draws the picture from imageUri.
     */
    public app.background.GlideImageTask load(app.background.BackgroundItem item) {
        imageUri = Uri.parse(item.getHighResUrl());
        isShowColor = false;
        app.background.GlideImageTask task = new app.background.GlideImageTask(context, item.type, item.getHighResUrl(), blurRadius, blurRadius > 0);
        task.listener = this;
        return task;
    }

    /** A picture a GlideImageTask loaded for this background. */
    @Override
    public void onEditorEvent(app.pipeline.PipeOperation operation, int event) {
        if (event == EVENT_DONE && imageUri != null && operation instanceof app.background.GlideImageTask
                && ((app.background.GlideImageTask) operation).result instanceof BitmapDrawable) {
            image = ((BitmapDrawable) ((app.background.GlideImageTask) operation).result).getBitmap();
            rebuild();
        }
    }

    @Override
    public void applyResult(EditResult result) {
        image = result.bitmap;
        rebuild();
    }

    /** Redraws after the fields changed. */
    public void rebuild() {
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (transparent) {
            if (tile != null) {
                paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
                canvas.drawRect(bounds, paint);
                paint.setShader(null);
            }
            return;
        }
        if (image != null) {
            int save = canvas.save();
            canvas.clipRect(bounds);
            float scale = Math.max(bounds.width() / image.getWidth(), bounds.height() / image.getHeight());
            Matrix m = new Matrix();
            m.setScale(scale, scale);
            m.postTranslate(bounds.centerX() - image.getWidth() * scale / 2, bounds.centerY() - image.getHeight() * scale / 2);
            canvas.drawBitmap(image, m, paint);
            canvas.restoreToCount(save);
        } else {
            paint.setColor(backgroundColor);
            canvas.drawRect(bounds, paint);
        }
    }

    @Override
    public boolean isLocked() {
        return locked;
    }

    @Override
    public boolean setBounds(float left, float top, float right, float bottom, Matrix m, boolean preview) {
        bounds.set(left, top, right, bottom);
        return false;
    }

    @Override
    public void serialize(JsonWriter out) {
        try {
            out.beginObject();
            out.name("LAYER").value(LAYER);
            out.name("transparent").value(transparent);
            out.name("color").value(backgroundColor);
            out.name("uri").value(image == null || imageUri == null ? null : imageUri.toString());
            out.name("blur").value(blurRadius);
            out.endObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
