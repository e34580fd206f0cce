package app.feed.diff

/**
 * A list row that shows one item; the adapter calls [bind] with the row's item.
 */
interface ListUpdater<VM> {
    /**
     * Called on every rebind, including for a recycled row, so it must replace all state left by
     * the previous item.
     */
    fun bind(vm: VM)
}
