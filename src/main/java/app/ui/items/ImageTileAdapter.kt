/*
 * Adapter for a grid of story image tiles. onCreateViewHolder and onBindViewHolder both size tiles
 * to an equal share of the screen width. On bind, each tile also gets start, end and top margins
 * from its position, so the columns come out equal with even gaps. The column count comes from the
 * integer resource that subclasses return. The list changes only through setItems.
 */
package app.ui.items

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.DebugFlags
import app.ads.ImageLoader
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import nz.co.obretor.news.R

abstract class ImageTileAdapter<T : ImageTileHolder<StoryItemVmi>>(
    private val sizeTilesToColumns: Boolean,
    private val imageProvider: ImageLoader
) : RecyclerView.Adapter<T>() {

    /**
     * Replaced in full by setItems and never changed in place.
     */
    private var items: List<StoryItemVmi> = emptyList()

    abstract fun getColumnsResId(): Int

    abstract fun createTileHolder(parent: ViewGroup, viewType: Int, imageProvider: ImageLoader): T

    override fun getItemCount() = items.size

    override fun onBindViewHolder(holder: T, position: Int) {
        // A position past the list leaves the holder unbound, but its width and margins are still
        // applied below.
        items.getOrNull(position)?.let { holder.bind(it) }

        val resources = holder.itemView.context.resources ?: return
        val columnCount = resources.getInteger(getColumnsResId())
        // Tiles are given a width when the flag is set or there are several columns; a single
        // column without the flag keeps the width from its layout.
        if (sizeTilesToColumns || columnCount > 1) {
            applyTileWidth(holder)
        }

        if (columnCount < 2) {
            // With one column, every tile after the first gets a top gap of padding_16; the
            // first has none.
            holder.setMargins(0, 0, (if (position > 0) resources.getDimension(R.dimen.padding_16) else 0).toInt())
        } else {
            // Tiles in the first row get no top margin; later rows get padding_16.
            val margin = if (position < columnCount) 0 else resources.getDimension(R.dimen.padding_16)

            // determine the divider width so that the column widths are equal
            val availableSpace = resources.getDimension(R.dimen.top_stories_spacing) -
                    resources.getDimension(R.dimen.embedded_story_padding) * 2f
            // For example, with 3 columns and an availableSpace of 16 px, dividerWidth = 2 * 16 /
            // 3 ≈ 10.67. The first column gets end 10, middle columns get 5 on each side, and the
            // last gets start 10.
            val dividerWidth = (columnCount - 1) * availableSpace / columnCount

            when {
                // First column: no start divider, the full divider at the end; last column
                // mirrors it, middle columns split it in half.
                position % columnCount == 0 -> holder.setMargins(0, dividerWidth.toInt(), margin.toInt())
                // With exactly two columns, every position matches one of the first two branches,
                // so no tile gets half dividers.
                position % columnCount == columnCount - 1 -> holder.setMargins(dividerWidth.toInt(), 0, margin.toInt())
                else -> {
                    val dividerHalf = (dividerWidth / 2).toInt()
                    holder.setMargins(dividerHalf, dividerHalf, margin.toInt())
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): T {
        val columnCount = parent.resources.getInteger(getColumnsResId())
        val holder = createTileHolder(parent, viewType, imageProvider)
        // Done here and again on bind, so a recycled holder gets the width for the current
        // resources.
        if (sizeTilesToColumns || columnCount > 1) {
            applyTileWidth(holder)
        }
        return holder
    }

    private fun applyTileWidth(holder: T) {
        val resources = holder.itemView.context?.resources ?: return
        val columnCount = resources.getInteger(getColumnsResId())
        try {
            // The screen width minus both side margins, both story paddings and the gaps between
            // columns, split evenly. For example, 1080 - 32 - 8 - 2 * 24 = 992, and 992 / 3 ≈ 330
            // px per tile.
            val widthForSpan =
                (resources.displayMetrics.widthPixels - 2 * resources.getDimension(R.dimen.embedded_stories_side_margin) - 2 * resources.getDimension(
                    R.dimen.embedded_story_padding
                ) - (columnCount - 1) * resources.getDimension(R.dimen.top_stories_spacing)) / columnCount.toFloat()
            holder.setTileWidth(widthForSpan.toInt())
        } catch (e: Exception) {
            // A failure leaves the tile at its previous width, and it is only reported when crash
            // reporting is on.
            if (DebugFlags.isCrashReportingEnabled()) {
                Firebase.crashlytics.log("Failed to calculate tile width for the top stories")
                Firebase.crashlytics.recordException(e)
            }
        }
    }

    /**
     * Observers are not notified, so the caller must trigger a notify call before the list
     * redraws.
     */
    fun setItems(items: List<StoryItemVmi>) {
        this.items = items
    }
}
