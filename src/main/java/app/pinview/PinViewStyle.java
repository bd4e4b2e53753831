/*
 * Plain mutable holder for a view's drawables, color, columns, gravity, size and enabled flag.
 */
package app.pinview;

import android.graphics.drawable.Drawable;

public class PinViewStyle {
    public Drawable startDrawable, endDrawable;

    public int color;
    public int columns;
    public int gravity;

    public int width, height;

    public boolean enabled;
}
