package gift;

import java.util.ArrayList;

/**
 * Stand-in for the gift SDK's listener of its gift list. The screens name the callback differently;
 * each overrides its own name (a Java interface, so that Java screens need not implement the rest).
 */
public interface GiftListener {
    default void onGalleryEventsChanged(ArrayList<GiftConfig> events) {
    }

    default void onGiftListChanged(ArrayList<?> list) {
    }

    default void onGiftListLoaded(ArrayList list) {
    }

    default void onEditTopItemsChanged(ArrayList<?> list) {
    }

    default void onGiftsLoaded(ArrayList list) {
    }

    default void onItemsUpdated(ArrayList<?> list) {
    }
}
