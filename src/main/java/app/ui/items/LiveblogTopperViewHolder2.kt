/*
 * Drives the header ("topper") of a live blog item in a scrolling list. onViewCreated looks up
 * every child view once. bind then fills the live badge, up to three meta labels, the logo, the
 * heading and the category badges, and applies theme colours through applyStyle. While the list
 * scrolls, onScrolled measures how far the item has moved above its parent's top and passes that
 * distance to applyParallax, which fades and shifts groups of views by fractions of it. bind
 * clears the cached fade distances and applyParallax fills them again, and the pulse animation
 * started in bind is cancelled and released in onRecycled or onDetach.
 */
package app.ui.items

import android.graphics.Color
import android.text.SpannableString
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.airbnb.lottie.LottieAnimationView
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.common.util.DeviceProperties
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.feed.decor.BaseViewHolder
import app.feed.decor.ParallaxListener
import app.feed.decor.ScrollListener
import app.news.tags.BadgeView
import app.news.tags.ColorPaddingSpan
import app.news.tags.TagCategory
import app.ui.util.linkifyHtml
import app.links.TextLinkSupport
import ui.view.dimenPx
import ui.view.isNotNullOrBlank
import ui.view.setDefaultDebounceClickListener
import ui.view.setMargins
import ui.view.showWithAnimation
import ui.view.updateVisibility
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.BadgeStyle
import kotlin.math.max

/**
 * Base holder for topper layouts; subclasses supply the layout resource and the concrete
 * LiveblogTopper type. Every view field is nullable because a layout may lack any of the ids, and
 * each use goes through a null-safe call.
 */
abstract class LiveblogTopperViewHolder2<T : LiveblogTopper> protected constructor(
    protected val imageProvider: ImageLoader,
    protected val timeProvider: RelativeTimeFormatter,
    parent: ViewGroup,
    @LayoutRes layoutRes: Int,
) : BaseViewHolder<ViewGroup, T>(parent, layoutRes),
    ParallaxListener,
    ScrollListener {

    /**
     * Fade distances in pixels used by applyParallax; null means "not measured since the last
     * reset", so the next parallax pass measures them from the current layout.
     */
    private var topOffset: Int? = null
    private var headingOffset: Int? = null
    private var metaOffset: Int? = null

    var backgroundView: View? = null
    var backgroundAccentView: View? = null
    var categoryBadges: FlexboxLayout? = null
    var categoryColorLabel: View? = null
    var topLogo: AppCompatImageView? = null
    var heading: AppCompatTextView? = null
    var metaWrapper: View? = null
    var topMeta1: AppCompatTextView? = null
    var topMeta2: AppCompatTextView? = null
    var topMeta3: AppCompatTextView? = null
    /**
     * Read-only access to the view stored in _backgroundImage; bind hides it on every bind.
     */
    val backgroundImage: AppCompatImageView?
        get() = _backgroundImage
    var _backgroundImage: AppCompatImageView? = null
    /**
     * onViewCreated does not assign this view, so it stays null unless assigned elsewhere;
     * applyStyle sets its drawable and visibility.
     */
    var reBackgroundImage: AppCompatImageView? = null
    val image: AppCompatImageView?
        get() = _image
    var _image: AppCompatImageView? = null
    val imageMetadata: AppCompatTextView?
        get() = _imageMetadata
    var _imageMetadata: AppCompatTextView? = null
    val videoLength: AppCompatTextView?
        get() = _videoLength
    var _videoLength: AppCompatTextView? = null
    val videoPlayIcon: AppCompatImageView?
        get() = _videoPlayIcon
    var _videoPlayIcon: AppCompatImageView? = null
    var liveIndicator: AppCompatTextView? = null
    var livePulseAnimation: LottieAnimationView? = null
    var videoSpacing: View? = null

    /**
     * Each lookup returns null when the layout lacks that id, which is why the fields are
     * nullable.
     */
    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        backgroundView = view.findViewById(R.id.topper_background)
        backgroundAccentView = view.findViewById(R.id.topper_backgroundAccent)
        categoryBadges = view.findViewById(R.id.topper_categoryBadges)
        categoryColorLabel = view.findViewById(R.id.topper_categoryColorLabel)
        topLogo = view.findViewById(R.id.topper_topLogo)
        heading = view.findViewById(R.id.topper_heading)
        metaWrapper = view.findViewById(R.id.topper_metaWrapper)
        topMeta1 = view.findViewById(R.id.topper_topMeta1)
        topMeta2 = view.findViewById(R.id.topper_topMeta2)
        topMeta3 = view.findViewById(R.id.topper_topMeta3)
        _imageMetadata = view.findViewById(R.id.topper_imageMetadata)
        _backgroundImage = view.findViewById(R.id.topper_background_image)
        _image = view.findViewById(R.id.topper_image)
        _videoLength = view.findViewById(R.id.topper_videoLength)
        _videoPlayIcon = view.findViewById(R.id.topper_videoPlayIcon)
        liveIndicator = view.findViewById(R.id.topper_live_indicator)
        livePulseAnimation = view.findViewById(R.id.topper_live_pulseAnimation)
        videoSpacing = view.findViewById(R.id.topper_videoSpacing)
    }

    /**
     * Clears the cached distances so the next applyParallax call measures them again from the
     * freshly bound views.
     */
    protected open fun resetOffsets() {
        topOffset = null
        headingOffset = null
        metaOffset = null
    }

    /**
     * Order matters: offsets are reset before content changes, and applyStyle runs after the
     * heading text is set because the RE theme wraps the current heading text in a span. The first
     * badge's colour is applied after applyStyle, so it wins over the theme's accent.
     */
    @CallSuper
    override fun bind(vm: T) {
        super.bind(vm)
        resetOffsets()
        _backgroundImage?.isVisible = false
        val liveIndicatorText = vm.content.liveBlogBadge?.text
        if (!liveIndicatorText.isNullOrBlank()) {
            liveIndicator?.text = liveIndicatorText
            liveIndicator?.isVisible = true
            livePulseAnimation?.isVisible = true
            // Starts playback only when it is not already running, so a rebind does not restart
            // the pulse mid-cycle.
            if (livePulseAnimation?.isAnimating == false) {
                livePulseAnimation?.playAnimation()
            }
        } else {
            liveIndicator?.isVisible = false
            livePulseAnimation?.isVisible = false
        }

        val metaLabels = listOf(topMeta1, topMeta2, topMeta3)
        val theme = vm.theme2
        // Positions in topMetaContent that get click listeners; -1 means no such entry. Example:
        // no reporter, sourceAlt "X" and an update time give ["X", "Last updated …"], with
        // sourceAltIndex 0 and reporterIndex -1.
        var reporterIndex = -1
        var sourceAltIndex = -1

        val topMetaContent = mutableListOf<String>()
        vm.content.attribution?.reporter?.let {
            topMetaContent.add(it)
            reporterIndex = topMetaContent.lastIndex
        }
        if (vm.content.attribution?.sourceAlt?.isNotNullOrBlank() == true) {
            sourceAltIndex = topMetaContent.size
            // The non-null assertions rely on the check in the condition above.
            topMetaContent.add(vm.content.attribution!!.sourceAlt!!)
        }
        if (vm.content.attribution?.updatedTime != null) {
            // The relative time text comes from timeProvider and is appended last, after the
            // reporter and sourceAlt entries.
            val timeLabel = "Last updated ${timeProvider.formatRelativeTime(vm.content.attribution!!.updatedTime)}"
            topMetaContent.add(timeLabel)
        }

        // At most three entries are built, matching the three labels. A label that is missing in
        // the layout is skipped. Labels are cleared first, so a recycled label keeps no earlier
        // text or click listener.
        metaLabels.forEach {
            it?.setTextOrEmpty(null)
            it?.setOnClickListener(null)
            it?.isClickable = false
        }
        // Indexes match metaLabels because topMetaContent holds at most three entries. A label at
        // any other index gets text but no listener.
        topMetaContent.forEachIndexed { index, text ->
            metaLabels[index]?.apply {
                setTextOrEmpty(text)
                if (index == sourceAltIndex) setDefaultDebounceClickListener {
                    vm.content.attribution?.sourceUrl?.let { vm.clickHandler?.invoke(it) }
                } else if (index == reporterIndex) setDefaultDebounceClickListener {
                    vm.content.attribution?.reporterId?.let {
                        vm.reporterListener?.openReporter(it, text, null)
                    }
                }
            }
        }

        // The title value is used as the logo image URL, so the logo is shown only when a title
        // exists.
        topLogo?.showWithAnimation(vm.title != null)
        // Both load callbacks compare the holder's current vm with the one captured here by
        // identity, so a slow load that finishes after the holder was rebound to another item
        // leaves the logo alone.
        vm.title?.also { title ->
            topLogo?.also { logo ->
                imageProvider.loadDrawable(
                    url = title,
                    onFailure = {
                        if (this.vm === vm) logo.isGone = true
                    },
                    onSuccess = { _, image ->
                        if (this.vm === vm) {
                            logo.setImageDrawable(image)
                            logo.isVisible = true
                        }
                    },
                )
                logo.setDefaultDebounceClickListener {
                    vm.content.attribution?.sourceUrl?.let { vm.clickHandler?.invoke(it) }
                }
            }
        }

        // Links inside the headline are routed to clickHandler. The movement method below is what
        // lets taps on those spans reach the links.
        heading?.setTextOrEmpty(vm.headline2?.linkifyHtml { vm.clickHandler?.invoke(it) })
        heading?.movementMethod = TextLinkSupport.get()

        applyStyle(theme)

        categoryBadges?.apply {
            // Badges with blank text are dropped before any view is built.
            val badges = vm.content.badges.orEmpty().filterNot { it.text.isNullOrBlank() }

            val refactoredBadges = badges.map { badge ->
                if (badge.badgeStyle == BadgeStyle.TEXT) {
                    // TEXT badges swap roles: the badge's own colours become its text colours
                    // (with a fixed fallback hex when absent), and the background becomes one
                    // fixed hex for both themes. Example: lightBadgeColour "#123456" becomes
                    // lightTextColour "#123456".
                    badge.copy(
                        darkBadgeColour = "#EEEEEE",
                        lightBadgeColour = "#EEEEEE",
                        lightTextColour = badge.lightBadgeColour ?: "#D01818",
                        darkTextColour = badge.darkBadgeColour ?: "#D01818",
                    )
                } else {
                    badge
                }
            }

            // Invisible rather than gone, so the row keeps its space and the layout height does
            // not jump when there are no badges.
            isInvisible = refactoredBadges.isEmpty()
            removeAllViews()

            // Style and view of the previous badge, carried between iterations to decide dividers
            // and margins; both are null while the first badge is processed.
            var currentBadgeStyle: BadgeStyle? = null
            var currentTextBadgeView: BadgeView? = null

            refactoredBadges.forEachIndexed { index, badge ->
                val badgeView = BadgeView(context)
                // setBadgeData fills the view and returns the style it applied, which drives the
                // divider and margin rules below.
                val badgeStyle: BadgeStyle? = badgeView.setBadgeData(badge = badge, imageProvider = imageProvider)

                // This if statement is dealing with the 2nd or ongoing badge
                currentBadgeStyle?.also { previousStyle ->
                    // we're adding a text style after a text style
                    if (badgeStyle == BadgeStyle.TEXT) {
                        // A start divider separates a TEXT badge from a preceding TEXT or PULSING
                        // badge.
                        if (previousStyle == BadgeStyle.TEXT || previousStyle == BadgeStyle.PULSING) {
                            badgeView.findViewById<View>(R.id.badge_startDivider)?.isVisible = true
                        }
                    }
                    // we've hit an associated badge type
                    else if (previousStyle != BadgeStyle.TEXT) {
                        // adjust the previous badge's container for the following badge
                        currentTextBadgeView?.findViewById<ConstraintLayout>(R.id.badge_container)
                            ?.setMargins(end = resources.getDimensionPixelSize(R.dimen.padding_8))
                    }
                }
                // this if statement is dealing with only the 1st component
                if (currentBadgeStyle == null) {
                    // For a first TEXT badge whose left icon is hidden, the title's start margin
                    // is removed so the text lines up with the row's start.
                    if (badgeStyle == BadgeStyle.TEXT) {
                        val iconBadge = badgeView.findViewById<ImageView>(R.id.badge_leftIcon)
                        if (iconBadge != null && !iconBadge.isVisible) {
                            badgeView.findViewById<TextView>(R.id.badge_title)?.setMargins(start = 0)
                        }
                    }
                }

                // adds the already set up view with the margins and colors
                addView(badgeView)

                // Only the first badge opens the section, and only when sectionId is non-empty;
                // the same badge supplies the category label colour.
                if (index == 0) {
                    badgeView.setDefaultDebounceClickListener {
                        vm.content.sectionId?.also { sectionId ->
                            if (sectionId.isNotEmpty()) {
                                vm.sectionListener?.openSection(sectionId, vm.content.title, null, null)
                            }
                        }
                    }
                    // RE stories keep the colour set in applyStyle
                    if (theme != TagCategory.RE_NEWS) {
                        // Picks the colour for the current theme; Color.parseColor throws on a
                        // malformed string, and the catch then leaves the colour set by applyStyle
                        // in place.
                        val color = if (vm.isDarkTheme) badge.darkBadgeColour else badge.lightBadgeColour
                        if (color != null) {
                            try {
                                val parsedColor = Color.parseColor(color)
                                categoryColorLabel?.setBackgroundColor(parsedColor)
                            } catch (e: Exception) {
                                // invalid colour strings are ignored
                            }
                        }
                    }
                    // this if statement is for the 2nd (or ongoing) badge
                } else if (badge.linkUrl.isNotNullOrBlank()) {
                    badgeView.setDefaultDebounceClickListener {
                        vm.clickHandler?.invoke(badge.linkUrl!!)
                    }
                }
                // remember this badge for the next iteration
                currentBadgeStyle = badgeStyle
                currentTextBadgeView = badgeView
            }
            // Resets again because rebuilding the badges can change categoryBadges.bottom, which
            // the top fade distance is derived from.
            resetOffsets()
        }
    }

    /**
     * Applies the accent and background colours for the given theme.
     */
    protected open fun applyStyle(theme: TagCategory?) {
        // These hold colour resource ids, not colour values; they are resolved at the end of the
        // method.
        val accentColor: Int
        val backgroundColor: Int

        if (theme == TagCategory.RE_NEWS) {
            backgroundAccentView?.also {
                it.setBackgroundColor(ContextCompat.getColor(it.context, R.color.re_news_teal))
                // On tablets the teal accent view is shown and the RE background image hidden; on
                // other devices the reverse.
                it.isVisible = DeviceProperties.isTablet(it.resources)
            }
            reBackgroundImage?.also {
                it.setImageResource(R.drawable.bg_re_story)
                it.isGone = DeviceProperties.isTablet(it.resources)
            }
            heading?.apply {
                setLineSpacing(0f, 1.15f)
                setTextColor(ContextCompat.getColor(context, R.color.brandWhite))
                // Spans the whole current heading text, so it only styles text set before this
                // call; text set afterwards loses the span.
                val newText = SpannableString(text)
                newText.setSpan(
                    ColorPaddingSpan(
                        ContextCompat.getColor(context, R.color.brandBlack),
                        context.dimenPx(R.dimen.padding_2)
                    ),
                    0,
                    text.length,
                    0
                )
                text = newText
            }
            accentColor = R.color.re_news_teal
            backgroundColor = R.color.re_news_purple
        } else {
            backgroundAccentView?.isGone = true
            reBackgroundImage?.isGone = true
            accentColor = R.color.brandRed
            backgroundColor = R.color.brandBlack
        }

        // The non-null assertion sits inside a safe call on the same property, so it runs only
        // when the label exists.
        categoryColorLabel?.setBackgroundColor(
            ContextCompat.getColor(categoryColorLabel!!.context, accentColor)
        )
        backgroundView?.setBackgroundColor(
            ContextCompat.getColor(backgroundView!!.context, backgroundColor)
        )
    }

    /**
     * Skips work when the item sits at the top and the heading is already untranslated. itemScroll
     * is how far the item's top has moved above the parent: a top of -120 gives 120. Parallax runs
     * only while that distance is less than the meta wrapper's bottom, or the item height when
     * there is no wrapper.
     */
    override fun onScrolled(dx: Int, dy: Int) {
        if (itemView.top == 0 && heading?.translationY == 0f) return
        val bottom = metaWrapper?.bottom ?: itemView.height
        val itemScroll = -itemView.top
        if (bottom > itemScroll) applyParallax(itemScroll)
    }

    /**
     * Stops the pulse and drops the reference when the holder is recycled.
     */
    override fun onRecycled() {
        if (livePulseAnimation?.isAnimating == true) {
            livePulseAnimation?.cancelAnimation()
        }
        livePulseAnimation = null
    }

    /**
     * Same teardown as onRecycled, for when the item is detached.
     */
    fun onDetach() {
        if (livePulseAnimation?.isAnimating == true) {
            livePulseAnimation?.cancelAnimation()
        }
        livePulseAnimation = null
    }

    /**
     * A null text becomes an empty string before updateVisibility runs.
     */
    protected fun TextView.setTextOrEmpty(text: CharSequence?) = apply {
        this.text = text ?: ""
        updateVisibility()
    }

    /**
     * Returns early when there is no heading. Each group moves down by a fraction of scroll and
     * fades linearly to zero at its fade distance.
     */
    protected open fun applyParallax(scroll: Int) {
        val resources = heading?.context?.resources ?: return

        /**
         * Category icon
         */
        // calculate the maximum animation distance
        val topValue = topOffset
            ?: ((categoryBadges?.bottom ?: resources.getDimensionPixelSize(R.dimen.padding_48)) * 2.0).toInt()
        // The top distance is twice the badge row's bottom, or twice the 48 padding dimension when
        // the row is absent, and is cached after the first pass. Example: bottom 60 gives 120;
        // scroll 30 gives opacity 0.75 and translation 21.
        topOffset = maxOf(topValue, topOffset ?: 0)
        // calculate fade amount
        // calculate distance to move
        val topDistance = scroll * 0.7f
        val topOpacity = if (scroll > topValue) {
            0f
        } else {
            1f - max(0f, scroll / topValue.toFloat())
        }

        categoryBadges?.alpha = topOpacity
        topLogo?.alpha = topOpacity
        categoryBadges?.translationY = topDistance
        topLogo?.translationY = topDistance
        categoryColorLabel?.translationY = topDistance

        /**
         * Heading
         */
        if (heading != null && heading!!.isVisible) {
            // animate up to the bottom of the heading
            val headingValue = headingOffset
                ?: heading?.bottom
                ?: resources.getDimensionPixelSize(R.dimen.topper_max_offset_for_parallax)
            // The heading fades over the distance to its own bottom. Example: bottom 200 and
            // scroll 50 give alpha 0.75 and translation 25.
            headingOffset = maxOf(headingValue, headingOffset ?: 0)
            // calculate fade amount
            // calculate distance to move
            val headingDistance = scroll * 0.5f
            val headingOpacity = if (scroll > headingValue) {
                0f
            } else {
                1f - max(0f, scroll / headingValue.toFloat())
            }

            heading?.alpha = headingOpacity
            heading?.translationY = headingDistance
        }

        /**
         * Meta Wrapper
         */
        if (metaWrapper != null && metaWrapper!!.isVisible) {
            // Recomputed from the current height on every call, as 1.5 times the height;
            // metaOffset only records the largest value seen. Example: height 40 gives 60, so
            // scroll 30 gives alpha 0.5 and translation 24.
            val metaValue = ((
                metaWrapper?.height
                    ?: resources.getDimensionPixelSize(R.dimen.padding_48)) * 1.5).toInt()
            metaOffset = maxOf(metaValue, metaOffset ?: 0)
            // calculate fade amount
            // calculate distance to move
            val metaDistance = scroll * 0.8f
            val metaOpacity = if (scroll > metaValue) {
                0f
            } else {
                1f - max(0f, scroll / metaValue.toFloat())
            }

            metaWrapper?.alpha = metaOpacity
            metaWrapper?.translationY = metaDistance
        }

        /**
         * Live Indicator
         */
        if (liveIndicator != null && liveIndicator!!.isVisible) {
            // The live indicator and its pulse use the same formula with the indicator's own
            // height, and they also write into metaOffset.
            val metaValue = ((
                liveIndicator?.height
                    ?: resources.getDimensionPixelSize(R.dimen.padding_48)) * 1.5).toInt()
            metaOffset = maxOf(metaValue, metaOffset ?: 0)
            // calculate fade amount
            // calculate distance to move
            val metaDistance = scroll * 0.8f
            val metaOpacity = if (scroll > metaValue) {
                0f
            } else {
                1f - max(0f, scroll / metaValue.toFloat())
            }

            liveIndicator?.alpha = metaOpacity
            liveIndicator?.translationY = metaDistance
            livePulseAnimation?.alpha = metaOpacity
            livePulseAnimation?.translationY = metaDistance
        }
    }

    companion object {
    }
}
