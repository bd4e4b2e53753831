package app.editor.poster;

/** A poster template as the poster panel lists it: the file it is kept under, by folder and name. */
public class PosterLayout extends app.poster.PosterLayout {
    public String directory;
    public String fileName;
}
