package galneza;

import android.content.Context;

import app.galneza.ImagePickController;
import app.pipeline.ElementGroup;

/**
 * The background of a splicing strip: the template's colour (style 0) unless the background
 * panels gave it a picture (hasImage). path is the template picture the strip was chosen by.
 */
public class BackgroundLayer extends ImagePickController {
    public int style;
    public boolean hasImage;
    public int color = android.graphics.Color.WHITE;
    public String path;

    public BackgroundLayer(Context context, ElementGroup group) {
        super(context, group);
    }

    /** Shows the colour, unless a picture is kept. */
    public void refresh() {
        if (!hasImage) {
            setColor(color);
        }
        rebuild();
    }
}
