package splicing;

import collage.CollageCell;

/** A photo frame of a splicing (filmstrip) template, in fractions of the strip. */
public class SplicingShape extends CollageCell {

    public SplicingShape(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }
}
