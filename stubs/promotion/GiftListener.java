package promotion;

import java.util.ArrayList;

/**
 * Stand-in for the promotion SDK's listener of its list of promoted apps. The screens name the
 * callback differently; each overrides its own name.
 */
public interface GiftListener {
    default void onGiftListLoaded(ArrayList list) {
    }

    default void onEditTopItemsChanged(ArrayList list) {
    }
}
