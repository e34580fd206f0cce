/*
 * Binds a story view model to the basic story card layout and gives the base holder the card's
 * views and an image URL. The base bind runs first. Then this holder shows or hides the summary
 * and switches padding, margins, image size and headline size between a related-article form and a
 * standard form. Most view getters look the view up on each access. The non-null getters throw
 * when no view is attached or the layout lacks that id.
 */
package app.ui.items

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.text.HtmlCompat
import app.ads.ImageLoader
import com.google.android.flexbox.FlexboxLayout
import android.view.ViewGroup
import nz.co.obretor.news.R
import ui.view.getScaledTextSize
import ui.view.setHeight
import ui.view.setHorizontalPadding
import ui.view.setMargins
import ui.view.setPaddings
import ui.view.setWidth

class BasicStoryHolder(
    imageProvider: ImageLoader,
    parent: ViewGroup
) : BaseStoryCardHolder<StoryItemVmi>(imageProvider, parent, R.layout.component_story_item_basic) {

    override val badgeLayout: FlexboxLayout?
        get() = view?.findViewById(R.id.basicStory_categoryBadges)

    override val headlineView: AppCompatTextView
        get() = view!!.findViewById(R.id.basicStory_heading)!!

    /**
     * Returns the heading field rather than a view from the layout, so it stays null until heading
     * is assigned.
     */
    override val summaryView: AppCompatTextView?
        get() = heading

    override val iconView: AppCompatImageView
        get() = view!!.findViewById(R.id.basicStory_videoIcon)!!

    override val imageView: AppCompatImageView
        get() = view!!.findViewById(R.id.basicStory_image)!!

    override val reImageView: AppCompatImageView?
        get() = view?.findViewById(R.id.story_imageShadow)

    override val metaView: AppCompatTextView?
        get() = view?.findViewById(R.id.basicStory_meta)

    override val titleView: AppCompatTextView?
        get() = view?.findViewById(R.id.basicStory_videoDuration)

    var heading: AppCompatTextView? = null

    /**
     * Calls the base bind first, then adjusts the summary and layout for the form this item needs.
     */
    override fun bind(vm: StoryItemVmi) {
        super.bind(vm)
        view?.apply {
            val headerPadding = resources.getDimensionPixelSize(R.dimen.padding_16)
            findViewById<TextView>(R.id.basicStory_summary)?.apply {
                // The summary is hidden for related stories or when the resource flag turns it
                // off. Otherwise it is made visible again, so a recycled holder shows it.
                if ((vm as? BasicStoryItem)?.isRelatedArticle == true || !resources.getBoolean(R.bool.basic_story_show_summary)) {
                    visibility = View.GONE
                } else {
                    visibility = View.VISIBLE
                    setTextOrEmpty(HtmlCompat.fromHtml(vm.summary ?: "", HtmlCompat.FROM_HTML_MODE_LEGACY))
                }
            }

            // Related articles get a padding_16 top padding and start margin, a square image of
            // relatedStoryImageSize on each side and the related-article headline size.
            if ((vm as? BasicStoryItem)?.isRelatedArticle == true) {
                setPaddings(
                    top = headerPadding,
                )
                setMargins(
                    start = headerPadding
                )

                val imageSize = resources.getDimensionPixelSize(R.dimen.relatedStoryImageSize)
                imageView.setHeight(imageSize)
                imageView.setWidth(imageSize)
                headlineView.setTextSize(
                    getScaledTextSize(resources.getDimension(R.dimen.related_article_header_size), resources)
                )
            } else {
                // The standard form uses basic_vertical_spacing above, padding_10 below and the
                // embedded side margin on both sides, with the basic headline size.
                val heightPadding = resources.getDimensionPixelSize(R.dimen.basic_vertical_spacing)
                val bottomPadding = resources.getDimensionPixelSize(R.dimen.padding_10)
                setPaddings(
                    top = heightPadding,
                    bottom = bottomPadding
                )

                setHorizontalPadding(
                    resources.getDimensionPixelSize(R.dimen.embedded_stories_side_margin)
                )
                headlineView.setTextSize(
                    getScaledTextSize(resources.getDimension(R.dimen.basic_story_header_size), resources)
                )
            }
        }
    }

    /**
     * Picks the resized rendition whose shape best matches the small image dimens, using 16:9 when
     * no view is attached or the height is zero; any rendition may itself be null.
     */
    override fun getImageUrl(vm: StoryItemVmi): String? {
        val resources = view?.resources

        if (resources == null) {
            return vm.resizedImageUrls2?.landscape16by9
        }

        val width = resources.getDimension(R.dimen.smallStoryImageWidth)
        val height = resources.getDimension(R.dimen.smallStoryImageHeight)
        // A zero height would leave the ratio undefined, so 16:9 is returned directly.
        if (height == 0.0f) {
            return vm.resizedImageUrls2?.landscape16by9
        }
        // For example, 100 by 100 gives 1.0 and the square URL; 120 by 90 gives about 1.33 and the
        // 4:3 URL; 160 by 90 gives about 1.78 and the 16:9 URL.
        val aspect = width.div(height)
        return if (aspect < 1.2) {
            vm.resizedImageUrls2?.square
        } else if (aspect < 1.34) {
            vm.resizedImageUrls2?.landscape4by3
        } else {
            vm.resizedImageUrls2?.landscape16by9
        }
    }
}
