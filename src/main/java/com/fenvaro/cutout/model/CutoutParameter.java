/*
 * Holds the settings and editing state of one cutout layer and lets it cross Android component
 * boundaries as a Parcelable. writeToParcel writes fields in a fixed sequence, and the Parcel
 * constructor reads them back in exactly that sequence. CREATOR hooks the constructor into
 * Android's unparcelling. The no-arg constructor leaves every field at its declared default.
 * Several fields are not part of the parcel, so a copy made through it gets defaults for them.
 */
package com.fenvaro.cutout.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import n5.CutoutSaveParam;

public class CutoutParameter implements Parcelable {

    public boolean enabled;     //是否包含该图层
    public String name;         //图层名称
    public int imageWidth;      //图片宽
    public int imageHeight;     //图片高
    public int rotation;        //旋转角度
    public float scale;         //缩放比例
    /**
     * The CutoutData lists start empty. After unparcelling they are whatever lists
     * createTypedArrayList produced, which replace these initial instances.
     */
    public ArrayList<CutoutData> brushPoints = new ArrayList<CutoutData>();
    public ArrayList<CutoutData> restorePoints = new ArrayList<CutoutData>();
    public int color = Color.BLUE;   //背景颜色
    public float feather = 0;       //羽化
    public boolean invert = false;  //反转
    public int brushSize = 30;         //笔刷大小
    public boolean showOriginal;
    public boolean smoothEdges = true;

    /**
     * Not written to the parcel, like flipped, locked and loading. An unparcelled copy has null
     * here and false for those flags.
     */
    public CutoutSaveParam edgeSettings;
    public int edgeWidth = 25;
    public int blurRadius;

    public float cropLeft = 0;  //crop
    public float cropTop = 0;
    public float cropRight = 0;
    public float cropBottom = 0;
    public boolean useAi = false;  //Ai抠图
    public boolean flipped = false;
    public boolean autoFit = true;
    public int mode = 0;      // 套索/颜色模式
    public boolean drawOutline = false;
    public int shadowSize = 0;
    public int alpha = 0;

    public boolean locked = false;

    // The refine state of AiCutout2View, given back to it by setCutoutParameter
    public ArrayList<CutoutData> historyList = new ArrayList<CutoutData>();
    public ArrayList<CutoutData> appliedList = new ArrayList<CutoutData>();
    public float left;
    public float top;
    public float right;
    public float bottom;
    public float offset;
    public int operateMode;
    public int state;
    public int saveType;
    public boolean isNewStroke = true;
    public int undoIndex;
    public int shapeTitlePosition;
    /** Set while the cutout it describes is being opened in the background panel (not parcelled). */
    public boolean loading;

    public CutoutParameter() {

    }


    /**
     * Reads must match writeToParcel one for one in type and order. Inserting, removing or
     * reordering a read on one side only shifts every later value; for example, swapping edgeWidth
     * and blurRadius would make each take the other's number. Field initializers run before this
     * body, so the values read here overwrite them.
     */
    public CutoutParameter(Parcel in) {
        // Booleans travel as single bytes, and any nonzero byte reads as true.
        enabled = in.readByte() != 0;
        name = in.readString();
        imageWidth = in.readInt();
        imageHeight = in.readInt();
        rotation = in.readInt();
        scale = in.readFloat();
        brushPoints = in.createTypedArrayList(CutoutData.CREATOR);
        restorePoints = in.createTypedArrayList(CutoutData.CREATOR);
        color = in.readInt();
        feather = in.readFloat();
        invert = in.readByte() != 0;
        brushSize = in.readInt();
        showOriginal = in.readByte() != 0;
        smoothEdges = in.readByte() != 0;
        cropLeft = in.readFloat();
        cropTop = in.readFloat();
        cropRight = in.readFloat();
        cropBottom = in.readFloat();
        useAi = in.readByte() != 0;
        // The stream order follows writeToParcel, not declaration order: edgeWidth and blurRadius
        // come after the crop box and useAi.
        edgeWidth = in.readInt();
        blurRadius = in.readInt();
        autoFit = in.readByte() != 0;
        mode = in.readInt();
        drawOutline = in.readByte() != 0;
        shadowSize = in.readInt();
        alpha = in.readInt();
        historyList = in.createTypedArrayList(CutoutData.CREATOR);
        appliedList = in.createTypedArrayList(CutoutData.CREATOR);
        left = in.readFloat();
        top = in.readFloat();
        right = in.readFloat();
        bottom = in.readFloat();
        offset = in.readFloat();
        operateMode = in.readInt();
        state = in.readInt();
        saveType = in.readInt();
        isNewStroke = in.readByte() != 0;
        undoIndex = in.readInt();
        shapeTitlePosition = in.readInt();
    }

    /**
     * Android locates this public static field by name to rebuild instances, so it must keep this
     * name and type.
     */
    public static final Creator<CutoutParameter> CREATOR = new Creator<CutoutParameter>() {
        @Override
        public CutoutParameter createFromParcel(Parcel in) {
            return new CutoutParameter(in);
        }

        @Override
        public CutoutParameter[] newArray(int size) {
            return new CutoutParameter[size];
        }
    };

    /**
     * Returns 0 because no field is a file descriptor.
     */
    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(name);
        dest.writeInt(imageWidth);
        dest.writeInt(imageHeight);
        dest.writeInt(rotation);
        dest.writeFloat(scale);
        dest.writeTypedList(brushPoints);
        dest.writeTypedList(restorePoints);
        dest.writeInt(color);
        dest.writeFloat(feather);
        dest.writeByte((byte) (invert ? 1 : 0));
        dest.writeInt(brushSize);
        dest.writeByte((byte) (showOriginal ? 1 : 0));
        dest.writeByte((byte) (smoothEdges ? 1 : 0));
        dest.writeFloat(cropLeft);
        dest.writeFloat(cropTop);
        dest.writeFloat(cropRight);
        dest.writeFloat(cropBottom);
        dest.writeByte((byte) (useAi ? 1 : 0));
        dest.writeInt(edgeWidth);
        dest.writeInt(blurRadius);
        dest.writeByte((byte) (autoFit ? 1 : 0));
        dest.writeInt(mode);
        dest.writeByte((byte) (drawOutline ? 1 : 0));
        dest.writeInt(shadowSize);
        dest.writeInt(alpha);
        dest.writeTypedList(historyList);
        dest.writeTypedList(appliedList);
        dest.writeFloat(left);
        dest.writeFloat(top);
        dest.writeFloat(right);
        dest.writeFloat(bottom);
        dest.writeFloat(offset);
        dest.writeInt(operateMode);
        dest.writeInt(state);
        dest.writeInt(saveType);
        dest.writeByte((byte) (isNewStroke ? 1 : 0));
        dest.writeInt(undoIndex);
        dest.writeInt(shapeTitlePosition);
    }
}
