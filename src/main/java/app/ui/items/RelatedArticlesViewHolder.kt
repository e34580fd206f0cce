/*
 * Shows related articles in a nested RecyclerView inside one feed item. A single SectionAdapter,
 * built from the injected view holder factory, is attached when the view is created and
 * resubmitted with items on each bind. Spacing decorations are added at creation and rebuilt in
 * onRecycled, which removes the existing ones first so they do not stack.
 */
package app.ui.items

import android.annotation.SuppressLint
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.feed.decor.BaseViewHolder
import app.feed.decor.DarkThemeAware
import app.feed.decor.FeedDecorations
import app.feed.decor.ViewHolderFactory
import adapters.SectionAdapter
import app.feed.diff.ListUpdater
import nz.co.obretor.news.R
import decorations.DecorationDelegates

class RelatedArticlesViewHolder(
    private val viewHolderFactory: ViewHolderFactory,
    parent: ViewGroup
) : BaseViewHolder<ViewGroup, RelatedArticlesVmi>(parent, R.layout.component_related_articles), DarkThemeAware,
    ListUpdater<RelatedArticlesVmi> {

    /**
     * False before the first bind, because vm is still null.
     */
    override val isDark: Boolean
        get() = vm?.isDarkTheme == true

    private val adapter = SectionAdapter(
        createViewHolder = viewHolderFactory::createViewHolder
    )

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        val recyclerView = view.findViewById<RecyclerView?>(R.id.relatedArticles_recyclerView) ?: return
        recyclerView.adapter = adapter
        addDecorations(recyclerView)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun onRecycled() {
        val root = view ?: return
        val recyclerView = root.findViewById<RecyclerView?>(R.id.relatedArticles_recyclerView) ?: return
        if (recyclerView.itemDecorationCount > 0) {
            // Removes from the last index downward so the remaining indices stay valid; a failure
            // on one entry is swallowed and the loop moves on.
            for (i in recyclerView.itemDecorationCount - 1 downTo 0) {
                try {
                    recyclerView.removeItemDecorationAt(i)
                } catch (e: Exception) {
                }
            }
        }
        // Asks for a full rebind of the current items, then the decorations are added again.
        recyclerView.adapter?.notifyDataSetChanged()
        addDecorations(recyclerView)
    }

    private fun addDecorations(recyclerView: RecyclerView) {
        val delegates = DecorationDelegates()
        // Heading items get no padding and basic story items get padding_4 as horizontal spacing;
        // other view types keep the base spacing rules.
        val rulesStart = FeedDecorations.buildSpacingRules(recyclerView.context, false)
            .rule(R.id.viewType_heading_related_stories, R.dimen.padding_none)
            .rule(R.id.viewType_storyItem_basic, horizontalSpacing = R.dimen.padding_4)
            .build()
        delegates.add(rulesStart)
        recyclerView.addItemDecoration(delegates)
    }

    override fun bind(viewModel: RelatedArticlesVmi) {
        super.bind(viewModel)
        this.vm = viewModel
        adapter.submitItems(viewModel.items)
    }
}
