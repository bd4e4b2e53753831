package selection

/** Told by a picker grid about its selection. */
interface SelectListener {
    /** True when only one item may be picked. */
    fun checkMaxSelect(): Boolean
    fun onSelectChanged()
    fun onItemSelectedCountChanged(selectedCount: Int)
}
