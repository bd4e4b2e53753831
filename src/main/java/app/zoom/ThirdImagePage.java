package app.zoom;

/** A cell of a splicing (filmstrip) layout. */
public class ThirdImagePage extends ImagePage {

    public ThirdImagePage(Object panel, Object shape) {
        super(panel, shape);
    }
}
