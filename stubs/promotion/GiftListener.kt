package promotion

/** Stand-in for the promotion SDK's gift-list callback; the stand-in SDK never calls it. */
interface GiftListener {
    fun onItemsUpdated(list: ArrayList<*>)
}
