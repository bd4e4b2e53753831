package state;

/** A blend mode of the double exposure panel: its index into the picture's xfermodes and its name. */
public class BlendModeItem {
    public final int index;
    public final int nameRes;

    public BlendModeItem(int index, int nameRes) {
        this.index = index;
        this.nameRes = nameRes;
    }
}
