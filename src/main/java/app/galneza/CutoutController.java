package app.galneza;

import android.content.Context;
import android.net.Uri;

import app.pipeline.ElementGroup;
import free.CutoutResult;

/**
 * The background of a free collage: a picture (a template's, or the user's) under the photos. It
 * is the canvas background the free background panel changes.
 */
public class CutoutController extends ImagePickController {
    /** Set when the panel changed the background since the template gave it. */
    public boolean changed;
    public String path;
    /** 1: a picture; 0: a colour. */
    public int type;

    public CutoutController(Context context, ElementGroup group) {
        super(context, group);
    }

    /** Whether the background takes touches; it never moves, so only the flag is kept. */
    public void setEnabled(boolean enabled) {
        locked = !enabled;
    }

    /** The job that shows the picture at path (a Uri string or a file path). */
    public CutoutResult load(String path) {
        this.path = path;
        CutoutResult result = new CutoutResult();
        result.add(loadImage(Uri.parse(path.startsWith("/") ? "file://" + path : path)));
        return result;
    }
}
