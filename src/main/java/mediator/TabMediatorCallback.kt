package mediator

/** A home fragment's pager is ready: its host attaches its tabs. The host overrides one of these. */
interface TabMediatorCallback {
    fun onReady() = attachTabs()
    fun attachTabs() = setupTabLayout()
    fun setupTabLayout() {}
}
