package splicing;

/** How a template zooms the photo in one frame. */
public class SplicingCell {
    public float scale = 1f;
}
