/*
 * Binds an article header at the top of a feed. onViewCreated looks up the child views once. bind
 * then fills the meta lines, the logo, the heading, the summary, the colours and the category
 * badges from the view model. onScrolled feeds a parallax fade and slide through applyParallax
 * while the list scrolls. The three offset fields are shared state: bind clears them, and
 * applyParallax caches thresholds in them so later scroll frames can reuse them. bind must set the
 * heading text before it calls applyStyle, because the RE_NEWS style wraps whatever text the
 * heading already holds.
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
import androidx.core.view.isVisible
import com.google.android.flexbox.FlexboxLayout
import com.google.android.gms.common.util.DeviceProperties
import app.ads.ImageLoader
import app.ads.RelativeTimeFormatter
import app.feed.decor.BaseViewHolder
import app.feed.decor.ParallaxListener
import app.news.tags.BadgeView
import app.news.tags.ColorPaddingSpan
import app.news.tags.TagCategory
import app.ui.util.linkifyHtml
import ui.view.isNotNullOrBlank as isPresent
import ui.view.applyTextDefaults as normalizeTextView
import ui.view.setDefaultDebounceClickListener
import ui.view.showWithAnimation
import ui.view.setMargins
import app.links.TextLinkSupport
import kotlin.math.max
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.BadgeStyle

/**
 * Abstract holder. Subclasses supply the layout and may override resetOffsets, applyStyle and
 * applyParallax. Every child view is nullable, so a layout can leave any of them out.
 */
abstract class TopperViewHolder<T : ArticleTopperVmi>(
    val imageProvider: ImageLoader,
    val timeProvider: RelativeTimeFormatter,
    parent: ViewGroup,
    @LayoutRes layoutResId: Int
) : BaseViewHolder<ViewGroup, T>(parent, layoutResId), ParallaxListener {

    var backgroundView: View? = null
    var accentView: View? = null
    var categoryBadges: FlexboxLayout? = null
    var categoryColorLabel: View? = null
    var topLogo: AppCompatImageView? = null
    var heading: AppCompatTextView? = null
    var summary: AppCompatTextView? = null
    var metaWrapper: View? = null
    var topMeta1: AppCompatTextView? = null
    var topMeta2: AppCompatTextView? = null
    var topMeta3: AppCompatTextView? = null
    var topperImage: AppCompatImageView? = null
    var reNewsBackground: AppCompatImageView? = null
    var imageMetadata: AppCompatTextView? = null

    /**
     * Parallax thresholds in pixels. Null means applyParallax derives the value again from the
     * current layout.
     */
    var topperOffset: Int? = null
    var headingOffset: Int? = null
    var metaOffset: Int? = null

    /**
     * Called at the start of bind and again after the badges are rebuilt. The number of badges
     * changes categoryBadges.bottom, which feeds the topper threshold.
     */
    open fun resetOffsets() {
        topperOffset = null
        headingOffset = null
        metaOffset = null
    }

    @CallSuper
    override fun bind(vm: T) {
        super.bind(vm)

        resetOffsets()

        // The index in this list matches the index in meta, so meta[0] goes to topMeta1, and so
        // on.
        val metaViews = listOf(topMeta1, topMeta2, topMeta3)

        val category = vm.theme

        val meta = mutableListOf<String>()
        // A value of -1 means there is no such entry. It never equals an index in forEachIndexed,
        // so no listener gets attached for a missing reporter or source.
        var authorIndex = -1
        var sectionIndex = -1

        // Order is reporter, then sourceAlt, then relative time. For example, with no reporter,
        // sourceAlt "X" and a time, meta is [X, time], sectionIndex is 0 and authorIndex is -1.
        val attribution = vm.content.attribution
        attribution?.reporter?.let {
            meta.add(it)
            authorIndex = meta.lastIndex
        }
        if (attribution?.sourceAlt.isPresent()) {
            meta.add(attribution!!.sourceAlt!!)
            sectionIndex = meta.lastIndex
        }
        if (attribution?.updatedTime != null) {
            meta.add(timeProvider.formatRelativeTime(attribution.updatedTime))
        }

        // Meta values fill topMeta1..3 in order, so a missing reporter or source shifts the rest
        // up one view. Views past the values are cleared. The list holds at most three
        // items, which matches the three views.
        metaViews.forEach {
            // Holders are reused, so text and listeners from an earlier bind must be cleared
            // before the new values are applied.
            it?.setTextOrEmpty(null)
            it?.setOnClickListener(null)
            // setOnClickListener makes a view clickable even when given null, so clickable is
            // reset after it.
            it?.isClickable = false
        }
        meta.forEachIndexed { index, metaValue ->
            metaViews[index]?.apply {
                setTextOrEmpty(metaValue)
                when (index) {
                    // sourceUrl is read when the view is clicked, not at bind time. The handler
                    // does nothing if sourceUrl or onSectionClick is null.
                    sectionIndex -> setDefaultDebounceClickListener {
                        vm.content.attribution?.sourceUrl?.let {
                            vm.onSectionClick?.invoke(it)
                        }
                    }
                    // A plain listener, unlike the debounced one on the section line. Nothing
                    // happens without a reporterId.
                    authorIndex -> setOnClickListener {
                        vm.content.attribution?.reporterId?.let { reporterId ->
                            vm.clickTracker?.openReporter(reporterId, metaValue, null)
                        }
                    }
                }
            }
        }

        // The logo shows only when vm.sectionId is non-null. That value is also passed to the
        // loader as the image URL.
        topLogo?.showWithAnimation(vm.sectionId != null)
        vm.sectionId?.let { iconUrl ->
            topLogo?.apply {
                // The load is asynchronous, so the callbacks run later. Results for an earlier
                // bind are ignored once the holder has been rebound.
                imageProvider.loadDrawable(
                    iconUrl,
                    onFailure = {
                        if (this@TopperViewHolder.vm === vm) this.visibility = View.GONE
                    }) { _, drawable ->
                    if (this@TopperViewHolder.vm === vm) {
                        this.setImageDrawable(drawable)
                        this.visibility = View.VISIBLE
                    }
                }
                setDefaultDebounceClickListener {
                    vm.content.attribution?.sourceUrl?.let {
                        vm.onSectionClick?.invoke(it)
                    }
                }
            }
        }

        heading?.apply {
            // Links inside the headline are routed to onSectionClick.
            val headingText = vm.headline?.linkifyHtml { vm.onSectionClick?.invoke(it) }
            setTextOrEmpty(headingText)
            // The movement method is needed for the links in the text to receive taps.
            movementMethod = TextLinkSupport.get()
        }

        summary?.apply {
            val headingText = vm.summary?.linkifyHtml { vm.onSectionClick?.invoke(it) }
            setTextOrEmpty(headingText)
            movementMethod = TextLinkSupport.get()
        }

        // This must run after the heading text is set, because the RE_NEWS branch spans the
        // current heading text.
        applyStyle(category)

        categoryBadges?.apply {
            // Badges with blank or null text are dropped before any view is built.
            val badges = vm.content.badges.orEmpty().filter {
                !it.text.isNullOrBlank()
            }.map {
                if (it.badgeStyle == BadgeStyle.TEXT) {
                    // Text badges show their colour as the foreground on a light background
                    it.copy(
                        darkTextColour = it.darkBadgeColour ?: "#D01818",
                        darkBadgeColour = "#EEEEEE",
                        lightTextColour = it.lightBadgeColour ?: "#D01818",
                        lightBadgeColour = "#EEEEEE"
                    )
                } else {
                    it
                }
            }
            // INVISIBLE rather than GONE, so the badge row still takes its place in the layout
            // when empty.
            visibility = if (badges.isEmpty()) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            // Clears the badges of a previous bind so they do not pile up.
            removeAllViews()
            var lastBadgeView: BadgeView? = null
            var lastBadgeStyle: BadgeStyle? = null
            badges.forEachIndexed { badgePosition, badge ->
                val badgeView = BadgeView(context)
                val badgeStyle = badgeView.setBadgeData(badge, imageProvider)
                // The spacing depends on the previous badge's style. For [TEXT, TEXT] or [PULSING,
                // TEXT], the second badge shows its start divider. For two non-TEXT badges, the
                // earlier badge gets a top margin. For [TEXT, non-TEXT], nothing changes.
                if (lastBadgeStyle != null) {
                    if (badgeStyle == BadgeStyle.TEXT) {
                        if (lastBadgeStyle == BadgeStyle.TEXT || lastBadgeStyle == BadgeStyle.PULSING) {
                            badgeView.findViewById<View>(R.id.badge_startDivider)?.visibility = View.VISIBLE
                        }
                    } else if (lastBadgeStyle != BadgeStyle.TEXT) {
                        lastBadgeView?.findViewById<ConstraintLayout>(R.id.badge_container)?.apply {
                            setMargins(
                                topMargin = resources.getDimensionPixelSize(R.dimen.padding_8)
                            )
                        }
                    }
                } else {
                    // A first TEXT badge whose left icon is hidden gets a zero start margin on its
                    // title.
                    if (badgeStyle == BadgeStyle.TEXT) {
                        badgeView.findViewById<ImageView>(R.id.badge_leftIcon)?.let {
                            if (!it.isVisible) {
                                badgeView.findViewById<TextView>(R.id.badge_title)
                                    ?.setMargins(start = 0)
                            }
                        }
                    }
                }

                this.addView(badgeView)

                // Only the first badge links to the section
                if (badgePosition == 0) {
                    badgeView.setDefaultDebounceClickListener {
                        // The click is ignored when the content has no section id.
                        if (vm.content.sectionId.isNullOrEmpty()) {
                            return@setDefaultDebounceClickListener
                        }
                        vm.navigator?.openSection(vm.content.sectionId!!, vm.content.title, null, null)
                    }

                    // For non-RE_NEWS content, the first badge's colour replaces the label colour
                    // that applyStyle set. The dark colour is used only when isDarkTheme is true.
                    // If the string fails Color.parseColor, the label keeps the colour from
                    // applyStyle.
                    if (category != TagCategory.RE_NEWS) {
                        val theme = when (vm.isDarkTheme) {
                            true -> badge.darkBadgeColour
                            else -> badge.lightBadgeColour
                        }
                        theme?.let {
                            try {
                                categoryColorLabel?.setBackgroundColor(Color.parseColor(it))
                            } catch (e: Exception) {
                                // Something went wrong - probably not valid color
                            }
                        }
                    }
                } else if (badge.linkUrl.isPresent()) {
                    // Badges after the first link out only when they carry a non-blank linkUrl.
                    badgeView.setDefaultDebounceClickListener {
                        vm.onSectionClick?.invoke(badge.linkUrl!!)
                    }
                }

                // Storing the reference to the last badge helps to adjust its margins
                lastBadgeView = badgeView
                // Storing the last badge style to compared with the next badge
                lastBadgeStyle = badgeStyle
            }
            resetOffsets()
        }
    }

    /**
     * Null text becomes an empty string. The text defaults are applied again on every call, and
     * the receiver is returned.
     */
    fun TextView.setTextOrEmpty(headingText: CharSequence?): TextView {
        text = headingText ?: ""
        normalizeTextView()
        return this
    }

    /**
     * Nothing is done for layouts without a badge row.
     */
    override fun onScrolled(dx: Int, dy: Int) {
        if (categoryBadges == null) {
            return
        }
        // itemView.top goes negative as the item scrolls up. At 0, with the heading not yet moved,
        // there is nothing to update.
        val top = itemView.top
        if (top == 0 && heading?.translationY == 0f) {
            return
        }
        // Parallax runs only while the meta wrapper's bottom is still on screen. For example, with
        // a bottom of 400, a top of -300 gives applyParallax(300), while a top of -500 skips the
        // call and leaves the last state. An item below the list top passes a negative offset,
        // which gives an alpha of 1.
        val wrapperEndOffset = metaWrapper?.bottom ?: itemView.height
        if (wrapperEndOffset > -top) {
            applyParallax(-top)
        }
    }

    open fun applyStyle(category: TagCategory?) {
        val labelColor: Int
        val backgroundColor: Int
        // RE_NEWS uses the teal accent strip on tablets and the background image on phones.
        if (category == TagCategory.RE_NEWS) {
            labelColor = R.color.re_news_teal
            accentView?.apply {
                setBackgroundColor(ContextCompat.getColor(context, labelColor))
                visibility = if (DeviceProperties.isTablet(resources)) View.VISIBLE else View.GONE
            }
            reNewsBackground?.apply {
                setImageResource(R.drawable.bg_re_story)
                visibility = if (DeviceProperties.isTablet(resources)) View.GONE else View.VISIBLE
            }
            heading?.apply {
                // Line spacing with a multiplier of 1.15 and white text over a black padded span.
                setLineSpacing(0f, 1.15f)
                setTextColor(ContextCompat.getColor(context, R.color.brandWhite))
                val headingText = text
                // Inside this block, text still refers to the heading's text, so the span covers
                // all of it.
                SpannableString(headingText).apply {
                    setSpan(
                        ColorPaddingSpan(
                            ContextCompat.getColor(context, R.color.brandBlack),
                            context.resources.getDimensionPixelSize(R.dimen.padding_2)
                        ),
                        0,
                        text.length,
                        0
                    )
                    setText(this)
                }
            }
            backgroundColor = R.color.re_news_purple
        } else {
            accentView?.apply {
                visibility = View.GONE
            }
            reNewsBackground?.apply {
                visibility = View.GONE
            }
            labelColor = R.color.brandRed
            backgroundColor = R.color.brandBlack
        }
        categoryColorLabel?.apply {
            setBackgroundColor(ContextCompat.getColor(context, labelColor))
        }
        backgroundView?.apply {
            setBackgroundColor(ContextCompat.getColor(context, backgroundColor))
        }
    }

    /**
     * Fades and slides the header parts by the scroll offset. Badges, logo and label move at 0.7
     * of the offset, the heading at 0.5 and the meta at 0.8.
     */
    open fun applyParallax(offset: Int) {
        heading?.context?.let { context ->
            val assumedThreshold = topperOffset ?: ((categoryBadges?.bottom
                ?: context.resources.getDimensionPixelSize(R.dimen.padding_48)) * 2.0).toInt()
            // The threshold is cached so later frames reuse it until resetOffsets clears it.
            topperOffset = maxOf(assumedThreshold, topperOffset ?: 0)
            val alpha = when {
                offset > assumedThreshold -> 0f
                else -> (1f - max(
                    0f,
                    offset.toFloat() / assumedThreshold.toFloat()
                ))
            }
            categoryBadges?.alpha = alpha
            topLogo?.alpha = alpha
            categoryBadges?.translationY = offset.toFloat() * 0.7f
            topLogo?.translationY = offset.toFloat() * 0.7f
            categoryColorLabel?.translationY = offset.toFloat() * 0.7f

            heading?.let { heading ->
                if (heading.isVisible) {
                    // The cached value wins, then the heading's bottom, then a dimension. Alpha
                    // falls linearly to 0 at that value.
                    val maxOffsetForParallax = headingOffset
                        ?: this.heading?.bottom
                        ?: context.resources.getDimensionPixelSize(R.dimen.topper_max_offset_for_parallax)
                    headingOffset = maxOf(maxOffsetForParallax, headingOffset ?: 0)
                    val headingAlpha = when {
                        offset > maxOffsetForParallax -> 0f
                        else -> (1f - max(
                            0f,
                            offset.toFloat() / maxOffsetForParallax.toFloat()
                        ))
                    }
                    heading.alpha = headingAlpha
                    heading.translationY = offset.toFloat() * 0.5f
                }
            }

            metaWrapper?.let { meta ->
                if (meta.isVisible) {
                    // The meta threshold is 1.5 times the wrapper's height, computed again on each
                    // frame. For example, a height of 100 gives 150.
                    val maxOffsetForParallax = 1.5.times(
                        metaWrapper?.height ?: context.resources.getDimensionPixelSize(R.dimen.padding_48)
                    ).toInt()
                    metaOffset = maxOf(maxOffsetForParallax, metaOffset ?: 0)
                    val metaAlpha = when {
                        offset > maxOffsetForParallax -> 0f
                        else -> (1f - max(
                            0f,
                            offset.toFloat() / maxOffsetForParallax.toFloat()
                        ))
                    }
                    meta.alpha = metaAlpha
                    meta.translationY = offset.toFloat() * 0.8f
                }
            }
        }
    }

    /**
     * findViewById returns null for ids the layout lacks, and every use of these fields is
     * null-safe.
     */
    override fun onViewCreated(view: ViewGroup) {
        super.onViewCreated(view)
        backgroundView = view.findViewById(R.id.topper_background)
        accentView = view.findViewById(R.id.topper_backgroundAccent)
        categoryBadges = view.findViewById(R.id.topper_categoryBadges)
        categoryColorLabel = view.findViewById(R.id.topper_categoryColorLabel)
        topLogo = view.findViewById(R.id.topper_topLogo)
        heading = view.findViewById(R.id.topper_heading)
        summary = view.findViewById(R.id.topper_summary)
        metaWrapper = view.findViewById(R.id.topper_metaWrapper)
        topMeta1 = view.findViewById(R.id.topper_topMeta1)
        topMeta2 = view.findViewById(R.id.topper_topMeta2)
        topMeta3 = view.findViewById(R.id.topper_topMeta3)
        imageMetadata = view.findViewById(R.id.topper_imageMetadata)
    }

    companion object
}
