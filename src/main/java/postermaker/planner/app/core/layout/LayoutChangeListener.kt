package postermaker.planner.app.core.layout

/** Told by LayoutChangeObserver when the layout changes, so open panels are reset. */
interface LayoutChangeListener {
    fun resetPanels()
}
