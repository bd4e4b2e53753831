package app.editor.model;

/** An option of the multiple collage's sticker row: its icon and its label. */
public class FilterPanel extends model.OperateItem {
    public FilterPanel(int iconRes, int labelRes) {
        this.iconRes = iconRes;
        this.labelRes = labelRes;
    }
}
