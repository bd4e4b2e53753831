package callback

/** The select-mode top bar's buttons; a screen overrides those it offers. */
interface SelectCallback {
    fun onSelectAll() {}
    /** Leaves select mode, or deselects everything. */
    fun onClearSelection() {}
    fun onScrollToTop() {}
    fun onShareClick() {}
    fun onDeleteClick() {}
}
