package adapters

import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.feed.diff.ListUpdater
import app.list.item.FeedItem

/**
 * The list adapter of the feeds, the story, search, settings and onboarding lists: rows are
 * [FeedItem]s whose view type is their layoutResId, holders come from [createViewHolder] and are
 * bound through [ListUpdater]. New lists are applied with a diff on the items' identity and content.
 */
open class SectionAdapter(
    private val createViewHolder: (ViewGroup, Int) -> RecyclerView.ViewHolder?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: List<FeedItem> = emptyList()

    fun getItems(): List<FeedItem> = items

    open fun setItems(newItems: List<FeedItem>) {
        val old = items
        // A copy, so later changes to the caller's list cannot alter rows the adapter has already
        // reported.
        items = newItems.toList()
        // The diff runs on the calling thread. items already holds the new list when the
        // notifications go out, so the counts and rows read during dispatch match the diff.
        DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize() = old.size
            override fun getNewListSize() = items.size
            override fun areItemsTheSame(oldPosition: Int, newPosition: Int) =
                old[oldPosition].isSameItem(items[newPosition])
            override fun areContentsTheSame(oldPosition: Int, newPosition: Int) =
                old[oldPosition].isSameContent(items[newPosition])
        }).dispatchUpdatesTo(this)
    }

    /**
     * Same as setItems, so overriding setItems also changes this path.
     */
    fun submitItems(newItems: List<FeedItem>) = setItems(newItems)

    override fun getItemCount(): Int = items.size

    /**
     * The layout id doubles as the view type, so createViewHolder must return a holder for every
     * layout a row can report.
     */
    override fun getItemViewType(position: Int): Int = items[position].layoutResId

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        createViewHolder.invoke(parent, viewType)
            ?: throw IllegalArgumentException("No holder for view type $viewType")

    /**
     * Holders that are not a ListUpdater are left unbound. The cast is unchecked, so a holder must
     * accept the item type of the rows it is created for.
     */
    @Suppress("UNCHECKED_CAST")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as? ListUpdater<FeedItem>)?.bind(items[position])
    }
}
