/*
 * Holds one refine step's mode, widths, two paths, bounds and eraser flag, and carries it across a
 * Parcel. The Parcel constructor reads the fields in exactly the order writeToParcel writes them,
 * so a field added to one must be added to the other at the same place. Paths travel as the float
 * step arrays of CutoutPath: writeToParcel flattens each with steps, and the constructor rebuilds
 * it with CutoutPath.fromSteps.
 */
package com.fenvaro.cutout.model;

import android.graphics.Path;
import android.os.Parcel;
import android.os.Parcelable;

import utils.CutoutPath;

/**
 * One refine step of the cutout view: a lasso (mode 0), erase (1), shape (2) or restore (3)
 * stroke. strokePath is in view coordinates, fillPath in bitmap pixels.
 */
public class CutoutData implements Parcelable {
    public int mode;
    public int strokeWidth;
    public int scaledStrokeWidth;
    public int gradientWidth;
    public Path fillPath;
    public Path strokePath;
    public float left;
    public float top;
    public float right;
    public float bottom;
    public boolean eraserMode;

    public CutoutData() {
    }

    protected CutoutData(Parcel in) {
        mode = in.readInt();
        strokeWidth = in.readInt();
        scaledStrokeWidth = in.readInt();
        gradientWidth = in.readInt();
        // A path that was not a CutoutPath when written is rebuilt from the zero-length array that
        // steps wrote for it.
        fillPath = CutoutPath.fromSteps(in.createFloatArray());
        strokePath = CutoutPath.fromSteps(in.createFloatArray());
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        // The boolean travels as one byte, 1 for true and 0 for false.
        eraserMode = in.readByte() != 0;
    }

    /**
     * Only the steps of a CutoutPath are kept; any other Path is written as empty.
     */
    private static float[] steps(Path path) {
        // A null path also fails instanceof, so it too is written as an empty array rather than
        // null.
        return path instanceof CutoutPath ? ((CutoutPath) path).getSteps() : new float[0];
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mode);
        dest.writeInt(strokeWidth);
        dest.writeInt(scaledStrokeWidth);
        dest.writeInt(gradientWidth);
        dest.writeFloatArray(steps(fillPath));
        dest.writeFloatArray(steps(strokePath));
        dest.writeFloat(left);
        dest.writeFloat(top);
        dest.writeFloat(right);
        dest.writeFloat(bottom);
        dest.writeByte((byte) (eraserMode ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    public static final Creator<CutoutData> CREATOR = new Creator<CutoutData>() {
        @Override
        public CutoutData createFromParcel(Parcel in) {
            return new CutoutData(in);
        }

        @Override
        public CutoutData[] newArray(int size) {
            return new CutoutData[size];
        }
    };
}
