package operate;

/** An operation of the splicing strip's operate strip. */
public class OperateItem extends model.OperateItem {
    public int titleRes;
    public boolean isZoom;

    @Override
    public int label() {
        return titleRes;
    }
}
