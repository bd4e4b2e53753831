package model;

import app.pipeline.FilterEdit;

/** The mosaic the brush paints: its place in the list, its tile (a drawable id, or a downloaded file) and its filter. */
public class LayerAdapter {
    public int index;
    public String localPath = "";
    public int size;
    public FilterEdit filter;
}
