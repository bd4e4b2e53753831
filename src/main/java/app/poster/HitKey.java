package app.poster;

/** What a tap on a poster text finds: the text's id in its template. */
public class HitKey {
    public int id;
}
