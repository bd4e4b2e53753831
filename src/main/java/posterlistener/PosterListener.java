package posterlistener;

/** A shop screen that a detail page or a template list asks to close. */
public interface PosterListener {
    void onShopBack();
}
