/*
 * Renders a top stories module: a heading with a coloured badge, an optional cover image, a hero
 * grid of the first stories and a second list of the rest. onViewCreated finds the views. bind
 * styles them through bindContent, rebuilds both layout managers from integer resources and then
 * calls refreshStories, which hands StoryItemVmi items to lazily created adapters. Image callbacks
 * check the bound vm by identity, so a holder that was rebound ignores late results.
 * onAttachedRefresh only reruns refreshStories.
 */
package app.ui.items

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Outline
import android.view.View
import android.view.ViewGroup
import android.view.ViewOutlineProvider
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.feed.decor.BaseViewHolder
import app.feed.decor.DarkThemeAware
import ui.view.isNotNullOrBlank
import ui.view.setHeight
import ui.view.applyTextDefaults as setTextPadding
import app.ads.ImageLoader
import app.feed.diff.ListUpdater
import nz.co.obretor.news.R
import app.news.tags.TagCategory

class TopStoriesViewHolder(
    private val imageProvider: ImageLoader,
    parent: ViewGroup
) :
    BaseViewHolder<ViewGroup, CategoryTopStoriesVmi>(
        parent,
        R.layout.component_top_stories
    ),
    DarkThemeAware, ListUpdater<CategoryTopStoriesVmi> {

    /**
     * These are filled in onViewCreated, and refreshStories looks some of them up again from
     * itemView. Every use goes through a safe call, so a missing view is skipped rather than
     * failing.
     */
    private var heroStoriesList: RecyclerView? = null
    private var moreStoriesList: RecyclerView? = null
    private var rightCoverImage: AppCompatImageView? = null
    private var fullscreenCoverImage: AppCompatImageView? = null
    private var gradientOverlay: View? = null
    private var headingView: AppCompatTextView? = null
    private var colorLabel: View? = null
    private var backgroundView: View? = null
    private var headerSpacing: View? = null

    override fun bind(vm: CategoryTopStoriesVmi) {
        super.bind(vm)

        bindContent(vm)

        // The layout managers are replaced on every bind so the current column resources apply.
        // For the second list, a count of 1 or less gives a vertical linear list. For example, 3
        // gives a three-column grid. This overrides the grid that onViewCreated always sets.
        heroStoriesList?.let {
            it.layoutManager = GridLayoutManager(it.context, it.context.resources.getInteger(R.integer.top_stories_hero_columns))
        }
        moreStoriesList?.let {
            it.layoutManager = if (it.context.resources.getInteger(R.integer.top_stories_next_columns) > 1) {
                GridLayoutManager(it.context, it.context.resources.getInteger(R.integer.top_stories_next_columns))
            } else {
                LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            }
        }
        refreshStories()
    }

    /**
     * Returns true only when a vm is bound and its isDarkTheme is true.
     */
    fun hasVisibleContent(): Boolean {
        return vm?.isDarkTheme == true
    }

    fun onAttachedRefresh() {
        refreshStories()
    }

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        backgroundView = view.findViewById(R.id.top_stories_background)
        rightCoverImage = view.findViewById(R.id.top_stories_right_cover)
        fullscreenCoverImage = view.findViewById(R.id.top_stories_fullscreen_cover)
        gradientOverlay = view.findViewById(R.id.top_stories_gradient_overlay)
        headingView = view.findViewById(R.id.top_stories_heading)
        headerSpacing = view.findViewById(R.id.top_stories_header_spacing)

        heroStoriesList = view.findViewById<RecyclerView>(R.id.top_stories_hero_stories)?.apply {
            layoutManager = GridLayoutManager(context, context.resources.getInteger(R.integer.top_stories_hero_columns))
        }
        moreStoriesList = view.findViewById<RecyclerView>(R.id.top_stories_more_stories)?.apply {
            layoutManager = GridLayoutManager(context, context.resources.getInteger(R.integer.top_stories_next_columns))
        }

        colorLabel = view.findViewById<View>(R.id.top_stories_color_label)?.apply {
            // The rectangle starts at -cornerRadius, so the rounded left corners fall outside the
            // view and are clipped away. With a radius of 8px, the rect spans -8 to the view's
            // width, leaving only the right corners rounded.
            outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View?, outline: Outline?) {
                    val cornerRadius = context.resources.getDimensionPixelSize(R.dimen.cornerRadiusBadge)
                    outline?.setRoundRect(-cornerRadius, 0, view!!.width, view.height, cornerRadius.toFloat())
                }
            }
            clipToOutline = true
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun refreshStories() {
        // Views are looked up again from the current item view, falling back to the ones already found
        heroStoriesList = itemView?.findViewById<RecyclerView>(R.id.top_stories_hero_stories) ?: heroStoriesList ?: return
        moreStoriesList = itemView?.findViewById<RecyclerView>(R.id.top_stories_more_stories) ?: moreStoriesList ?: return
        backgroundView = itemView?.findViewById<View>(R.id.top_stories_background)
        rightCoverImage = itemView?.findViewById<AppCompatImageView>(R.id.top_stories_right_cover)
        fullscreenCoverImage = itemView?.findViewById<AppCompatImageView>(R.id.top_stories_fullscreen_cover)

        itemView?.apply {
            // Items that are not StoryItemVmi are dropped. A null vm or item list ends the refresh
            // without notifying the adapters. With no stories, both lists are hidden, the covers
            // and background shrink to the spacer height, and the method returns early.
            val stories = vm?.items?.filterIsInstance<StoryItemVmi>() ?: return
            if (stories.isEmpty()) {
                heroStoriesList?.visibility = View.GONE
                moreStoriesList?.visibility = View.GONE
                rightCoverImage?.setHeight(resources.getDimensionPixelSize(R.dimen.top_stories_top_spacer))
                fullscreenCoverImage?.setHeight(resources.getDimensionPixelSize(R.dimen.top_stories_top_spacer))
                backgroundView?.setHeight(resources.getDimensionPixelSize(R.dimen.top_stories_top_spacer))
                return
            }

            // A blank title also collapses the cover area to the spacer height instead of the full
            // cover height.
            if (vm?.title.isNullOrBlank()) {
                rightCoverImage?.setHeight(resources.getDimensionPixelSize(R.dimen.top_stories_top_spacer))
                fullscreenCoverImage?.setHeight(resources.getDimensionPixelSize(R.dimen.top_stories_top_spacer))
                backgroundView?.setHeight(resources.getDimensionPixelSize(R.dimen.top_stories_top_spacer))
            } else {
                rightCoverImage?.setHeight(resources.getDimensionPixelSize(R.dimen.top_stories_cover_height))
                fullscreenCoverImage?.setHeight(resources.getDimensionPixelSize(R.dimen.top_stories_cover_height))
                backgroundView?.setHeight(resources.getDimensionPixelSize(R.dimen.top_stories_cover_height))
            }

            val heroColumns = resources.getInteger(R.integer.top_stories_hero_columns)
            run {
                // The hero list takes the first heroColumns stories. With 5 stories and 2 columns,
                // the hero list gets stories 0 and 1 and the second list gets 2 to 4. With 2
                // stories, both go to the hero list and the second list is hidden. Each adapter is
                // created once per RecyclerView and then reused. The safe cast means an adapter of
                // another type would silently skip setItems.
                val heroStories = stories.take(heroColumns)
                if (heroStoriesList?.adapter == null) {
                    heroStoriesList?.adapter = TopStoriesHeroDelegate(imageProvider)
                }
                (heroStoriesList!!.adapter!! as? TopStoriesHeroDelegate)?.setItems(heroStories)
                heroStoriesList?.visibility = View.VISIBLE
            }

            run {
                if (stories.size > heroColumns) {
                    val moreStories = stories.subList(heroColumns, stories.size)
                    if (moreStories.isEmpty()) {
                        moreStoriesList?.visibility = View.GONE
                    } else {
                        if (moreStoriesList?.adapter == null) {
                            moreStoriesList?.adapter = TopStoriesAdapter(imageProvider)
                        }
                        (moreStoriesList!!.adapter!! as? TopStoriesAdapter)?.setItems(moreStories)
                        moreStoriesList?.visibility = View.VISIBLE
                    }
                } else {
                    moreStoriesList?.visibility = View.GONE
                }
            }
        }
        // Both adapters are fully redrawn after their items are replaced. This is reached only
        // when at least one story exists.
        heroStoriesList?.adapter?.notifyDataSetChanged()
        moreStoriesList?.adapter?.notifyDataSetChanged()
    }

    /**
     * Picks colours by customStyle. RE_NEWS gives a purple background with a teal badge.
     * REPORTER_NEWS gives noColor with a brandRed badge, and any other style gives brandBlack with
     * brandRed. headingTextColor is used only for the badge fallback, never for the heading view's
     * text.
     */
    fun bindContent(vm: CategoryTopStoriesVmi) {
        val starboardTagCategory = TagCategory.RE_NEWS

        var headingTextColor = R.color.brandRed
        val backgroundColor = when(vm.customStyle) {
            starboardTagCategory -> {
                headingTextColor = R.color.re_news_teal
                R.color.re_news_purple
            }
            TagCategory.REPORTER_NEWS -> R.color.noColor
            else -> R.color.brandBlack
        }

        backgroundView?.let {
            it.setBackgroundColor(ContextCompat.getColor(it.context, backgroundColor))
        }

        // A fullscreen image wins over a right-aligned one. The gradient is shown and the right
        // cover hidden at once, but the fullscreen view becomes visible only when the drawable
        // arrives. If loading fails while the same vm is still bound, every cover is hidden.
        if (vm.fullscreenImageUrl.isNotNullOrBlank()) {
            fullscreenCoverImage?.let {
                imageProvider.loadDrawable(vm.fullscreenImageUrl!!, placeholder = 0, fallback = 0, onFailure = {
                    if (this.vm === vm) hideCovers()
                }) { _, drawable ->
                    if (this.vm !== vm) return@loadDrawable
                    it.isVisible = true
                    it.setImageDrawable(drawable)
                    gradientOverlay?.isVisible = true
                    rightCoverImage?.isGone = true
                }
            }
            gradientOverlay?.isVisible = true
            rightCoverImage?.isGone = true
        } else if (vm.rightAlignedImageUrl.isNotNullOrBlank()) {
            // The right cover is shown before loading starts. The fullscreen cover and gradient
            // are hidden only in the success callback, so any left from a previous bind stay until
            // then.
            rightCoverImage?.let {
                it.visibility = View.VISIBLE
                imageProvider.loadDrawable(vm.rightAlignedImageUrl!!, placeholder = 0, fallback = 0, onFailure = {
                    if (this.vm === vm) hideCovers()
                }) { _, drawable ->
                    if (this.vm !== vm) return@loadDrawable
                    it.isVisible = true
                    it.setImageDrawable(drawable)
                    fullscreenCoverImage?.isGone = true
                    gradientOverlay?.isGone = true
                }
            }
        } else {
            hideCovers()
        }

        headingView?.let { bindHeading(it, vm.title) }

        // When a title exists, the badge is shown and coloured from badgeColour, except for
        // RE_NEWS. An unparsable string such as "not-a-color" makes Color.parseColor throw; the
        // catch then falls back to headingTextColor. The header spacing follows the badge's
        // visibility.
        if (vm.title.isNotNullOrBlank()) {
            colorLabel?.let { label ->
                label.visibility = View.VISIBLE
                if (vm.customStyle != starboardTagCategory && vm.badgeColour.isNotNullOrBlank()) {
                    try {
                        label.setBackgroundColor(Color.parseColor(vm.badgeColour!!))
                    } catch (ignored: Exception) {
                        applyLabelColor(label, headingTextColor)
                    }
                } else {
                    applyLabelColor(label, headingTextColor)
                }
            }
            headerSpacing?.visibility = View.VISIBLE
        } else {
            colorLabel?.visibility = View.GONE
            headerSpacing?.visibility = View.GONE
        }
    }

    /**
     * A null title becomes an empty string, so a recycled view does not keep the old heading. The
     * imported text defaults are then applied.
     */
    private fun bindHeading(view: TextView, text: CharSequence?): TextView {
        return view.apply {
            this.text = text ?: ""
            setTextPadding()
        }
    }

    /**
     * Used when neither image URL is set and when a load fails for the vm that is still bound.
     */
    private fun hideCovers() {
        rightCoverImage?.isGone = true
        fullscreenCoverImage?.isGone = true
        gradientOverlay?.isGone = true
    }

    /**
     * Resolves a colour resource against the view's context before setting it as the background.
     */
    private fun applyLabelColor(view: View, @ColorRes color: Int) {
        view.setBackgroundColor(ContextCompat.getColor(view.context, color))
    }
}
