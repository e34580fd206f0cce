/*
 * Shows a MultiColumnRawHtmlVmi's column items in a nested grid RecyclerView. onViewCreated finds
 * the grid and gives it the two-column-resource span count. bind then swaps the layout manager
 * based on the number of items and calls updateRecyclerView. That method creates or updates a
 * GridCardAdapter with the span count and items. refreshContent repeats the same update, and every
 * bind also posts one more adapter refresh a second later.
 */
package app.ui.items

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.decor.BaseViewHolder
import app.feed.decor.DarkThemeAware
import app.feed.diff.ListUpdater
import util.DelayedRunner
import nz.co.obretor.news.R

class MultiColumnHtmlHolder(parent: ViewGroup) : BaseViewHolder<ViewGroup, MultiColumnRawHtmlVmi>(
    parent = parent,
    layoutResId = R.layout.component_multi_column_html
), DarkThemeAware, ListUpdater<MultiColumnRawHtmlVmi> {

    private var recyclerView: RecyclerView? = null

    override val isDark: Boolean
        get() = vm?.isDarkTheme == true

    fun refreshContent() {
        updateRecyclerView()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateRecyclerView() {
        // Looks the grid up again from the current view and falls back to the cached reference; it
        // returns without changes when neither exists.
        val viewRecycler = (view as? ViewGroup)?.findViewById<RecyclerView>(
            R.id.embedded_web_views
        ) ?: recyclerView ?: return

        recyclerView = viewRecycler

        vm?.columnItems?.let { items ->
            if (items.isEmpty()) {
                // An empty list hides the grid, and the adapter keeps its previous items.
                recyclerView?.isVisible = false
                return
            }

            val localObject = viewRecycler.layoutManager
            var columnCount: Int? = null
            (localObject as? GridLayoutManager)?.let {
                columnCount = it.spanCount
            }
            // The adapter is created once and then reused, with only its column count reset. If
            // the layout manager is not a GridLayoutManager, the count falls back to 1.
            if (viewRecycler.adapter == null) {
                viewRecycler.adapter = GridCardAdapter(columnCount ?: 1)
            } else {
                (viewRecycler.adapter!! as GridCardAdapter).setColumnCount(columnCount ?: 1)
            }

            (recyclerView!!.adapter!! as? GridCardAdapter)?.setItems(items)
            recyclerView?.isVisible = true
            recyclerView?.adapter?.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)

        recyclerView = view.findViewById<RecyclerView>(
            R.id.embedded_web_views
        )?.apply {
            layoutManager = GridLayoutManager(
                context,
                context.resources.getInteger(R.integer.multi_column_html_p2_columns)
            )
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun bind(vm: MultiColumnRawHtmlVmi) {
        super.bind(vm)

        this.vm = vm
        recyclerView?.apply {
            // Picks the span count from the item count. For example, 1 item gives 1 column, 4
            // items give the p2 resource count, and 5 items give the p3 count. This must happen
            // before updateRecyclerView so the adapter receives the new span count.
            layoutManager = if (vm.columnItems.size == 1) {
                GridLayoutManager(context, 1)
            } else {
                val columnRes = if (vm.columnItems.size % 2 == 0) {
                    R.integer.multi_column_html_p2_columns
                } else {
                    R.integer.multi_column_html_p3_columns
                }

                GridLayoutManager(context, context.resources.getInteger(columnRes))
            }
        }

         updateRecyclerView()

         // The runnable reads recyclerView when it runs, after 1000 ms, and any exception it
         // throws is swallowed.
         DelayedRunner.postDelayed(1000) {
             try {
                 recyclerView?.postInvalidate()
                 recyclerView?.adapter?.notifyDataSetChanged()
             } catch (e: Exception) {}
         }
    }
}
