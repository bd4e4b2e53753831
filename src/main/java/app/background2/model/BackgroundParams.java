package app.background2.model;

/** The background the panel left: type, row, entry, canvas size and colour. */
public class BackgroundParams {
    public int type;
    public int titlePosition;
    public int position;
    public int width = 720;
    public int height = 1280;
    public String color;

    public BackgroundParams() {
    }

    public BackgroundParams(int position, int titlePosition, int type, int width, int height, String color) {
        this.position = position;
        this.titlePosition = titlePosition;
        this.type = type;
        this.width = width;
        this.height = height;
        this.color = color;
    }
}
