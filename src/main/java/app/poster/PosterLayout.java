package app.poster;

import java.util.ArrayList;

/** A poster template: its size, its photo frames and its texts. */
public class PosterLayout {
    public String id;
    public int width;
    public int height;
    public final ArrayList<PosterShape> shapes = new ArrayList<>();
    public final ArrayList<TextSpec> texts = new ArrayList<>();
}
