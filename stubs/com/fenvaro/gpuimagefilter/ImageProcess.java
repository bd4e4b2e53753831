package com.fenvaro.gpuimagefilter;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Random;

/**
 * Replacement for the maker's GPU filter library, which is not in the tree. Each filter is computed
 * on the CPU over the bitmap's ARGB pixels and returns a new bitmap; the source is left as it is.
 * Tone values run from -1 to 1 (SHARPEN and BLUR from 0 to 1; a blur brushed by hand gives it as
 * strength); the other filters read the parameters named at their ids.
 */
public final class ImageProcess {

    public enum FilterIds {
        BRIGHTNESS, CONTRAST, SATURATION, EXPOSURE, HIGHLIGHT, SHADOW, TEMPERATURE, TINT, HUE,
        /** value: amount, 0 to 1 */
        SHARPEN,
        /** value: amount, 0 to 1 */
        BLUR,
        /** value: film grain amount, strength: roughness (grain size) */
        GRAIN,
        /** strength: darkening, radius: clear centre as a fraction of the half diagonal */
        VIGNETTE,
        /** strength: blur amount, radius: sharp circle as a fraction of the short side, x/y: centre */
        LEN_BLUR,
        /** strength, 0 to 1 */
        SKIN_SMOOTH, SKIN_WHITEN, SKIN_ROSY,
        /** radius: cell size as a fraction of the long side */
        MOSAIC,
        /** x/y: the point that should turn grey, strength: amount */
        WHITE_BALANCE,
        /** x/y: the control point of the tone curve through black and white (0.5/0.5 leaves it) */
        CURVES
    }

    private ImageProcess() {
    }

    public static Bitmap apply(Bitmap src, FilterIds id, float value, float strength, float radius, float x, float y) {
        int w = src.getWidth(), h = src.getHeight();
        int[] px = new int[w * h];
        src.getPixels(px, 0, w, 0, 0, w, h);
        switch (id) {
            case SHARPEN: px = sharpen(px, w, h, value); break;
            case BLUR: px = blend(px, boxBlur(px, w, h, Math.round((value != 0 ? value : strength) * Math.max(w, h) / 50f)), 1f); break;
            case GRAIN: grain(px, w, h, value, strength); break;
            case VIGNETTE: vignette(px, w, h, strength, radius); break;
            case LEN_BLUR: lensBlur(px, w, h, strength, radius, x, y); break;
            case SKIN_SMOOTH: px = smooth(px, w, h, strength); break;
            case MOSAIC: mosaic(px, w, h, Math.max(2, Math.round(radius * Math.max(w, h)))); break;
            case WHITE_BALANCE: whiteBalance(px, w, h, x, y, strength); break;
            case CURVES: curves(px, x, y); break;
            default: tone(px, id, value, strength);
        }
        Bitmap out = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        out.setPixels(px, 0, w, 0, 0, w, h);
        return out;
    }

    /** Maps each channel through the quadratic curve (0, 0), (cx, cy), (1, 1). */
    private static void curves(int[] px, float cx, float cy) {
        int[] lut = new int[256];
        for (int i = 0; i < 256; i++) {
            float x = i / 255f;
            // x = 2t(1-t)cx + t^2, solved for t in [0, 1]
            float a = 1 - 2 * cx, t;
            if (Math.abs(a) < 1e-4f) {
                t = x / (2 * cx);
            } else {
                t = (float) ((-2 * cx + Math.sqrt(Math.max(0, 4 * cx * cx + 4 * a * x))) / (2 * a));
            }
            t = Math.max(0, Math.min(1, t));
            lut[i] = clamp(255 * (2 * t * (1 - t) * cy + t * t));
        }
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = Color.argb(Color.alpha(c), lut[Color.red(c)], lut[Color.green(c)], lut[Color.blue(c)]);
        }
    }

    private static int clamp(float v) {
        return v < 0 ? 0 : v > 255 ? 255 : Math.round(v);
    }

    private static float luma(int r, int g, int b) {
        return 0.299f * r + 0.587f * g + 0.114f * b;
    }

    /** Pixel-local filters. */
    private static void tone(int[] px, FilterIds id, float v, float s) {
        float[] hsv = new float[3];
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            float r = Color.red(c), g = Color.green(c), b = Color.blue(c);
            float l = luma((int) r, (int) g, (int) b);
            switch (id) {
                case BRIGHTNESS: r += v * 100; g += v * 100; b += v * 100; break;
                case CONTRAST: {
                    float k = 1 + v;
                    r = (r - 128) * k + 128; g = (g - 128) * k + 128; b = (b - 128) * k + 128;
                    break;
                }
                case SATURATION: {
                    float k = 1 + v;
                    r = l + (r - l) * k; g = l + (g - l) * k; b = l + (b - l) * k;
                    break;
                }
                case EXPOSURE: {
                    float k = (float) Math.pow(2, v);
                    r *= k; g *= k; b *= k;
                    break;
                }
                case HIGHLIGHT: {
                    float d = v * 80 * Math.max(0, (l - 128) / 127f);
                    r += d; g += d; b += d;
                    break;
                }
                case SHADOW: {
                    float d = v * 80 * Math.max(0, (128 - l) / 128f);
                    r += d; g += d; b += d;
                    break;
                }
                case TEMPERATURE: r += v * 60; b -= v * 60; break;
                case TINT: g -= v * 60; r += v * 20; b += v * 20; break;
                case HUE: {
                    Color.RGBToHSV(clamp(r), clamp(g), clamp(b), hsv);
                    hsv[0] = (hsv[0] + v * 180 + 360) % 360;
                    int o = Color.HSVToColor(hsv);
                    r = Color.red(o); g = Color.green(o); b = Color.blue(o);
                    break;
                }
                case SKIN_WHITEN: {
                    // lifts mid tones, strongest in the darker half
                    r += s * (255 - r) * 0.4f; g += s * (255 - g) * 0.4f; b += s * (255 - b) * 0.4f;
                    break;
                }
                case SKIN_ROSY: r += s * 40; g -= s * 8; b += s * 10; break;
                default: break;
            }
            px[i] = Color.argb(Color.alpha(c), clamp(r), clamp(g), clamp(b));
        }
    }

    /** Box blur with the given radius, separable, edges clamped. */
    static int[] boxBlur(int[] px, int w, int h, int radius) {
        if (radius < 1) return px.clone();
        int[] tmp = new int[px.length], out = new int[px.length];
        pass(px, tmp, w, h, radius, true);
        pass(tmp, out, w, h, radius, false);
        return out;
    }

    private static void pass(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
        int lines = horizontal ? h : w, len = horizontal ? w : h;
        for (int line = 0; line < lines; line++) {
            for (int i = 0; i < len; i++) {
                int a = 0, cr = 0, cg = 0, cb = 0, n = 0;
                for (int k = Math.max(0, i - r); k <= Math.min(len - 1, i + r); k++) {
                    int c = in[horizontal ? line * w + k : k * w + line];
                    a += c >>> 24; cr += (c >> 16) & 255; cg += (c >> 8) & 255; cb += c & 255;
                    n++;
                }
                out[horizontal ? line * w + i : i * w + line] = Color.argb(a / n, cr / n, cg / n, cb / n);
            }
        }
    }

    /** Mixes b into a by the given weight (0 keeps a). */
    private static int[] blend(int[] a, int[] b, float weight) {
        int[] out = new int[a.length];
        for (int i = 0; i < a.length; i++) out[i] = mix(a[i], b[i], weight);
        return out;
    }

    private static int mix(int a, int b, float t) {
        return Color.argb(clamp(Color.alpha(a) + (Color.alpha(b) - Color.alpha(a)) * t),
                clamp(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                clamp(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                clamp(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    private static int[] sharpen(int[] px, int w, int h, float amount) {
        int[] blur = boxBlur(px, w, h, 1);
        int[] out = new int[px.length];
        for (int i = 0; i < px.length; i++) {
            int c = px[i], b = blur[i];
            float k = amount * 2;
            out[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + (Color.red(c) - Color.red(b)) * k),
                    clamp(Color.green(c) + (Color.green(c) - Color.green(b)) * k),
                    clamp(Color.blue(c) + (Color.blue(c) - Color.blue(b)) * k));
        }
        return out;
    }

    /** Fixed seed, so the same edit gives the same pixels on every run. */
    private static void grain(int[] px, int w, int h, float film, float roughness) {
        Random random = new Random(7);
        int cell = 1 + Math.round(roughness * 3);
        float[] noise = new float[((w + cell - 1) / cell) * ((h + cell - 1) / cell)];
        for (int i = 0; i < noise.length; i++) noise[i] = (random.nextFloat() - 0.5f) * 90 * film;
        int cols = (w + cell - 1) / cell;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int i = y * w + x, c = px[i];
                float n = noise[(y / cell) * cols + x / cell];
                px[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) + n), clamp(Color.green(c) + n), clamp(Color.blue(c) + n));
            }
        }
    }

    private static void vignette(int[] px, int w, int h, float strength, float radius) {
        float cx = w / 2f, cy = h / 2f, max = (float) Math.hypot(cx, cy);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = (float) Math.hypot(x - cx, y - cy) / max;
                float t = Math.max(0, (d - radius) / Math.max(0.01f, 1 - radius));
                float k = 1 - Math.min(1, strength) * t * t;
                int i = y * w + x, c = px[i];
                px[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) * k), clamp(Color.green(c) * k), clamp(Color.blue(c) * k));
            }
        }
    }

    private static void lensBlur(int[] px, int w, int h, float strength, float radius, float fx, float fy) {
        int[] blur = boxBlur(px, w, h, Math.max(1, Math.round(strength * Math.max(w, h) / 40f)));
        float cx = fx * w, cy = fy * h, r = radius * Math.min(w, h) / 2f, edge = Math.max(1, r * 0.5f);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                float d = (float) Math.hypot(x - cx, y - cy);
                float t = Math.max(0, Math.min(1, (d - r) / edge));
                int i = y * w + x;
                px[i] = mix(px[i], blur[i], t);
            }
        }
    }

    /** Averages each pixel with neighbours of similar colour only, so edges stay sharp. */
    private static int[] smooth(int[] px, int w, int h, float strength) {
        int r = 2;
        int[] out = new int[px.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                float sr = 0, sg = 0, sb = 0, n = 0;
                for (int j = Math.max(0, y - r); j <= Math.min(h - 1, y + r); j++) {
                    for (int i = Math.max(0, x - r); i <= Math.min(w - 1, x + r); i++) {
                        int o = px[j * w + i];
                        int diff = Math.abs(Color.red(o) - Color.red(c)) + Math.abs(Color.green(o) - Color.green(c))
                                + Math.abs(Color.blue(o) - Color.blue(c));
                        if (diff < 60) {
                            sr += Color.red(o); sg += Color.green(o); sb += Color.blue(o); n++;
                        }
                    }
                }
                int avg = Color.argb(Color.alpha(c), clamp(sr / n), clamp(sg / n), clamp(sb / n));
                out[y * w + x] = mix(c, avg, Math.min(1, strength));
            }
        }
        return out;
    }

    private static void mosaic(int[] px, int w, int h, int cell) {
        for (int y0 = 0; y0 < h; y0 += cell) {
            for (int x0 = 0; x0 < w; x0 += cell) {
                int c = px[Math.min(h - 1, y0 + cell / 2) * w + Math.min(w - 1, x0 + cell / 2)];
                for (int y = y0; y < Math.min(h, y0 + cell); y++)
                    for (int x = x0; x < Math.min(w, x0 + cell); x++) px[y * w + x] = c;
            }
        }
    }

    private static void whiteBalance(int[] px, int w, int h, float fx, float fy, float amount) {
        int ref = px[Math.min(h - 1, (int) (fy * h)) * w + Math.min(w - 1, (int) (fx * w))];
        float l = Math.max(1, luma(Color.red(ref), Color.green(ref), Color.blue(ref)));
        float kr = l / Math.max(1, Color.red(ref)), kg = l / Math.max(1, Color.green(ref)), kb = l / Math.max(1, Color.blue(ref));
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            px[i] = Color.argb(Color.alpha(c), clamp(Color.red(c) * (1 + (kr - 1) * amount)),
                    clamp(Color.green(c) * (1 + (kg - 1) * amount)), clamp(Color.blue(c) * (1 + (kb - 1) * amount)));
        }
    }
}
