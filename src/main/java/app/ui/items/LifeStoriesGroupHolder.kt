/*
 * Binds a group of up to five life story cards. Each StoryItemVmi in the model goes to the card at
 * the same position in the layout, and any slots past the last item are hidden. isDark follows the
 * bound model's dark theme flag and is false before the first bind.
 */
package app.ui.items

import android.view.View
import android.view.ViewGroup
import app.ads.ImageLoader
import app.feed.decor.BaseViewHolder
import app.feed.decor.DarkThemeAware
import app.feed.diff.ListUpdater
import nz.co.obretor.news.R

class LifeStoriesGroupHolder(
    private val imageProvider: ImageLoader,
    parent: ViewGroup
) : BaseViewHolder<ViewGroup, LifeStoriesGroupItem2>(parent, R.layout.component_life_story_group),
    DarkThemeAware, ListUpdater<LifeStoriesGroupItem2> {
    override val isDark: Boolean
        get() = vm?.isDarkTheme == true

    override fun bind(vm: LifeStoriesGroupItem2) {
        super.bind(vm)
        this.vm = vm
        val container = itemView as? ViewGroup
        val lifeStoryViews =
            arrayListOf(container?.findViewById<StoryCardView>(R.id.life_stories_one),
                container?.findViewById(R.id.life_stories_two),
                container?.findViewById(R.id.life_stories_three),
                container?.findViewById(R.id.life_stories_four),
                container?.findViewById(R.id.life_stories_five)
            )
        // Items past the fifth are dropped, because getOrNull returns null for any index above 4.
        for ((index, item) in vm.lifeStoryItems.withIndex()) {
            lifeStoryViews.getOrNull(index)?.bind(item, imageProvider)
        }
        // For example, with 3 items the loop runs for indices 3 and 4 and hides cards four and
        // five.
        if (vm.lifeStoryItems.size < 5) {
            for (index in vm.lifeStoryItems.size until 5) {
                lifeStoryViews.getOrNull(index)?.visibility = View.GONE
            }
        }
    }


}
