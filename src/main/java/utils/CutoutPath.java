package utils;

import android.graphics.Path;

import java.util.Arrays;

/**
 * A Path that also keeps its moveTo/lineTo/close steps, so that a stroke can be written to a
 * Parcel and rebuilt from it.
 */
public class CutoutPath extends Path {
    private static final int MOVE = 0, LINE = 1, CLOSE = 2;

    /** Steps as (kind, x, y) triples. */
    private float[] steps = new float[48];
    private int size;

    private void record(int kind, float x, float y) {
        if (size + 3 > steps.length) {
            steps = Arrays.copyOf(steps, steps.length * 2);
        }
        steps[size++] = kind;
        steps[size++] = x;
        steps[size++] = y;
    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        record(MOVE, x, y);
    }

    @Override
    public void lineTo(float x, float y) {
        super.lineTo(x, y);
        record(LINE, x, y);
    }

    @Override
    public void close() {
        super.close();
        record(CLOSE, 0, 0);
    }

    @Override
    public void reset() {
        super.reset();
        size = 0;
    }

    public float[] getSteps() {
        return Arrays.copyOf(steps, size);
    }

    public static CutoutPath fromSteps(float[] steps) {
        CutoutPath path = new CutoutPath();
        for (int i = 0; i + 2 < steps.length; i += 3) {
            int kind = (int) steps[i];
            if (kind == MOVE) {
                path.moveTo(steps[i + 1], steps[i + 2]);
            } else if (kind == LINE) {
                path.lineTo(steps[i + 1], steps[i + 2]);
            } else {
                path.close();
            }
        }
        return path;
    }
}
