package listeners

/** How a picker cell's selection behaves: a single pick shows no order number. */
interface SelectionProvider {
    fun toggleSelect(position: Int)
    fun isSingleMode(): Boolean
}
