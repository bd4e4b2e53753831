package controller;

import android.content.Context;
import android.graphics.Canvas;

import app.galneza.EditorImageSource;
import app.pipeline.ElementGroup;
import item.BlendItem;

/** The double exposure's layer: the picture in hand, blended over the photo as it is shown. */
public class BlendController extends ItemController<BlendItem> {
    public BlendController(Context context, ElementGroup group, EditorImageSource photo) {
        super(context, group, photo);
    }

    @Override
    public void draw(Canvas canvas) {
        if (currentItem != null) currentItem.draw(canvas, photo.imageRect);
    }
}
