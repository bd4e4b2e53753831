package com.fenvaro.cutoutbackgroud.model;

import android.graphics.Color;

/** A colour chosen in the colour popup, kept as hue, saturation and value. */
public class CustomColorItem {
    public float hue;
    public float saturation = 1f;
    public float value = 1f;

    public float getHue() {
        return hue;
    }

    public int getColor() {
        return Color.HSVToColor(new float[]{hue, saturation, value});
    }

    public void setColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hue = hsv[0];
        saturation = hsv[1];
        value = hsv[2];
    }
}
