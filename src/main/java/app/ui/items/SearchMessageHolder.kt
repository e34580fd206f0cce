/*
 * Binds a SearchMessageVmi into a search-message layout that shows only its title.
 */
package app.ui.items

import android.view.ViewGroup
import android.widget.TextView
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.R

class SearchMessageHolder(parent: ViewGroup) : BaseViewHolder<ViewGroup, SearchMessageVmi>(
    parent,
    R.layout.component_search_message
) {
    /**
     * Always dark, whatever the item's isDarkTheme says.
     */
    override val isDark = true

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
    }

    override fun bind(vm: SearchMessageVmi) {
        super.bind(vm)
        // If the view or the title view is missing, nothing is set.
        view?.findViewById<TextView>(R.id.search_message_title)?.text = vm.title
    }
}
