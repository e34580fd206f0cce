/*
 * Shows a group of story items as two lists: the leading stories in a hero grid and the rest in a
 * second recycler. bind recreates both layout managers from the current column resources, then
 * bindStories splits the story items and hands each part to its adapter. Orientation changes rerun
 * bindStories, so a new column count moves stories between the two lists. The recyclers are cached
 * in fields from onViewCreated onward, and bind expects both to exist, since it dereferences them
 * with !!.
 */
package app.ui.items

import android.annotation.SuppressLint
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ads.ImageLoader
import app.feed.decor.BaseViewHolder
import app.feed.decor.DarkThemeAware
import app.feed.diff.ListUpdater
import app.news.tags.TagCategory
import nz.co.obretor.news.R

class StoryItemsHeroGroupViewHolder(
    private val imageProvider: ImageLoader,
    parent: ViewGroup,
) : BaseViewHolder<ViewGroup, HeroStoriesGroupVmi>(parent, R.layout.component_hero_stories),
    DarkThemeAware, ListUpdater<HeroStoriesGroupVmi> {

    private var heroRecycler: RecyclerView? = null
    private var moreRecycler: RecyclerView? = null

    @SuppressLint("NotifyDataSetChanged")
    private fun bindStories() {
        // Looks the recycler up again, falls back to the cached one, and returns early if neither
        // exists.
        heroRecycler = view?.findViewById<RecyclerView>(R.id.top_stories_hero_stories) ?: heroRecycler ?: return
        moreRecycler = view?.findViewById<RecyclerView>(R.id.top_stories_more_stories) ?: moreRecycler ?: return
        view?.let { viewGroup ->
            val items = vm?.items ?: return
            // Items of other types are dropped; an empty result hides both lists and returns
            // before the notify calls below.
            val storyItems = items.filterIsInstance<StoryItemVmi>()
            if (storyItems.isEmpty()) {
                heroRecycler?.isVisible = false
                moreRecycler?.isVisible = false
                return
            }

            val heroColumns = viewGroup.resources.getInteger(R.integer.top_stories_hero_columns)
            // With 5 stories and a hero column count of 2, the hero grid gets stories 0 and 1 and
            // the second list gets stories 2 to 4; with only 2 stories the second list is hidden.
            val heroStories = storyItems.take(heroColumns)
            // Adapters are created once and reused; later calls only swap their items.
            if (heroRecycler?.adapter == null) {
                heroRecycler?.adapter = TopStoriesHeroDelegate(imageProvider)
            }
            (heroRecycler!!.adapter!! as? TopStoriesHeroDelegate)?.setItems(heroStories)
            heroRecycler?.isVisible = true

            if (storyItems.size > heroColumns) {
                val moreStories = storyItems.subList(heroColumns, storyItems.size)
                if (moreStories.isEmpty()) {
                    moreRecycler?.isVisible = false
                } else {
                    if (moreRecycler?.adapter == null) {
                        moreRecycler?.adapter = TopStoriesAdapter(imageProvider)
                    }
                    (moreRecycler!!.adapter!! as? TopStoriesAdapter)?.setItems(moreStories)
                    moreRecycler?.isVisible = true
                }
            } else {
                moreRecycler?.isVisible = false
            }
        }
        // Full refresh, since the item lists were replaced wholesale; skipped when an early return
        // above fires.
        heroRecycler?.adapter?.notifyDataSetChanged()
        moreRecycler?.adapter?.notifyDataSetChanged()
    }

    override val isDark: Boolean get() = vm?.isDarkTheme ?: false

    override fun onOrientationChanged() {
        super.onOrientationChanged()
        bindStories()
    }

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        heroRecycler = view.findViewById<RecyclerView>(R.id.top_stories_hero_stories)?.apply {
            layoutManager = GridLayoutManager(
                context,
                context.resources.getInteger(R.integer.top_stories_hero_columns),
            )
        }

        moreRecycler = view.findViewById<RecyclerView>(R.id.top_stories_more_stories)?.apply {
            layoutManager = GridLayoutManager(
                context,
                context.resources.getInteger(R.integer.top_stories_next_columns),
            )
        }
    }

    override fun bind(vm: HeroStoriesGroupVmi) {
        super.bind(vm)

        this.vm = vm

        // Recreate the layout managers from the current column resources
        heroRecycler?.layoutManager = GridLayoutManager(
            /* context = */ heroRecycler!!.context,
            /* spanCount = */ heroRecycler!!.context.resources.getInteger(R.integer.top_stories_hero_columns),
        )
        // A column resource of 1 or less gives a plain vertical list instead of a grid.
        moreRecycler?.layoutManager = if (moreRecycler!!.context.resources.getInteger(R.integer.top_stories_next_columns) > 1) {
            GridLayoutManager(
                /* context = */ moreRecycler!!.context,
                /* spanCount = */ moreRecycler!!.context.resources.getInteger(R.integer.top_stories_next_columns),
            )
        } else {
            LinearLayoutManager(moreRecycler!!.context)
        }

        bindStories()

        val dividerView: View? = view?.findViewById(R.id.heroStory_bottomDivider)
        dividerView?.apply {
            // INVISIBLE rather than GONE keeps the divider's space, so the group's height does not
            // change with the flag.
            visibility = if (vm.showBottomDivider) View.VISIBLE else View.INVISIBLE
        }

        if (vm.style == TagCategory.RE_NEWS) {
            view?.setBackgroundColor(ContextCompat.getColor(view!!.context, R.color.re_news_purple))
        } else {
            // Resource id 0 clears the background, removing the purple of an earlier RE_NEWS bind
            // on a recycled holder.
            view?.setBackgroundResource(0)
        }
    }
}
