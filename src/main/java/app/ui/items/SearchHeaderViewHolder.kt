/*
 * Shows the title of a SearchHeaderVmi in a view built from the search results header layout.
 */
package app.ui.items

import android.view.ViewGroup
import android.widget.TextView
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.R

class SearchHeaderViewHolder(
        parent: ViewGroup) : BaseViewHolder<ViewGroup, SearchHeaderVmi>(parent, R.layout.component_search_results_header) {

    val shouldFullSpan: Boolean = true


    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
    }

    override fun bind(vm: SearchHeaderVmi) {
        super.bind(vm)
        // Safe calls skip the update if itemView is null or lacks the title view.
        itemView?.findViewById<TextView>(R.id.search_header_title)?.text = vm.title
    }
}
