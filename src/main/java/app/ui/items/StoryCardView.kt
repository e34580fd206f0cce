/*
 * Renders a story card by inflating the given layout into itself, with the child views looked up
 * again on every bind. Subclasses pick the layout and supply the image URL through getImageUrl,
 * while bind fills the image, a life-category label, a row of category badges, the heading, meta
 * text and video duration from a StoryItemVmi. The badge row is rebuilt on each bind, keeping the
 * video duration view and anything after it, and inserts new badges in front of it. Each badge's
 * spacing and divider depend on the style of the badge before it.
 */
package app.ui.items

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import app.news.tags.BadgeView
import app.ads.ImageLoader
import com.google.android.flexbox.FlexboxLayout
import nz.co.obretor.news.R
import nz.co.obretor.news.data.model.content.Badge
import nz.co.obretor.news.data.model.content.BadgeStyle
import ui.view.isNotNullOrEmpty
import ui.view.setDefaultDebounceClickListener
import ui.view.setMargins
import ui.view.showWithAnimation
import ui.view.updateVisibility

abstract class StoryCardView(context: Context, attrs: AttributeSet?, @LayoutRes layout: Int) : ConstraintLayout(context, attrs) {

    var container: ViewGroup? = null
        private set
    var storyImage: AppCompatImageView? = null
        private set
    var categoryBadges: FlexboxLayout? = null
        private set
    var headingView: AppCompatTextView? = null
        private set
    var summaryView: AppCompatTextView? = null
    var lifeCategoryView: AppCompatTextView? = null
        private set
    var lifeCategoryDelimiter: View? = null
        private set
    var metaView: AppCompatTextView? = null
        private set
    var videoDurationView: AppCompatTextView? = null
        private set

    init {
        LayoutInflater.from(context).inflate(layout, this)
    }

    /**
     * Null text becomes an empty string, and the receiver is returned so calls can be chained.
     */
    protected fun TextView.setTextOrEmpty(text: CharSequence?): TextView {
        this.text = text ?: ""
        this.updateVisibility()
        return this
    }

    protected abstract fun getImageUrl(storyVmi: StoryItemVmi): String?

    protected fun bindViews() {
        container = findViewById(R.id.story_container)
        storyImage = findViewById(R.id.story_image)
        categoryBadges = findViewById(R.id.story_categoryBadges)
        headingView = findViewById(R.id.story_heading)
        summaryView = findViewById(R.id.story_summary)
        lifeCategoryView = findViewById(R.id.story_life_category)
        lifeCategoryDelimiter = findViewById(R.id.story_life_category_delimiter)
        metaView = findViewById(R.id.story_meta)
        videoDurationView = findViewById(R.id.story_videoDuration)
    }

    @CallSuper
    open fun bind(storyVmi: StoryItemVmi, imageProvider: ImageLoader) {
        // Views are looked up on each bind, so a bind before the layout holds these ids leaves the
        // fields null and the steps below are skipped.
        bindViews()

        container?.apply {
            isClickable = true
            isFocusable = true
            setDefaultDebounceClickListener {
                // storyId2 falls back to an empty string when absent.
                storyVmi.videoInfo?.openStory(storyVmi.storyId2 ?: "", storyVmi.isVideoLead2, storyVmi.additional)
            }
        }

        val imageUrl = getImageUrl(storyVmi)
        storyImage?.let { theImageView ->
            theImageView.showWithAnimation(imageUrl != null)
        }
        if (imageUrl != null) {
            storyImage?.let { theImageView ->
                theImageView.clipToOutline = true
                imageProvider.displayImage(
                    source = imageUrl,
                    imageView = theImageView,
                    fallback = R.drawable.outline_story_image_opaque
                )
            }
        }

        // Life category badge
        val lifeCategoryTitle = storyVmi.content.badges?.firstOrNull()?.text
        lifeCategoryView?.setTextOrEmpty(lifeCategoryTitle)
        lifeCategoryDelimiter?.apply {
            // The delimiter separates the life category from the meta or duration text, so it
            // shows only when the title and at least one of those are present.
            visibility = if (lifeCategoryTitle.isNotNullOrEmpty()
                && (storyVmi.metaText.isNotNullOrEmpty() || storyVmi.videoDurationText.isNotNullOrEmpty())) View.VISIBLE
            else View.GONE
        }

        // Category badges
        categoryBadges?.apply {
            // remove category badges placed before the video duration
            val videoDurationIndex = videoDurationView?.let { indexOfChild(it) } ?: -1
            // With the duration view at index 2, the view at index 0 is removed twice, leaving the
            // duration view first; when it is not in the row, everything is cleared.
            if (videoDurationIndex >= 0) for (i in 0..videoDurationIndex-1) removeViewAt(0)
            else removeAllViews()

            // add filtered category badges
            val badges: List<Badge> = storyVmi.content.badges?.filter {
                // The badge used as the life category title, and any other badge with the same
                // text, is left out so that text is not shown twice.
                !it.text.isNullOrBlank() && it.text != lifeCategoryTitle } ?: emptyList()

            visibility = if (badges.isNotEmpty()) View.VISIBLE else View.GONE
            var lastBadgeStyle: BadgeStyle? = null
            var lastBadgeView: View? = null
            badges.forEachIndexed { index, badge ->
                val badgeView = BadgeView(context)
                val currentBadgeStyle = badgeView.setBadgeData(badge, imageProvider)
                // The first badge loses its title margin when it is plain text with a hidden left
                // icon, so it lines up with the row's start.
                if (lastBadgeStyle == null) {
                    if (currentBadgeStyle == BadgeStyle.TEXT) {
                        val leftIcon = badgeView.findViewById<AppCompatImageView>(R.id.badge_leftIcon)
                        if (leftIcon != null && leftIcon.visibility != View.VISIBLE) {
                            badgeView.findViewById<AppCompatTextView>(R.id.badge_title)?.setMargins(0)
                        }
                    }
                } else {
                    if (currentBadgeStyle == BadgeStyle.TEXT) {
                        // A text badge after a text or pulsing badge gets a divider at its start.
                        if (lastBadgeStyle == BadgeStyle.TEXT || lastBadgeStyle == BadgeStyle.PULSING) {
                            badgeView.findViewById<View>(R.id.badge_startDivider)?.visibility = View.VISIBLE
                        }
                    } else if (lastBadgeStyle != BadgeStyle.TEXT) {
                        // add top margin to the previous badge
                        lastBadgeView?.findViewById<ConstraintLayout>(R.id.badge_container)?.setMargins(topMargin = resources.getDimensionPixelSize(R.dimen.padding_8))
                    }
                }
                // Inserting at the loop index keeps the badges in order ahead of the retained
                // duration view.
                addView(badgeView, index)
                lastBadgeStyle = currentBadgeStyle
                lastBadgeView = badgeView
            }
        }

        // Text content
        headingView?.setTextOrEmpty(HtmlCompat.fromHtml(storyVmi.videoDuration2 ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
        // The summary is always hidden on this card.
        summaryView?.visibility = View.GONE
        metaView?.setTextOrEmpty(storyVmi.metaText)

        // Video duration
        videoDurationView?.apply {
            text = storyVmi.videoDurationText
            val hasDuration = storyVmi.videoDurationText.isNotNullOrEmpty()
            if (hasDuration) {
                contentDescription = resources.getString(R.string.acc_contains_video, storyVmi.videoDurationText)
            }
            // The duration view is hidden when videoDurationText is null or empty, and gets its
            // accessibility description only when shown.
            visibility = if (hasDuration) View.VISIBLE else View.GONE
        }
    }
}
