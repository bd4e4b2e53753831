/*
 * Holds a RadioFragment and one RadioItem for the custom-size dialog's size listener, with no
 * methods of its own.
 */
package app.cutout.ui2;

import app.layer.dialog.CustomRadioDialog;
import model.RadioItem;

public final class RadioItemListener implements CustomRadioDialog.SizeListener {

    public final RadioFragment parent;
    public final RadioItem item;

    public RadioItemListener(RadioFragment parent, RadioItem item) {
        this.parent = parent;
        this.item = item;
    }

}
