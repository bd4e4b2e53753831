package app.galneza;

/** The poster's photo frames as the poster texts see them: redrawn when a panel over them closes. */
public interface PosterOverlayLayer {
    void refresh();
}
