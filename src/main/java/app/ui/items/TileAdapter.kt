/*
 * Base adapter for grids of story tiles whose width and margins depend on an integer column-count
 * resource. Subclasses supply that resource id and create the holders. When the grid has more than
 * one column or decoration is requested, the adapter sizes each tile from the screen width, both
 * when the holder is created and again on every bind. setItems only replaces the list, so callers
 * must notify the adapter themselves.
 */
package app.ui.items

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.ads.DebugFlags
import app.ads.ImageLoader
import com.google.firebase.crashlytics.ktx.crashlytics
import com.google.firebase.ktx.Firebase
import nz.co.obretor.news.R

abstract class TileAdapter<T : ImageTileHolder<StoryItemVmi>>(
    private val decorateTiles: Boolean,
    private val imageProvider: ImageLoader,
) : RecyclerView.Adapter<T>() {

    // Resource id of the integer that holds the number of columns
    abstract val columnCount: Int

    private var items: List<StoryItemVmi> = emptyList()

    abstract fun newTileViewHolder(
        parent: ViewGroup,
        viewType: Int,
        imageProvider: ImageLoader,
    ): T

    override fun onBindViewHolder(
        holder: T,
        position: Int,
    ) {
        // A position past the end of the list binds nothing but still gets its margins set.
        items.getOrNull(position)?.let { holder.bind(it) }

        val resources = holder.itemView.context.resources ?: return
        val columnCount = resources.getInteger(columnCount)
        // Width is recomputed on each bind from the current resources, not only at creation.
        if (decorateTiles || columnCount > 1) {
            applyTileWidth(holder)
        }

        // With a single column, every tile except the first gets padding_16 as its end margin.
        if (columnCount < 2) {
            holder.setMargins(
                start = 0,
                top = 0,
                end = if (position > 0) {
                    resources.getDimension(R.dimen.padding_16).toInt()
                } else {
                    0
                },
            )
        } else {
            // Tiles past the first row get padding_16 as their end margin; tiles in the first row
            // get none.
            val horizontalSpacing = if (position >= columnCount) {
                resources.getDimension(R.dimen.padding_16)
            } else {
                0
            }
            val embeddedSpacing = 2 * resources.getDimension(R.dimen.embedded_story_padding)
            // The gap left after the embedded padding is shared across columns. With spacing 24,
            // padding 4 and 3 columns it is (24 − 8) × 2 / 3 ≈ 10.67, so column 0 gets a top
            // margin of 10, the last column a start margin of 10 and a middle column 5 on start
            // and top.
            val spacing =
                (resources.getDimension(R.dimen.top_stories_spacing) - embeddedSpacing) * (columnCount - 1) / columnCount
            when (position % columnCount) {
                0 -> {
                    holder.setMargins(
                        start = 0,
                        top = spacing.toInt(),
                        end = horizontalSpacing.toInt(),
                    )
                }

                columnCount - 1 -> {
                    holder.setMargins(
                        start = spacing.toInt(),
                        top = 0,
                        end = horizontalSpacing.toInt(),
                    )
                }

                else -> {
                    val innerSpacing = (spacing / 2).toInt()
                    holder.setMargins(
                        start = innerSpacing,
                        top = innerSpacing,
                        end = horizontalSpacing.toInt(),
                    )
                }
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): T {
        val columnCount = parent.resources.getInteger(columnCount)
        return newTileViewHolder(
            parent,
            viewType,
            imageProvider,
        ).also { holder ->
            if (decorateTiles || columnCount > 1) {
                applyTileWidth(holder)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }

    // Splits the screen width, minus margins, padding and spacing, evenly between the columns.
    private fun applyTileWidth(holder: T) {
        // Example: a 1080 px screen with a 16 px side margin, 4 px padding, 3 columns and 24 px
        // spacing leaves 1080 − 32 − 8 − 48 = 992 px, so each tile is 330 px wide.
        val resources = holder.itemView.context?.resources ?: return
        val columns = resources.getInteger(columnCount)
        try {
            // Calculate spacing values
            val screenWidth = resources.displayMetrics.widthPixels
            val horizontalMargins = 2f * resources.getDimension(R.dimen.embedded_stories_side_margin)
            val embeddedPadding = 2f * resources.getDimension(R.dimen.embedded_story_padding)
            val spacing = (columns - 1) * resources.getDimension(R.dimen.top_stories_spacing)
            val availableWidth = screenWidth - horizontalMargins - embeddedPadding - spacing

            val tileWidth = (availableWidth / columns).toInt()
            holder.setTileWidth(tileWidth)
        } catch (e: Exception) {
            // Failures are reported to Crashlytics only when running on a device, and in every
            // case the holder's tile width is left unchanged.
            if (DebugFlags.isRunningOnDevice) {
                val crashlyticsMessage = "Failed to calculate tile width for the top stories"
                if (crashlyticsMessage.isNotEmpty()) {
                    Firebase.crashlytics.log(crashlyticsMessage)
                }
                Firebase.crashlytics.recordException(e)
            }
        }
    }

    fun setItems(items: List<StoryItemVmi>) {
        this.items = items
    }
}
