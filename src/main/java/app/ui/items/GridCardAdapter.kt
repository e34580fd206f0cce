/*
 * Binds RawHtmlVmi items into EmbedWebViewHolder tiles and sets each tile's padding from its
 * position and the column count, so tiles in a multi-column grid share the gutter evenly. Items
 * and column count are replaced through setters, and neither setter calls a notify method.
 */
package app.ui.items

import android.content.res.Resources
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import nz.co.obretor.news.R
import ui.view.setPaddings

/**
 * Adapter for raw HTML items laid out in one or more columns.
 */
class GridCardAdapter(
    private var columnCount: Int
) : RecyclerView.Adapter<EmbedWebViewHolder>() {

    private var items: List<RawHtmlVmi> = emptyList()

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmbedWebViewHolder {
        val holder: EmbedWebViewHolder = EmbedWebViewHolder(parent, applyContentMargin = false)
        if (columnCount > 1) holder.updateTileWidth(columnCount)
        return holder
    }

    override fun onBindViewHolder(holder: EmbedWebViewHolder, position: Int) {
        // Positions past the end of the list are not bound but still receive padding.
        items.getOrNull(position)?.let { holder.bind(it) }
        if (columnCount > 1) holder.updateTileWidth(columnCount)

        val res: Resources? = holder.itemView.context.resources
        res ?: return

        when {
            columnCount < 2 -> {
                val px = res.getDimension(R.dimen.padding_8).toInt()
                // Single column: a gap sits above every tile except the first, applied as bottom
                // padding when position is above 0.
                holder.view.setPaddings(start = 0, top = 0, bottom = if (position > 0) px else 0)
            }

            columnCount > 1 -> {
                // The first row (positions below columnCount) gets no bottom padding.
                val bottom = if (position < columnCount) 0 else res.getDimension(R.dimen.padding_8)
                    .toInt()
                val spacing: Float =
                    ((res.getDimension(R.dimen.multi_column_html_spacing)) * (columnCount - 1)) / columnCount
                val col = position % columnCount
                val atFirstCol = col == 0
                val atLastCol = col == (columnCount - 1)
                when {
                    atFirstCol -> holder.view.setPaddings(start = 0, top = 0, end = spacing.toInt(), bottom = bottom)
                    atLastCol -> holder.view.setPaddings(start = spacing.toInt(), top = 0, end = 0, bottom = bottom)
                    else -> {
                        // Middle columns split their share between start and end, e.g. 8px becomes
                        // 4px each.
                        val adjustedSpace: Int = (spacing / 2).toInt()
                        holder.view.setPaddings(start = adjustedSpace, top = 0, end = adjustedSpace, bottom = bottom)
                    }
                }
            }
        }
    }

    fun setItems(items: List<RawHtmlVmi>) {
        this.items = items
    }

    fun setColumnCount(columnCount: Int) {
        this.columnCount = columnCount
    }

}
