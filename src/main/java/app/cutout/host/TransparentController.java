package app.cutout.host;

/** Where the transparency panel sends its alpha. */
public interface TransparentController {
    /** Applies alpha 0 to 255 to the selected cutout; false when there is none. */
    boolean applyTransparency(int alpha);
}
