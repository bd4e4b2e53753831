package model;

/** An operation of an operate strip: its label and icon; the zoom operations are flagged. */
public class OperateItem {
    public int labelRes;
    public int iconRes;
    public boolean zoomControl;

    /** The label the strip shows. */
    public int label() {
        return labelRes;
    }
}
