/*
 * Binds a breaking-news banner. It sets a category colour or the original background, top spacing
 * only for the first banner, and the trimmed headline. Clicks on the close button and the whole
 * row go to the current item's callbacks.
 */
package app.ui.items

import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.feed.decor.BaseViewHolder
import nz.co.obretor.news.R
import ui.view.setDefaultDebounceClickListener

class BreakingNewsViewHolder(
    parent: ViewGroup,
) : BaseViewHolder<ViewGroup, BreakingNewsVmi>(parent, R.layout.component_breaking_news) {

    /**
     * Holds the constant state rather than the drawable, so each bind can restore a fresh copy of
     * the original background after a category colour replaced it on this holder.
     */
    private var defaultBackgroundState: Drawable.ConstantState? = null

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        // Captured once, before any bind changes the background; a view with no background leaves
        // this null, and the restored background is then null too.
        defaultBackgroundState = view.background?.constantState
        // Listeners read vm when clicked, so a recycled holder calls the callbacks of its current item.
        view.findViewById<View>(R.id.breaking_close)?.setDefaultDebounceClickListener {
            vm?.onCloseClick?.invoke()
        }
        view.setDefaultDebounceClickListener {
            vm?.let { vm ->
                val news = vm.breakingNews
                // A story with no id makes the row click do nothing.
                news.storyId?.let { vm.onClick.openStory(it, news.isVideoLead, news.additional) }
            }
        }
    }

    override fun bind(vm: BreakingNewsVmi) {
        super.bind(vm)
        view?.apply {
            if (vm.isCategoryTopStory) {
                setBackgroundColor(resources.getColor(R.color.breaking_background_category, context.theme))
            } else {
                // Needed because a recycled holder may still carry the category colour from an
                // earlier item.
                background = defaultBackgroundState?.newDrawable(resources)
            }
            findViewById<View>(R.id.breaking_topSpacing)?.visibility = if (vm.first) View.VISIBLE else View.GONE
            // A null headline clears the title instead of leaving the previous item's text.
            findViewById<TextView>(R.id.breaking_title)?.text = vm.breakingNews.headline?.trim()
        }
    }
}
