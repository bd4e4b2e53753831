package shop;

import com.fenvaro.lib.photos.download.bean.CutoutBackground;
import com.fenvaro.lib.photos.download.bean.CutoutStencil;

/** One cell of the mixed cutout shop grid: a stencil (type 0) or a background (type 1). */
public class DownloadEntry {
    public int type;
    public CutoutStencil stencil;
    public CutoutBackground background;
}
