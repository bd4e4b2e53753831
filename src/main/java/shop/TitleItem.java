package shop;

/** A tab title of the cutout shop. */
public class TitleItem {
    public String title;
}
