/*
 * Binds a story card model into a card whose child views come from subclasses as nullable abstract
 * properties, so a subclass may leave out any view and that step is skipped. onViewCreated wires
 * one debounced click on the whole card that opens the story. bind fills the image, texts, badges
 * and video-duration title, then finishes with applyTheme. Badges are rebuilt on each bind inside
 * the flexbox, ahead of the title view when the title sits in the same container. Scrolling and
 * recycling both stop badge animations.
 */
package app.ui.items

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.view.isVisible
import app.ads.ImageLoader
import app.feed.decor.BaseViewHolder
import app.feed.decor.ScrollListener
import app.news.tags.BadgeView
import app.news.tags.TagCategory
import com.google.android.flexbox.FlexboxLayout
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.BadgeStyle
import ui.view.hasContent
import ui.view.setDefaultDebounceClickListener
import ui.view.setMargins
import ui.view.applyTextDefaults
import ui.view.showWithAnimation

abstract class BaseStoryCardHolder<T : StoryItemVmi>(
    val imageProvider: ImageLoader,
    parent: ViewGroup,
    @LayoutRes layout: Int,
    attachToParent: Boolean = false
) : BaseViewHolder<ViewGroup, T>(parent, layout, attachToParent), ScrollListener {

    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        with(view) {
            isClickable = true
            isFocusable = true
            // The model is read when the click happens, so this single listener serves whatever is
            // bound later; before any bind a click does nothing.
            setDefaultDebounceClickListener {
                vm?.let { viewModel ->
                    with(viewModel) {
                        // A null story id is passed as an empty string.
                        videoInfo?.openStory(storyId2.orEmpty(), isVideoLead2, additional)
                    }
                }
            }
        }
    }

    @CallSuper
    override fun bind(vm: T) {
        super.bind(vm)
        val imageUrl = getImageUrl(vm)
        val theme = vm.theme3
        // The icon shows only when there is an image and the item is a video lead; with no URL
        // both views hide and no load starts.
        imageView?.showWithAnimation(imageUrl != null)
        iconView?.showWithAnimation(imageUrl != null && vm.isVideoLead2)

        imageUrl?.let {
            imageView?.apply {
                clipToOutline = true
                imageProvider.displayImage(it, this, placeholder = R.drawable.outline_story_image_opaque)
            }
        }

        // The headline is read from content directly, while the summary uses vm.summary. Both are
        // parsed as legacy HTML, and null becomes an empty string.
        headlineView?.setTextOrEmpty(HtmlCompat.fromHtml(vm.content.headline ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
        summaryView?.setTextOrEmpty(HtmlCompat.fromHtml(vm.summary ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
        metaView?.setTextOrEmpty(vm.metaText)

        badgeLayout?.let { container ->
            val titleIndex = when (titleView) {
                null -> -1
                else -> container.indexOfChild(titleView!!)
            }
            // Clears the previous bind's badges. If the title is child n, the first n children are
            // removed, e.g. title at index 3 after three old badges leaves the title at index 0.
            // Otherwise every child is removed. This works because badges are always inserted
            // before the title.
            if (titleIndex >= 0) {
                repeat(titleIndex) { container.removeViewAt(0) }
            } else {
                container.removeAllViews()
            }

            // Badges with null or blank text are dropped, and the container hides when none
            // remain.
            val badges = vm.content.badges.orEmpty()
                .filter { !it.text.isNullOrBlank() }

            container.isVisible = badges.isNotEmpty()
            var previousStyle: BadgeStyle? = null
            var previousView: View? = null
            badges.forEachIndexed { index, badge ->
                val badgeView = BadgeView(container.context)
                // The style comes from setBadgeData. Under the RE_NEWS theme, a badge with no
                // light badge colour is bound as a copy using "#FCFCFC" for both light text and
                // light badge colour.
                val badgeStyle = if (vm.theme3 == TagCategory.RE_NEWS) {
                    if (badge.lightBadgeColour.isNullOrBlank()) {
                        badgeView.setBadgeData(
                            badge.copy(
                                lightTextColour = "#FCFCFC",
                                lightBadgeColour = "#FCFCFC"
                            ), imageProvider
                        )
                    } else {
                        badgeView.setBadgeData(badge, imageProvider)
                    }
                } else {
                    badgeView.setBadgeData(badge, imageProvider)
                }
                // Spacing and dividers depend on the style of the badge before this one
                if (previousStyle != null) {
                    if (badgeStyle == BadgeStyle.TEXT) {
                        if (previousStyle == BadgeStyle.TEXT || previousStyle == BadgeStyle.PULSING) {
                            badgeView.findViewById<View>(R.id.badge_startDivider)?.visibility = View.VISIBLE
                        }
                    } else if (previousStyle != BadgeStyle.TEXT) {
                        previousView?.findViewById<ConstraintLayout>(R.id.badge_container)
                            ?.setMargins(topMargin = container.resources.getDimensionPixelSize(R.dimen.padding_8))
                    }
                } else if (badgeStyle == BadgeStyle.TEXT) {
                    badgeView.findViewById<AppCompatImageView>(R.id.badge_leftIcon)?.let {
                        if (!it.isVisible) {
                            badgeView.findViewById<AppCompatTextView>(R.id.badge_title)?.let { badgeTitle ->
                                badgeTitle.setMargins(horizontal = 0, vertical = 0)
                            }
                        }
                    }
                }
                // Inserting at the badge's own index keeps the badges in order and in front of the
                // title.
                container.addView(badgeView, index)
                previousStyle = badgeStyle
                previousView = badgeView
            }
        }

        titleView?.let { titleView ->
            titleView.text = vm.videoDurationText
            val videoDurationPresent = vm.videoDurationText.hasContent()
            // The accessibility description is set only when a duration exists; with no duration
            // the title is hidden.
            if (videoDurationPresent) {
                titleView.contentDescription =
                    titleView.resources.getString(R.string.acc_contains_video, vm.videoDurationText)
            }
            titleView.isVisible = videoDurationPresent
        }

        applyTheme(theme)
    }

    /**
     * Stops animations on BadgeView children only. Any exception is swallowed so scrolling is
     * never interrupted.
     */
    override fun onScrolled() {
        try {
            badgeLayout?.let { layout ->
                (0 until layout.childCount).forEach { index ->
                    (layout.getChildAt(index) as? BadgeView)?.clearAnimation()
                }
            }
        } catch (e: Exception) {
            // Ignored
        }
    }

    /**
     * Repeats the scroll cleanup for a recycled holder.
     */
    override fun onRecycled() {
        try {
            badgeLayout?.let { layout ->
                (0 until layout.childCount).forEach { index ->
                    (layout.getChildAt(index) as? BadgeView)?.clearAnimation()
                }
            }
        } catch (e: Exception) {
            // Ignored
        }
    }

    /**
     * Returning null hides the image and the video icon and skips loading.
     */
    abstract fun getImageUrl(item: T): String?

    open fun applyTheme(theme: TagCategory?) {
        // RE_NEWS gives a purple card, an image background and a visible decorative image. Any
        // other theme, null included, clears the card background and hides the decorative image.
        when (theme) {
            TagCategory.RE_NEWS -> {
                (view as? ViewGroup)?.apply {
                    setBackgroundColor(ContextCompat.getColor(context, R.color.re_news_purple))
                }
                imageView?.apply {
                    setBackgroundResource(R.drawable.outline_story_image_opaque)
                }
                reImageView?.apply {
                    setImageResource(R.drawable.bg_re_story)
                    isVisible = true
                }
            }
            else -> {
                (view as? ViewGroup)?.apply {
                    setBackgroundResource(0)
                }
                reImageView?.apply {
                    isVisible = false
                }
            }
        }
    }

    /**
     * All views are nullable, so each bind step runs only for the views a subclass provides.
     */
    abstract val imageView: AppCompatImageView?
    abstract val reImageView: AppCompatImageView?
    abstract val iconView: AppCompatImageView?
    abstract val headlineView: AppCompatTextView?
    abstract val summaryView: AppCompatTextView?
    abstract val metaView: AppCompatTextView?
    abstract val titleView: AppCompatTextView?
    abstract val badgeLayout: FlexboxLayout?

    fun TextView.setTextOrEmpty(input: CharSequence?): TextView = apply {
        // Null becomes empty text, and text defaults are reapplied after every set.
        text = input ?: ""
        applyTextDefaults()
    }
}
