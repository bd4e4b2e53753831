package splicing;

import model.ResourceItem;

/** A row of the splicing panel: a downloaded template picture and the template it goes with. */
public class SplicingItem {
    public String info;
    public SplicingImage image;
    public ResourceItem resource;
}
