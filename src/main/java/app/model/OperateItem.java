package app.model;

/** An operation of the free collage's operate strip. */
public class OperateItem extends model.OperateItem {
    public boolean zoomable;
}
