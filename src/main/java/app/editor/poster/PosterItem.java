package app.editor.poster;

import com.fenvaro.lib.photos.download.bean.PosterSticker;

/** A row of the poster panel: a downloaded poster picture and the template it goes with. */
public class PosterItem {
    public String layoutPath;
    public String previewPath;
    public PosterLayout layout;
    public PosterSticker sticker;
    public int downloadState;
}
