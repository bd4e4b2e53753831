package app.poster;

import collage.CollageCell;

/** A photo frame of a poster template, in fractions of the poster. */
public class PosterShape extends CollageCell {

    public PosterShape(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }

    public PosterShape(float[] polygon) {
        super(polygon);
    }
}
