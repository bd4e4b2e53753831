package zoom;

import app.zoom.ThirdImagePage;

/** A frame of a splicing template with its photo, as the splicing editor builds it. */
public class FreeBackgroundAdapter extends ThirdImagePage {
    /** The template's zoom for the frame, as applyCell took it. */
    public float scale = 1f;

    public FreeBackgroundAdapter(Object panel, Object shape) {
        super(panel, shape);
    }
}
